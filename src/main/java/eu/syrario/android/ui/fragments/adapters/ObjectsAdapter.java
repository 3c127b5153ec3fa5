/*
 * Filterable multi-select list of ItemHolder.Item built on BaseAdapter. mItems is the full list
 * and mFilteredItems is what the list shows. getView, getItem and selectView all take positions in
 * the visible list. Selection is stored in each item's isSelected. The constructor presets it by
 * matching nm against the app-wide items, selectView toggles it, and getmSelectedItemsIds turns
 * the flags into indices in mItems. A filter result replaces mFilteredItems, and update makes it
 * the full list again.
 */
package eu.syrario.android.ui.fragments.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import eu.syrario.android.R;
import eu.syrario.android.api.response.entities.ItemHolder;
import eu.syrario.android.application.WialonApplication;

import java.util.ArrayList;
import java.util.List;

public class ObjectsAdapter extends BaseAdapter implements Filterable {

    private List<ItemHolder.Item> mItems;
    private List<ItemHolder.Item> mFilteredItems;
    private List<ItemHolder.Item> mMonitoringItems;
    /**
     * The inflater is taken from the application object when the field is initialised, not from
     * the constructor's context.
     */
    private LayoutInflater inflater = LayoutInflater.from(WialonApplication.get());
    private SparseBooleanArray mSelectedItemsIds;
    private Context context;

    public ObjectsAdapter(Context context, List<ItemHolder.Item> objects) {
        this.context = context;
        mItems = objects;
        // Both fields start as the same list instance, until a filter result replaces
        // mFilteredItems; update() makes them the same again.
        mFilteredItems = objects;
        mSelectedItemsIds = new SparseBooleanArray();
        mMonitoringItems = WialonApplication.get().items;
        initCheckedItems();
    }

    private void initCheckedItems() {
        // Each item in mItems whose nm equals the nm of any monitored item gets isSelected set to
        // true. No flag is set to false here. For example, monitored "A" with items "A" and "B"
        // selects only "A". Without a monitored list, the flags stay as they arrived.
        if (mMonitoringItems != null) {
            for (ItemHolder.Item ci : mMonitoringItems)
                for (ItemHolder.Item i : mItems)
                    if (i.nm.equals(ci.nm))
                        i.isSelected = true;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the row.
            convertView = inflater.inflate(R.layout.list_item_object_layout, parent, false);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        final ItemHolder.Item item = getItem(position);
        holder.mName.setText(item.nm);
        // The checkbox is set from the item's flag, so a recycled row shows the right state.
        holder.mCheckBox.setChecked(item.isSelected);
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        return (mFilteredItems != null && mFilteredItems.size() != 0) ? mFilteredItems.size() : 0;
    }

    @Override
    public ItemHolder.Item getItem(int position) {
        // The position indexes the visible list. null is returned only when that list is null or
        // empty.
        return (mFilteredItems != null && mFilteredItems.size() != 0) ? mFilteredItems.get(position) : null;
    }

    /**
     * Indexes mItems directly and ignores any filter.
     */
    public ItemHolder.Item getItemFromOriginalList(int position) {
        return (mItems != null && mItems.size() != 0) ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the visible position, so the same item gets a different id after the filter
        // changes.
        return position;
    }

    /**
     * Clears and refills mItems in place. This is the list passed to the constructor, so the
     * caller's list changes too. The visible rows become the whole refilled list.
     */
    public void update(List<ItemHolder.Item> items) {
        mItems.clear();
        for (ItemHolder.Item item : items)
            mItems.add(item);
        mFilteredItems = mItems;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<ItemHolder.Item> filteredItems = new ArrayList<ItemHolder.Item>();
                // The query is lowercased once and compared with each lowercased nm, so matching
                // ignores case and finds substrings. For example, "TR" matches "Truck 1" but not
                // "Car".
                CharSequence text = charSequence.toString().toLowerCase();
                if (text.length() > 0) {
                    for (int x = 0; x < mItems.size(); x++) {
                        ItemHolder.Item item = mItems.get(x);
                        if (item.nm.toLowerCase().contains(text))
                            filteredItems.add(item);
                    }
                    results.values = filteredItems;
                    results.count = filteredItems.size();
                } else {
                    // An empty query returns the mItems instance itself, which restores the full
                    // list.
                    results.values = mItems;
                    results.count = mItems.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // With no matches, mFilteredItems becomes the empty result and observers are told
                // the data is invalid.
                mFilteredItems = (ArrayList<ItemHolder.Item>) results.values;
                if (results.count == 0) notifyDataSetInvalidated();
                else {
                    notifyDataSetChanged();
                }
            }
        };
        return filter;
    }

    /**
     * The position is an index into the visible list. Flips the row's checkbox, the item's
     * isSelected, and the id entry under the item's original-list index.
     */
    public void selectView(int position, View view) {
        // The view has to be a row of this adapter that contains object_check_box.
        CheckBox ch = (CheckBox) view.findViewById(R.id.object_check_box);
        boolean isChecked = ch.isChecked();
        ch.setChecked(!isChecked);
        // The key is the item's index in mItems, found with indexOf. For example, the visible list
        // "Truck 2" filtered from "Truck 1", "Truck 2" turns position 0 into key 1.
        if (!isChecked) mSelectedItemsIds.put(mItems.indexOf(getItem(position)), true);
        else mSelectedItemsIds.delete(mItems.indexOf(getItem(position)));
        // The flag is set to match the checkbox's new state.
        getItem(position).isSelected = (isChecked) ? false : true;
    }

    /**
     * Rebuilds the array from each item's isSelected, keyed by its original-list index.
     */
    public SparseBooleanArray getmSelectedItemsIds() {
        ItemHolder.Item item;
        // Clearing first drops the entries put by selectView. The isSelected flags decide the
        // result.
        mSelectedItemsIds.clear();
        for (int x = 0; x < mItems.size(); x++) {
            item = getItemFromOriginalList(x);
            if (item.isSelected)
                mSelectedItemsIds.put(x, true);
        }
        return mSelectedItemsIds;
    }

    public void selectAll(boolean selectState) {
        // Every original item is set, including items the current filter hides. The notify call
        // redraws the checkboxes.
        for (ItemHolder.Item i : mItems)
            i.isSelected = selectState;
        notifyDataSetChanged();
    }

    ViewHolder initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.mName = (TextView) view.findViewById(R.id.object_title);
        holder.mCheckBox = (CheckBox) view.findViewById(R.id.object_check_box);
        return holder;
    }

    public class ViewHolder {
        TextView mName;
        CheckBox mCheckBox;
    }
}
