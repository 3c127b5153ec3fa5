/*
 * Lists ItemHolder.Item rows with nm as the title. A status icon and the title colour come from
 * the item's pos through StatusManager. Rows are reused through a ViewHolder kept in the view's
 * tag. update replaces the contents in order. isExist finds a row by nm.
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
import eu.syrario.android.api.response.entities.ItemHolder;
import eu.syrario.android.ui.fragments.utils.StatusManager;

import java.util.List;

public class ItemsAdapter extends ArrayAdapter<ItemHolder.Item> {

    private LayoutInflater inflater;


    public ItemsAdapter(Context context, List<ItemHolder.Item> objects) {
        super(context, R.layout.list_item_items_layout, objects);
        this.inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder.Item item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_items_layout, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        holder.mTitle.setText(item.nm);
        // When pos is absent, the icon and the title colour for 0L are shown.
        if (item.pos != null) {
            // The icon and the colour come from two different fields: the icon from pos.sc and the
            // colour from pos.t.
            holder.signalStatus.setImageResource(StatusManager.getStatusIcon(item.pos.sc));
            holder.mTitle.setTextColor(StatusManager.getStatusColor(item.pos.t));
        } else {
            holder.signalStatus.setImageResource(StatusManager.getStatusIcon(0L));
            holder.mTitle.setTextColor(StatusManager.getStatusColor(0L));
        }

        return convertView;
    }

    public void update(List<ItemHolder.Item> items) {
        super.clear();
        // Items are appended one at a time at the current end, which keeps the input order. One
        // notifyDataSetChanged follows.
        for (ItemHolder.Item item : items)
            super.insert(item, super.getCount());
        super.notifyDataSetChanged();
    }

    /**
     * Scans the current contents through getCount and getItem, so it reflects the last update. It
     * returns the index of the first item whose nm equals itemName, or -1. For example, nm values
     * "A", "B" and the name "B" give 1.
     */
    public int isExist(String itemName) {
        for (int x = 0; x < getCount(); x++) {
            ItemHolder.Item item = getItem(x);
            if (item.nm.equals(itemName)) return x;
        }
        return -1;
    }

    public ViewHolder initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        // The holder also keeps the items_item_date view. getView does not fill it.
        holder.mDate = (TextView) view.findViewById(R.id.items_item_date);
        holder.mTitle = (TextView) view.findViewById(R.id.items_item_title);
        holder.signalStatus = (ImageView) view.findViewById(R.id.items_signal_status);
        return holder;
    }

    public class ViewHolder {
        TextView mTitle;
        TextView mDate;
        ImageView signalStatus;
    }
}
