/*
 * Lists the geozones held in the application-wide WialonApplication.get().geoItems, sending no
 * request of its own. Building the view reattaches any adapter this instance already has, then
 * reads the shared list and creates or updates a GeozoneAdapter. getGeozones is public, so other
 * code can refresh the list after the shared geozones change.
 */
package eu.syrario.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import eu.syrario.android.R;
import eu.syrario.android.api.Api;
import eu.syrario.android.api.entities.GeoItem;
import eu.syrario.android.application.WialonApplication;
import eu.syrario.android.ui.fragments.adapters.GeozoneAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerGeozonesFragment extends Fragment {

    private GeozoneAdapter mGeozoneAdapter;
    private ListView mGeozoneListView;

    private Api mApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mApi = Api.getInstance(getActivity());

        return inflater.inflate(R.layout.notification_switch_geozones_layout, container, false);
    }

    public static PagerGeozonesFragment newInstance() {
        return new PagerGeozonesFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initItems(view);
        initRequest();
    }

    private void initItems(View v) {
        mGeozoneListView = ((ListView) v.findViewById(R.id.geozones_at_notification_list));
        // A view made again for this same instance shows the adapter the earlier view had.
        if (mGeozoneAdapter != null) {
            mGeozoneListView.setAdapter(mGeozoneAdapter);
        }

    }

    private void initRequest() {

        getGeozones();
    }

    /**
     * The first call creates the adapter, turning a null list into an empty one so the adapter
     * always has a list. Later calls hand items to update as they are, null included.
     */
    private void initComponentsWithData(List<GeoItem> items) {

        if (mGeozoneAdapter == null) {
            if (items == null) {
                items = new ArrayList<>();
            }

            mGeozoneAdapter = new GeozoneAdapter(getActivity(), items);
            mGeozoneListView.setAdapter(mGeozoneAdapter);

        } else {
            mGeozoneAdapter.update(items);

        }
    }

    /**
     * The shared list is read on every call, so calling again shows its current content. The list
     * view must already exist, which means onViewCreated has to have run.
     */
    public void getGeozones() {
        initComponentsWithData(WialonApplication.get().geoItems);
    }


}
