/*
 * Checks HttpUtils under Robolectric, which gives MainApplication its context: default headers,
 * form encoding, URI-template expansion and Content-Type matching. isValid wraps each type in a
 * minimal 200 response, so only that header differs between cases.
 */
package com.gt.gtint.free.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gt.gtint.free.MainApplication;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	private HttpUtils _httpUtils;

	/**
	 * JUnit runs this before each test on a fresh instance, so the preview set in one test does
	 * not reach the other.
	 */
	@Before
	public void setUp() {
		_httpUtils = new HttpUtils(null);
	}

	@Test
	public void buildsRequestsWithTheDefaultHeadersAndEncodedParameters() {
		Request request = _httpUtils.createRequestBuilder().url("http://127.0.0.1/a").build();
		assertTrue(request.header("User-Agent").startsWith(MainApplication.getAppContext().getPackageName() + "/"));
		assertNull(request.header("Cache-Control"));
		_httpUtils.setIsPreview(true);
		assertEquals("no-cache", _httpUtils.createRequestBuilder().url("http://127.0.0.1/a").build().header("Cache-Control"));

		// Form encoding keeps the list order: the space becomes +, & becomes %26, and a null value
		// gives an empty one.
		assertEquals("role=viewer&q=a+b%26c&empty=", _httpUtils.encodeUrlParameters(Arrays.asList(
				new NameValuePair("role", "viewer"), new NameValuePair("q", "a b&c"), new NameValuePair("empty", null))));

		Map<String, String> vars = new HashMap<>();
		vars.put("name", "a b/c");
		vars.put("segment", "phone");
		// {name} encodes the space and the slash, {?segment,missing} adds only the defined
		// variables, and &embed=all follows the query already there.
		assertEquals("/view/a%20b%2Fc?segment=phone&embed=all",
				_httpUtils.includeEmbedAllParam(_httpUtils.expandTemplates("/view/{name}{?segment,missing}", vars)));
		// Reserved expansion {+name} keeps the slash but still encodes the space.
		assertEquals("/a%20b/c", _httpUtils.expandTemplates("/{+name}", vars));
	}

	@Test
	public void contentTypeMustHaveTheTypeAndTheExpectedParameters() {
		String expected = "application/vnd.adobe.article+json;version=2";
		// Quotes, spaces and an extra charset must not matter; below, type case is ignored, but a
		// missing or other version fails.
		assertTrue(isValid("application/vnd.adobe.article+json; version=\"2\"; charset=utf-8", expected));
		assertTrue(isValid("Application/JSON", "application/json"));
		assertFalse(isValid("application/vnd.adobe.article+json; version=1", expected));
		assertFalse(isValid("application/vnd.adobe.article+json", expected));
		assertFalse(isValid("text/html", "application/json"));
		assertFalse(isValid(null, "application/json"));
	}

	private boolean isValid(String contentType, String mimeType) {
		// OkHttp's Response.Builder needs a request, a protocol and a code before build, so these
		// are set for every case.
		Response.Builder builder = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
				.protocol(Protocol.HTTP_1_1).code(200);
		if (contentType != null) {
			builder.header("Content-Type", contentType);
		}
		return _httpUtils.isContentTypeValid(builder.build(), mimeType);
	}
}
