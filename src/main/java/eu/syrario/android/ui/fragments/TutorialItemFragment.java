/*
 * Shows one tutorial page: a title and an HTML-formatted description, both taken from string
 * arrays at the page index. The index is passed through the argument Bundle in newInstance, so it
 * survives when the fragment is recreated. onCreate reads the index and the arrays, and
 * onViewCreated finds the text views and fills them.
 */
package eu.syrario.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.syrario.android.R;

public class TutorialItemFragment extends Fragment {

    /**
     * Bundle key for the page index. The same key is written by newInstance and read by onCreate.
     */
    private static final String FRAGMENT_POSITION = "fragment_position";

    private int fragmentPosition;

    private String[] mTitles;
    private String[] mDescriptions;


    private TextView mTitle;
    private TextView mDescription;

    public static TutorialItemFragment newInstance(int position) {
        TutorialItemFragment itemFragment = new TutorialItemFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_POSITION, position);
        itemFragment.setArguments(args);
        return itemFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments or the key is missing, fragmentPosition stays 0, so the first
        // page's texts are shown.
        if (getArguments() != null) {
            if (getArguments().containsKey(FRAGMENT_POSITION))
                fragmentPosition = getArguments().getInt(FRAGMENT_POSITION);
        }
        // Both arrays are read at the same index, so each needs an entry for every page the pager
        // creates. A shorter array throws ArrayIndexOutOfBoundsException when the view is filled.
        mTitles = getResources().getStringArray(R.array.tutorial_titles);
        mDescriptions = getResources().getStringArray(R.array.tutorial_description);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial_item, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponents(view);
        initComponentsWithData();
    }

    private void initComponents(View view) {
        mTitle = (TextView) view.findViewById(R.id.tutorial_item_title);
        mDescription = (TextView) view.findViewById(R.id.tutorial_item_description);
    }

    private void initComponentsWithData() {
        mTitle.setText(mTitles[fragmentPosition]);
        // The description goes through Html.fromHtml, so its resource string can carry markup. The
        // title is set as plain text.
        mDescription.setText(Html.fromHtml(mDescriptions[fragmentPosition]));
    }
}
