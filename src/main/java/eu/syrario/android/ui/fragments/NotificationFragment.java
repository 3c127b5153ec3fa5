/*
 * Shows the notification list fetched from the "core/search_items" endpoint and opens the creation
 * dialog from the create button or from a row's change callback. onCreateView obtains the Api, and
 * onViewCreated wires the views and then shows progress and sends the request. On success the
 * listener flattens each resource's unf map into one list and passes it to initComponentsWithData.
 * That method builds the adapter or updates it, then hides progress. On error only the progress is
 * hidden.
 */
package eu.syrario.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.syrario.android.R;
import eu.syrario.android.api.Api;
import eu.syrario.android.api.request.entities.ResourceEntity;
import eu.syrario.android.api.response.entities.NotificationListHolder;
import eu.syrario.android.application.WialonApplication;
import eu.syrario.android.ui.activities.MainMapActivity;
import eu.syrario.android.ui.fragments.adapters.NotificationListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment implements NotificationListAdapter.OnChangeNotificationClickListener {

    private NotificationListAdapter mNotificationAdapter;
    private ListView mNotificationList;

    private Api mApi;


    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mApi must be set here, because onViewCreated runs afterwards and its request goes
        // through this instance.
        mApi = Api.getInstance(getActivity());

        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponents(view);
        initRequestData();
    }

    private void initComponents(View view) {

        mNotificationList = (ListView) view.findViewById(R.id.notification_list);
        view.findViewById(R.id.create_notification_btn).setOnClickListener(new OnCreateNotificationClickListener());

    }

    private void initRequestData() {
        initRequestData(true);
    }

    /**
     * Progress is shown on the host activity before the request is sent. It is hidden again either
     * in initComponentsWithData or in onErrorResponse.
     */
    private void initRequestData(boolean isShowProgressBar) {
        getMainActivity().showProgress();
        getNotificationList();

    }

    /**
     * The first response creates the adapter, with this fragment as its change listener, and
     * attaches it to the list. Later responses reuse that adapter through update, so the list
     * keeps the same adapter object.
     */
    private void initComponentsWithData(List<NotificationListHolder.NotificationItem> items) {

        if (mNotificationAdapter == null) {

            mNotificationAdapter = new NotificationListAdapter(getActivity(), items, this);
            mNotificationList.setAdapter(mNotificationAdapter);

        } else {
            mNotificationAdapter.update(items);

        }

        getMainActivity().hideProgress();

    }

    private void getNotificationList() {
        NotificationListListener listener = new NotificationListListener();
        // One listener object serves as both the success and the error callback for the request.
        mApi.getObject("core/search_items", new ResourceEntity(Api.Constants.WIALON_NOTIFICATION_FLAG), listener, listener, NotificationListHolder.class);
    }

    private class NotificationListListener implements Response.Listener<NotificationListHolder>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (getMainActivity() != null) {
                getMainActivity().hideProgress();
            }
        }

        @Override
        public void onResponse(NotificationListHolder itemNotification) {
            // When the response arrives after the fragment has left its activity, nothing is built
            // and getMainActivity is never reached.
            if (getActivity() == null) {
                return;
            }

            List<NotificationListHolder.NotificationItem> items = new ArrayList<>();
            // The values of every resource's unf map are concatenated in resource order. For
            // example, two resources holding 2 and 3 notifications produce a list of 5.
            for (NotificationListHolder.NotificationResourceItem item : itemNotification.items) {
                // Resources with an empty map add nothing to the list.
                if (item.unf.size() != 0) {
                    items.addAll(item.unf.values());
                }
            }

            initComponentsWithData(items);

        }
    }


    private class OnCreateNotificationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            showCreateNotificationDialog();
        }

    }

    @Override
    public void onChangeNotificationClicked(int position) {

        showCreateNotificationDialog();

    }

    private void showCreateNotificationDialog() {
        // The dialog opens only when both application-wide lists have entries. Monitoring items
        // are checked first, so when both lists are empty only the items message appears.
        if (WialonApplication.get().items == null || WialonApplication.get().items.size()==0) {
            Toast.makeText(getMainActivity(), R.string.no_items_at_monitoring, Toast.LENGTH_SHORT).show();
        } else if(WialonApplication.get().geoItems == null || WialonApplication.get().geoItems.size()==0){
            Toast.makeText(getMainActivity(), R.string.no_geoitems, Toast.LENGTH_SHORT).show();
        } else {

            CreateNotificationDialog d = new CreateNotificationDialog();

            d.show(getActivity().getSupportFragmentManager(), "");
        }

    }



    /**
     * The cast requires the host to be MainMapActivity. It yields null once the fragment is
     * detached, which onErrorResponse checks for.
     */
    private MainMapActivity getMainActivity() {
        return ((MainMapActivity) getActivity());
    }


}
