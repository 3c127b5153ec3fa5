/*
 * A VolleyError with a message and optional cause, so failures travel through Volley's error
 * listeners.
 */
package eu.syrario.android.api.exceptions;

import com.android.volley.VolleyError;

public class JsonWialonException extends VolleyError {

	private static final long serialVersionUID = 3046836120925664027L;
	
	public JsonWialonException(String msg) {
		super(msg);
	}

	public JsonWialonException(String msg, Throwable thr) {
		super(msg, thr);
	}



}
