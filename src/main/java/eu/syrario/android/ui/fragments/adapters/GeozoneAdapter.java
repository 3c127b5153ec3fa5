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
import java.util.List;

/**
 * Geozone rows with a checkbox. A tap anywhere on the row toggles the box.
 */
public class GeozoneAdapter extends ArrayAdapter<GeoItem> {

    private LayoutInflater inflater;

    public GeozoneAdapter(Context context, List<GeoItem> items) {
        super(context, R.layout.list_item_items_layout, items);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_geozones_layout, null);
            // The holder is stored in the tag and read back below, for both new and recycled rows.
            ViewHolder holder = initViewHolder(convertView);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // The check state lives only in the CheckBox; this listener records nothing on the
        // GeoItem.
        convertView.findViewById(R.id.row_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = holder.mCheckBox.isChecked();
                holder.mCheckBox.setChecked(!isChecked);
            }
        });
        GeoItem item = getItem(position);
        holder.mName.setText(item.n);
        return convertView;
    }

    /**
     * Replaces the rows in order, then notifies once. The items are copied first, as they may be
     * the very list this adapter shows.
     */
    public void update(List<GeoItem> items) {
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
