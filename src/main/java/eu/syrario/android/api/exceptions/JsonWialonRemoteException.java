package eu.syrario.android.api.exceptions;

/**
 * An error the server answered with. It is a JsonWialonException, so BaseRequest can hand it to
 * Response.error and it reaches the ErrorListener.
 */
public class JsonWialonRemoteException extends JsonWialonException {

	private static final long serialVersionUID = -2630190914567126201L;

	/** Meanings of the server's codes 0 to 10, as WialogExceptionCode lists them. */
	private static final String[] MEANINGS = {"No error", "Session id is wrong", "Wrong service name",
			"Wrong result", "Wrong input", "Error during request execution", "Unknown error",
			"Access denied to operation", "Wrong login or password", "Authorization service is out",
			"Limitation error"};

	private final int code;
	private final String msg;

	/**
	 * An empty msg gives the meaning of the code instead; data is kept in the message for the log.
	 */
	public JsonWialonRemoteException(int code, String msg, String data) {
		super("error " + code + " " + data);
		this.code = code;
		this.msg = msg == null || msg.isEmpty()
				? (code >= 0 && code < MEANINGS.length ? MEANINGS[code] : "Error " + code) : msg;
	}

	/** A reply that is no known error code, described by its text. */
	public JsonWialonRemoteException(String msg) {
		super(msg);
		this.code = WialogExceptionCode.UNKNOWN_ERROR;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	/** A text a user can read. */
	public String getMsg() {
		return msg;
	}
}
