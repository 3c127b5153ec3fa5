/*
 * Lists notification entries, each showing nm and a change icon. A tap on the icon passes the row
 * position to OnChangeNotificationClickListener. Rows keep a ViewHolder in their tag and are
 * re-bound on each getView. update replaces the contents in order and notifies once.
 */
package eu.syrario.android.ui.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.syrario.android.R;
import eu.syrario.android.api.response.entities.NotificationListHolder;

import java.util.List;

public class NotificationListAdapter extends ArrayAdapter<NotificationListHolder.NotificationItem> {

    private LayoutInflater inflater;
    private OnChangeNotificationClickListener listener;

    public NotificationListAdapter(Context context, List<NotificationListHolder.NotificationItem> objects, OnChangeNotificationClickListener listener) {
        super(context, R.layout.list_item_notification_layout, objects);
        this.listener = listener;
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_notification_layout,null);
            ViewHolder holder = initViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The holder is read from the tag for new and recycled rows alike, because a new row has
        // just had its holder stored there.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        NotificationListHolder.NotificationItem item = getItem(position);
        holder.mName.setText(item.nm);
        // The listener is replaced on every bind so a recycled row reports its current position.
        // Only the position is passed, so the receiver has to look the item up itself.
        holder.mChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onChangeNotificationClicked(position);
            }
        });
        return convertView;
    }

    public void update(List<NotificationListHolder.NotificationItem> items){
        super.clear();
        // Items are appended at the current end, which keeps the input order.
        for (NotificationListHolder.NotificationItem i : items)
            super.insert(i, super.getCount());
        super.notifyDataSetChanged();
    }

    public ViewHolder initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.mName = (TextView) view.findViewById(R.id.notification_title);
        holder.mChangeBtn = (ImageView) view.findViewById(R.id.update_notification);
        return holder;
    }

    public class ViewHolder {
        TextView mName;
        ImageView mChangeBtn;
    }

    /**
     * Receives only the position in this adapter's current contents.
     */
    public interface OnChangeNotificationClickListener {
        public void onChangeNotificationClicked(int position);
    }
}
