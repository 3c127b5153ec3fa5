/*
 * Builds a report screen with a sliding filter menu (period radio buttons, object and template
 * spinners), a scrollable table with a separate header, and a Google map. Data flows from
 * onViewCreated through initComponentsWithData, which loads templates and then calls
 * getTableTemplate. Its exec_report response fills the table spinner. getTableContent fetches
 * rows, and generateTableWithData builds the table on a worker thread, attaches it on the UI
 * thread and passes the rows to MapUtils for markers and a polyline. Rows are fetched only after
 * the submit button sets isFromUser. The last rows are kept in mTableRows for PDF export by email,
 * and MapUtils links row view ids to markers so a row and its marker select each other.
 */
package eu.syrario.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import eu.syrario.android.R;
import eu.syrario.android.api.Api;
import eu.syrario.android.api.exceptions.JsonWialonRemoteException;
import eu.syrario.android.api.request.entities.ObjectEntity;
import eu.syrario.android.api.request.entities.TemplateEntity;
import eu.syrario.android.api.request.entities.TemplateRowEntity;
import eu.syrario.android.api.response.entities.ItemHolder;
import eu.syrario.android.api.response.entities.TableRow;
import eu.syrario.android.api.response.entities.TemplateHolder;
import eu.syrario.android.api.response.entities.TemplateTable;
import eu.syrario.android.application.WialonApplication;
import eu.syrario.android.ui.activities.MainMapActivity;
import eu.syrario.android.ui.fragments.adapters.ItemsSpinnerAdapter;
import eu.syrario.android.ui.fragments.adapters.TableAdapter;
import eu.syrario.android.ui.fragments.adapters.TemplateAdapter;
import eu.syrario.android.utils.PDFUtils;
import eu.syrario.android.utils.TimeUtils;
import eu.syrario.android.views.TwoDScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the filter and submit buttons, the period group callback, the
 * table spinner's selection listener and the sliding menu's open and close listener.
 */
public class ReportsFragment extends Fragment implements View.OnClickListener, OnGroupItemClickListener, AdapterView.OnItemSelectedListener, SlidingMenu.OnClosedListener, SlidingMenu.OnOpenedListener {
	private static final String TAG = ReportsFragment.class.getSimpleName();

	private SlidingMenu mMenu;
	private OnTableRowClickListener onTableRowClickListener;

	private Spinner mObjects, mTemplates, mTables;
	private HorizontalScrollView mTableHeaderScroller;
	private ViewGroup mTableHeader;
	private TwoDScrollView mTableContent;
	private Button mSubmitButton, mSendViaEmail;

	private ItemsSpinnerAdapter mObjectsAdapter;
	private TemplateAdapter mTemplateAdapter;
	private TableAdapter mTableAdapter;

	/**
	 * Two-element interval, start then end, from TimeUtils. onGroupItemClick replaces it and a
	 * submit click reads it.
	 */
	private long[] timeFromTo;

	private View mReportContainer, mReportMapContainer;
	private View mReportTableContent;

	/**
	 * Stays false until the first submit click and is never reset. The automatic template load at
	 * startup therefore fills the table spinner without fetching any rows.
	 */
	private boolean isFromUser = false;

	private Api mApi;
	private MapUtils mMapUtils;

	/**
	 * Rows from the last successful get_result_rows response. The email export thread reads them.
	 */
	private List<TableRow> mTableRows;

	/**
	 * Every call returns a new fragment, so none outlives the screen that shows it.
	 */
	public static ReportsFragment newInstance() {
		return new ReportsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onTableRowClickListener = new OnTableRowClickListener();
		mApi = Api.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reports, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initMap();
		initComponents(view);
		// Order matters: initMap creates mMapUtils, which the drawing step later needs, and
		// initComponents finds the spinners before initComponentsWithData gives them adapters.
		initComponentsWithData();
	}

	private SupportMapFragment mMapFragment;

	private void initMap() {
		// The layout's map fragment is nested, so it is looked up through the child fragment
		// manager, and mMapUtils must be set before any table is drawn.
		mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.reports_map_view);
		GoogleMap mMap = mMapFragment.getMap();

		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);

		mMapUtils = new MapUtils(mMap);
	}

	private void initComponents(View view) {

		mMenu = (SlidingMenu) view.findViewById(R.id.slidingmenu_report_layout);
		// The menu starts open with sliding disabled, so only the filter button toggles it.
		// setPadding matches that open state.
		mMenu.showMenu();
		mMenu.setSlidingEnabled(false);
		mMenu.setOnClosedListener(this);
		mMenu.setOnOpenedListener(this);

		initActionBarView(view);

		mReportTableContent = (View) view.findViewById(R.id.report_table_content);

		setPadding();

		mObjects = (Spinner) view.findViewById(R.id.reports_object);

		mTemplates = (Spinner) view.findViewById(R.id.reports_templates);

		mTables = (Spinner) view.findViewById(R.id.reports_object_types);
		mTableHeaderScroller = (HorizontalScrollView) view.findViewById(R.id.report_header_scroller);
		mTableHeader = (ViewGroup) view.findViewById(R.id.report_table_header);
		mTableContent = (TwoDScrollView) view.findViewById(R.id.reports_table_content);
		mTableContent.setHorizontalScrollBarEnabled(true);
		mTableContent.setVerticalScrollBarEnabled(true);
		// Fling is off on the content; TwoDScrollView fling callbacks are forwarded to the header
		// only horizontally.
		mTableContent.setFlingEnable(false);

		mSubmitButton = (Button) view.findViewById(R.id.reports_submit);
		mSubmitButton.setOnClickListener(this);

		mSendViaEmail = (Button) view.findViewById(R.id.reports_send_email);
		mSendViaEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected table is null when the table spinner has no adapter yet, and then
				// the button does nothing.
				final TemplateTable.ReportResult.Table table = (TemplateTable.ReportResult.Table) mTables.getSelectedItem();
				if (table != null) {
					if (table.header != null && mTableRows != null) {
						// The PDF is built off the UI thread. sendViaEmail then posts the chooser
						// back to the UI thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								String filePath = PDFUtils.exportPDF(getActivity(), mTableRows, table.header);
								// No file is sent when the export failed.
								if (filePath != null) {
									sendViaEmail(filePath);
								}
							}
						}).start();
					}
				}
			}
		});
		// On phones the report form and the map container take turns being visible: submit shows
		// the map and the back action shows the form again. On tablets both fields stay null.
		if (!WialonApplication.get().isTablet) {
			mReportContainer = view.findViewById(R.id.report_container);
			mReportMapContainer = view.findViewById(R.id.report_container_map);
			view.findViewById(R.id.report_action_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mReportContainer.setVisibility(View.VISIBLE);
					mReportMapContainer.setVisibility(View.GONE);
				}
			});
		}
		initLeftMenu(view);
	}

	private void sendViaEmail(String filePath) {
		Uri fileUri = Uri.parse("file://" + filePath);
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// NEW_TASK is set on the mail intent itself, which is then wrapped by the chooser.
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Report");
		emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		// sendViaEmail runs on the export thread, so starting the chooser is handed to the
		// activity's UI thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.v(TAG, "Start intent chooser");
				startActivity(Intent.createChooser(emailIntent, "Email:"));
			}
		});
	}

	private void initComponentsWithData() {
		// Today is the default period until a radio button in the menu is clicked.
		timeFromTo = TimeUtils.getDayInterval();

		// If the application has no items loaded, no adapters are set, both spinners stay empty
		// and getTableTemplate returns early on every call.
		if (WialonApplication.get().items != null) {
			mObjectsAdapter = new ItemsSpinnerAdapter(getActivity(), new ArrayList<>(WialonApplication.get().items));
			mObjects.setAdapter(mObjectsAdapter);
			// The search asks for "avl_resource" items with the reports flag. Each returned
			// resource carries its report templates in its rep map.
			mApi.getObject("core/search_items", new ObjectEntity(Api.Constants.WIALON_REPORTS_FLAG, "avl_resource"), new Response.Listener<TemplateHolder>() {
				@Override
				public void onResponse(TemplateHolder response) {
					if (response == null || getActivity() == null) {
						return;
					}
					Log.v(TAG, "Got template response. Template size = " + response.items.size());
					List<TemplateHolder.Template> templates = new ArrayList<TemplateHolder.Template>();
					for (int i = 0; i < response.items.size(); i++) {
						TemplateHolder.TemplateList item = response.items.get(i);
						if (item.rep != null) {
							for (TemplateHolder.Template t : item.rep.values()) {
								// parentId records the owning resource id, which getTableTemplate
								// later sends as the first TemplateEntity argument.
								t.parentId = item.id;
								templates.add(t);
							}
						}
					}
					initTemplateAdapter(templates);
					// This startup request always uses today's interval, not timeFromTo. Because
					// isFromUser is still false here, it only fills the table spinner.
					long[] time = TimeUtils.getDayInterval();
					getTableTemplate(time[0], time[1]);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, error.getMessage(), error);
					if (error instanceof JsonWialonRemoteException) {
						// The handler is built only for its side effects and is not stored.
						new MainMapActivity.ApplicationExceptionHandler<>(getActivity(), error);
					}
				}
			}, TemplateHolder.class);
		}
	}

	/**
	 * Get structure of report table
	 * 
	 * @param from
	 *            - period start
	 * @param to
	 *            - period end
	 */
	private void getTableTemplate(long from, long to) {
		// Both spinners need a selection, or nothing is requested and no progress is shown.
		if (mTemplates.getSelectedItem() == null || mObjects.getSelectedItem() == null)
			return;
		getMainActivity().showProgress();

		// TemplateEntity gets, in order: the template's resource id, the template id, the selected
		// object's id, and the start and end of the period.
		mApi.getObject("report/exec_report", new TemplateEntity(((TemplateHolder.Template) mTemplates.getSelectedItem()).parentId, ((TemplateHolder.Template) mTemplates.getSelectedItem()).id, ((ItemHolder.Item) mObjects
				.getSelectedItem()).id, from, to), new Response.Listener<TemplateTable>() {

			@Override
			public void onResponse(TemplateTable response) {
				if (getMainActivity() != null) {
					getMainActivity().hideProgress();
				}
				if (response == null || getActivity() == null) {
					return;
				}
				Log.v(TAG, "Got table structure response");
				// With no tables returned, the previous table adapter, if there was one, stays on
				// the spinner.
				if (response.reportResult.tables.size() == 0) {
					return;
				}
				mTableAdapter = new TableAdapter(getActivity(), response.reportResult.tables);

				mTables.setAdapter(mTableAdapter);
				// Clearing the listener keeps the new adapter's selection from calling
				// getTableContent. The listener is set again in getTableContent's success
				// callback, so later table choices by the user reload rows.
				mTables.setOnItemSelectedListener(null);
				if (isFromUser) {
					getTableContent();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (getMainActivity() != null) {
					getMainActivity().hideProgress();
				}
				Log.e(TAG, error.getMessage(), error);
				if (error instanceof JsonWialonRemoteException) {
					new MainMapActivity.ApplicationExceptionHandler<>(getActivity(), error);
				}
			}
		}, TemplateTable.class);
	}

	/**
	 * Request to get table with data
	 */
	private void getTableContent() {
		// Any old table is cleared even when there are no tables to load.
		if (mTables.getAdapter() == null || mTables.getAdapter().getCount() == 0) {
			clearTableContent();
			return;
		}
		clearTableContent();
		// The spinner position is used as the table index, and the selected table's row count is
		// passed as the upper index of the row request.
		final int tableIndex = mTables.getSelectedItemPosition();
		final int indexTo = ((TemplateTable.ReportResult.Table) mTables.getSelectedItem()).rows;
		// The anonymous TypeToken subclass keeps the generic List<TableRow> type at runtime, so
		// the response can be parsed as a list of rows.
		Type type = new TypeToken<List<TableRow>>() {
		}.getType();

		getMainActivity().showProgress();
		mApi.getCollection("report/get_result_rows", new TemplateRowEntity(tableIndex, indexTo), new Response.Listener<List<TableRow>>() {

			@Override
			public void onResponse(List<TableRow> response) {
				if (getMainActivity() != null) {
					getMainActivity().hideProgress();
				}
				if (response == null || getActivity() == null) {
					return;
				}
				Log.v(TAG, "Got table content response");
				mTableRows = response;
				// A table without rows leaves the content empty; getColumnWidth needs a row.
				if (!response.isEmpty()) {
					generateTableWithData(getActivity(), response);
				}
				// Reattached only after a successful response, so a failed row request leaves the
				// table spinner without a selection listener.
				mTables.setOnItemSelectedListener(ReportsFragment.this);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.getMessage(), error);
				if (getMainActivity() != null) {
					getMainActivity().hideProgress();
				}
				if (error instanceof JsonWialonRemoteException) {
					new MainMapActivity.ApplicationExceptionHandler<>(getActivity(), error);
				}
			}
		}, type);
	}

	/**
	 * Clear table view content
	 */
	private void clearTableContent() {
		// The removal is posted to the view's queue, so it runs on the UI thread after work
		// already queued there.
		mTableContent.post(new Runnable() {
			public void run() {
				mTableContent.removeAllViews();
			}
		});
	}

	/** Set adapter for templates list */
	private void initTemplateAdapter(List<TemplateHolder.Template> items) {
		mTemplateAdapter = new TemplateAdapter(getActivity(), items);
		mTemplates.setAdapter(mTemplateAdapter);
	}

	/**
	 * Initialize period left menu
	 * 
	 * @param view
	 *            - base view
	 */
	private void initLeftMenu(View view) {
		// The manager calls onGroupItemClick on this fragment for each period button click.
		mRadioGroupManager = new RadioGroupManager((ViewGroup) view.findViewById(R.id.reports_period), this);
	}

	private void initActionBarView(View view) {
		view.findViewById(R.id.action_bar_action_filter).setOnClickListener(this);
		// The map mode switch in the shared action bar has no use on this screen, so it is hidden.
		view.findViewById(R.id.switchMapMode).setVisibility(View.GONE);
		view.findViewById(R.id.action_bar_action_logout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMainActivity().doLogout();
			}
		});
	}

	@Override
	public void onClosed() {
		removePadding();
	}

	/**
	 * Used while the menu is closed, when the content can take the full width.
	 */
	private void removePadding() {
		if (mReportTableContent != null) {
			mReportTableContent.setPadding(10, 10, 10, 10);
		}
	}

	@Override
	public void onOpened() {
		setPadding();
	}

	/**
	 * While the menu is open, the right padding grows by the menu width so the table is not
	 * covered. For example, a 300 px sliding_menu_width gives a right padding of 310.
	 */
	private void setPadding() {
		if (mReportTableContent != null) {
			mReportTableContent.setPadding(10,
					10,
					WialonApplication.get().getResources().getDimensionPixelOffset(R.dimen.sliding_menu_width) + 10,
					10);
		}
	}

	/**
	 * Does nothing before initComponentsWithData has created the objects adapter.
	 */
	public void refresh() {
		if (mObjectsAdapter != null) {
			mObjectsAdapter.update(WialonApplication.get().items);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_action_filter:
			if (mMenu != null) {
				Log.v(TAG, "Is menu shown = " + mMenu.isShown());
				mMenu.toggle(true);
			}
			break;
		case R.id.reports_submit:
			// From here on, every structure response also fetches rows.
			isFromUser = true;
			// Uses the period last chosen in the menu, unlike the startup request.
			getTableTemplate(timeFromTo[0], timeFromTo[1]);
			if (!WialonApplication.get().isTablet) {
				mReportContainer.setVisibility(View.GONE);
				mReportMapContainer.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private RadioGroupManager mRadioGroupManager;

	@Override
	public void onGroupItemClick(RadioGroupManager.ReportsPeriod period) {
		switch (period) {
		case PERIOD_TODAY:
			timeFromTo = TimeUtils.getDayInterval();
			break;
		case PERIOD_YESTERDAY:
			timeFromTo = TimeUtils.getYesterdayInterval();
			break;
		case PERIOD_WEEK:
			timeFromTo = TimeUtils.getWeekInterval();
			break;
		case PERIOD_MONTH:
			timeFromTo = TimeUtils.getMonthInterval();
			break;
		default:
			timeFromTo = TimeUtils.getDayInterval();
			break;
		}
	}

	/**
	 * Measuring and building the table run on a new thread. The header and the final attach,
	 * scroll hookup and map drawing are posted to the UI thread, each in its own runnable.
	 */
	private void generateTableWithData(final Context context, final List<TableRow> data) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getMainActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getMainActivity().showProgress();
					}
				});

				Log.v(TAG, "Prepare draw table");
				final TableLayout tableView = new TableLayout(getActivity());
				// getColumnWidth measures every cell and reads the container's current width, so
				// the columns can be widened to fill it.
				final int[] sizes = getColumnWidth(data);
				// The width includes any spare share that getColumnWidth added, so the row width
				// matches the header cells.
				final int rowSize = getTotalWidth(sizes);
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						generateTableHeader(getActivity(), sizes);
					}
				});
				// The table is fixed to the sum of the column widths, which can exceed the screen
				// and gives the scroll view something to scroll horizontally.
				tableView.setLayoutParams(new FrameLayout.LayoutParams(rowSize, ViewGroup.LayoutParams.WRAP_CONTENT));
				for (int i = 0; i < data.size(); i++) {
					android.widget.TableRow row = new android.widget.TableRow(getActivity());
					row.setLayoutParams(new TableLayout.LayoutParams(rowSize, ViewGroup.LayoutParams.WRAP_CONTENT));
					row.setBackgroundResource(R.drawable.back_table_row);
					// The 1000 offset is undone in OnTableRowClickListener to get back the row
					// index, which is the key into rowPositionToMarker.
					row.setId(1000 + i);
					row.setOnClickListener(onTableRowClickListener);
					for (int j = 0; j < data.get(i).columns.size(); j++) {
						TextView text = new TextView(getActivity());
						text.setSingleLine(true);
						// sizes has one entry per column of the first row, and column j uses entry
						// j.
						text.setLayoutParams(new android.widget.TableRow.LayoutParams(sizes[j], ViewGroup.LayoutParams.WRAP_CONTENT));

						// generate cell text
						Object cellData = data.get(i).columns.get(j);
						String cellText;
						// A cell is either plain text or a parsed map whose "t" entry holds its
						// text. Map cells also carry the "x" and "y" that MapUtils plots.
						if (cellData instanceof String) {
							cellText = (String) cellData;
						} else {
							cellText = (String) ((LinkedTreeMap<String, Object>) cellData).get("t");
						}
						text.setText(cellText);

						text.setTextSize(16);
						text.setPadding(0, 15, 0, 15);
						row.addView(text);
					}
					tableView.addView(row);
				}
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Each x, y the content view reports is passed to the header scroller's
						// scrollBy, and flings pass only their horizontal velocity.
						mTableContent.setOnScrollChangeListener(new TwoDScrollView.OnScrollChangeListener() {

							@Override
							public void onScrollChanged(int x, int y) {
								Log.v(TAG, "Scroll x=" + x + ", y=" + y);
								mTableHeaderScroller.scrollBy(x, y);
							}

							@Override
							public void onFling(int velocityX, int velocityY) {
								mTableHeaderScroller.fling(velocityX);
							}
						});
						setTableViewContent(tableView);
						// The map is redrawn from the same rows right after the table is attached,
						// so row indexes and marker indexes match.
						mMapUtils.drawPolylineWithMarkers(data);
						getMainActivity().hideProgress();
					}
				});
			}
		}).start();
	}

	/**
	 * Put the view in the scroll view, in place of a table an earlier load may have left there
	 * 
	 * @param tableView
	 *            - built item
	 */
	private void setTableViewContent(TableLayout tableView) {
		// Removing first keeps the scroll view holding a single child, which MapUtils reads as
		// getChildAt(0).
		mTableContent.removeAllViews();
		mTableContent.addView(tableView);
	}

	/**
	 * Get max width of table items
	 * 
	 * @param data
	 *            - table data
	 * @return Array of sizes
	 */
	private int[] getColumnWidth(List<TableRow> data) {
		// The column count comes from the first row, so the list must not be empty.
		// getTableContent checks that before drawing.
		int[] sizes = new int[data.get(0).columns.size()];
		for (int i = 0; i < data.get(0).columns.size(); i++) {
			int maxWidth = 0;
			for (int j = 0; j < data.size(); j++) {
				// generate cell text
				Object cellData = data.get(j).columns.get(i);
				String cellText;
				if (cellData instanceof String) {
					cellText = (String) cellData;
				} else {
					cellText = (String) ((LinkedTreeMap<String, Object>) cellData).get("t");
				}
				// Each cell width is the measured text width plus the resource's doubled item
				// padding.
				int columnWidth = getStringWidth(getActivity(), cellText) + getActivity().getResources().getDimensionPixelOffset(R.dimen.default_table_item_twice_padding);
				// A cell whose width equals that of an empty string plus padding gets a fixed 200
				// px, so blank columns stay visible.
				if (columnWidth == getStringWidth(getActivity(), "") + getActivity().getResources().getDimensionPixelOffset(R.dimen.default_table_item_twice_padding)) {
					columnWidth = 200;
				}
				// A column takes the largest cell width in any row. For example, cells of 120, 80
				// and 200 give 200.
				if (maxWidth < columnWidth)
					maxWidth = columnWidth;
			}
			sizes[i] = maxWidth;
		}
		Log.v(TAG, "Sizes = " + arrayToString(sizes));
		int totalWidth = 0;
		for (int i = 0; i < sizes.length; i++) {
			totalWidth += sizes[i];
		}
		// If every column fits with room to spare, each column gets an equal share of the spare
		// width on top of its own, so none is cut below its text. For example, a 900 px container
		// with 4 columns taking 500 px widens each by 100. Integer division drops the remainder:
		// 100 spare over 3 columns gives 33 each, leaving 1 px unused.
		if (totalWidth < ((LinearLayout) mTableContent.getParent()).getWidth()) {
			Log.v(TAG, "Content width less than container width, Where container width = " + ((LinearLayout) mTableContent.getParent()).getWidth());
			int containerWidth = ((LinearLayout) mTableContent.getParent()).getWidth();
			int itemWidth = (containerWidth - totalWidth) / sizes.length;
			for (int i = 0; i < sizes.length; i++) {
				sizes[i] += itemWidth;
			}
		}
		return sizes;
	}

	/**
	 * Header cell i is given sizes[i], the same width as column i, so the header lines up with the
	 * rows when both scroll together.
	 */
	private void generateTableHeader(Context context, int[] sizes) {
		TemplateTable.ReportResult.Table table = (TemplateTable.ReportResult.Table) mTables.getSelectedItem();
		mTableHeader.removeAllViews();
		// Without header names, the header row is left empty after being cleared.
		if (table.header != null) {
			for (int i = 0; i < table.header.size(); i++) {
				TextView headerText = new TextView(context);
				headerText.setLayoutParams(new LinearLayout.LayoutParams(sizes[i], ViewGroup.LayoutParams.WRAP_CONTENT));
				headerText.setPadding(0, 10, 0, 10);
				headerText.setText(table.header.get(i));
				headerText.setTextColor(context.getResources().getColor(android.R.color.black));
				headerText.setTypeface(Typeface.DEFAULT_BOLD);
				mTableHeader.addView(headerText);
			}
		}
	}

	/**
	 * Each value is followed by ", ", including the last. For example, {1, 2} gives "[1, 2, ]".
	 */
	private String arrayToString(int[] sizes) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < sizes.length; i++) {
			sb.append(sizes[i]).append(", ");
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * The text is measured with the same single-line, size 16 settings the cells use, so
	 * column widths match the rendered text. getTextBounds returns the drawn bounds of the glyphs.
	 */
	private int getStringWidth(Context context, String s) {
		Rect bounds = new Rect();
		TextView textView = new TextView(context);
		textView.setSingleLine(true);
		textView.setTextSize(16);
		Paint textPaint = textView.getPaint();
		textPaint.getTextBounds(s, 0, s.length(), bounds);
		return bounds.width();
	}

	/**
	 * Sum together array of integers
	 * 
	 * @param sizes
	 *            - array of width of columns
	 * @return total width
	 */
	private int getTotalWidth(int[] sizes) {
		// The same sum getColumnWidth computes, but here it is taken after the spare width has
		// been added.
		int totalWidth = 0;
		for (int i = 0; i < sizes.length; i++) {
			totalWidth += sizes[i];
		}
		return totalWidth;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Called when the user picks another table, once getTableContent has reattached this
		// listener.
		getTableContent();
		Log.v(TAG, "Got callback but not from user");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Selecting a row colors it orange, restores the previous row's background and moves the
	 * camera to the row's marker at zoom 10, if the row has one.
	 */
	private class OnTableRowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Marker mMarker = null;
			// Rows without a map cell have no marker, so the lookup returns null and the camera
			// stays put.
			mMarker = mMapUtils.rowPositionToMarker.get(v.getId() - 1000);
			if (mMapUtils.mLastSelectedRow != null)
				mMapUtils.mLastSelectedRow.setBackgroundResource(R.drawable.back_table_row);
			v.setBackgroundColor(Color.parseColor("#ef8c2f"));
			mMapUtils.mLastSelectedRow = v;
			if (mMarker != null) {
				mMapUtils.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), 10));
			}
		}

	}

	/**
	 * Owns the map, the two-way index between markers and row positions, and the selected row.
	 * OnTableRowClickListener shares that row, so only one row is highlighted, whether it was
	 * picked in the table or on the map.
	 */
	private class MapUtils implements GoogleMap.OnMarkerClickListener {

		View mLastSelectedRow;

		GoogleMap mMap;

		Map<Marker, Integer> markerToRowPosition = new HashMap<Marker, Integer>();
		Map<Integer, Marker> rowPositionToMarker = new HashMap<Integer, Marker>();

		public MapUtils(GoogleMap map) {
			mMap = map;
			mMap.setOnMarkerClickListener(this);
		}

		public void drawPolylineWithMarkers(List<TableRow> rows) {
			if (mMap == null) {
				return;
			}
			// The map and both indexes are cleared together, so markers from an earlier report
			// cannot point at rows of the current one.
			mMap.clear();
			markerToRowPosition.clear();
			rowPositionToMarker.clear();
			List<LatLng> mPolylines = new ArrayList<LatLng>();
			LatLngBounds latLng = null;
			for (int i = 0; i < rows.size(); i++) {
				Map<String, Object> item = null;
				// When a row has several map cells, the last one gives the point.
				for (int j = 0; j < rows.get(i).columns.size(); j++) {
					if (rows.get(i).columns.get(j) instanceof LinkedTreeMap) {
						item = (LinkedTreeMap<String, Object>) rows.get(i).columns.get(j);
					}
				}
				if (item != null) {
					// "y" is read as latitude and "x" as longitude. Both must be Double values, as
					// Gson yields for JSON numbers.
					LatLng point = new LatLng((Double) item.get("y"), (Double) item.get("x"));
					Marker mMarker = mMap.addMarker(new MarkerOptions().position(point));
					markerToRowPosition.put(mMarker, i);
					rowPositionToMarker.put(i, mMarker);
					mPolylines.add(point);
					// The bounds start as the first point and grow to include each later one.
					if (latLng == null) {
						latLng = new LatLngBounds(point, point);
					} else {
						latLng = latLng.including(point);
					}
				}
			}
			// The polyline joins the points in row order and is added even when no row has a
			// point.
			mMap.addPolyline(new PolylineOptions().addAll(mPolylines).color(Color.parseColor("#0000ff")).width(3));
			if (latLng != null) {
				// With no points, the camera does not move. Otherwise it fits all points with 10
				// px of padding.
				mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLng, 10));
			}
		}

		@Override
		public boolean onMarkerClick(Marker marker) {
			// The stored index is the row's position among the TableLayout children, because rows
			// were added in list order.
			int position = markerToRowPosition.get(marker);
			ViewGroup mTableRows = (ViewGroup) mTableContent.getChildAt(0);
			if (mLastSelectedRow != null)
				mLastSelectedRow.setBackgroundResource(R.drawable.back_table_row);
			View row = mTableRows.getChildAt(position);
			row.setBackgroundColor(Color.parseColor("#ef8c2f"));
			mLastSelectedRow = row;
			// The content scrolls to the row's top and resets the horizontal scroll to 0.
			mTableContent.scrollTo(0, row.getTop());
			// Returning true consumes the click, so the map skips its default marker click
			// handling.
			return true;
		}

	}

	/**
	 * Class that manages radiobutton group
	 */
	public static class RadioGroupManager implements View.OnClickListener {
		public static enum ReportsPeriod {
			PERIOD_TODAY, PERIOD_YESTERDAY, PERIOD_WEEK, PERIOD_MONTH
		}

		private ReportsPeriod mSelectedPeriod;
		private RadioButton mLastSelected;
		private OnGroupItemClickListener onGroupItemClickListener;
		private ViewGroup mView;

		public RadioGroupManager(ViewGroup view, OnGroupItemClickListener onGroupItemClickListener) {
			mView = view;
			this.onGroupItemClickListener = onGroupItemClickListener;
			initRadioGroup();
		}

		/**
		 * Initialize radio button group
		 */
		private void initRadioGroup() {
			// Both loops are bounded by the outer child count, and each child group is read for
			// that many buttons. For example, 2 child groups of 2 buttons each give all 4 buttons
			// this listener.
			int groupChilds = mView.getChildCount();
			for (int i = 0; i < groupChilds; i++) {
				for (int j = 0; j < groupChilds; j++) {
					RadioButton period = (RadioButton) ((ViewGroup) mView.getChildAt(i)).getChildAt(j);
					period.setOnClickListener(this);
					// The first button starts checked and becomes mLastSelected, so the first
					// manageGroup call has one to uncheck. mSelectedPeriod stays null until a
					// click.
					if (i == 0 && j == 0) {
						mLastSelected = period;
						period.setChecked(true);
					}
				}
			}
		}

		public void manageGroup(View view) {
			// The buttons sit in separate groups, so single choice is kept by hand: uncheck the
			// last one, then check the clicked one.
			mLastSelected.setChecked(false);
			mLastSelected = (RadioButton) view;
			mLastSelected.setChecked(true);
			switch (view.getId()) {
			case R.id.reports_period_today:
				mSelectedPeriod = ReportsPeriod.PERIOD_TODAY;
				break;
			case R.id.reports_period_week:
				mSelectedPeriod = ReportsPeriod.PERIOD_WEEK;
				break;
			case R.id.reports_period_yesterday:
				mSelectedPeriod = ReportsPeriod.PERIOD_YESTERDAY;
				break;
			case R.id.reports_period_month:
				mSelectedPeriod = ReportsPeriod.PERIOD_MONTH;
				break;
			}
			// If the clicked id matches none of the four cases, the previously stored period is
			// sent again.
			onGroupItemClickListener.onGroupItemClick(mSelectedPeriod);
		}

		@Override
		public void onClick(View v) {
			manageGroup(v);
		}
	}

	/**
	 * Null while the fragment is detached. That is why the network callbacks check it before
	 * hiding progress.
	 */
	private MainMapActivity getMainActivity() {
		return (MainMapActivity) getActivity();
	}
}
