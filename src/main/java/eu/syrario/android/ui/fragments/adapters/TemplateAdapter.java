/*
 * Shows a list of TemplateHolder.Template items in a spinner-style widget, putting each item's
 * name into one TextView. The collapsed view and the drop-down view each reuse a recycled row when
 * one is passed in, reading its ViewHolder back from the view's tag. They inflate a layout and
 * look up the TextView only when no row is given, so findViewById runs once per inflated row.
 */
package eu.syrario.android.ui.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.syrario.android.R;
import eu.syrario.android.api.response.entities.TemplateHolder;

import java.util.List;

public class TemplateAdapter extends ArrayAdapter<TemplateHolder.Template> {

    private LayoutInflater mInflater;

    public TemplateAdapter(Context context, List<TemplateHolder.Template> objects) {
        super(context, R.layout.list_item_spinner, objects);
        // Kept from the constructor so the two view methods don't fetch an inflater each time they
        // build a new row.
        mInflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final TemplateHolder.Template item = getItem(position);
        // A recycled row must carry the ViewHolder stored by setTag below, since the else branch
        // casts the tag straight to ViewHolder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_spinner, null);
            viewHolder = initViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.itemTitle.setText(item.name);
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final TemplateHolder.Template item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_spinner_dropdown, null);
            viewHolder = initViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.itemTitle.setText(item.name);
        return convertView;
    }

    /**
     * Builds the holder for one freshly inflated row; both layouts must contain a TextView with id
     * item_title, or itemTitle stays null.
     */
    private ViewHolder initViewHolder(View convertView) {
        ViewHolder viewHolder;
        viewHolder = new ViewHolder();
        viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
        return viewHolder;
    }

    private class ViewHolder {
        TextView itemTitle;
    }
}
