package com.gt.gtint.free.configuration;

import android.content.Context;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.model.enums.Marketplace;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.BackdoorUtils;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Settings are read once in the constructor; the preview and push flags are computed lazily and
 * cached for the life of the singleton.
 */
@Singleton
public class SettingsService
{
	private LocalSettingsReader _localSettingsReader;
	private BackgroundExecutor _backgroundExecutor;
	private Map<String, Object> _settings;
	private NetworkUtils _networkUtils;
	private ConfigurationService _configurationService;
	private HttpUtils _httpUtils;
	private PreferencesService _preferencesService;

	private Boolean _isPreview;
	private Boolean _isPushEnabled;

	@Inject
	public SettingsService(final LocalSettingsReader localSettingsReader, final BackgroundExecutor backgroundExecutor, final NetworkUtils networkUtils,
			final BackdoorUtils backdoorUtils, final ConfigurationService configurationService, final HttpUtils httpUtils,
			final PreferencesService preferencesService)
	{
		_isPreview = null;
		_isPushEnabled = null;
		_localSettingsReader = localSettingsReader;
		_configurationService = configurationService;
		_networkUtils = networkUtils;
		_backgroundExecutor = backgroundExecutor;
		_httpUtils = httpUtils;
		_preferencesService = preferencesService;

		// The settings are read before isPreview() runs below, because it reads
		// ShowUnpublishedContent from this map.
		_settings = _localSettingsReader.getSettings();

		// The listener is registered before the first refresh, so a failed or offline attempt is
		// retried on the next network change; the refresh removes it after success.
		_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
		_backgroundExecutor.execute(_refreshEndpointsRunnable);
		_httpUtils.setIsPreview(isPreview());
	}

	public String getString(final String key)
	{
		// Values parsed from attributes are collections, so asking getString for
		// "SupportedRenditions" throws a ClassCastException.
		return (String)_settings.get(key);
	}

	public Integer getInteger(final String key)
	{
		@SuppressWarnings("null")
		String sValue = getString(key);
		Integer iValue = null;

		if (sValue != null)
		{
			// Yields null when the value is missing or cannot be parsed; there is no default.
			iValue = Ints.tryParse(sValue);
		}

		return iValue;
	}

	public Long getLong(final String key)
	{
		@SuppressWarnings("null")
		String sValue = getString(key);
		Long lValue = null;

		if (sValue != null)
		{
			lValue = Longs.tryParse(sValue);
		}

		return lValue;
	}

	public Boolean getBoolean(final String key)
	{
		Boolean bValue = null;

		String value = getString(key);
		if (value != null)
		{
			// Only "true" or "false" in any letter case are accepted; "1" or "yes" yield null.
			if ("true".equalsIgnoreCase(value))
			{
				bValue = true;
			}
			else if ("false".equalsIgnoreCase(value))
			{
				bValue = false;
			}
		}

		return bValue;
	}

	/** The preflight variant's settings set Preflight (MainApplication.isPreflight); false when absent. */
	public boolean isPreflight()
	{
		return Boolean.TRUE.equals(getBoolean("Preflight"));
	}

	/** The performance variant's settings set Performance (MainApplication.isPerformance); false when absent. */
	public boolean isPerformance()
	{
		return Boolean.TRUE.equals(getBoolean("Performance"));
	}

	public String getProjectId()
	{
		return MainApplication.isPreflight() ? _preferencesService.getString("PreflightPublication") : getString("ProjectId");
	}

	public String getConfigurationServiceUrl()
	{
		return getString("Endpoints/ConfigurationService");
	}

	public String getDeliveryEndpoint() throws IOException
	{
		// Each call may fetch from the configuration service and so may block or throw an
		// IOException; avoid calling it on the UI thread.
		if(isPreview())
			return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("preview_edge");
		else
			return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("edge");
	}

	/**
	 * Returns the delivery endpoint from the already cached endpoints, without requesting them.
	 * 
	 * @return - string representing url, or null if not cached
	 */
	public String getCachedDeliveryEndpoint()
	{
		String result = null;
		if(isPreview())
			result = _configurationService.getCachedEndpoints().get("preview_edge");
		else
			result = _configurationService.getCachedEndpoints().get("edge");
		return result;
	}

	public String getEntitlementEndpoint() throws IOException
	{
		return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("entitlement");
	}

	public String getLoggingEndpoint() throws IOException
	{
		return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("logging");
	}

	public String getAuthEndpoint() throws IOException
	{
		return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("amas");
	}

	public boolean isProduction()
	{
		// Throws a NullPointerException when Endpoints/ConfigurationService is not set.
		if(getConfigurationServiceUrl().toLowerCase().contains("stage") || getConfigurationServiceUrl().toLowerCase().contains("jupiter"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public String getPublicationHref()
	{
		return "/publication/" + getProjectId() + "?deviceSegment=" + getSegmentName();
	}

	public String createDeliveryUrl(final String relativeUrl) throws IOException
	{
		/*
		 * Creates a URL by appending the given relative path (Ex. "/publication/...") to the delivery endpoint.
		 */
		if (relativeUrl == null || relativeUrl.isEmpty())
		{
			throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
		}

		String deliveryEndpoint = null;
		
		deliveryEndpoint = getDeliveryEndpoint();

		if (deliveryEndpoint == null)
		{
			throw new IllegalStateException("The app doesn't appear to have a delivery endpoint!");
		}

		return deliveryEndpoint + relativeUrl;
	}

	/**
	 * Same as createDeliveryUrl, but only uses the cached delivery endpoint.
	 * 
	 * @param filePath
	 * @return the URL, or null if no delivery endpoint is cached
	 */
	public String createDeliveryUrlOnUiThread(final String filePath)
	{
		if (filePath == null || filePath.isEmpty())
		{
			throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
		}

		String deliveryEndpoint = null;
		
		deliveryEndpoint = getCachedDeliveryEndpoint();

		if (deliveryEndpoint == null)
		{
			return null;
		}

		return deliveryEndpoint + filePath;
	}

	/**
	 * Given a currently-loaded URL path, this creates an absolute URL path to the requested URL path.
	 * 
	 * If the requested URL is relative, it is resolved against the directory of the currently-loaded URL. Ex. currently-loaded: .../dir/page.html ,
	 * my URL: file.html , returned value: .../dir/file.html
	 * 
	 * If the requested URL contains a colon, it is treated as absolute already and returned as it is.
	 * 
	 * If the requested URL starts with a forward slash, the delivery endpoint is prepended.
	 * 
	 * @param currentlyLoadedUrl
	 * @param relativeUrl
	 * @return
	 * @throws IOException 
	 */
	public String createDeliveryUrl(final String currentlyLoadedUrl, final String relativeUrl) throws IOException
	{
		String requestedUrl = relativeUrl;
		if (!requestedUrl.contains(":"))
		{
			if(requestedUrl.startsWith("/"))
			{
				requestedUrl = createDeliveryUrl(requestedUrl);
			}
			else
			{
				// make the requested url relative to the directory of the referring url:
				requestedUrl = currentlyLoadedUrl.substring(0, currentlyLoadedUrl.lastIndexOf("/") + 1) + requestedUrl;
			}
		}
		return requestedUrl;
	}

	public Marketplace getMarketplace()
	{
		Marketplace marketplace = Marketplace.NONE;
		try
		{
			// A missing value throws a NullPointerException, caught below; Amazon and Samsung also
			// map to NONE here.
			if ( getString("Marketplace").equals("GooglePlay"))
			{
				marketplace = Marketplace.GOOGLE;
			}
		}
		catch (Throwable e)
		{
			/* Missing marketplace setting; keep NONE. */
		}
		return marketplace;
	}

	public boolean isPreview()
	{
		if (_isPreview == null)
		{
			// The constructor asks, so this reads this instance's setting rather than MainApplication's.
			if (isPreflight())
			{
				// Preflight always forces preview, whatever the settings say.
				_isPreview = true;
			}
			else
			{
				_isPreview = getBoolean("ShowUnpublishedContent");
				if (_isPreview == null)
				{
					_isPreview = false;
				}
			}
		}

		return _isPreview;
	}

	public boolean isPushEnabled()
	{
		if (_isPushEnabled == null)
		{
			Context context = MainApplication.getAppContext();
			Boolean pushEnabled = getBoolean("PushEnabled");
			String senderKey = context.getString(R.string.gcm_defaultSenderId);
			String googleApiKey = context.getString(R.string.google_app_id);

			// Push stays off while the resource strings still hold their placeholder values, even
			// if PushEnabled is true.
			_isPushEnabled = pushEnabled != null
					&& pushEnabled
					&& !Strings.isNullOrEmpty(senderKey)
					&& !senderKey.equals("PUT_GCM_SENDER_ID_HERE")
					&& !Strings.isNullOrEmpty(googleApiKey)
					&& !googleApiKey.equals("PUT_GOOGLE_APP_ID_HERE");
		}

		return _isPushEnabled;
	}

	public String getSegmentName()
	{
		return MainApplication.isTablet() ? "tablet_android" : "phone_android";
	}
	
	/**
	 * This runs on the background executor; it may run several times in parallel when the network
	 * changes often.
	 */
	private final Runnable _refreshEndpointsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (_networkUtils.isOnline())
			{
				try
				{
					/* Just try to grab the endpoints from the server at this point. It's OK to fail. */
					_configurationService.getEndpoints(getConfigurationServiceUrl());
					/* On success, stop listening for network changes. */
					_networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
				}
				catch (IOException e)
				{
				}
			}
		}
	};

	private Signal.Handler<PropertyChange<NetworkUtils>> _networkChangeHandler = new Signal.Handler<PropertyChange<NetworkUtils>>()
	{
		@Override
		public void onDispatch(final PropertyChange<NetworkUtils> data)
		{
			_backgroundExecutor.execute(_refreshEndpointsRunnable);
		}
	};
}
