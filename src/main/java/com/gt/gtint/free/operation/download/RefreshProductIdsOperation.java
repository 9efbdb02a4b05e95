/*
 * Fetches the product id list for one article from the delivery service and writes it back into
 * that article. doWork builds a request from the article's product-ids href, runs it
 * synchronously, and checks the status and the content type. The parsed ids are then handed to the
 * article inside an ArticleDescriptor. On a bad response it logs locally, sends an
 * ArticleUpdateError client event and throws, so updateWith is never reached. The three injected
 * services must be set before doWork runs.
 */
package com.gt.gtint.free.operation.download;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.logging.LoggingService;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.vo.ArticleDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.VersionedEntityMimeTypes;
import com.gt.gtint.free.utils.HttpUtils;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class RefreshProductIdsOperation
    extends Operation<OperationProgress>
{
    //region Constructors

    public RefreshProductIdsOperation(final Article article)
    {
        super(true);

        _article = article;
    }

    //endregion Constructors

    //region Private Fields

    private final Article _article;

    @Inject
    HttpUtils _httpUtils;

    @Inject
    LoggingService _loggingService;

    @Inject
    SettingsService _settingsService;

    //endregion Private Fields

    //region Operation Overrides

    @Override
    protected void doWork()
        throws Throwable
    {
        // Logs the article name, falling back to its id when the name is null.
        DpsLog.i(
            DpsLogCategory.PERFORMANCE,
            "Refresh ProductIds: " + (_article.getName() != null ? _article.getName() : _article.getId()));

        // The settings service turns the article's href into a full URL. The Accept header asks
        // for the versioned product-ids media type, and the response's content type is checked
        // against that same type below.
        Request.Builder requestBuilder = _httpUtils
            .createRequestBuilder()
            .url(_settingsService.createDeliveryUrl(_article.getProductIdsHref()))
            .addHeader("Accept", VersionedEntityMimeTypes.PRODUCT_IDS);

        //NewRelic
        Request request = ((!(requestBuilder instanceof Request.Builder) ? requestBuilder.build() : OkHttp2Instrumentation.build(requestBuilder)));

        //Execute the request
        OkHttpClient httpClient = _httpUtils.getHttpClient();

        //NewRelic
        Call call =  ((!(httpClient instanceof OkHttpClient) ? httpClient.newCall(request) : OkHttp2Instrumentation.newCall(httpClient, request) ));

        // execute blocks this thread until the response arrives and throws IOException on a
        // network failure. Because that happens before the try, there is no body to close in that
        // case.
        Response response = call.execute();
        ResponseBody body = response.body();

        try {

            //Validate the response
            if ( !response.isSuccessful() || !_httpUtils.isContentTypeValid(response, VersionedEntityMimeTypes.PRODUCT_IDS))
            {
                // Log an error for this issue
                final String responseCode = Integer.toString(response.code());
                DpsLog.e(DpsLogCategory.DELIVERY, "Invalid product ids response" + response.code());
                LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
                payload.httpStatusCode = responseCode;
                payload.message = "Invalid product ids response";

                _loggingService.createLogBuilder(). //Setup a logger builder
                    setEntityId(_article.getId()) // the article id
                    .setClientEvent(LoggingService.ClientEvent.ArticleUpdateError) // the clientEvent
                    .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse) /// the client error type
                    .setPayload(payload) // the payload
                    .send();

                // The exception message is the full response body text. Throwing here still runs
                // the finally block, which closes the body.
                throw new IOException(body.string());
            }

            ArticleDescriptor articleDescriptor = new ArticleDescriptor();

            //Parse the response content
            articleDescriptor.productIds = parseProductIds(body.byteStream());

            // The descriptor sets only productIds before it is passed to updateWith, together with
            // this operation's _key and the operation itself.
            _article.updateWith(_key, this, articleDescriptor, false);
        }
        finally
        {
            // The null check covers responses without a body. A failing close is ignored, so it
            // cannot replace an exception already thrown from the try.
            if (body != null)
            {
                try {
                    body.close();
                } catch (final IOException e) {
                    // Ignore this
                }
            }
        }

        DpsLog.i(
            DpsLogCategory.PERFORMANCE,
            "Refresh ProductIds Done: %s",
            _article.getName() != null ? _article.getName() : _article.getId());
    }

    //endregion Operation Overrides

    //region Private Methods

    private List<String> parseProductIds(final InputStream in)
        throws IOException
    {
        // Reads the whole stream as a JSON tree and collects each element of its top-level
        // "productIds" array: {"productIds":["a","b"]} gives ["a","b"]. A missing key yields a
        // missing node that iterates as empty, so the result is an empty list. Non-text elements
        // add null through textValue.
        List<String> productIds = new ArrayList<>();

        ObjectMapper mapper = new ObjectMapper();
        JsonNode rootNode = mapper.readTree(in);
        JsonNode productIdsNode = rootNode.path("productIds");
        for (JsonNode productIdNode: productIdsNode) {
            productIds.add(productIdNode.textValue());
        }

        return productIds;
    }

    //endregion Private Methods
}
