/*
 * Spinner adapter over report tables that shows each table's text. The closed view (getView) and
 * the dropdown rows (getDropDownView) use two layouts that share item_title, and each reuses views
 * through a ViewHolder kept in the tag. The rows come from the list passed to the constructor.
 */
package eu.syrario.android.ui.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.syrario.android.R;
import eu.syrario.android.api.response.entities.TemplateTable;

import java.util.List;

public class TableAdapter extends ArrayAdapter<TemplateTable.ReportResult.Table> {

    private LayoutInflater inflater;

    public TableAdapter(Context context, List<TemplateTable.ReportResult.Table> objects) {
        super(context, R.layout.list_item_spinner, objects);
        this.inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows inflate list_item_spinner.
        TemplateTable.ReportResult.Table table = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_spinner, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.itemTitle.setText(table.text);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner inflates list_item_spinner_dropdown.
        TemplateTable.ReportResult.Table table = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_spinner_dropdown, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.itemTitle.setText(table.text);
        return convertView;
    }

    private ViewHolder initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.itemTitle = (TextView) view.findViewById(R.id.item_title);
        return holder;
    }

    /**
     * Only the title view is kept, because each row shows just the table's text.
     */
    private class ViewHolder {
        TextView itemTitle;
    }
}
