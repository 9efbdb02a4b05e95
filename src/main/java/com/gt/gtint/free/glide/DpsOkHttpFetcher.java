/*
 * Fetches one Glide URL over HTTP. loadData builds an OkHttp request from the app's request
 * builder plus the URL's own headers, runs it synchronously and returns the body stream wrapped
 * with its content length. The call, response body and stream are kept in fields so that cancel
 * can abort the running call from another thread and cleanup can close whatever loadData opened.
 */
package com.gt.gtint.free.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.utils.HttpUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Inject;

/**
 * Downloads a Glide URL with the app's OkHttp client.
 */
public class DpsOkHttpFetcher implements DataFetcher<InputStream> {
    @Inject HttpUtils _httpUtils;

    private final GlideUrl _url;
    /**
     * Volatile because cancel may run on another thread while loadData is still executing.
     */
    private volatile Call _call;
    private InputStream _stream;
    private ResponseBody _responseBody;

    public DpsOkHttpFetcher(GlideUrl url) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _url = url;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder builder = _httpUtils.createRequestBuilder().url(_url.toStringUrl());
        for (Map.Entry<String, String> header : _url.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        _call = _httpUtils.getHttpClient().newCall(builder.build());
        Response response = _call.execute();
        // Stored before the status check so that cleanup can close the body even when loadData
        // throws.
        _responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code() + " for " + _url.toStringUrl());
        }
        _stream = ContentLengthInputStream.obtain(_responseBody.byteStream(), _responseBody.contentLength());
        return _stream;
    }

    @Override
    public void cleanup() {
        // Each close has its own try, so a failure closing the stream still lets the body be
        // closed.
        try {
            if (_stream != null) {
                _stream.close();
            }
        } catch (IOException e) {
            // nothing to do
        }
        try {
            if (_responseBody != null) {
                _responseBody.close();
            }
        } catch (IOException e) {
            // nothing to do
        }
    }

    @Override
    public String getId() {
        return _url.getCacheKey();
    }

    @Override
    public void cancel() {
        // Read once into a local so the null check and the cancel use the same value.
        Call call = _call;
        if (call != null) {
            call.cancel();
        }
    }
}
