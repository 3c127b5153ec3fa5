/*
 * Spinner adapter over ItemHolder.Item that shows each item's nm. The closed spinner, built in
 * getView, and the dropdown rows, built in getDropDownView, use different layouts. Both layouts
 * contain item_title, so one initViewHolder serves both. Each path reuses views through a
 * ViewHolder kept in the tag. update swaps in a new list.
 */
package eu.syrario.android.ui.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.syrario.android.R;
import eu.syrario.android.api.response.entities.ItemHolder;

import java.util.List;

public class ItemsSpinnerAdapter extends ArrayAdapter<ItemHolder.Item> {

    private LayoutInflater inflater;


    public ItemsSpinnerAdapter(Context context, List<ItemHolder.Item> objects) {
        super(context, R.layout.list_item_spinner, objects);
        this.inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ItemHolder.Item item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_spinner, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.itemTitle.setText(item.nm);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder.Item item = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_spinner_dropdown, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.itemTitle.setText(item.nm);
        return convertView;
    }

    public void update(List<ItemHolder.Item> objects) {
        super.clear();
        // addAll appends the whole list in one call and keeps its order.
        super.addAll(objects);
        super.notifyDataSetChanged();
    }

    private ViewHolder initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.itemTitle = (TextView) view.findViewById(R.id.item_title);
        return holder;
    }

    /**
     * The only field is the title view, because both layouts show only nm.
     */
    private class ViewHolder {
        TextView itemTitle;
    }
}
