/*
 * Turns one server service call into a Volley POST to BASE_URL. getParams sends the service name
 * as svc, the JSON-encoded parameters as params and, when one is stored, the session id as ssid.
 * parseNetworkResponse reads the UTF-8 reply as a JSON array or object. An object with a non-null
 * "error" member becomes a JsonWialonRemoteException; otherwise Gson maps the reply to the given
 * class or type, and Volley hands the result to the listener on delivery. Errors pass through
 * deliverError before reaching the error listener.
 */
package eu.syrario.android.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.syrario.android.api.exceptions.JsonWialonRemoteException;
import eu.syrario.android.utils.ShaderPreferencesUtils;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BaseRequest<T> extends Request<T>  implements Api.Constants{

	
	private static final String TAG = BaseRequest.class.getSimpleName();
	
	/** Type of the parsed object */
	private Type mType;
	/**
	 * Set only by the Class constructors; the Type constructors pass null here and store their
	 * target in mType.
	 */
	private final Class<?> mClass;
	private Context mContext; 
	
	/** Listener to send parsed object in to UI */
	private Response.Listener<T> mListener;
	
	protected Gson mGson = new Gson();
	private Object mParams;
	private String mMethod;
	
	/**
	 * The token argument is accepted but not stored; session identity comes from the stored
	 * session id in getParams.
	 */
	public BaseRequest(Context context, String method,Object params, Response.Listener<T> listener,
			Response.ErrorListener errorListener, final Class<?> clazz, String token) {
		super(Method.POST, BASE_URL, errorListener); 
		mListener = listener;
		mMethod = method;
		mParams = params;
		mClass = clazz;
		mContext = context;
	}
	
	
	public BaseRequest(Context context, String method, Response.Listener<T> listener,
			Response.ErrorListener errorListener, final Class<?> clazz, String token) {
		this(context,method, null, listener, errorListener, clazz,token);
	}
	
	public BaseRequest(Context context, String method, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Type type, String token) {
		this(context, method, null, listener, errorListener, null,token);
		mType = type;
	}
	
	/**
	 * Delegates with a null class, so parseNetworkResponse falls through to mType.
	 */
	public BaseRequest(Context context, String method, Object params, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Type type, String token) {
		this(context, method, params, listener, errorListener, null,token);
		mType = type;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public Response<T> parseNetworkResponse(NetworkResponse response) {
		
		String responseData = null;
		try {
			// Decodes the body as UTF-8 whatever charset the response headers name.
			responseData=new String (response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		

		JsonParser parser = new JsonParser();
		JsonObject resp = null;
		JsonArray jsonArray = null;
		// Only objects are checked for an "error" member below; a top-level array is always
		// treated as success.
		if (parser.parse(new StringReader(responseData)).isJsonArray()) {
			jsonArray = (JsonArray) parser.parse(new StringReader(responseData));
		}else{
			resp = (JsonObject) parser.parse(new StringReader(responseData));
		}
		Log.v(TAG, "Response data = " + (resp==null?jsonArray.toString():resp.toString()));
		JsonElement error = null;
		if (resp != null) {
			error = resp.get("error");
		}
		
		Response<T> result = null;
		// A missing "error" key and an explicit JSON null both count as success.
		if (error == null || error.isJsonNull()) {
			// A Class, when set, takes precedence over mType, for an object or an array reply.
			if (mClass != null) {
				result = Response.success((T) mGson.fromJson((resp == null ? jsonArray : resp).toString(), mClass),
						getCacheEntry());
			} else if (resp == null) {
				result = Response.success(mGson.<T>fromJson(jsonArray.toString(), mType),
						getCacheEntry());
			} else {
				result = Response.success(mGson.<T>fromJson(resp.toString(), mType),
						getCacheEntry());
			}
		} else {
			JsonWialonRemoteException ex = null;
			if (error.isJsonPrimitive()) {
				try {
					// A numeric error, for example {"error":7}, yields an exception with code 7
					// and empty texts. If the value cannot be read as an int, ex stays null and
					// Response.error receives null.
					ex = new JsonWialonRemoteException(error.getAsInt(), "", "");
				} catch (Exception ignored) {
				}
			} else {
				// A non-primitive error, such as an object or array, keeps its raw JSON in the
				// message text.
				ex = new JsonWialonRemoteException("unknown error, data = " +
						error.toString());
			}
			result = Response.error(ex);
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(T response) {
		// Volley calls this on the main thread with the value parsed above.
		mListener.onResponse(response);
	}




	

	@Override
	public void deliverError(VolleyError error) {
		
		// Runs before the parent class passes the error to the ErrorListener given in the
		// constructor.
		saveLogToFile();
		super.deliverError(error);
	}



	private void saveLogToFile() {
	}


	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		
		if (mParams != null) {
			// The whole params object is serialized by Gson into one JSON string. For example, a
			// map with flags 1 becomes params={"flags":1}. When mParams is null, the field is left
			// out entirely.
			params.put("params", getMethodParams().toString());
		}
		params.put("svc", mMethod);
		// ssid is added only when a non-empty session id is stored, so calls made before login go
		// without it.
		if(ShaderPreferencesUtils.getSessionId()!=null&&!ShaderPreferencesUtils.getSessionId().isEmpty())params.put("ssid", ShaderPreferencesUtils.getSessionId());
		return params;
	}
	
	protected JsonElement getMethodParams() {
		// Field names of mParams become JSON keys as they stand, so parameter classes must use the
		// server's key names.
		JsonElement data = mGson.toJsonTree(mParams);
		Log.v(TAG, "Request data = " + data.toString());
		return data;
	}
	
	@Override
	public String getBodyContentType() {
		// Matches the form encoding that Volley applies to the getParams map, in the same charset
		// that Volley uses to encode the body.
		return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	}
	
}
