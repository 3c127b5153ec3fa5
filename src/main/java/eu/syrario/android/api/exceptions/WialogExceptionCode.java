package eu.syrario.android.api.exceptions;

import android.content.Context;
import android.widget.Toast;

public class WialogExceptionCode {

	/**
	 * Values 0 to 10 follow the server's error numbering. The range from 1001 up is kept for
	 * errors raised locally.
	 */
	public static final int 
	/*no error*/ SUCCESS_OPERATION_EXECUTION = 0,
	/*SESSION_ID is wrong*/ NON_VALID_SESSION = 1,
	/*wrong service name*/ WRONG_SERVICE_NAME = 2,
	/*wrong result*/ WRONG_RESULT = 3,
	/*wrong input*/ WRONG_INPUT = 4,
	/*error during request execution*/ REQUEST_EXECUTION_ERROR= 5,
	/*unknown error*/  UNKNOWN_ERROR = 6,
	/*access denied to operation*/  ACCESS_DENIED = 7,
	/*wrong login or password*/  WRONG_USER_LOGIN_OR_PASSWORD = 8,
	/*authorization service is out*/  AUTH_SERVICE_IS_OUT = 9,
	/*limitation error*/  LIMITATION_ERROR = 10,
	/*personal local error*/  NO_MESSAGE_ERROR = 1001,
	/*personal local error*/  NON_UNIQ_OBJECT_ERROR = 1002,
	/*personal local error*/  SINGLE_REQUEST_ERROR = 1003;
	
	
	
	/**
	 * Shows the exception message as a short toast; it must be called on a thread with a Looper,
	 * normally the UI thread.
	 */
	public static void showMessage(Context context, JsonWialonRemoteException ex) {
		Toast.makeText(context, ex.getMsg(), Toast.LENGTH_SHORT).show();
	}
	
}
