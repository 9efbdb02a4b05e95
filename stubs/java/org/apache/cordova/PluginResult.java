// Stand-in for Apache Cordova's org.apache.cordova.PluginResult (the answer of a plug-in to one call).
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A status and an optional message, sent back to the page's callback; keepCallback leaves the
 * callback open for further results.
 */
public class PluginResult {
	/** Ordinals are the status codes cordova.js receives. */
	public enum Status {
		NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
		MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	private final int _status;
	/** The message as JSON text ("null" when there is none). */
	private final String _encodedMessage;
	private boolean _keepCallback = false;

	public PluginResult(Status status) {
		// The message encodes as "null" here, whereas Apache Cordova fills in a default text for
		// the status.
		this(status, (String) null);
	}

	public PluginResult(Status status, String message) {
		_status = status.ordinal();
		_encodedMessage = message == null ? "null" : JSONObject.quote(message);
	}

	public PluginResult(Status status, int i) {
		_status = status.ordinal();
		_encodedMessage = Integer.toString(i);
	}

	public PluginResult(Status status, JSONObject message) {
		_status = status.ordinal();
		_encodedMessage = message == null ? "null" : message.toString();
	}

	public PluginResult(Status status, JSONArray message) {
		_status = status.ordinal();
		_encodedMessage = message == null ? "null" : message.toString();
	}

	public void setKeepCallback(boolean b) {
		_keepCallback = b;
	}

	public boolean getKeepCallback() {
		return _keepCallback;
	}

	public int getStatus() {
		return _status;
	}

	/** The message encoded as JSON. */
	public String getMessage() {
		return _encodedMessage;
	}
}
