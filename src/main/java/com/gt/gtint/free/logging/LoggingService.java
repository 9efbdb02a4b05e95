/*
 * Callers get a LogBuilder from createLogBuilder, set whichever fields apply and call send. send
 * serializes the event to JSON on the calling thread, adding project, device, segment, app and OS
 * details and a timestamp, then hands the string to the network executor. post runs there: it
 * reads the endpoint when it runs and posts the JSON with the app's HTTP client. It only logs a
 * missing endpoint, a rejected status or an exception.
 */
package com.gt.gtint.free.logging;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.common.base.Strings;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.concurrent.NetworkExecutor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Remote client-error logging: posts client events (failed downloads, updates and parses) as JSON to the "logging"
 * endpoint of the configuration service. Sending is asynchronous and never throws; a failure is only logged locally.
 */
@Singleton
public class LoggingService
{
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	/**
	 * The client events that are reported.
	 */
	public enum ClientEvent
	{
		/**
		 * Each constant is sent as its name(), so renaming one changes the string the server
		 * receives.
		 */
		ArticleDownloadError,
		ArticleManifestError,
		ArticleParseError,
		ArticleUpdateError,
		DynamicBannerDownloadError,
		DynamicBannerManifestError,
		DynamicBannerParseError,
		EntitlementUpdateError,
		UpdateError
	}

	/**
	 * What kind of failure caused the event.
	 */
	public enum ClientEventErrorType
	{
		/**
		 * These lower-case names are sent exactly as spelled, through name().
		 */
		unexpectedResponse,
		xmlParse
	}

	/**
	 * Details of a failed response.
	 */
	public static class ClientEventPayload
	{
		/**
		 * Both values go into a nested payload object; the status code is sent as a JSON string,
		 * not a number.
		 */
		public String httpStatusCode;
		public String message;
	}

	private final Context _context;
	private final SettingsService _settingsService;
	private final HttpUtils _httpUtils;
	private final NetworkExecutor _networkExecutor;

	@Inject
	public LoggingService(final Context context, final SettingsService settingsService, final HttpUtils httpUtils,
			final NetworkExecutor networkExecutor)
	{
		_context = context;
		_settingsService = settingsService;
		_httpUtils = httpUtils;
		_networkExecutor = networkExecutor;
	}

	public LogBuilder createLogBuilder()
	{
		return new LogBuilder();
	}

	/**
	 * Builds one client event; send() posts it.
	 */
	public class LogBuilder
	{
		private String _entityId;
		private ClientEvent _clientEvent;
		private ClientEventErrorType _clientEventErrorType;
		private String _message;
		private ClientEventPayload _payload;

		/**
		 * Builders come only from createLogBuilder; as an inner class, each one reads the
		 * enclosing service's settings and context.
		 */
		private LogBuilder()
		{
		}

		public LogBuilder setEntityId(final String entityId)
		{
			_entityId = entityId;
			return this;
		}

		public LogBuilder setClientEvent(final ClientEvent clientEvent)
		{
			_clientEvent = clientEvent;
			return this;
		}

		public LogBuilder setClientEventErrorType(final ClientEventErrorType clientEventErrorType)
		{
			_clientEventErrorType = clientEventErrorType;
			return this;
		}

		public LogBuilder setMessage(final String message)
		{
			_message = message;
			return this;
		}

		public LogBuilder setPayload(final ClientEventPayload payload)
		{
			_payload = payload;
			return this;
		}

		/**
		 * Posts the event on the network executor. Never throws.
		 */
		public void send()
		{
			try
			{
				// The JSON is built here on the caller's thread, so the timestamp records when
				// send was called rather than when the post happens.
				final String body = toJson().toString();
				_networkExecutor.execute(new Runnable()
				{
					@Override
					public void run()
					{
						post(body);
					}
				});
			}
			catch (Exception e)
			{
				// Catches failures building the JSON or handing the task to the executor, so send
				// never throws to its caller.
				DpsLog.w(DpsLogCategory.LOGGING, e);
			}
		}

		private JSONObject toJson() throws JSONException
		{
			final JSONObject json = new JSONObject();
			// Unset fields are put as null, and org.json's put with a null value removes the key,
			// so such fields are absent from the body rather than null.
			json.put("clientEvent", _clientEvent != null ? _clientEvent.name() : null);
			json.put("clientEventErrorType", _clientEventErrorType != null ? _clientEventErrorType.name() : null);
			json.put("entityId", _entityId);
			json.put("message", _message);
			if (_payload != null)
			{
				final JSONObject payload = new JSONObject();
				payload.put("httpStatusCode", _payload.httpStatusCode);
				payload.put("message", _payload.message);
				json.put("payload", payload);
			}
			json.put("projectId", _settingsService.getProjectId());
			json.put("deviceId", Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID));
			json.put("deviceSegment", _settingsService.getSegmentName());
			json.put("applicationId", _context.getPackageName());
			json.put("applicationVersion", MainApplication.getViewerVersion());
			json.put("osVersion", Build.VERSION.RELEASE);
			json.put("timestamp", System.currentTimeMillis());
			return json;
		}
	}

	private void post(final String body)
	{
		try
		{
			final String endpoint = _settingsService.getLoggingEndpoint();
			// A null or empty endpoint drops the event with a local warning; nothing is kept for a
			// later retry.
			if (Strings.isNullOrEmpty(endpoint))
			{
				DpsLog.w(DpsLogCategory.LOGGING, "No logging endpoint; client event dropped: %s", body);
				return;
			}

			final Request request = _httpUtils.createRequestBuilder().url(endpoint).post(RequestBody.create(JSON, body)).build();
			final Response response = _httpUtils.getHttpClient().newCall(request).execute();
			try
			{
				if (!response.isSuccessful())
				{
					DpsLog.w(DpsLogCategory.LOGGING, "Client event rejected (%d): %s", response.code(), body);
				}
			}
			finally
			{
				// The body is closed whether or not the status was a success, which releases the
				// connection.
				response.body().close();
			}
		}
		catch (Exception e)
		{
			// Network and I/O failures end here, on the executor thread, and are only logged.
			DpsLog.w(DpsLogCategory.LOGGING, e);
		}
	}
}
