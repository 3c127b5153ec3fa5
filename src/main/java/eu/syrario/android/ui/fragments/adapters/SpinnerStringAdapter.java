/*
 * Shows plain strings in a spinner: the closed view and the drop-down rows both go through bind,
 * which inflates a row layout only when no recycled view is passed in and then writes the string
 * at that position into the row's item_title text.
 */
package eu.syrario.android.ui.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.syrario.android.R;

import java.util.List;

/**
 * Spinner of plain strings, laid out like ItemsSpinnerAdapter.
 */
public class SpinnerStringAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    public SpinnerStringAdapter(Context context, List<String> objects) {
        super(context, R.layout.list_item_spinner, objects);
        this.inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(R.layout.list_item_spinner, position, convertView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(R.layout.list_item_spinner_dropdown, position, convertView);
    }

    /**
     * The layout is inflated with a null parent, so the layout parameters of the row's XML root
     * are dropped; a recycled convertView is reused as it is and only its text is replaced.
     */
    private View bind(int layout, int position, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(layout, null);
        }
        ((TextView) convertView.findViewById(R.id.item_title)).setText(getItem(position));
        return convertView;
    }
}
