/*
 * Check list of GeoItems: each row shows n and a checkbox, and a tap anywhere on the row toggles
 * the checkbox. The check state lives in mCheckedIds, keyed by each item's i, and not in the
 * views. getView therefore sets each box from that set on every bind. update replaces the rows but
 * does not touch the set, so an id stays checked if an item with the same i appears after a
 * refresh.
 */
package eu.syrario.android.ui.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import eu.syrario.android.R;
import eu.syrario.android.api.entities.GeoItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GeozoneAdapter extends ArrayAdapter<GeoItem> {

    private LayoutInflater inflater;
    /**
     * Holds the i values of checked rows. Row taps are the only code that adds or removes them.
     */
    private Set<Long> mCheckedIds = new HashSet<>();

    public GeozoneAdapter(Context context, List<GeoItem> items) {
        super(context, R.layout.list_item_items_layout, items);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_geozones_layout, null);
            ViewHolder holder = initViewHolder(convertView);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // The check state is kept by zone id, so a recycled row shows the state of its own zone.
        final GeoItem item = getItem(position);
        // The listener sits on the whole row, not on the checkbox. It is reset on every bind so
        // the captured item and holder match the current position.
        convertView.findViewById(R.id.row_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box's state is read before it is flipped. For example, tapping an unchecked
                // row whose i is 7 checks the box and adds 7. Tapping it again unchecks the box
                // and removes 7.
                boolean isChecked = holder.mCheckBox.isChecked();
                holder.mCheckBox.setChecked(!isChecked);
                if (isChecked) mCheckedIds.remove(item.i);
                else mCheckedIds.add(item.i);
            }
        });
        holder.mName.setText(item.n);
        // This has to run on every bind, or a recycled row would keep the tick of the zone it
        // showed before.
        holder.mCheckBox.setChecked(mCheckedIds.contains(item.i));
        return convertView;
    }

    /**
     * Replaces the rows in order, then notifies once. The items are copied first, as they may be
     * the very list this adapter shows.
     */
    public void update(List<GeoItem> items) {
        // The copy is taken before clear(), which would otherwise empty the list being iterated if
        // the caller passed the adapter's own list.
        List<GeoItem> rows = new ArrayList<>(items);
        super.clear();
        for (GeoItem item : rows)
            super.insert(item, super.getCount());
        super.notifyDataSetChanged();
    }

    public ViewHolder initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.mName = (TextView) view.findViewById(R.id.geozone_title);
        holder.mCheckBox = (CheckBox) view.findViewById(R.id.geozone_check_box);
        return holder;
    }

    public class ViewHolder {
        TextView mName;
        CheckBox mCheckBox;
    }
}
