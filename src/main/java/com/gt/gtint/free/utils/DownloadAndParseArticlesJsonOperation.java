/*
 * Fetches articles.json from a given host over HTTP and turns it into a list of article
 * descriptors. The network work runs on the injected background executor while the caller's thread
 * waits on a latch. The runnable writes its result into a field, and execute returns that field
 * once the latch is released. The caller therefore gets the parsed list, or the field's prior
 * value when the request fails.
 */
package com.gt.gtint.free.utils;

import com.gt.gtint.free.model.vo.ArticleDescriptor;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * An operation that downloads the articles.json file and parses it into a list of article descriptors.
 *
 */
public class DownloadAndParseArticlesJsonOperation {
    @Inject
    HttpUtils _httpUtils;

    @Inject
    ArticlesJsonParser _articlesJsonParser;

    @Inject
    BackgroundExecutor _executor;


    /**
     * Written on the executor thread and read on the caller's thread after the latch. It stays
     * null on a fresh instance until a parse succeeds.
     */
    private ArrayList<ArticleDescriptor> _articleDescriptors;

    // Blocks until the download on the background executor has finished
    public ArrayList<ArticleDescriptor> execute(final String server) {
        // A count of one, so a single countDown from the background task releases the waiting
        // caller.
        final CountDownLatch _latch = new CountDownLatch(1);
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                String articlesJsonUrl = "http://" + server + "/" + "articles.json";

                try {
                    Request.Builder builder = _httpUtils.createRequestBuilder().url(articlesJsonUrl);
                    Request request = (!(builder instanceof Request.Builder))?builder.build():OkHttp2Instrumentation.build(builder);
                    OkHttpClient client = _httpUtils.getHttpClient();
                    Response response = null;

                    if (!(client instanceof OkHttpClient)) {
                        response = client.newCall(request).execute();
                    } else {
                        response = OkHttp2Instrumentation.newCall(client, request).execute();
                    }
                    ResponseBody responseBody = response.body();

                    try {
                        // Only a 2xx response is parsed, and any other status leaves the result
                        // field as it was. The body is closed below either way.
                        if (response.isSuccessful()) {
                            _articleDescriptors = _articlesJsonParser.parse(responseBody.byteStream());
                        }
                    } finally {
                        if (null != responseBody) {
                            try {
                                responseBody.close();
                            } catch (IOException e) {
                                // Do nothing
                            }
                        }
                    }

                } catch (IOException e) {
                    // Do Nothing
                } finally {
                    // Counted down in finally, so the caller is released even when the request or
                    // the parsing throws.
                    _latch.countDown();
                }
            }
        });
        try {
            // If this thread is interrupted, await returns early and the method returns whatever
            // the field holds then, possibly before the download has finished.
            _latch.await();
        } catch (InterruptedException ex) {
            // Do Nothing
        }
        return _articleDescriptors;
    }

}
