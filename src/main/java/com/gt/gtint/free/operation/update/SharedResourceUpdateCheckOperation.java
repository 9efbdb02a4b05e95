/*
 * Decides whether a shared resource has a newer version and records the answer in its reference's
 * try-auto-update flag, which it then persists. Nothing happens while that flag is already set. A
 * missing last-modified date sets the flag without asking the server, and a missing latest-version
 * link leaves it untouched. Otherwise a conditional GET to the delivery URL of the latest link
 * decides the result: 304 clears the flag, 200 sets it, and any other status throws
 * DistributionException. The three @Inject fields are filled by the inject adapter and must be in
 * place before doWork runs.
 */
package com.gt.gtint.free.operation.update;

import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.VersionedEntityMimeTypes;
import com.gt.gtint.free.operation.exceptions.DistributionException;
import com.gt.gtint.free.utils.HttpUtils;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.sql.SQLException;

import javax.inject.Inject;

public class SharedResourceUpdateCheckOperation extends Operation {
	@Inject
	HttpUtils _httpUtils;
	@Inject
	SettingsService _settingsService;
	@Inject
	VersionedEntityMimeTypes _versionedMimeTypes;

	private final UnversionedReference<SharedResource> _reference;

	public SharedResourceUpdateCheckOperation(UnversionedReference<SharedResource> reference) {
		super(true);
		_reference = reference;
	}

	public void doWork() throws IOException, DistributionException, SQLException {
		// Once the flag is true it stays true, so a resource already marked for update is not
		// checked again.
		if( _reference.shouldTryAutoUpdate() == false ) {
			SharedResource latest = _reference.getLatest();

			String lastModified = latest.getLastModified();
			if( lastModified == null ) {
				//if I don't have a last-modified date, I can't check to see if the new resource is modified, so just update the
				//version of the SharedResource to see if the version link changed
				DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Shared resource is missing a last modified date. Needs update. %s", _reference.getEntityId());
				_reference.setTryAutoUpdate(true);
				_reference.persist();
			} else {
				// The MIME type comes from the stored latest version so the request asks for the
				// same representation.
				String mimeType = _versionedMimeTypes.getMimeType(latest);
				String latestVersionHref = latest.getLatestVersionHref();
				if( latestVersionHref == null ) {
					//TODO: should we do something other than tell the user that there's no update?
					//no latest link means that this is a "legacy" type of shared resource, so nothing to update to
					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource is a legacy type that is missing a latest link. No update necessary. %s", _reference.getEntityId());
				} else {
					Request.Builder builder = _httpUtils.createRequestBuilder().url(_settingsService.createDeliveryUrl(latestVersionHref));
					Request request = _httpUtils.addMimeType(OkHttp2Instrumentation.build(builder), mimeType);

					// With If-Modified-Since set to the stored date, the server replies 304 when
					// nothing changed since then and 200 with the new version otherwise.
					request = _httpUtils.addIfModifiedSince(request, lastModified);

					OkHttpClient httpClient = _httpUtils.getHttpClient();
					Response response = OkHttp2Instrumentation.newCall(httpClient, request).execute();
					// The body is taken before the try so the finally block can close it even when
					// the status check throws.
					ResponseBody responseBody = response.body();

					try {
						int responseCode = response.code();

						if( responseCode == 304 ) {
							DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Most recent version's modified date is %s. Update is not available for %s", lastModified, latest.getSelfHref());
							_reference.setTryAutoUpdate(false);
						} else if( responseCode == 200 ) {
							DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Old version's modified date is %s. Update is available for %s", lastModified, latest.getSelfHref());
							_reference.setTryAutoUpdate(true);
						} else {
							// For example, a 404 or 500 throws here, so the flag is neither
							// changed nor persisted.
							throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, request.url(), responseCode );
						}

						// Persisting happens only after a 304 or 200, once the flag holds the
						// server's answer.
						_reference.persist();

					} finally {
						if( responseBody != null ) {
							try {
								// A failure while closing is swallowed so that it cannot replace
								// the result already stored or the exception being thrown.
								responseBody.close();
							} catch( IOException ioException ) {}
						}
					}
				}
			}
		}
	}

}
