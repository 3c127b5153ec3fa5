/*
 * Sends calls to the tracking server through one shared Volley queue. getInstance lazily builds a
 * single Api that owns the queue. getObject and getCollection wrap a service name and its
 * parameters in a BaseRequest, give it a 60-second retry policy and add it to the queue. Parsed
 * results go to the caller's listener. Requests added with a tag can later be dropped as a group
 * through cancelTask. Constants holds the endpoint URL and flag values, and Methods holds the
 * service names that requests send.
 */
package eu.syrario.android.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Type;

public class Api {
	
	private final RequestQueue mQueue;
	/**
	 * The one shared instance. It is created on the first getInstance call and kept for the life
	 * of the process.
	 */
	private static Api sApi;
	private Context context;

	/**
	 * Only the first call's context builds the queue; later calls return that same instance
	 * whatever context they pass. The null check is not synchronized, so the first call should
	 * happen on one thread.
	 */
	public static Api getInstance(Context context){
		if (sApi == null) {
			sApi = new Api(context);
		}
		return sApi;
	}
	
	private Api(Context context){
		this.mQueue = Volley.newRequestQueue(context);
		this.context = context;
	}

	public interface Constants{
		
		
		/**
		 * A JVM system property named api.base.url replaces the default endpoint; without it, the
		 * literal URL is used. Every BaseRequest posts to this URL.
		 */
		String BASE_URL = System.getProperty("api.base.url", "https://api.tracking.example/ajax.html");
		/**
		 * A format template whose %s is filled through String.format with an object's identifier.
		 */
		String OBJECT_IMAGE_URL = "https://api.tracking.example/avl_icon/get/%s/32/any.png";
		
		int WIALON_UNIT_GROUP_FLAG = 0x00000009;
		String WIALON_UNIT_GROUP_TYPE = "avl_unit_group";
		
		int WIALON_RESOURCE_FLAG 		= 0x00000001;
		int WIALON_GEOZONE_FLAG 		= 0x00004000;
		int WIALON_NOTIFICATION_FLAG 	= 0x00001000;
		int WIALON_REPORTS_FLAG 		= 0x00008001;
		
		String WIALON_RESOURCE_TYPE = "avl_resource";
		String WIALON_UNITS_TYPE = "avl_unit";
		
		
		public static final int WIALON_UPDATE_FLAGS = 0x00000400;
		public static final int WIALON_OBJECT_FLAG = 0x00000D01;
		
		public static final int WIALON_ALL_FLAGS = 0x00002409;
	}
	
	/**
	 * Service names that BaseRequest sends as the svc form field. CHANGE_LOG is a full URL and not
	 * a service name.
	 */
	public static class Methods{
		
		public final static String CHANGE_LOG 				   			= "http://changelog.example/wialon/changelog.txt";
		
		public final static String METHOD_LOGIN 			   			= "core/login";
		public final static String METHOD_BATCH_QUERIES        			= "core/batch";
		public final static String METHOD_SEARCH_ITEM 		   			= "core/search_item";
		public final static String METHOD_SEARCH_ITEM_WITH_FLAG 		= "core/search_items";
		
		public final static String METHOD_GET_USER_STATUS 	   			= "core/get_account_data";
		public final static String METHOD_LOAD_MESSAGE_FOR_INTERVAL 	= "messages/load_interval";
		public final static String METHOD_KEEP_SESSION_ALIVE  	 		= "core/get_account_data";
		public final static String METHOD_CREATE_RENDERER  		 		= "renderer/create_image_renderer";
		public final static String METHOD_CREATE_ZONE_LAYER  	 		= "renderer/create_zones_layer";
		public final static String METHOD_UPDATE_NOTIFICATION  	 		= "resource/update_notification";
		public final static String METHOD_UPDATE_ZONE  			 		= "resource/update_zone";
		public final static String METHOD_LOGOUT  				 		= "core/logout";
		public final static String METHOD_EXEC_REPORT		     		= "report/exec_report";
		public final static String METHOD_EXEC_REPORT_CONTENT    		= "report/get_result_rows";

		
	}
	
	/**
	 * Applied per attempt through DefaultRetryPolicy, together with Volley's default retry count
	 * and backoff multiplier.
	 */
	private static final int MY_SOCKET_TIMEOUT_MS = 60000;
	private static final String TAG = Api.class.getSimpleName();
	
	/**
	 * Copied into each request when it is built, so changing it later leaves queued requests as
	 * they were.
	 */
	private String mToken;
	
	
	/**
	 * Builds a request that deserializes the reply into a concrete class. It returns the Request
	 * that the queue handed back, which the caller can cancel.
	 */
	public <T> Request getObject(String method, Object params, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Class<T> clazz) {
		BaseRequest<T> req = new BaseRequest<T>(context, method, params, listener,
				errorListener, clazz, mToken);
		req.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		return mQueue.add(req);
	}
	
	
	/**
	 * Use this overload for generic targets such as a list type from a Gson TypeToken, which a
	 * Class object cannot express.
	 */
	public <T> Request getCollection(String method, Object params, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Type type) {
		BaseRequest<T> req = new BaseRequest<T>(context, method, params, listener, errorListener,
				type, mToken);
		req.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		return mQueue.add(req);
	}
	
	/**
	 * 
	 * @param method - method used to create request
	 * @param params - params of method
	 * @param listener -call back listener for request
	 * @param errorListener -ErrorListener used to show error from server side
	 * @param type - type of what JSON parse to  
	 * @param tag - tag used to cancel the request via cancelTask
	 */
	public <T> Request getCollection(String method, Object params, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Type type, Object tag) {
		
		BaseRequest<T> req = new BaseRequest<T>(context, method, params, listener, errorListener,
				type, mToken);
		// Tagging is what lets cancelTask find this request; the untagged overloads cannot be
		// cancelled by tag.
		req.setTag(tag);
		req.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		return mQueue.add(req);
	}
	
	/**
	 * Cancels every queued or in-flight request whose tag equals this object. Their listeners are
	 * then not called.
	 */
	public void cancelTask(Object tag){
		mQueue.cancelAll(tag);
		Log.d(TAG, "Cansel task with tag = " + tag);
	}
	

	public String getmToken() {
		return mToken;
	}


	public void setToken(String mToken) {
		this.mToken = mToken;
	}

	
}
