/*
 * Runs the main screen, which puts a map fragment in the base container under a bottom tab bar.
 * TabManager handles tab taps by toggling two overlay containers and the map's geo-layer mode:
 * above_container holds reports and another_container holds settings, about and notifications. The
 * selected tab id is saved in onSaveInstanceState and put back in onRestoreInstanceState, after
 * onCreate has built the TabManager. While the activity is resumed, a SessionKeeper handler sends
 * a keep-alive request every four minutes. On creation the activity also requests the item list
 * and collects the returned ids into ObjectId.
 */
package eu.syrario.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.syrario.android.R;
import eu.syrario.android.api.Api;
import eu.syrario.android.api.exceptions.JsonWialonRemoteException;
import eu.syrario.android.api.exceptions.WialogExceptionCode;
import eu.syrario.android.api.request.entities.ObjectForNotificationEntity;
import eu.syrario.android.api.request.entities.SessioKeeperEntity;
import eu.syrario.android.api.response.entities.ItemHolder;
import eu.syrario.android.api.response.entities.SessionKeeperEntity;
import eu.syrario.android.ui.fragments.AboutFragment;
import eu.syrario.android.ui.fragments.MapFragment;
import eu.syrario.android.ui.fragments.NotificationFragment;
import eu.syrario.android.ui.fragments.ReportsFragment;
import eu.syrario.android.ui.fragments.SettingFragment;
import eu.syrario.android.utils.ShaderPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class represents main application screen.
 */
public class MainMapActivity extends FragmentActivity {

    public MapFragment mMapFragment;

    private TabManager mTabManager;

    private View mProgressBar;

    /**
     * Static so that every SessionKeeper can compare itself with the current keeper in
     * handleMessage; onResume sets it and onPause clears it.
     */
    private static SessionKeeper sessionKeeper;

    public boolean isLoggingOut = false;

    private static Fragment lastFragment;

    private static final String TAG = MainMapActivity.class.getSimpleName();

    /**
     * Replaced by a new empty list on each getObjects call and filled only when the search
     * response arrives, so it is empty until then.
     */
    public List<Long> ObjectId;

    private Api mApi;

    /**
     * mApi must be set before initMapFragment, which calls getObjects. initComponents must build
     * mTabManager here because onRestoreInstanceState runs later, after onStart, and uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_map);
        mApi = Api.getInstance(this);
        initMapFragment(savedInstanceState);
        initComponents();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(TabManager.LST_SELECTED_TAB)) {
                final int tabViewId = savedInstanceState
                        .getInt(TabManager.LST_SELECTED_TAB);

                /**
                 * Hide the overlay containers that the restored tab does not
                 * use, so a layer from another tab is not left on screen.
                 */
                if (tabViewId == R.id.main_bottom_action_monitoring
                        || tabViewId == R.id.main_bottom_action_work_with_geo) {
                    mTabManager.anotherContainer.setVisibility(View.GONE);
                    mTabManager.aboveContainer.setVisibility(View.GONE);
                }
                // The reports tab keeps above_container, which holds its fragment, and hides only
                // another_container.
                if (tabViewId == R.id.main_bottom_action_reports) {
                    mTabManager.anotherContainer.setVisibility(View.GONE);
                }
                // Moves the highlight from the first tab, which initTabs selected by default, to
                // the restored tab.
                mTabManager.setLastSelectedId(tabViewId);
                Log.v(TAG, "Call restore instance state");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a fresh keeper, so the first keep-alive request goes out DELAY ms
        // after resuming, not right away.
        sessionKeeper = new SessionKeeper(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(sessionKeeper != null) {
            // Drops the pending runnable and any queued repost message. Clearing the static field
            // also stops a response that arrives later from restarting the cycle, because
            // handleMessage then sees a keeper other than itself.
            sessionKeeper.removeCallbacksAndMessages(null);
            sessionKeeper = null;
        }
    }

    /**
     * Prepare map fragment if needed
     * @param savedInstanceState
     */
    private void initMapFragment(Bundle savedInstanceState) {

        // After a restore, the fragment manager re-adds the earlier map fragment, so it is only
        // added here on first creation and found again by its tag, the class name, which
        // showGeolayerSettings uses too. Its arguments get the saved tab's mode before its view is made.
        if (savedInstanceState != null) {
            mMapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getName());
            // The restored map shows its geo layout only if the saved tab was work_with_geo; for
            // the reports tab, for example, the flag is false.
            mMapFragment.getArguments().putBoolean(MapFragment.IS_GEO_LAYOUT_VISIBLE, (savedInstanceState
                            .getInt(TabManager.LST_SELECTED_TAB) == R.id.main_bottom_action_work_with_geo));
        } else {
            mMapFragment = MapFragment.newInstance(false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, mMapFragment,
                            MapFragment.class.getName()).commit();
        }
        // Runs on every creation, including after a restore, so the item list is requested again
        // each time.
        getObjects();
    }

    private void initComponents() {
        final View container = findViewById(R.id.above_container);
        final View anotherContainer = findViewById(R.id.another_container);

        // TabManager keeps both overlay containers and attaches its click listener to every child
        // of the tab bar.
        mTabManager = new TabManager(this,
                (ViewGroup) findViewById(R.id.main_bottom_tabs_container),
                container, anotherContainer);

        mProgressBar = findViewById(R.id.main_progress);
    }

    /**
     * Checks for null because mProgressBar is set only in initComponents.
     */
    public void showProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getLastSelectedId is private in the nested class, but the outer class can still call it.
        outState.putInt(TabManager.LST_SELECTED_TAB,
                mTabManager.getLastSelectedId());
        Log.v(TAG, "Call saveInstanceState");
    }
    
    /**
     * No success listener is passed. Finishing the activity, removing the stored session id and
     * opening LoginActivity all happen in the error listener. After that, an error of type
     * JsonWialonRemoteException whose code is not SUCCESS_OPERATION_EXECUTION goes on to
     * ApplicationExceptionHandler.
     */
    public void doLogout() {
        Api mApi = Api.getInstance(this);
        mApi.getObject("core/logout",
                new Object(), null,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	isLoggingOut = true;
                    	finish();
                        ShaderPreferencesUtils.removeSessionId();

                    	MainMapActivity.this.startActivity(new Intent(MainMapActivity.this,LoginActivity.class));

                        if (error instanceof JsonWialonRemoteException) {
                            JsonWialonRemoteException e = (JsonWialonRemoteException) error;
                            if (e.getCode() != WialogExceptionCode.SUCCESS_OPERATION_EXECUTION) {
                                new ApplicationExceptionHandler<>(
                                		MainMapActivity.this, error);
                            }
                        }
                    }
                }, Object.class);

    }

    /**
     * Holds the tab selection as both a view and an id, and maps each tab id to either a map-mode
     * change or a fragment shown in one of the two overlay containers.
     */
    public static class TabManager implements View.OnClickListener {

        public static final String LST_SELECTED_TAB = "last_selected_tab";

        private FragmentActivity mContext;

        private ViewGroup mTabs;

        private View aboveContainer;

        private View anotherContainer;

        private View lastSelectedView;

        private int lastSelectedId;

        public TabManager(FragmentActivity context, ViewGroup tabs,
                View container, View anotherContainer) {
            this.mContext = context;
            this.mTabs = tabs;
            this.aboveContainer = container;
            this.anotherContainer = anotherContainer;
            initTabs();
        }

        /**
         * The first child starts as selected. Every child gets this listener, but only ids listed
         * in onClick's switch do anything beyond changing the highlight.
         */
        private void initTabs() {

            final int childCount = mTabs.getChildCount();

            for (int i = 0; i < childCount; i++) {
                if (i == 0) {
                    lastSelectedView = mTabs.getChildAt(i);
                    lastSelectedView.setSelected(true);
                    lastSelectedId = lastSelectedView.getId();
                }
                mTabs.getChildAt(i).setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the current tab again skips the highlight change but still runs the switch,
            // so a second tap on reports refreshes the reports fragment.
            if (v.getId() != lastSelectedId) {
                setSelection(v);
            }
            switch (v.getId()) {
            case R.id.main_bottom_action_monitoring:
                showGeolayerSettings(false);
                Log.v(TAG, "Tab monitoring clicked");
                // Hiding both overlays leaves only the map visible; the fragments stay in the
                // fragment manager.
                removeFragment();
                break;
            case R.id.main_bottom_action_work_with_geo:
                showGeolayerSettings(true);
                removeFragment();
                break;
            case R.id.main_bottom_action_reports:
                Log.v(TAG, "Tab reports clicked");
                changeFragment(ReportsFragment.newInstance(), true);
                break;
            case R.id.main_bottom_action_settings:
                Log.v(TAG, "Tab settings clicked");
                changeAnotherFragment(SettingFragment.newInstance());
                break;
            case R.id.main_bottom_action_about:
                Log.v(TAG, "Tab about clicked");
                changeAnotherFragment(AboutFragment.newInstance());
                break;
            case R.id.main_bottom_action_notifications:
                changeAnotherFragment(NotificationFragment.newInstance());
                break;
            }
        }

        /**
         * Finds the map by the same tag initMapFragment used. The null check covers a moment when
         * the map fragment is not attached.
         */
        public void showGeolayerSettings(boolean isShow) {
            MapFragment fragment = (MapFragment) mContext
                    .getSupportFragmentManager().findFragmentByTag(
                            MapFragment.class.getName());
            if (fragment != null) {
                fragment.showGeolayerSettingsLayout(isShow);
                fragment.setMapMode();
            }
        }

        /**
         * If above_container already holds a fragment, the new instance is dropped and the shown
         * one is reused. For example, on a return to reports after monitoring, removeFragment has
         * only hidden the container, so the old ReportsFragment is shown again and refreshed.
         */
        private void changeFragment(Fragment fragment, boolean addToBackStack) {
            if (mContext.getSupportFragmentManager().findFragmentById(
                    R.id.above_container) == null) {
                final FragmentTransaction mFragmentTransaction = mContext
                        .getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.above_container, fragment,
                        fragment.getClass().getSimpleName());
                if (addToBackStack) {
                    mFragmentTransaction.addToBackStack(fragment.getClass()
                            .getSimpleName());
                }
                // commitAllowingStateLoss does not throw if it runs after the state was saved, but
                // the change may then be missing after a restore.
                mFragmentTransaction.commitAllowingStateLoss();
                anotherContainer.setVisibility(View.GONE);
                aboveContainer.setVisibility(View.VISIBLE);
            } else {
                anotherContainer.setVisibility(View.GONE);
                aboveContainer.setVisibility(View.VISIBLE);
                // The refresh below goes to the fragment already shown.
                fragment = mContext.getSupportFragmentManager().findFragmentById(R.id.above_container);
            }

            if (fragment instanceof ReportsFragment) {
                ((ReportsFragment) fragment).refresh();
            }
        }

        /**
         * Always replaces the fragment in another_container and adds nothing to the back stack.
         * above_container keeps its visibility.
         */
        private void changeAnotherFragment(Fragment fragment) {
            final FragmentTransaction mFragmentTransaction = mContext
                    .getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.replace(R.id.another_container, fragment,
                    fragment.getClass().getSimpleName());
            mFragmentTransaction.commitAllowingStateLoss();
            anotherContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Changes visibility only and does not detach the overlay fragments; changeFragment
         * depends on this to find the existing reports fragment.
         */
        public void removeFragment() {
            anotherContainer.setVisibility(View.GONE);
            aboveContainer.setVisibility(View.GONE);
        }

        /**
         * If view is null, the old tab is still unhighlighted, but lastSelectedView and
         * lastSelectedId stay unchanged here.
         */
        private void setSelection(View view) {
            if (lastSelectedView != null) {
                lastSelectedView.setSelected(false);
            }
            if (view != null) {
                lastSelectedView = view;
                lastSelectedView.setSelected(true);
                lastSelectedId = view.getId();
            }
        }

        private int getLastSelectedId() {
            return lastSelectedId;
        }

        /**
         * The id is stored before the lookup, so it holds even if no child with that id is found.
         */
        public void setLastSelectedId(int id) {
            lastSelectedId = id;
            setSelection(mTabs.findViewById(id));
        }
    }

    /**
     * Does all its work in the constructor. T must be a JsonWialonRemoteException or the cast
     * throws, which is why doLogout checks instanceof first. Only NON_VALID_SESSION has a case;
     * any other code does nothing.
     */
    public static final class ApplicationExceptionHandler<T> {

        private Context context;

        private JsonWialonRemoteException e;

        public ApplicationExceptionHandler(final Context context, final T e) {
            this.context = context;
            this.e = (JsonWialonRemoteException) e;
            doHandle();
        }

        private void doHandle() {
            switch (e.getCode()) {
            case WialogExceptionCode.NON_VALID_SESSION:
                if (context != null) {
                    // The dialog cannot be cancelled, so the user must press OK. OK finishes the
                    // context (which must be a FragmentActivity), removes the session id and
                    // starts LoginActivity.
                    final AlertDialog dialog = new AlertDialog.Builder(context)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            ((FragmentActivity) context)
                                                    .finish();
                                            ShaderPreferencesUtils
                                                    .removeSessionId();
                                            final Intent intent = new Intent(
                                                    context, LoginActivity.class);
                                            context.startActivity(intent);
                                        }
                                    })
                            .setTitle(
                                    context.getString(R.string.exception_session_expired))
                            .setMessage(
                                    context.getString(R.string.exception_session_expired_descr))
                            .create();
                    dialog.show();
                }
                break;
            }
        }
    }

    /**
     * Runs on the thread where it is built, which is the main thread from onResume. The cycle is:
     * postDelayed runs the runnable, the request succeeds, the success listener sends message 0,
     * and handleMessage posts the runnable again.
     */
    private static final class SessionKeeper extends Handler {

        private static final String TAG = SessionKeeper.class.getSimpleName();

        /**
         * 240000 ms is four minutes between a successful keep-alive response and the next request.
         */
        private static final int DELAY = 240000;

        private Runnable keeperRunnable;

        private Api mApi;

        private Context context;

        public SessionKeeper(Context ctx) {
            mApi = Api.getInstance(context);
            keeperRunnable = new Runnable() {

                @Override
                public void run() {
                    mApi.getObject("core/get_account_data", new SessioKeeperEntity(),
                            new Response.Listener<SessionKeeperEntity>() {

                                @Override
                                public void onResponse(SessionKeeperEntity response) {
                                    Log.i(TAG, "Keep session alive.");
                                    sendEmptyMessage(0);
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Only logs the error and sends no message, so the cycle stops
                                    // here.
                                    Log.e(TAG, error.getMessage(), error);
                                }
                            }, SessionKeeperEntity.class);

                }
            };
            context = ctx;
            postDelayed(keeperRunnable, DELAY);
        }

        /**
         * Reposting happens only here, and only the success listener sends this message, so one
         * failed keep-alive request ends the cycle until onResume builds a new keeper. A keeper
         * that onPause let go does not repost.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (sessionKeeper == this) postDelayed(keeperRunnable, DELAY);
        }

    }
    
    /**
     * The same listener object handles both success and failure.
     */
    private void getObjects() {
		ObjectId = new ArrayList<Long>();
		final MainMapActivity.ObjectListListener listener = new MainMapActivity.ObjectListListener();
		mApi.getObject("core/search_items",
				new ObjectForNotificationEntity(1), listener, listener,
				ItemHolder.class);

	}
    
    /**
     * An inner class, so it writes straight into the activity's ObjectId list. On error it does
     * nothing, and the list stays as it was.
     */
    private class ObjectListListener implements Response.Listener<ItemHolder>, Response.ErrorListener {
        @Override
        public void onResponse(ItemHolder itemResources) {
        	// Adds each returned item's id in response order. Duplicates are not filtered.
        	for (final ItemHolder.Item item : itemResources.items) {
				ObjectId.add(item.id);
        	}
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            
        }
    }
}
