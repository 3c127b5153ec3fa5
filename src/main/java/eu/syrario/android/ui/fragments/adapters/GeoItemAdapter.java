/*
 * Lists GeoItem rows, each showing the item's n and a delete icon. Tapping delete passes the item
 * and its position to OnDeleteItemClicked, and the listener decides what to do with them. update
 * replaces the contents in order. getItemPositionByName searches the list that was handed to the
 * constructor.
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
import eu.syrario.android.api.entities.GeoItem;

import java.util.List;

public class GeoItemAdapter extends ArrayAdapter<GeoItem> {

    private LayoutInflater inflater;
    private List<GeoItem> items;
    private OnDeleteItemClicked listener;

    public GeoItemAdapter(Context context, List<GeoItem> objects, OnDeleteItemClicked listener) {
        super(context, R.layout.list_item_items_layout, objects);
        this.items = objects;
        inflater = LayoutInflater.from(getContext());
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GeoItem item = getItem(position);
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle, and its ViewHolder is stored in
        // the tag. Recycled rows reuse that holder, so only the text and the listener are set
        // again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_geo_item_items_layout, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        holder.mTitle.setText(item.n);

        // A new listener is set on every bind because a recycled row may belong to another
        // position. At click time it reads getItem(position), so it reports the item that is at
        // that position when the icon is tapped.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteItemClicked(getItem(position), position);
            }
        });

        return convertView;
    }

    public void update(List<GeoItem> geoList) {
        // The list is cleared and each item is appended at the current end, which keeps the order
        // of geoList. One notifyDataSetChanged follows.
        super.clear();
        for (GeoItem item : geoList)
            super.insert(item, super.getCount());
        super.notifyDataSetChanged();
    }

    public int getItemPositionByName(String name) {
        // A null or empty name returns -1 at once. Otherwise the index of the first item whose n
        // equals name is returned. For example, n values "A", "B", "B" and the name "B" give 1. No
        // match gives -1.
        if (name == null || name.equals("")) return -1;
        int counter = 0;
        for (GeoItem i : items) {
            if (i.n.equals(name)) return counter;
            else counter++;
        }
        return -1;
    }

    public ViewHolder initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.mTitle = (TextView) view.findViewById(R.id.items_item_title);
        holder.mDelete = (ImageView) view.findViewById(R.id.items_delete_btn);
        return holder;
    }

    public class ViewHolder {
        TextView mTitle;
        ImageView mDelete;
    }

    /**
     * Receives the tapped row's item and position. This adapter does not remove the item itself.
     */
    public interface OnDeleteItemClicked {
        void onDeleteItemClicked(GeoItem item, int position);
    }
}
