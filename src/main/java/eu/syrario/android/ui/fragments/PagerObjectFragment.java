/*
 * Fetches monitoring objects from "core/search_items" with ObjectForNotificationEntity(1) and
 * shows them in a ListView through an ObjectsAdapter. onCreateView obtains the Api. onViewCreated
 * finds the list and reattaches any adapter this instance already has, then sends the request. The
 * response creates the adapter on first arrival and updates it afterwards. A failed request
 * changes nothing on screen.
 */
package eu.syrario.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.syrario.android.R;
import eu.syrario.android.api.Api;
import eu.syrario.android.api.request.entities.ObjectForNotificationEntity;
import eu.syrario.android.api.response.entities.ItemHolder;
import eu.syrario.android.api.response.entities.ItemHolder.Item;
import eu.syrario.android.ui.fragments.adapters.ObjectsAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerObjectFragment extends Fragment {

    private ObjectsAdapter mObjectAdapter;
    private ListView mObjectListView;

    private Api mApi;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mApi = Api.getInstance(getActivity());

        return inflater.inflate(R.layout.notification_switch_object_layout, container, false);
    }

    public static PagerObjectFragment newInstance() {
        return new PagerObjectFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initItems(view);
        initRequest();
    }

    private void initItems(View v) {
        mObjectListView = (ListView) v.findViewById(R.id.objects_at_notification_list);
        // A view made again for this same instance shows the adapter the earlier view had.
        if (mObjectAdapter != null) {
            mObjectListView.setAdapter(mObjectAdapter);
        }
    }

    private void initRequest() {

        getObjects();
    }

    /**
     * A null list becomes an empty one only when the adapter is first created. Once the adapter
     * exists, the items go to update as they are.
     */
    private void initComponentsWithData(List<Item> items) {

        if (mObjectAdapter == null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            mObjectAdapter = new ObjectsAdapter(getActivity(), items);
            mObjectListView.setAdapter(mObjectAdapter);
        } else {
            mObjectAdapter.update(items);

        }
    }

    /**
     * Each call sends a new request. It relies on mApi, which is set in onCreateView.
     */
    public void getObjects() {

        ObjectsForNotificationListener listener = new ObjectsForNotificationListener();
        mApi.getObject("core/search_items", new ObjectForNotificationEntity(1), listener, listener, ItemHolder.class);

    }


    private class ObjectsForNotificationListener implements Response.Listener<ItemHolder>, Response.ErrorListener {

        @Override
        public void onResponse(ItemHolder itemResources) {
            // The response's items go straight to the adapter.
            initComponentsWithData(itemResources.items);

        }

        /**
         * An error leaves the current list as it is and shows no message.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }


}
