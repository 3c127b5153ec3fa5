/*
 * Drives a map screen that shows monitored objects as markers, draws a track for a chosen object
 * and time interval, and lets the user create, edit and delete circular geofences, with every
 * server call going through Api and Volley listeners. Lifecycle methods start chains of requests:
 * the object batch feeds ItemsAdapter and the MapUtils markers, while the renderer response leads
 * to the geofence search, then the zone tile layer and the notification updates. The nested
 * listeners write shared fields such as mResourceId, mRenderer, mObjectList, ObjectId and the
 * notification ids, and later requests read them, so results depend on which response arrived
 * first. Two Handler subclasses repeat the object refresh and the renderer request until onPause
 * removes their callbacks. While a geofence is edited, GeozoneValuesHolder, the seek bar, the
 * radius text and the single editing circle are kept in step by their listeners.
 */
package eu.syrario.android.ui.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import eu.syrario.android.R;
import eu.syrario.android.api.Api;
import eu.syrario.android.api.entities.GeoItem;
import eu.syrario.android.api.exceptions.JsonWialonRemoteException;
import eu.syrario.android.api.request.entities.GeoZoneEntity;
import eu.syrario.android.api.request.entities.LayerGeoZoneEntity;
import eu.syrario.android.api.request.entities.NotificationEntity;
import eu.syrario.android.api.request.entities.ObjectForNotificationEntity;
import eu.syrario.android.api.request.entities.ObjectListEntity;
import eu.syrario.android.api.request.entities.RendererEntity;
import eu.syrario.android.api.request.entities.ResourceEntity;
import eu.syrario.android.api.request.entities.TrackEntity;
import eu.syrario.android.api.response.entities.ItemHolder;
import eu.syrario.android.api.response.entities.ItemResources;
import eu.syrario.android.api.response.entities.ItemsGeoZone;
import eu.syrario.android.api.response.entities.LayerGeoZone;
import eu.syrario.android.api.response.entities.NotificationListHolder;
import eu.syrario.android.api.response.entities.ObjectListHolder;
import eu.syrario.android.api.response.entities.Renderer;
import eu.syrario.android.api.response.entities.TrackHolder;
import eu.syrario.android.application.WialonApplication;
import eu.syrario.android.gmaps.providers.GeozoneLayerTileProvider;
import eu.syrario.android.gmaps.providers.WebGisMapTileProvider;
import eu.syrario.android.ui.activities.MainMapActivity;
import eu.syrario.android.ui.fragments.adapters.GeoItemAdapter;
import eu.syrario.android.ui.fragments.adapters.ItemsAdapter;
import eu.syrario.android.ui.fragments.adapters.SpinnerStringAdapter;
import eu.syrario.android.ui.fragments.utils.CoordinatesStringDivider;
import eu.syrario.android.ui.fragments.utils.StatusManager;
import eu.syrario.android.utils.ColorConstants;
import eu.syrario.android.utils.DateFormaterUtils;
import eu.syrario.android.utils.DialogUtils;
import eu.syrario.android.utils.ShaderPreferencesUtils;
import eu.syrario.android.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Acts as its own click, list-item, error, sliding-menu and object-dialog listener. The view and
 * map fields below stay null until onViewCreated runs initComponents, so public methods such as
 * showGeolayerSettingsLayout and setMapMode need the view to exist before they are called.
 */
public class MapFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, Response.ErrorListener,
        SlidingMenu.OnClosedListener, SlidingMenu.OnOpenedListener, ObjectListDialog.OnChangeMonitoringObjectListener {

    public static final String ACCOUNT_NAME = "acmefleet";
    private static final String TAG = MapFragment.class.getSimpleName();
    public static final String IS_GEO_LAYOUT_VISIBLE = "geo_layout";
    /**
     * Ids from the last object search. getObjects replaces this list with a new empty one and
     * ObjectListListener fills it; NotificationServerListListener sends notification updates only
     * when it holds at least one id.
     */
    public List<Long> ObjectId;
    private Api mApi;
    private TextView mObjects;
    private TextView mTrack;
    private TextView mGeofences;
    public ListView mObjectsList;
    public ListView mGeofencesList;
    private ItemsAdapter mAdapter;
    private GeoItemAdapter mGeoAdapter;
    private Button mFromDate;
    private Button mToDate;
    /**
     * Set by ResourceListener to the id of the resource whose name equals the stored user name.
     * Until that response arrives it keeps its default 0, and both the geofence update requests
     * and the zone layer request send whatever value it holds at that moment.
     */
    private long mResourceId;
    /**
     * Last renderer from RendererListener; getLayerGeoZone sends nothing while this is still null.
     */
    private Renderer mRenderer;
    private SlidingMenu mMenu;
    /**
     * Current monitored objects. While it is null, initComponentsData falls back to the ids saved
     * in preferences; after a batch response it holds the list with nameless items removed.
     */
    private List<ItemHolder.Item> mObjectList;
    private GoogleMap mMap;
    private OnTrackListener onTrackListener;
    private ValidRendererKeeper rendererKeeper;
    private MoveObjectHandler objectsHandler;
    private MapUtils mMapUtils;
    /**
     * Object picked from the list or from a marker; the interval buttons request a track only when
     * this is set.
     */
    private ItemHolder.Item mLastSelectedMenuItem;
    private OnDateSetDialogListener onDateSetDialogListener;
    private GeozoneValuesHolder holder;
    private LinearLayout mGeolayerLayout;
    private TileOverlay mMapOverlay;
    private TileOverlay mGeozoneOverlay;
    /**
     * The one circle drawn while a geofence is edited. Every path that draws a new circle removes
     * this one first, so these paths leave at most one editing circle on the map.
     */
    private Circle circle;
    private GeoItem mCurrentSelectedGeoItem;
    /**
     * Ids of the existing notifications named GeoNotificationIn and GeoNotificationOut, filled by
     * checkIsNeedNotificationExist and sent by setNotification; they stay 0 while no such
     * notification was found.
     */
    private int geo_notification_in_id = 0;
    private int geo_notification_out_id = 0;

    private OnIntervalButtonClickListner onIntervalButtonClickListner
            = new OnIntervalButtonClickListner();
    private OnRadiusChangedListener mOnRadiusChangeListener = new OnRadiusChangedListener();
    /**
     * Lets a map tap place a circle even when no geofence row is checked. The create button and
     * the delete listener's click set it, and a successful save clears it.
     */
    private boolean drawCircleAtMapFlag = false;
    private boolean isGeoLayerVisible = false;
    /**
     * Null until showGeolayerSettingsLayout runs; the filter button treats null the same as
     * OBJECT_MODE and keeps the geofence panel hidden.
     */
    private MapMode mapMode;
    /**
     * Name of the geofence created last. After the renderer chain reloads the list,
     * ServerGeoZoneListener checks the row with this name again; an update sets it to an empty
     * string.
     */
    private String mLastWorkingGeoitem;
    private View geoListView;
    private View geoActionView;
    private View mGeoConfigContainer;
    private View mItemsActionContainer;
    private View mItemsContainer;

    /**
     * The flag travels in the arguments Bundle and is read back in onCreateView, which decides
     * whether the geofence panel starts visible.
     */
    public static MapFragment newInstance(boolean mode) {
        MapFragment fragment = new MapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_GEO_LAYOUT_VISIBLE, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getObjects needs only mApi, so it runs here before any view exists and starts filling
        // ObjectId early for the notification step.
        mApi = Api.getInstance(getActivity());
        getObjects();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each instance reads its own arguments, which a restore brings back with it.
        isGeoLayerVisible = getArguments().getBoolean(IS_GEO_LAYOUT_VISIBLE, false);
        return inflater.inflate(R.layout.fragment_main_map, container, false);
    }

    /**
     * Initialization all components
     * from main layout
     *
     * @param view - main layout
     */
    private void initComponents(View view) {
        mMenu = (SlidingMenu) view.findViewById(R.id.slidingmenulayout);
        // The menu starts open and sliding by gesture is turned off, so it only moves through
        // toggle calls from the filter button and from showGeolayerSettingsLayout.
        mMenu.showMenu();
        mMenu.setOnClosedListener(this);
        mMenu.setOnOpenedListener(this);
        mMenu.setSlidingEnabled(false);
        ImageButton mFilter = (ImageButton) view.findViewById(R.id.action_bar_action_filter);
        mFilter.setOnClickListener(this);

        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view);
        // When the map child fragment is missing, mMap, mMapUtils and onTrackListener all stay
        // null.
        if (supportMapFragment != null) {
            mMap = supportMapFragment.getMap();
            mMap.setOnMapClickListener(new OnMapClickedListener());
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    final float MAX_ZOOM = 18;
                    // Only in WEB_GIS_MODE is zoom capped: a pinch to zoom 19.2 animates back to
                    // 18 and stores 18 in MapUtils.currentZoomLevel. In hybrid mode any zoom is
                    // allowed.
                    if (cameraPosition.zoom > MAX_ZOOM && ShaderPreferencesUtils.getMapMode() == SettingFragment.WEB_GIS_MODE) {
                        MapUtils.currentZoomLevel = MAX_ZOOM;
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(MAX_ZOOM));
                    }
                }
            });
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Markers are tied to list rows only by title, which is the item's nm.
                    // Returning false keeps the map's default marker handling, which shows the
                    // info window and centres the camera on the marker.
                    int pos = mAdapter.isExist(marker.getTitle());
                    if (pos != -1) {
                        initItemSelection(mAdapter.getItem(pos), pos);
                        mObjectsList.setItemChecked(pos, true);
                    }
                    return false;
                }
            });
            mMapUtils = new MapUtils(mMap, this);
            // Padding is applied at once because the menu was just opened above; onOpened and
            // onClosed keep it in step afterwards.
            mMapUtils.setPaddingToMap();
            onTrackListener = new OnTrackListener(mMapUtils);
        }
        mObjects = (TextView) view.findViewById(R.id.left_drawer_items);
        mTrack = (TextView) view.findViewById(R.id.left_drawer_track);
        mGeofences = (TextView) view.findViewById(R.id.left_drawer_geo_items);
        mObjectsList = (ListView) view.findViewById(R.id.left_drawer_list);
        mObjectsList.setOnItemClickListener(this);
        mGeofencesList = (ListView) view.findViewById(R.id.left_drawer_geo_list);
        mGeofencesList.setOnItemClickListener(new OnGeofencesListItemClickListener());
        mFromDate = (Button) view.findViewById(R.id.left_drawer_from_date);
        mToDate = (Button) view.findViewById(R.id.left_drawer_to_date);
        mFromDate.setOnClickListener(this);
        mToDate.setOnClickListener(this);
        geoListView = view.findViewById(R.id.geo_item_container);
        geoActionView = view.findViewById(R.id.geo_item_action);
        mGeoConfigContainer = view.findViewById(R.id.geo_config_container);
        Button mLogout = (Button) view.findViewById(R.id.action_bar_action_logout);
        mLogout.setOnClickListener(this);
        view.findViewById(R.id.left_drawer_interval_past_day).setOnClickListener(onIntervalButtonClickListner);
        view.findViewById(R.id.left_drawer_interval_past_three_days).setOnClickListener(onIntervalButtonClickListner);
        view.findViewById(R.id.left_drawer_interval_past_week).setOnClickListener(onIntervalButtonClickListner);
        view.findViewById(R.id.left_drawer_interval_selectable).setOnClickListener(onIntervalButtonClickListner);
        view.findViewById(R.id.geo_update_button).setOnClickListener(new OnSaveGeofenceClickListener());
        view.findViewById(R.id.action_bar_clear_geoname).setOnClickListener(new OnClearGeoNameClickListener());
        // Phone layouts only: a separate back button swaps the geofence action panel back to the
        // list.
        if(!WialonApplication.get().isTablet){
            view.findViewById(R.id.geo_items_action_back).setOnClickListener(new OnBackToGeozoneListClickListener());
        }

        ((ToggleButton) view.findViewById(R.id.switchMapMode)).setOnCheckedChangeListener(new OnSwitchMapModeClickListener());
        mGeolayerLayout = (LinearLayout) view.findViewById(R.id.geolayer_layout);
        mGeolayerLayout.setVisibility(isGeoLayerVisible ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.add_object_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectListDialog dialog = ObjectListDialog.newInstance(MapFragment.this);
                dialog.show(getActivity().getSupportFragmentManager(), "");
            }
        });

        // On phones the object list and its action panel share one space. initItemSelection shows
        // the actions and hides the list, and this back button reverses that.
        if(!WialonApplication.get().isTablet){
            mItemsActionContainer = view.findViewById(R.id.map_items_actions_container);
            mItemsContainer = view.findViewById(R.id.map_items_container);
            view.findViewById(R.id.map_items_action_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemsActionContainer.setVisibility(View.GONE);
                    mItemsContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: initComponents creates mMap and mMapUtils, which the two overlay
        // methods need, initStaticComponentsWithData creates the shared date listener before any
        // date button can be pressed, and initGeolayerSettingsLayout creates holder, which the
        // geofence listeners read.
        initComponents(view);
        initStaticComponentsWithData();
        getMainActivity().showProgress();
        initComponentsData();
        initMapOverlay();
        initGeoZonesOverlay();
        initGeolayerSettingsLayout(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts the renderer chain and builds fresh handlers, and each handler
        // posts its first run from its own constructor. Because onPause removes their pending
        // work, both loops run only while the fragment is resumed.
        getRenderer();
        objectsHandler = new MoveObjectHandler(this);
        rendererKeeper = new ValidRendererKeeper(this);
        getObjects();
    }

    @Override
    public void onPause() {
        super.onPause();
        // removeCallbacksAndMessages(null) drops the pending Runnable and any queued message. Each
        // loop reposts itself only from handleMessage, so dropping both ends it.
        if (rendererKeeper != null) {
            rendererKeeper.removeCallbacksAndMessages(null);
        }
        if (objectsHandler != null) {
            objectsHandler.removeCallbacksAndMessages(null);
        }
        getObjects();
    }

    private void initGeolayerSettingsLayout(View view) {
        Spinner spinner = (Spinner) view.findViewById(R.id.geolayer_color_spinner);
        // The order of this array fixes the meaning of spinner positions: getColorSpinner reads 0,
        // 1 and 2 as blue, red and green.
        SpinnerStringAdapter adapter = new SpinnerStringAdapter(getActivity(), Arrays.asList(getResources().getStringArray(R.array.colours)));
        spinner.setAdapter(adapter);
        ((SeekBar) view.findViewById(R.id.geolayer_seek_bar)).setOnSeekBarChangeListener(mOnRadiusChangeListener);
        view.findViewById(R.id.geo_save_btn).setOnClickListener(new OnCreateGeozoneClickListener());

        ((EditText) view.findViewById(R.id.geolayer_radius_et)).addTextChangedListener(new GeolayerRadiusTextWatcher());
        // The holder wraps the same views the listeners above work with, cast in its constructor
        // to EditText, TextView, Spinner and SeekBar.
        holder = new GeozoneValuesHolder(view.findViewById(R.id.geofenceName),
                view.findViewById(R.id.geolayer_radius_et),
                view.findViewById(R.id.geo_latitude),
                view.findViewById(R.id.geo_longitude),
                view.findViewById(R.id.geolayer_color_spinner),
                view.findViewById(R.id.geolayer_seek_bar));
    }


    private void initGeoZonesOverlay() {
        // getResource only starts a request, so the zone overlay is added before mResourceId is
        // known; the layer itself is refreshed later by LayerGeoZoneListener.
        getResource();
        addGeozoneLayerOverlay();
    }

    private void addGeozoneLayerOverlay() {
        TileOverlayOptions opts = new TileOverlayOptions();
        GeozoneLayerTileProvider provider = new GeozoneLayerTileProvider();
        opts.tileProvider(provider);
        // No visibility is set here; LayerGeoZoneListener and the map-mode toggle show or hide
        // this overlay afterwards.
        mGeozoneOverlay = mMap.addTileOverlay(opts);
    }

    /**
     * Function for initialization and adding  a mapOverlay from shader
     */
    private void initMapOverlay() {
        // The overlay sits at zIndex 0 and starts hidden. setMapMode shows it only in
        // WEB_GIS_MODE, where the base map type is NONE, so this overlay's tiles are the only map
        // drawn.
        TileOverlayOptions opts = new TileOverlayOptions();
        opts.zIndex(0);
        WebGisMapTileProvider provider = new WebGisMapTileProvider();
        opts.tileProvider(provider);
        mMapOverlay = mMap.addTileOverlay(opts);
        mMapOverlay.setVisible(false);
        setMapMode();

    }

    /**
     * Set mode for map and if mode is {@link com.google.android.gms.maps.GoogleMap#MAP_TYPE_HYBRID} disable overlay
     */
    public void setMapMode() {
        // Acts only when the current map type differs, so repeated calls do not flip the overlay.
        // A preference value matching neither case changes nothing. MapUtils starts the map as
        // hybrid, so on first run HYBRID_MODE makes no change and the overlay stays hidden.
        switch (ShaderPreferencesUtils.getMapMode()) {
            case SettingFragment.HYBRID_MODE:
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    mMapOverlay.setVisible(false);
                }
                break;
            case SettingFragment.WEB_GIS_MODE:
                if (mMap.getMapType() != GoogleMap.MAP_TYPE_NONE) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                    mMapOverlay.setVisible(true);
                }
                break;
        }
    }

    /**
     * Builds one ObjectListEntity per id for the batch request. Example: with no list yet and
     * saved ids "12" and "40", two entities for 12 and 40 are sent; once a response has set
     * mObjectList, its ids are used instead. Each saved string must parse as a long.
     * MoveObjectHandler calls this every 10 s with needSave false, so markers are moved rather
     * than rebuilt.
     */
    public void initComponentsData() {
        List<ObjectListEntity> objectListEntityList = new ArrayList<>();
        if (mObjectList == null) {
            Set<String> set = ShaderPreferencesUtils.getMonitoringObject();
            for (String item : set) {
                ObjectListEntity objectListEntity = new ObjectListEntity(Long.valueOf(item));
                objectListEntityList.add(objectListEntity);
            }
        } else {
            for (ItemHolder.Item item : mObjectList) {
                ObjectListEntity objectListEntity = new ObjectListEntity(item.id);
                objectListEntityList.add(objectListEntity);
            }
        }
        getObjectFromGroup(objectListEntityList, false);
    }

    /**
     * On click listener.
     * Handle click actions
     * at main layout: logout,
     * left drawer button and date buttons
     *
     * @param v - {@link View} from main layout
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_action_logout:
                getMainActivity().doLogout();
                break;
            // The menu and the geofence panel toggle together: a visible panel is hidden, and a
            // hidden one is shown again only in GEOFENCE_MODE.
            case R.id.action_bar_action_filter:
                if (mMenu != null) {
                    mMenu.toggle(true);
                    if (mGeolayerLayout.getVisibility() == View.VISIBLE) {
                        mGeolayerLayout.setVisibility(View.GONE);
                    } else {
                        if (mapMode == MapMode.GEOFENCE_MODE) {
                            mGeolayerLayout.setVisibility(View.VISIBLE);
                        }
                    }

                }
                break;
            case R.id.left_drawer_from_date:
                prepareAndShowDatePicker(OnDateSetDialogListener.DialogPickerType.TYPE_DAY_START);

                break;
            case R.id.left_drawer_to_date:
                prepareAndShowDatePicker(OnDateSetDialogListener.DialogPickerType.TYPE_DAY_END);
                break;
        }
    }


    /**
     * Preparing and show from {@link android.app.DatePickerDialog}
     * Dialog can be show in 2 mode:
     * {@link eu.syrario.android.ui.fragments.MapFragment.OnDateSetDialogListener.DialogPickerType#TYPE_DAY_START} and
     * {@link eu.syrario.android.ui.fragments.MapFragment.OnDateSetDialogListener.DialogPickerType#TYPE_DAY_END}
     *
     * @param mType - type for showing one of two dialog days
     */
    private void prepareAndShowDatePicker(OnDateSetDialogListener.DialogPickerType mType) {
        // The picker always opens on today's date, whatever the buttons show. One listener serves
        // both buttons, so its type has to be set before the dialog is shown.
        final Calendar mCalendar = Calendar.getInstance();
        final int year = mCalendar.get(Calendar.YEAR);
        final int month = mCalendar.get(Calendar.MONTH);
        final int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        onDateSetDialogListener.setDialogType(mType);
        Dialog datePicker = new DatePickerDialog(getActivity(), onDateSetDialogListener, year, month, day);
        datePicker.show();
    }

    /**
     * Initialization of components with static data like first start date
     * and current date to.
     */
    private void initStaticComponentsWithData() {
        // The buttons' tags carry the interval bounds as Long values, which the
        // selectable-interval button reads. They start at the beginning of today and at
        // TimeUtils.getTimeOfDay for the same moment, and picking a date replaces them.
        Date initDate = new Date();
        mFromDate.setText(DateFormaterUtils.getShortFormattedDate());
        mFromDate.setTag(TimeUtils.getTimeOfDayStarted(initDate));
        mToDate.setText(DateFormaterUtils.getShortFormattedDate());
        mToDate.setTag(TimeUtils.getTimeOfDay(initDate));
        onDateSetDialogListener = new OnDateSetDialogListener(mFromDate, mToDate);
    }

    @Override
    public void onMonitoringObjectChanged(List<ObjectListEntity> objectList) {
        // A list from the object dialog is treated as a new selection: passing true makes the
        // response clear existing markers and store the new ids in preferences.
        getObjectFromGroup(objectList, true);
    }

    /**
     * Interface for handle different
     * error exceptions. Catch api exception
     *
     * @param error - error object for handle it
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Serves as the error listener for most requests here. Each error hides the progress while
        // the activity exists; only JsonWialonRemoteException is also passed to
        // MainMapActivity.ApplicationExceptionHandler, and other errors are only logged.
        Log.e(TAG, error.getMessage(), error);
        if (getMainActivity() != null) {
            getMainActivity().hideProgress();
        }
        if (error instanceof JsonWialonRemoteException) {
            new MainMapActivity.ApplicationExceptionHandler<>(getActivity(), error);
        }
    }

    /**
     * Initialization selected object/item.
     * Select marker on map and show item actions
     *
     * @param position - selected position item
     */
    private void initItemSelection(ItemHolder.Item item, int position) {
        // An object without pos is still remembered for track requests, but the map neither
        // selects a marker nor moves. Any shown track polyline is removed so it cannot be taken
        // for the newly chosen object's track.
        mLastSelectedMenuItem = item;
        if (item.pos != null) {
            mMapUtils.setMarkerSelected(position);
            mMapUtils.animateCameraWithZoom(new LatLng(item.pos.y, item.pos.x), 17.0F);
            mMapUtils.removePolyline();
        }
        mTrack.setText(String.format(getString(R.string.main_left_drawer_track), item.nm));
        if(!WialonApplication.get().isTablet){
            mItemsActionContainer.setVisibility(View.VISIBLE);
            mItemsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The initialization of map components.
     * This methods used for draw
     * marker on map and for other
     * map component.
     *
     * @param items - {@link java.util.List} of selected
     *              items from object list
     */
    private void initItems(List<ItemHolder.Item> items) {
        // The label shows the first item's name, not the selected one. A null or empty list sets
        // the label with an empty name and leaves existing markers where they are.
        if (items != null && items.size() > 0) {
            mMapUtils.drawMarkers(items);
            mTrack.setText(String.format(getString(R.string.main_left_drawer_track), items.get(0).nm));
        } else {
            mTrack.setText(String.format(getString(R.string.main_left_drawer_track), ""));
        }
    }

    /**
     * Method for user initialization of text view.
     * This method sets data to periferial components.
     *
     * @param item - object list which contains selected items, and
     *             also may contains incorrect or unvalidated item
     */
    private void initComponentsWithData(ObjectListHolder item) {
        // The count is taken after validateObjectList, so items without a name are not counted.
        mObjects.setText(String.format(getString(R.string.main_left_drawer_objects), item.size()));
        mObjectList = item;
    }

    /**
     * On item click listener for
     * left drawer objects list.
     * If {@link android.widget.AdapterView} is not null,
     * take the adapter item at the clicked position.
     * Call {@link #initItemSelection(ItemHolder.Item, int)}
     *
     * @param parent   The AbsListView where the click happened
     * @param view     The view within the AbsListView that was clicked
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != null) {
            // The same position is later used by setMarkerSelected to read this adapter row again,
            // so list and marker selection refer to the same item.
            ItemHolder.Item item = (ItemHolder.Item) parent.getAdapter().getItem(position);
            initItemSelection(item, position);
        }
    }

    /**
     * Method for loading Resource. Used {@link eu.syrario.android.api.Api}.
     * Response handled by {@link ResourceListener#onResponse(ItemResources)}
     * and errors handle by {@link #onErrorResponse(com.android.volley.VolleyError)}
     */
    public void getResource() {
        // The response only sets mResourceId; errors go to this fragment's onErrorResponse.
        mApi.getObject("core/search_items", new ResourceEntity(Api.Constants.WIALON_RESOURCE_FLAG)
                , new ResourceListener(), this, ItemResources.class);
    }

    public void updateGeoZone(long itemId, int id, String callMode, String n, int w, double x, double y, int r, int addr, int rideBegin, int rideEnd, long color) {
        // One request serves create, update and delete, chosen by callMode. The constant 3 is sent
        // between n and w. Callers here pass the radius as w, the longitude as x and the latitude
        // as y. On success GeoZoneListener restarts the renderer chain, which reloads the geofence
        // list and the zone layer.
        mApi.getCollection("resource/update_zone"
                , new GeoZoneEntity(itemId, id, callMode, n, 3, w, x, y, r, addr, rideBegin, rideEnd, color)
                , new GeoZoneListener(), this, List.class);
    }

    public void getRenderer() {
        // The offset is in seconds: in a zone two hours ahead of UTC, getOffset gives 7200000 ms,
        // so "7200" is sent together with the device language code.
        String tzOffset = String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        String lang = Locale.getDefault().getLanguage();
        mApi.getObject("renderer/create_image_renderer", new RendererEntity(tzOffset, lang), new RendererListener()
                , this, Renderer.class);
    }

    public void getLayerGeoZone(int showCaptions, List<LayerGeoZoneEntity.zone> zones) {
        // Without a renderer nothing is sent. The listener is both response and error handler, so
        // the overlay is refreshed either way.
        if (mRenderer != null) {
            String rname = mRenderer.name;
            LayerGeoZoneListener layerGeoZoneListener = new LayerGeoZoneListener();
            mApi.getObject("renderer/create_zones_layer", new LayerGeoZoneEntity(rname, showCaptions, zones)
                    , layerGeoZoneListener, layerGeoZoneListener, LayerGeoZone.class);
        }
    }

    public void getGeoZones() {
        mApi.setToken(List.class.toString());
        // The geofence search result feeds ServerGeoZoneListener, which goes on to the layer and
        // notification requests.
        mApi.getObject("core/search_items", new ResourceEntity(Api.Constants.WIALON_GEOZONE_FLAG), new ServerGeoZoneListener(), this, ItemsGeoZone.class);
    }

    public void getNotification(List<Long> geoIdsList) {
        // The geofence ids travel inside the listener, which passes them on to setNotification.
        mApi.getObject("core/search_items", new ResourceEntity(Api.Constants.WIALON_NOTIFICATION_FLAG), new NotificationServerListListener(geoIdsList), this, NotificationListHolder.class);
    }

    public void setNotification(String callModeIn, String callModeOut, long itemId, long id, long tz, String la, List<Long> un, String geozone_ids, String email_to, String phones, int notification_flag) {
        // Two requests go out on every call, one per notification name: index 0 for
        // GeoNotificationIn and 1 for GeoNotificationOut, each with the id found by
        // checkIsNeedNotificationExist and its own create or update mode.
        mApi.getCollection("resource/update_notification", new NotificationEntity(itemId, geo_notification_in_id, callModeIn, tz, la, un, geozone_ids, email_to, phones, 0, "GeoNotificationIn", notification_flag), new NotificationListener(), this, ArrayList.class);
        mApi.getCollection("resource/update_notification", new NotificationEntity(itemId, geo_notification_out_id, callModeOut, tz, la, un, geozone_ids, email_to, phones, 1, "GeoNotificationOut", notification_flag), new NotificationListener(), this, ArrayList.class);
    }


    public void getObjectFromGroup(List<ObjectListEntity> objectList, boolean needSaveResponseToPreference) {
        // Progress is hidden as the request starts. Response and error both go to the same
        // listener object, whose flag decides whether markers are cleared and ids saved.
        getMainActivity().hideProgress();
        ObjectFromGroupListener objectFromGroupListener = new ObjectFromGroupListener(needSaveResponseToPreference);
        mApi.getCollection("core/batch", objectList, objectFromGroupListener, objectFromGroupListener, ObjectListHolder.class);
    }

    private ListView getObjectListView() {
        // MapUtils is static and holds this fragment only to reach the object list through this
        // accessor.
        return mObjectsList;
    }

    @Override
    public void onOpened() {
        // Gives the map right padding equal to the menu width, so camera moves centre on the part
        // of the map left uncovered.
        mMapUtils.setPaddingToMap();
    }

    @Override
    public void onClosed() {
        mMapUtils.removePadding();
    }

    /**
     * Getter for Main Activity
     * The method cast get Activity to {@link MainMapActivity}
     *
     * @return A {@link eu.syrario.android.ui.activities.MainMapActivity} from current fragment
     */
    private MainMapActivity getMainActivity() {
        return (MainMapActivity) getActivity();
    }

    /**
     * Showing opens the menu if closed and switches to GEOFENCE_MODE. Hiding returns to
     * OBJECT_MODE, removes the editing circle and empties the fields; holder must already exist,
     * so this needs onViewCreated to have run.
     */
    public void showGeolayerSettingsLayout(boolean isShow) {
        if (isShow) {
            mGeolayerLayout.setVisibility(View.VISIBLE);
            if (!mMenu.isMenuShowing()) {
                mMenu.toggle();
            }
            mapMode = MapMode.GEOFENCE_MODE;
        } else {
            mGeolayerLayout.setVisibility(View.GONE);
            mapMode = MapMode.OBJECT_MODE;
            if (circle != null) {
                circle.remove();
            }
            holder.clearFields();
        }
    }

    /**
     * Static class for handle date setup.
     * Implement {@link android.app.DatePickerDialog.OnDateSetListener} for handle set
     * date. Handler contains {@link eu.syrario.android.ui.fragments.MapFragment.OnDateSetDialogListener.DialogPickerType}
     * for identify call source.
     */
    private static class OnDateSetDialogListener implements DatePickerDialog.OnDateSetListener {

        private static final String TAG = OnDateSetDialogListener.class.getSimpleName();

        private Button mFrom;
        private Button mTo;
        private DialogPickerType mType;

        public OnDateSetDialogListener(Button mFrom, Button mTo) {
            this.mFrom = mFrom;
            this.mTo = mTo;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // mType must be set before a date arrives; prepareAndShowDatePicker sets it each time.
            // The start button's tag becomes the start of the chosen day and the end button's tag
            // the end of that day.
            switch (mType) {
                case TYPE_DAY_START:
                    Log.v(TAG, "Set new date for day start");
                    mFrom.setText(DateFormaterUtils.getShortFormattedDate(year, monthOfYear, dayOfMonth));
                    mFrom.setTag(TimeUtils.getTimeOfDayStarted(year, monthOfYear, dayOfMonth));
                    break;
                case TYPE_DAY_END:
                    Log.v(TAG, "Set new date for day end");
                    mTo.setText(DateFormaterUtils.getShortFormattedDate(year, monthOfYear, dayOfMonth));
                    mTo.setTag(TimeUtils.getTimeOfDayEnd(year, monthOfYear, dayOfMonth));
                    break;
            }
        }


        public void setDialogType(DialogPickerType type) {
            mType = type;
        }

        public enum DialogPickerType {
            TYPE_DAY_START,
            TYPE_DAY_END
        }
    }

    /**
     * Listener for handle result of getTracks
     * request. Implement {@link com.android.volley.Response.Listener}
     * and {@link com.android.volley.Response.ErrorListener}. Errors and response
     * handled  by method {@link #onErrorResponse(com.android.volley.VolleyError)}
     * and {@link #onResponse(eu.syrario.android.api.response.entities.TrackHolder)}
     */
    private class OnTrackListener implements Response.Listener<TrackHolder>, Response.ErrorListener {
        private final String TAG = OnTrackListener.class.getSimpleName();
        private MapUtils mMapUtils;

        /**
         * Constructor for current class
         *
         * @param mMapUtils - map utils for draw created loaded messages
         */
        public OnTrackListener(MapUtils mMapUtils) {
            this.mMapUtils = mMapUtils;
        }

        /**
         * Handle error response.
         * Print error log and hide progress with
         * {@link eu.syrario.android.ui.activities.MainMapActivity#hideProgress()} method
         *
         * @param error - error for logging
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, error.getMessage(), error);
            getMainActivity().hideProgress();
        }

        /**
         * Handle response from api.
         * The method print response item counts and hide progressX is showing.
         * If items count > 0 call mMapUtils.drawPolyline
         *
         * @param trackHolder - {@link eu.syrario.android.api.response.entities.TrackHolder} for handle
         */
        @Override
        public void onResponse(TrackHolder trackHolder) {
            if (trackHolder != null) {
                Log.v(TAG, "Got track response. items count = " + trackHolder.count);
                getMainActivity().hideProgress();
                // An empty message list shows a no-data dialog and leaves the map as it is;
                // otherwise drawPolyline replaces any earlier track.
                if (trackHolder.messages.size() == 0) {
                    DialogUtils.showMessageDialog(getActivity(), getString(R.string.track_no_data_title),
                            getString(R.string.track_no_data_message));
                } else {
                    mMapUtils.drawPolyline(trackHolder.messages);
                }
            }

        }

    }

    /**
     * Support class for {@link com.google.android.gms.maps.GoogleMap}
     * Contains support method to draw markers, polylines or other
     * components to map, animate camera and move it
     * <p/>
     * Also this class contains method {@link #setPaddingToMap()}. This method sets padding
     * to map and any markers placed with padding area is not use in camera calculation
     */
    private static class MapUtils {

        /**
         * Contains zoom for map camera
         */
        private static float currentZoomLevel;
        /**
         * Keys of mMarkers run from 0 to size-1. mLastClickedPosition is the list row of the last
         * selection and chooses the info window text colour. isNeedZoomToObjects lets the camera
         * jump to the markers only once.
         */
        private Polyline mLastPolyline;
        private SparseArray<Marker> mMarkers;
        private int mLastClickedPosition;
        private Marker mLastMarker;
        private GoogleMap mMap;
        private MapFragment ref;
        private boolean isNeedZoomToObjects = true;

        /**
         * Constructor for current class
         *
         * @param map - map object for initialization
         */
        public MapUtils(GoogleMap map, MapFragment ref) {
            mMap = map;
            // Every map starts hybrid with zoom controls on; setMapMode may change the type
            // afterwards.
            map.getUiSettings().setZoomControlsEnabled(true);
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            createCustomInfoWindow();
            mMarkers = new SparseArray<Marker>();
            this.ref = ref;
        }

        private void createCustomInfoWindow() {
            // getInfoWindow returns a whole custom view, so the map never asks getInfoContents.
            // The title colour comes from StatusManager.getStatusColor for the list row at
            // mLastClickedPosition, which needs that row to exist and to have pos set.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    View v = LayoutInflater.from(WialonApplication.get()).inflate(R.layout.item_custom_marker_popover, null);
                    TextView note = (TextView) v.findViewById(R.id.marker_title);
                    note.setText(marker.getTitle());

                    ListView list = ref.getObjectListView();
                    if (mLastClickedPosition != -1) {
                        if (list.getAdapter() != null) {
                            if (list.getAdapter().getCount() != 0) {
                                ItemHolder.Item item = (ItemHolder.Item) list.getAdapter().getItem(mLastClickedPosition);
                                note.setTextColor(StatusManager.getStatusColor(item.pos.t));
                            }
                        }
                    }
                    return v;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
        }


        /**
         * Drawing polyline at {@link #mMap}.
         * If {@link java.util.List} for marker contains
         * at least one element init polyline.
         * <p/>
         * After polyline creating update camera location and
         * set route bounds into view.
         *
         * @param tracks - {@link java.util.List}
         *              with points for draw polyline route
         */
        public void drawPolyline(List<TrackHolder.Track> tracks) {
            // Each track point becomes a LatLng with y as latitude and x as longitude and widens
            // the bounds; the camera then fits those bounds with 20 px padding. The old polyline
            // is removed first, so a null or empty list just clears the track.
            Log.v(TAG, "Prepare polyline");
            if (mMap != null) {
                if (mLastPolyline != null) {
                    mLastPolyline.remove();
                }
                if (tracks != null && tracks.size() > 0) {
                    Log.v(TAG, "Init polyline");
                    List<LatLng> items = new ArrayList<LatLng>();
                    LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
                    LatLng tempPosition;
                    TrackHolder.Track tempTrack;
                    for (int i = 0; i < tracks.size(); ++i) {
                        tempTrack = tracks.get(i);
                        tempPosition = new LatLng(tempTrack.y, tempTrack.x);
                        items.add(tempPosition);
                        mBuilder.include(tempPosition);
                    }
                    LatLngBounds latLng = mBuilder.build();
                    PolylineOptions trackOptions = new PolylineOptions();
                    trackOptions.addAll(items);
                    trackOptions.color(Color.parseColor("#0000ff"));
                    trackOptions.width(3);
                    trackOptions.zIndex(1);
                    Log.v(TAG, "Draw polyline");
                    mLastPolyline = mMap.addPolyline(trackOptions);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLng, 20));
                }
            }
        }

        public void removePolyline() {
            // The reference is kept after removal, so drawPolyline removes the same line again on
            // its next call.
            if (mMap != null && mLastPolyline != null) {
                mLastPolyline.remove();
            }
        }

        /**
         * Simple method for draw marker. Used {@link com.google.android.gms.maps.GoogleMap}
         * class methods
         *
         * @param item   - item from {@link java.util.List} for rais
         *               singly marker
         * @param status - status for choosing a marker icons
         */
        public void drawMarker(ItemHolder.Item item, long status) {
            // The icon comes from StatusManager.getMarkerIcon for pos.sc and the title from nm,
            // which getMarker and the marker click handler match on.
            if (mMap != null && item.pos != null) {
                final LatLng mLatLng = new LatLng(item.pos.y, item.pos.x);
                Marker mMarker = mMap.addMarker(
                        new MarkerOptions().icon(
                                BitmapDescriptorFactory.fromResource(StatusManager.getMarkerIcon(item.pos.sc))
                        )
                                .position(mLatLng).title(item.nm));
                // Each marker's key is the array size at the moment it is inserted. The keys
                // therefore stay dense from 0 to size-1 in insertion order, which lets get(x) in
                // loops treat keys as indexes. Items without a position get no marker, so a key is
                // not a list position. Only clearMarkers resets them.
                mMarkers.put(mMarkers.size(), mMarker);
                mLastMarker = mMarker;
            }
        }

        /**
         * Picasso target that sets its marker's icon when the bitmap arrives; on success or
         * failure it removes itself from poiTargets.
         */
        class PoiTarget implements Target {
            private Marker m;

            public PoiTarget(Marker m) {
                this.m = m;
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                try {
                    m.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    poiTargets.remove(this);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                poiTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        }

        /**
         * Keeps each pending PoiTarget strongly reachable until Picasso calls back, since Picasso
         * holds targets only weakly.
         */
        private Set<PoiTarget> poiTargets = new HashSet<>();


        /**
         * Method used for draw marker from {@link java.util.List}.
         * If object list already exist marker, call
         * {@link #changeMarkerPlace(java.util.List)} for change place
         * or create new marker. Position counted from latitude and longitude.
         * <p/>
         * Marker icon created by {@link eu.syrario.android.ui.fragments.utils.StatusManager}
         * handle engine status.
         *
         * @param items - {@link java.util.List} for render marker
         */
        public void drawMarkers(List<ItemHolder.Item> items) {
            // The camera goes to the marker with key 0 once, on the first call that leaves at
            // least one marker; later refreshes only move markers.
            if (mMap != null) {
                changeMarkerPlace(items);
                if (mMarkers.size() > 0 && isNeedZoomToObjects ) {
                    animateCamera(mMarkers.get(0).getPosition());
                    isNeedZoomToObjects = false;
                }
            }
        }

        /**
         * Method used for track changed markers and change coordinates.
         * Change method may be used when next request update is created
         * and need changed place of marker. Calls method {@link #getMarker(eu.syrario.android.api.response.entities.ItemHolder.Item)}
         * for taking marker object.
         *
         * @param items - {@link java.util.List} contains marker with new coordinates
         *              and name
         */
        private void changeMarkerPlace(List<ItemHolder.Item> items) {
            // Markers are found by name, so two items with the same nm share one marker and the
            // later item's position wins. An item without pos leaves its existing marker where it
            // was and never gets a new one. Markers of items that left the list stay until
            // clearMarkers.
            Marker marker;
            for (ItemHolder.Item item : items) {
                marker = getMarker(item);
                if (marker != null && item.pos != null) {
                    marker.setPosition(new LatLng(item.pos.y, item.pos.x));
                } else {

                    if (item.pos != null) {
                        drawMarker(item, item.pos.sc);
                    }
                }
            }
        }

        /**
         * Method used for taking marker from {@link android.util.SparseArray} instances
         *
         * @param item - object for finding by name only
         * @return marker with the item's name or null if there is none
         */
        private Marker getMarker(ItemHolder.Item item) {
            // A linear scan over keys 0 to size-1, which works because drawMarker keeps the keys
            // dense.
            Marker marker;
            for (int x = 0; x < mMarkers.size(); ++x) {
                marker = mMarkers.get(x);
                if (marker.getTitle().equals(item.nm)) {
                    return marker;
                }
            }
            return null;
        }


        /**
         * @param mBounds - latlan bounds which contains all polyline
         *                camera move
         *                for animate camera
         */
        private void animateCamera(LatLngBounds mBounds) {
            if (mMap != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(mBounds.getCenter()));
            }
        }


        /***
         *
         * @param mLatLng - new location point
         */

        private void animateCamera(LatLng mLatLng) {
            if (mMap != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(mLatLng));
            }
        }

        /**
         * Method for animateCamera with defined zoom level
         *
         * @param latLng    - new location point
         * @param zoomLevel - new zoom level
         */
        public void animateCameraWithZoom(LatLng latLng, float zoomLevel) {
            if (mMap != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            }
        }

        /**
         * Set current padding to map. Set padding {@link eu.syrario.android.R.dimen#sliding_menu_width}
         * to current map. Called
         * when {@link com.jeremyfeinstein.slidingmenu.lib.SlidingMenu} is opened.
         */
        public void setPaddingToMap() {
            if (mMap != null) {
                mMap.setPadding(0, 0, WialonApplication.get().getResources().getDimensionPixelOffset(R.dimen.sliding_menu_width), 0);
            }
        }

        /**
         * Set current selected marker and update
         * state.
         *
         * @param position - position in {@link java.util.List}
         *                 of selected marker for search
         */
        public void setMarkerSelected(int position) {
            mLastClickedPosition = position;
            // The previous info window is hidden first, so only one is open at a time. The marker
            // is the one of the list row's item; without one, mLastClickedPosition still changes
            // but no window is shown.
            if (mLastMarker != null) {
                mLastMarker.hideInfoWindow();
            }
            Marker mTempMarker = getMarker((ItemHolder.Item) ref.getObjectListView().getAdapter().getItem(position));
            if (mTempMarker != null) {
                mTempMarker.showInfoWindow();
                mLastMarker = mTempMarker;
            }
        }

        /**
         * Set current padding from map. Remove padding
         */
        public void removePadding() {
            if (mMap != null) {
                mMap.setPadding(0, 0, 0, 0);
            }
        }

        /**
         * Each marker is removed from the map and the array emptied, so keys restart at 0.
         * isNeedZoomToObjects stays false, so replacing the list does not move the camera again.
         */
        public void clearMarkers() {
            for (int x = 0; x < mMarkers.size(); x++) {
                mMarkers.get(x).remove();
            }
            mMarkers.clear();
        }
    }

    /**
     * Listener for object list response.
     * Implement Response.Listener for understand
     * response status code
     */
    private class ObjectFromGroupListener implements com.android.volley.Response.Listener<ObjectListHolder>
            , com.android.volley.Response.ErrorListener {

        /**
         * True only for lists chosen in the object dialog; the periodic refresh passes false.
         */
        private boolean needSaveToPreference;

        /**
         * Default constructor
         *
         * @param needSaveToPreference - A boolean value which
         *                             generate operation saving response data to preferences
         */
        private ObjectFromGroupListener(boolean needSaveToPreference) {
            this.needSaveToPreference = needSaveToPreference;
        }

        @Override
        public void onResponse(ObjectListHolder objectList) {
            // Nothing happens while the activity is gone. The list is stored here and on the
            // application object before filtering; because filtering works in place on the same
            // object, both references end up seeing the filtered items.
            if (getMainActivity() != null) {
                getMainActivity().hideProgress();
                mObjectList = objectList;
                WialonApplication.get().items = objectList;
                if (needSaveToPreference) {
                    // Markers are cleared before initItems redraws them, so objects dropped from
                    // the new selection disappear from the map.
                    mMapUtils.clearMarkers();
                }
                if (objectList != null) {
                    validateObjectList(objectList);
                    initComponentsWithData(objectList);
                    // The adapter is created on the first response and only updated afterwards, so
                    // the ListView keeps the same adapter.
                    if (mAdapter == null) {
                        mAdapter = new ItemsAdapter(getActivity(), objectList);
                        mObjectsList.setAdapter(mAdapter);
                    } else {
                        mAdapter.update(objectList);
                    }
                    WialonApplication.get().items = objectList;
                    // Ids are turned into strings because preferences keep them as a set of
                    // strings, which initComponentsData parses back.
                    List<String> list = new ArrayList<String>();
                    for (ItemHolder.Item item : objectList) {
                        list.add(String.valueOf(item.id));
                    }
                    if (needSaveToPreference) {
                        ShaderPreferencesUtils.saveMonitoringObject(list);
                    }
                    initItems(objectList);
                }
            }
        }

        /**
         * Method for delete unexist or empty items
         * from initial {@link java.util.List}
         *
         * @param objectList - initial object list from response
         *                   which can contains empty objects
         */
        private void validateObjectList(ObjectListHolder objectList) {
            // Keeps only items with a name, in order. Example: three items where the second has nm
            // null leave two items, and the label then shows a count of 2.
            ObjectListHolder list = new ObjectListHolder();
            for (int x = 0; x < objectList.size(); x++) {
                ItemHolder.Item item = objectList.get(x);
                if (item.nm != null) {
                    list.add(item);
                }
            }
            objectList.clear();
            objectList.addAll(list);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            MapFragment.this.onErrorResponse(volleyError);
        }
    }

    /**
     * Listener for handle result of getter renderer
     * request. Implement {@link com.android.volley.Response.Listener}
     */
    private class RendererListener implements com.android.volley.Response.Listener<Renderer> {

        @Override
        public void onResponse(Renderer renderer) {
            // Saves the renderer name to preferences and then asks for the geofences, which is how
            // a renderer refresh also refreshes the list, the layer and the notifications.
            mRenderer = renderer;
            ShaderPreferencesUtils.saveRendererName(mRenderer.name);
            getGeoZones();
        }
    }

    /**
     * Listener for handle result of getterResourse
     * request. Implement {@link com.android.volley.Response.Listener}.
     * Response handled by method
     * {@link #onResponse(eu.syrario.android.api.response.entities.ItemResources)}
     */
    private class ResourceListener implements com.android.volley.Response.Listener<ItemResources> {
        @Override
        public void onResponse(ItemResources itemResources) {
            // The last resource whose nm equals the stored user name wins; when none matches,
            // mResourceId keeps its previous value.
            String accountName = ShaderPreferencesUtils.getUserName();
            if ((itemResources != null) && (itemResources.items != null)) {
                for (int i = 0; i < itemResources.items.size(); i++) {
                    if (itemResources.items.get(i).nm.equals(accountName)) {
                        mResourceId = itemResources.items.get(i).id;
                    }
                }
            }
        }
    }

    private class ObjectListListener implements Response.Listener<ItemHolder>, Response.ErrorListener {

        @Override
        public void onResponse(ItemHolder itemHolder) {
            // The list is emptied before filling, so it mirrors the latest search; errors are
            // ignored and leave the list as it was.
            ObjectId.clear();
            for (ItemHolder.Item item : itemHolder.items) {
                ObjectId.add(item.id);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }
    }

    private class ObjectsForNotificationListener implements Response.Listener<ItemHolder>
    {
        @Override
        public void onResponse(ItemHolder itemHolder)
        {
            // Replaces the monitored list with the items of the search result.
            mObjectList = itemHolder.items;
        }

    }

    private class ServerGeoZoneListener implements com.android.volley.Response.Listener<ItemsGeoZone> {

        @Override
        public void onResponse(ItemsGeoZone itemsGeoZone) {

            // Every resource's zl values are flattened into one list for the application object
            // and the adapter. The adapter and label are touched only while the fragment is added,
            // but the layer and notification requests go out either way.
            if (itemsGeoZone != null) {
                List<GeoItem> list = new ArrayList<GeoItem>();
                for (ItemsGeoZone.Item item : itemsGeoZone.items) {
                    list.addAll(item.zl.values());
                }
                WialonApplication.get().geoItems = list;
                if (mGeoAdapter == null) {
                    if (MapFragment.this.isAdded()) {
                        mGeoAdapter = new GeoItemAdapter(getMainActivity(), getGeofencesList(itemsGeoZone), new OnDeleteGeofenceClickListener());
                        mGeofencesList.setAdapter(mGeoAdapter);
                        mGeofences.setText(String.format(getString(R.string.main_left_drawer_geofences), mGeoAdapter.getCount()));
                    }
                } else {
                    if (MapFragment.this.isAdded()) {
                        mGeoAdapter.update(getGeofencesList(itemsGeoZone));
                        mGeofences.setText(String.format(getString(R.string.main_left_drawer_geofences), mGeoAdapter.getCount()));
                        // After a create, the row named mLastWorkingGeoitem is checked again so
                        // the new geofence stays selected.
                        int position = mGeoAdapter.getItemPositionByName(mLastWorkingGeoitem);
                        if (position != -1) {
                            mGeofencesList.setItemChecked(position, true);
                        }
                    }
                }

                // Ids of every geofence across all resources, in the same order as the adapter
                // list; setNotification sends them as the List text, for example "[5, 7]".
                List<Long> geoIdsList = new ArrayList<>();
                for (ItemsGeoZone.Item item : itemsGeoZone.items) {
                    for (GeoItem geoItem : item.zl.values()) {
                        geoIdsList.add(geoItem.i);
                    }
                }

                // A single zone entry carrying mResourceId and all ids; the 1 passed with it is
                // the showCaptions argument.
                LayerGeoZoneEntity.zone z = new LayerGeoZoneEntity.zone();
                z.resourceId = mResourceId;
                z.zoneId = geoIdsList;
                List<LayerGeoZoneEntity.zone> zones = new ArrayList<>();
                zones.add(z);
                getLayerGeoZone(1, zones);
                getNotification(geoIdsList);
            }
        }

        private List<GeoItem> getGeofencesList(ItemsGeoZone itemsGeoZone) {
            List<GeoItem> geofencesList = new ArrayList<GeoItem>();
            for (ItemsGeoZone.Item item : itemsGeoZone.items) {
                geofencesList.addAll(item.zl.values());
            }
            return geofencesList;
        }
    }

    private class GeoZoneListener implements Response.Listener<List<Object>> {

        @Override
        public void onResponse(List<Object> objects) {
            // Any update, create or delete success restarts the renderer chain, which reloads both
            // the geofence list and the zone layer.
            getRenderer();
        }
    }

    private class LayerGeoZoneListener implements Response.Listener<LayerGeoZone>, Response.ErrorListener {
        @Override
        public void onResponse(LayerGeoZone layerGeoZone) {
            // A new layer is refreshed the same way as after an error.
            onErrorResponse(null);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Clearing the tile cache makes the overlay fetch its tiles again, and visibility
            // follows the toggle. Turning the switch on calls getRenderer, so the chain ends here
            // with the layer shown; if the toggle or overlay is missing, nothing changes.
            if (getActivity() != null) {
                ToggleButton switchMapMode = (ToggleButton) getActivity().findViewById(R.id.switchMapMode);
                if (switchMapMode == null || mGeozoneOverlay == null) {
                    return;
                }
                mGeozoneOverlay.clearTileCache();
                if (switchMapMode.isChecked()) {
                    mGeozoneOverlay.setVisible(true);
                } else {
                    mGeozoneOverlay.setVisible(false);
                }
            }
        }
    }

    private class NotificationServerListListener implements Response.Listener<NotificationListHolder> {

        private List<Long> geoIdsList;

        private NotificationServerListListener(List<Long> geoIdsList) {
            this.geoIdsList = geoIdsList;
        }

        @Override
        public void onResponse(NotificationListHolder n) {
            // result[0] and result[1] are 1 when GeoNotificationIn or GeoNotificationOut already
            // exists, which chooses update over create. Example: only In found gives "update" and
            // "create". The time zone goes in seconds, the geofence ids as list text, and email,
            // phone and the flag come from preferences.
            String locale = Locale.getDefault().getLanguage();
            int[] result = checkIsNeedNotificationExist(n);

            if (ObjectId != null && ObjectId.size() != 0) {
                List<Long> objectsIds = ObjectId;
                String phone = ShaderPreferencesUtils.getPhone();
                String mail = ShaderPreferencesUtils.getMail();

                setNotification(result[0] == 1 ? "update" : "create", result[1] == 1 ? "update" : "create", mResourceId, 0, (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000), locale, objectsIds, geoIdsList.toString(),
                        mail, phone, ShaderPreferencesUtils.getNotificationFlag());
            }

        }

        private List<Long> getObjectsIdsList(List<ItemHolder.Item> mObjectList) {
            List<Long> list = new ArrayList<>();
            for (ItemHolder.Item item : mObjectList) {
                list.add(item.id);
            }
            return list;
        }

        /**
         * Scans every resource's unf values. With several notifications of the same name, the last
         * one seen sets the id used by the update.
         */
        private int[] checkIsNeedNotificationExist(NotificationListHolder n) {
            int[] results = new int[2];
            List<NotificationListHolder.NotificationResourceItem> list = n.items;
            for (NotificationListHolder.NotificationResourceItem item : list) {
                Collection<NotificationListHolder.NotificationItem> collection = item.unf.values();
                for (NotificationListHolder.NotificationItem notif : collection) {
                    if (notif.nm.equals("GeoNotificationIn")) {
                        results[0] = 1;
                        geo_notification_in_id = notif.id;
                    }
                    if (notif.nm.equals("GeoNotificationOut")) {
                        results[1] = 1;
                        geo_notification_out_id = notif.id;
                    }
                }
            }
            return results;
        }
    }

    private class NotificationListener implements Response.Listener<ArrayList> {

        @Override
        public void onResponse(ArrayList arrayList) {

        }
    }

    private class OnIntervalButtonClickListner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each preset case takes a two-element array from TimeUtils, index 0 as start and 1 as
            // end; the selectable case reads the Long tags set by the date buttons, and unknown
            // ids fall back to yesterday. Without a selected object no request is sent and no
            // progress is shown.
            long timeFrom, timeTo;
            switch (v.getId()) {
                case R.id.left_drawer_interval_past_day: {
                    long[] pastDayTime = TimeUtils.getYesterdayInterval();
                    timeFrom = pastDayTime[0];
                    timeTo = pastDayTime[1];
                }
                break;
                case R.id.left_drawer_interval_past_three_days: {
                    long[] pastThreeDayTime = TimeUtils.getLastThreeDaysInterval();
                    timeFrom = pastThreeDayTime[0];
                    timeTo = pastThreeDayTime[1];
                }
                break;
                case R.id.left_drawer_interval_past_week: {
                    long[] pastWeekTime = TimeUtils.getWeekInterval();
                    timeFrom = pastWeekTime[0];
                    timeTo = pastWeekTime[1];
                }
                break;
                case R.id.left_drawer_interval_selectable: {
                    timeFrom = (Long) mFromDate.getTag();
                    timeTo = (Long) mToDate.getTag();
                }
                break;
                default: {
                    long[] pastDayTime = TimeUtils.getYesterdayInterval();
                    timeFrom = pastDayTime[0];
                    timeTo = pastDayTime[1];
                }
                break;
            }
            if (mLastSelectedMenuItem != null) {
                getMainActivity().showProgress();
                mApi.getObject("messages/load_interval", new TrackEntity(mLastSelectedMenuItem.id, timeFrom, timeTo)
                        , onTrackListener, onTrackListener, TrackHolder.class);
            }

        }
    }

    private class OnMapClickedListener implements GoogleMap.OnMapClickListener {
        @Override
        public void onMapClick(LatLng latLng) {
            // A tap draws only while the geofence panel is showing and either creation was started
            // or a geofence row is checked. Tapping drops the selected geofence item and moves the
            // circle to the tapped point.
            if ((mGeolayerLayout != null && mGeolayerLayout.getVisibility() != View.GONE)) {
                if (drawCircleAtMapFlag || mGeofencesList.getCheckedItemPosition() != -1) {
                    mCurrentSelectedGeoItem = null;
                    if (circle != null) {
                        circle.remove();
                    }
                    int radius = holder.getRadius();
                    circle = mMap
                            .addCircle(new CircleOptions().center(latLng)
                                    .strokeWidth(2).radius(radius)
                                    .fillColor((int)(holder.getColorSpinner()+ 0x77000000L)).zIndex(1)
                                    .strokeColor(Color.WHITE));

                    TextView latitudeEt = ((TextView) mGeolayerLayout.findViewById(R.id.geo_latitude));
                    TextView longitudeEt = ((TextView) mGeolayerLayout.findViewById(R.id.geo_longitude));
                    EditText radiusEt = ((EditText) mGeolayerLayout.findViewById(R.id.geolayer_radius_et));
                    SeekBar radiusSeekBar = ((SeekBar) mGeolayerLayout.findViewById(R.id.geolayer_seek_bar));

                    // Setting the seek bar and the text fires OnRadiusChangedListener and
                    // GeolayerRadiusTextWatcher, which keep the circle radius in step. Example:
                    // progress 0 makes getRadius return 300, so the seek bar goes to 300 and the
                    // text to "0.3".
                    if (radiusSeekBar != null) {
                        radiusSeekBar.setProgress(radius);
                    }
                    if (radiusEt != null) {
                        radiusEt.setText(String.valueOf((double) radius / 1000));
                    }

                    if (latitudeEt != null) {
                        latitudeEt.setText(String.valueOf(latLng.latitude));
                    }
                    if (longitudeEt != null) {
                        longitudeEt.setText(String.valueOf(latLng.longitude));
                    }
                }
            }
        }
    }

    private class OnGeofencesListItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Thresholds and zoom levels pair by index. The last threshold is Long.MAX_VALUE, so every
         * nonzero d finds a match within the first eleven entries.
         */
        private long[] diameter = {100, 200, 300, 400, 500, 1000, 3000, 5000, 10000, 20000, Long.MAX_VALUE};
        private float[] zoom = {17.5f, 15.3f, 15f, 14.7f, 14.3f, 13.3f, 12.8f, 11.3f, 11f, 10f, 8f, 5f};
        private int DEFAULT_ZOOM = 15;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // On phones the list gives way to the action panel. The config fields are hidden when
            // d is 0. The radius text is d divided by 1000, so 1500 shows "1.5"; the camera and
            // circle move only when the coordinates parse, and the circle is drawn with d as its
            // radius.
            if(!WialonApplication.get().isTablet) {
                geoListView.setVisibility(View.GONE);
                geoActionView.setVisibility(View.VISIBLE);
            }
            if (circle != null) {
                circle.remove();
                circle = null;
            }

            mCurrentSelectedGeoItem = mGeoAdapter.getItem(position);
            mGeoConfigContainer.setVisibility(mCurrentSelectedGeoItem.d == 0 ? View.GONE : View.VISIBLE);
            holder.setColorSpinner(mCurrentSelectedGeoItem.dr.color);
            holder.geofenceName.setText(mCurrentSelectedGeoItem.n);
            holder.radius.setText(String.valueOf((double) mCurrentSelectedGeoItem.d / 1000));
            String[] coordinates = CoordinatesStringDivider.getCoordinates(mCurrentSelectedGeoItem.p);
            if (coordinates != null) {
                LatLng latLng = new LatLng(Double.valueOf(coordinates[0]), Double.valueOf(coordinates[1]));
                float zoom = calculateZoom(mCurrentSelectedGeoItem.d);
                mMapUtils.animateCameraWithZoom(latLng, zoom);
                holder.lat.setText(coordinates[0]);
                holder.lon.setText(coordinates[1]);
                circle = mMap
                        .addCircle(new CircleOptions().center(latLng)
                                .strokeWidth(2).radius(mCurrentSelectedGeoItem.d)
                                .fillColor((int)(holder.getColorSpinner()+ 0x77000000L)).zIndex(1)
                                .strokeColor(Color.WHITE));
            }


        }

        /**
         * The first threshold above d picks the zoom. Example: d 250 stops at 300, giving 15f; d
         * 1000 is not above 1000, so it stops at 3000, giving 12.8f; d 0 gives DEFAULT_ZOOM 15.
         */
        private float calculateZoom(int d) {
            if (d != 0) {
                for (int x = 0; x < diameter.length; x++) {
                    if (diameter[x] > d) {
                        return zoom[x];
                    }
                }
                return DEFAULT_ZOOM;
            } else {
                return DEFAULT_ZOOM;
            }
        }

    }

    /**
     * Wraps the geofence form views; the radius text holds the seek bar value divided by 1000, and
     * the two are synchronised by the listeners below.
     */
    public static class GeozoneValuesHolder {
        private final int DEFAULT_RADIUS = 300;
        EditText geofenceName;
        EditText radius;
        TextView lat;
        TextView lon;
        Spinner colorSpinner;
        SeekBar radiusSeekBar;

        public GeozoneValuesHolder(View name, View radius, View lat, View lon, View color, View seekbar) {
            geofenceName = (EditText) name;
            this.lat = (TextView) lat;
            this.lon = (TextView) lon;
            this.radius = (EditText) radius;
            colorSpinner = (Spinner) color;
            radiusSeekBar = (SeekBar) seekbar;

        }

        /**
         * An empty field reads as 0.0, which validateFields treats as no point chosen; text that
         * is not a number makes Double.valueOf throw.
         */
        public double getLat() {
            return lat.getText().toString().equals("") ? 0.0 : Double.valueOf(lat.getText().toString());
        }
        public double getLon() {
            return lon.getText().toString().equals("") ? 0.0 : Double.valueOf(lon.getText().toString());
        }

        /**
         * A seek bar at 0 reads as DEFAULT_RADIUS 300, so a new circle never starts with zero
         * radius.
         */
        public int getRadius() {
            return radiusSeekBar.getProgress() == 0 ? DEFAULT_RADIUS : radiusSeekBar.getProgress();
        }

        /**
         * An empty field returns an empty string, which validateFields rejects; the fixed fallback
         * name is used only if getText returns null.
         */
        public String getGeofenceName() {
            return geofenceName.getText() == null ? "acmefleet" : geofenceName.getText().toString();
        }

        /**
         * Positions 0, 1 and 2 give blue, red and green; any other position, including no
         * selection, gives blue.
         */
        public long getColorSpinner() {
            long ret = ColorConstants.BLUE_COLOR;
            switch(colorSpinner.getSelectedItemPosition()){
                case 0:
                    ret = ColorConstants.BLUE_COLOR;
                    break;
                case 1:
                    ret = ColorConstants.RED_COLOR;
                    break;
                case 2:
                    ret = ColorConstants.GREEN_COLOR;
                    break;
            }
            return ret;
        }

        /**
         * Both sides are cast to int before comparing, and any colour not in the three cases
         * selects position 0.
         */
        public void setColorSpinner(long color) {
            switch ((int)color){
                case (int) ColorConstants.BLUE_COLOR:
                    colorSpinner.setSelection(0);
                    break;
                case (int) ColorConstants.RED_COLOR:
                    colorSpinner.setSelection(1);
                    break;
                case (int) ColorConstants.GREEN_COLOR:
                    colorSpinner.setSelection(2);
                    break;
                default:
                    colorSpinner.setSelection(0);
                    break;
            }
        }

        /**
         * Resets the form for a new geofence; moving the seek bar to DEFAULT_RADIUS can fire
         * OnRadiusChangedListener, which writes the radius text again.
         */
        public void clearFields() {
            geofenceName.setText("");
            lat.setText("");
            lon.setText("");
            radius.setText("");
            colorSpinner.setSelection(0);
            radiusSeekBar.setProgress(DEFAULT_RADIUS);
        }
    }

    /**
     * Keeps the text and the circle following the seek bar: progress 1500 writes "1.5" and sets
     * the radius to 1500. A circle hidden after a save is made visible again.
     */
    private class OnRadiusChangedListener implements SeekBar.OnSeekBarChangeListener {

        private final int stepSize = 1000;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (holder.radius != null) {
                holder.radius.setText(String.valueOf((double) progress / 1000));
            }
            if (circle != null) {
                if (!circle.isVisible()) {
                    circle.setVisible(true);
                }
                circle.setRadius(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The fill is refreshed when the drag ends, so a colour picked in the spinner shows on
            // the circle after the next drag.
            if (circle != null)
            {
               circle.setFillColor((int)(holder.getColorSpinner() + 0x77000000L));
            }
        }
    }

    private class OnDeleteGeofenceClickListener implements View.OnClickListener, GeoItemAdapter.OnDeleteItemClicked {
        @Override
        public void onClick(View v) {
            // Arms map taps to draw a circle even with no geofence row checked.
            drawCircleAtMapFlag = true;
        }

        @Override
        public void onDeleteItemClicked(final GeoItem item, final int position) {

            // Confirming empties the form, sends a delete request with the item's id and removes
            // the editing circle; GeoZoneListener then reloads the list without it.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.delete_geofence)
                    .setMessage(R.string.delete_geofence_dialog_text)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            holder.clearFields();
                            updateGeoZone(mResourceId, (int) item.i, "delete", "", 0, 0, 0, 1, 0, 0, 0, holder.getColorSpinner());

                            if (circle != null) {
                                circle.remove();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    private class GeolayerRadiusTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is ignored, and text that does not parse is caught and ignored, leaving
            // the seek bar and circle as they were.
            if (s == null || s.toString().equals("")) {
                return;
            }
            try {
                // A value above the seek bar maximum once multiplied by 1000 changes nothing, so
                // the seek bar never has to clamp it.
                if (Double.valueOf(s.toString()) * 1000 > holder.radiusSeekBar.getMax()) {

                } else {
                    // The seek bar listener is detached while the progress is set; otherwise
                    // onProgressChanged would rewrite this text and fire this watcher again.
                    // Example: "1.5" sets progress 1500 and the circle radius 1500.
                    holder.radiusSeekBar.setOnSeekBarChangeListener(null);
                    double radius = Double.valueOf(s.toString());

                    holder.radius.setSelection(s.length());
                    if (radius * 1000 <= holder.radiusSeekBar.getMax()) {
                        holder.radiusSeekBar.setProgress((int) (radius * 1000));
                        holder.radiusSeekBar.setOnSeekBarChangeListener(mOnRadiusChangeListener);
                    }
                    if (circle != null) {
                        circle.setRadius(radius * 1000);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private class OnCreateGeozoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clearing the checked row makes a later save take the create path, and the flag arms
            // map taps; the old circle is removed so the next tap draws a fresh one.
            if(!WialonApplication.get().isTablet) {
                geoListView.setVisibility(View.GONE);
                geoActionView.setVisibility(View.VISIBLE);
            }
            holder.clearFields();
            mGeofencesList.clearChoices();
            mGeofencesList.requestLayout();

            drawCircleAtMapFlag = true;
            if (circle != null) {
                circle.remove();
            }
        }
    }

    private void getObjects() {
        // A new list is made on each call, so any reference to the earlier list keeps its old
        // contents.
        ObjectId = new ArrayList<>();
        ObjectListListener objectListListener = new ObjectListListener();
        mApi.getObject("core/search_items", new ObjectForNotificationEntity(1)
                , objectListListener, objectListListener, ItemHolder.class);
    }

    private class OnSwitchMapModeClickListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning on refreshes the renderer, which ends in LayerGeoZoneListener showing the
            // layer; turning off hides it and removes the editing circle.
            if (isChecked) {
                getRenderer();
            } else {
                mGeozoneOverlay.setVisible(false);
                if (circle != null) {
                    circle.remove();
                }
            }
        }
    }

    private class OnSaveGeofenceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Nothing is sent unless a point and a name are set. With no checked row a geofence is
            // created with id 1 and its name remembered for reselection; otherwise the checked
            // row's id is updated. In both cases the circle is hidden and map taps are disarmed.
            if (!validateFields()) {
                return;
            }
            if(!WialonApplication.get().isTablet) {
                geoActionView.setVisibility(View.GONE);
                geoListView.setVisibility(View.VISIBLE);
            }
            int checkItem = mGeofencesList.getCheckedItemPosition();
            if (checkItem == -1) {
                updateGeoZone(mResourceId, 1, "create",
                        holder.getGeofenceName(),
                        holder.getRadius(),
                        holder.getLon(),
                        holder.getLat(), 1, 0, 0, 0,
                        holder.getColorSpinner());
                setCircleUnvisible();
                mLastWorkingGeoitem = holder.getGeofenceName();
            } else {

                // An update needs a loaded adapter, so without one the save stops before anything
                // is sent.
                if (mGeoAdapter == null || mGeoAdapter.getCount() < 1) {
                    return;
                }
                GeoItem item = mGeoAdapter.getItem(checkItem);
                updateGeoZone(mResourceId, (int) item.i, "update",
                        holder.getGeofenceName(),
                        holder.getRadius(),
                        holder.getLon(),
                        holder.getLat(), 1, 0, 0, 0,
                        holder.getColorSpinner());
                setCircleUnvisible();
                mLastWorkingGeoitem = "";
            }
            drawCircleAtMapFlag = false;
        }

        private void setCircleUnvisible() {
            if (circle != null) {
                circle.setVisible(false);
            }
        }

        private boolean validateFields() {
            // A latitude or longitude of exactly 0 counts as unset, the same as an empty field; a
            // missing holder also fails the check.
            boolean isAllFieldsOk = false;
            if (holder != null) {
                if (holder.getLat() == 0 || holder.getLon() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.switch_point_at_map), Toast.LENGTH_SHORT).show();
                } else if (holder.getGeofenceName().equals("")) {
                    Toast.makeText(getActivity(), getText(R.string.set_geofence_name_attention), Toast.LENGTH_SHORT).show();
                } else {
                    isAllFieldsOk = true;
                }
            }
            return isAllFieldsOk;
        }
    }

    /**
     * Repeats initComponentsData every 10 s: the constructor posts the first run, each run sends a
     * message, and handleMessage posts the next run. keeperRunnable is a field initializer, so it
     * is already set when the constructor body posts it.
     */
    private static final class MoveObjectHandler extends Handler {
        private static final int DELAY = 10 * 1000;
        private WeakReference<MapFragment> ref;

        public MoveObjectHandler(MapFragment ref) {
            this.ref = new WeakReference<MapFragment>(ref);
            postDelayed(keeperRunnable, DELAY);
        }

        private Runnable keeperRunnable = new Runnable() {
            @Override
            public void run() {
                MapFragment fragment = ref.get();
                fragment.initComponentsData();
                sendEmptyMessage(0);
            }
        };

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            postDelayed(keeperRunnable, DELAY);
        }
    }

    /**
     * Repeats getRenderer every 200 s in the same post, message and repost cycle; once the weak
     * reference is cleared, no message is sent and the cycle stops.
     */
    private static final class ValidRendererKeeper extends Handler {
        private static final int DELAY = 200 * 1000;
        private WeakReference<MapFragment> ref;

        public ValidRendererKeeper(MapFragment ref) {
            this.ref = new WeakReference<MapFragment>(ref);
            postDelayed(keeperRunnable, DELAY);
        }

        private Runnable keeperRunnable = new Runnable() {
            @Override
            public void run() {
                MapFragment fragment = ref.get();
                if (fragment != null) {
                    fragment.getRenderer();
                    sendEmptyMessage(0);
                }

            }
        };

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            postDelayed(keeperRunnable, DELAY);
        }
    }

    private class OnClearGeoNameClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the name is cleared; the point, radius and colour stay as they were.
            holder.geofenceName.setText("");
        }
    }

    /**
     * Decides whether the filter button may reopen the geofence panel.
     */
    private enum MapMode {OBJECT_MODE, GEOFENCE_MODE}

    private class OnBackToGeozoneListClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Phone layouts only: hides the action panel and shows the geofence list again.
            if(!WialonApplication.get().isTablet) {
                geoActionView.setVisibility(View.GONE);
                geoListView.setVisibility(View.VISIBLE);
            }
        }
    }
}
