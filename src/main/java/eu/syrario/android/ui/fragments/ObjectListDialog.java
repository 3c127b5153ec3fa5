/*
 * Dialog that fetches monitoring objects from "core/search_items" using
 * ObjectForNotificationEntity(1) and lists them. The list can be filtered by typing and selected
 * row by row or all at once. onCreateView removes the title, and onViewCreated wires the controls,
 * then shows the progress bar and sends the request. The response hides the bar and creates or
 * updates the ObjectsAdapter. Save turns the adapter's selection into ObjectListEntity objects,
 * hands them to the listener given to newInstance, and dismisses the dialog. The dialog also
 * dismisses itself whenever it is paused.
 */
package eu.syrario.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.syrario.android.R;
import eu.syrario.android.api.Api;
import eu.syrario.android.api.request.entities.ObjectForNotificationEntity;
import eu.syrario.android.api.request.entities.ObjectListEntity;
import eu.syrario.android.api.response.entities.ItemHolder;
import eu.syrario.android.api.response.entities.ItemHolder.Item;
import eu.syrario.android.ui.fragments.adapters.ObjectsAdapter;

import java.util.ArrayList;
import java.util.List;

public class ObjectListDialog extends DialogFragment {

    private Api mApi;
    private EditText mObjectEt;
    private ProgressBar progressBar;
    /**
     * This field is set only through newInstance. It is called when Save is clicked.
     */
    private OnChangeMonitoringObjectListener listener;
    private ListView mObjectList;
    private ObjectsAdapter mAdapter;

    /**
     * Callers use this factory so that the Save click has a listener to report to.
     */
    public static ObjectListDialog newInstance(OnChangeMonitoringObjectListener listener) {

        ObjectListDialog dialog = new ObjectListDialog();
        dialog.listener = listener;
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Window features must be requested before content is added to the window, so the title is
        // removed here, before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.object_list_dialog_layout, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponents(view);
        initRequest();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog does not stay open when its host goes to the
        // background.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    private void initComponents(View view) {

        // A retained instance keeps its fields, such as the adapter and listener, across a
        // configuration change of the host activity.
        setRetainInstance(true);

        mApi = Api.getInstance(getActivity());
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mObjectList = (ListView) view.findViewById(R.id.dialog_object_list);
        mObjectList.setOnItemClickListener(new OnListItemClickListener());
        mObjectEt = (EditText) view.findViewById(R.id.objectName_et);
        // The list is filtered again after every edit of the name field.
        mObjectEt.addTextChangedListener(new FilterObjectListener());

        view.findViewById(R.id.action_bar_clear_object_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires FilterObjectListener with empty text, which reruns the
                // filter on that.
                mObjectEt.setText("");
            }
        });

        view.findViewById(R.id.save_object_btn).setOnClickListener(new OnSaveBtnClickListener());
        ((ToggleButton)view.findViewById(R.id.select_all_object)).setOnCheckedChangeListener(new OnSelectAllClickListener());


    }

    /**
     * The first response creates the adapter and attaches it. Any later response passes its items
     * to update on the same adapter.
     */
    private void initComponentsWithData(List<Item> items) {

        if (mAdapter == null) {

            mAdapter = new ObjectsAdapter(getActivity(), items);
            mObjectList.setAdapter(mAdapter);

        } else {
            mAdapter.update(items);
        }
    }

    private void initRequest() {

        showProgress(true);
        getObjects();

    }

    /**
     * progressBar is assigned in initComponents, so this method may only run after that.
     */
    private void showProgress(boolean isShow) {
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void getObjects() {

        ObjectListListener listener = new ObjectListListener();
        // The same request and entity are used by PagerObjectFragment, so both screens show the
        // same kind of item list.
        mApi.getObject("core/search_items", new ObjectForNotificationEntity(1), listener, listener, ItemHolder.class);

    }

    /**
     * One entity is built per checked item from its id, in the same order. An empty input gives an
     * empty list.
     */
    private List<ObjectListEntity> getObjectListEntity(ArrayList<Item> checkedItems) {

        List<ObjectListEntity> objectList = new ArrayList<>();

        for(Item item : checkedItems) {
            ObjectListEntity objectListEntity= new ObjectListEntity(item.id);
            objectList.add(objectListEntity);
        }

        return objectList;
    }

    private class ObjectListListener implements Response.Listener<ItemHolder>, Response.ErrorListener {

        @Override
        public void onResponse(ItemHolder itemResources) {

            showProgress(false);

            // The response's items list goes to the adapter unchanged.
            initComponentsWithData(itemResources.items);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            showProgress(false);

        }
    }


    private class FilterObjectListener implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text typed before the list has arrived filters nothing.
            if (mAdapter != null) {
                mAdapter.getFilter().filter(s);
                mAdapter.notifyDataSetChanged();
            }
        }


    }

    private class OnSaveBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Before the list has arrived, or when its request failed, there is nothing to save.
            if (mAdapter == null) {
                return;
            }

            ArrayList<Item> checkedItems = new ArrayList<>();
            // Only the keys of the selection array are read, and each key is resolved through
            // getItemFromOriginalList. For example, keys 0 and 4 yield the items at positions 0
            // and 4 of the unfiltered list.
            SparseBooleanArray checkedArray = mAdapter.getmSelectedItemsIds();

            for (int x =0; x < checkedArray.size(); x++) {
                checkedItems.add(mAdapter.getItemFromOriginalList(checkedArray.keyAt(x)));
            }

            // The listener receives the entities before the dialog closes.
            listener.onMonitoringObjectChanged(getObjectListEntity(checkedItems));
            dismiss();
        }

    }

    private class OnListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows exist only after an adapter is set, which happens together with mAdapter being
            // assigned, so mAdapter is set whenever a row is clicked.
            mAdapter.selectView(position, view);
        }

    }
    private class OnSelectAllClickListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mAdapter != null) {
                // The toggle state is passed inverted: checking the toggle calls selectAll(false),
                // and unchecking it calls selectAll(true).
                mAdapter.selectAll(!isChecked);
            }
        }

    }

    /**
     * Implemented by whoever calls newInstance. It receives one entity per selected object.
     */
    public interface OnChangeMonitoringObjectListener {
        void onMonitoringObjectChanged(List<ObjectListEntity> objectList);
    }
}
