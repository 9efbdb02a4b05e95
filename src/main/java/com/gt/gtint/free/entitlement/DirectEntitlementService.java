/*
 * Signs a user in against a direct entitlement server. getToken posts an XML credentials body to
 * apiDomain plus /SignInWithCredentials, with appId, app version and device id as query
 * parameters. It then turns the reply into a DirectEntitlementResponse through
 * DirectEntitlementParser. Its collaborators arrive by field injection, so getToken only works on
 * an instance obtained from the injector.
 */
package com.gt.gtint.free.entitlement;

import com.google.common.base.Strings;
import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.NameValuePair;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DirectEntitlementService
{
    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject DeviceUtils _deviceUtils;
    @Inject DirectEntitlementParser _xmlParser;
    @Inject AnalyticsTracker _analyticsTracker;
    
    /**
     * Used both as the type of the POST body and as the Accept header value.
     */
    protected final static MediaType CONTENT_TYPE_XML = MediaType.parse("application/xml");
    
    @Inject
    public DirectEntitlementService()
    {
    
    }

    /**
     * Never returns null: empty credentials, non-2xx replies and a null parse result each still
     * yield a response object. Network failures from execute() and parse failures propagate as
     * IOException.
     */
    public DirectEntitlementResponse getToken(String apiDomain, String username, String password, String appId) throws IOException
    {
        DirectEntitlementResponse response = null;
        // Null or empty credentials return at once without any request, leaving httpResponseCode
        // at -1 and the token null.
        if (Strings.isNullOrEmpty(username) ||
            Strings.isNullOrEmpty(password))
        {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
            response = new DirectEntitlementResponse();
        }
        else
        {
            String postData = _xmlParser.createCredentialsPayload(username, password);
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new NameValuePair("appId", appId));
            parameters.add(new NameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
            parameters.add(new NameValuePair("uuid", _analyticsTracker.getDeviceId()));
            String contentString = _httpUtils.encodeUrlParameters(parameters);
            // apiDomain is concatenated as given, so a trailing slash on it would produce
            // //SignInWithCredentials in the path.
            String uri = apiDomain + "/SignInWithCredentials?" + contentString;
            Request.Builder requestBuilder = _httpUtils.createRequestBuilder().url(uri).post(RequestBody.create(CONTENT_TYPE_XML, postData)).addHeader("Accept", CONTENT_TYPE_XML.toString());
            Request builtRequest = requestBuilder instanceof Request.Builder ? OkHttp2Instrumentation.build(requestBuilder) : requestBuilder.build();
            OkHttpClient httpClient = _httpUtils.getHttpClient();
            // execute() is synchronous, so this call blocks the calling thread until the server
            // replies or the call fails.
            Response httpResponse = (httpClient instanceof OkHttpClient ? OkHttp2Instrumentation.newCall(httpClient, builtRequest) : httpClient.newCall(builtRequest)).execute();
            ResponseBody httpResponseBody = httpResponse.body();
            response = new DirectEntitlementResponse();
            try
            {
            	// On a 2xx reply the parsed result replaces the placeholder response. Otherwise
            	// only the HTTP code is recorded, and token and errorCode stay null.
            	if(httpResponse.isSuccessful())
            	{
            		response = _xmlParser.parseSignInResponse(httpResponseBody.byteStream());
            	}
            	else
            	{
            		response.httpResponseCode = httpResponse.code();
            		DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.", httpResponse.code());
            	}
            }
            finally
            {
                // The body is closed in finally whatever the outcome, including parser exceptions.
                // Errors on close are swallowed so they cannot replace the result or the original
                // exception.
                if (httpResponseBody != null)
                {                    
                    try 
                    {
						httpResponseBody.close();
					} 
                    catch (IOException e) {}
                }
            }         
            // Guards against a null result from the parser, keeping the never-null contract of
            // this method.
            if (response == null) 
            {
                response = new DirectEntitlementResponse();
            }
        }
        return response;
    }
}
