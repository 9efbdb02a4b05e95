/*
 * Keeps the reader's access state in step with the entitlement server: per-product tickets
 * persisted in the database, refusals held in memory, offers per content element, the metering
 * quota and the sign-in token. Every exchange goes through call(), which adds the project, version
 * and device query parameters and the bearer token and returns an HttpResult; each public method
 * maps its status to exceptions or state changes. Shared fields are guarded by _lock, network
 * calls run outside it, and results are applied under it. Signals are dispatched only after the
 * lock is released. The token, project info and quota are also written to preferences and read
 * back in the constructor, and quota refreshes are coalesced onto the background executor.
 */
package com.gt.gtint.free.entitlement;

/*
 * The entitlement server's REST interface. <base> is SettingsService.getEntitlementEndpoint().
 * Every request carries the query parameters projectId, appVersion and uuid (the device id) and,
 * while the reader is signed in, the header "Authorization: Bearer <authToken>". JSON is UTF-8.
 *
 * GET  <base>/project                       project info (what sign-in the project offers):
 *        {"authenticationEnabled": true, "useWebViewAuthentication": true,
 *         "webAuthenticationUrl": "https://host/signin?uuid={uuid}&bundleId={bundleId}&bundleVersion={bundleVersion}&redirectUrl={redirectUrl}",
 *         "authToken": "..."}
 *        authToken is present once a web sign-in of this device (uuid) has finished, until that
 *        session ends (signOut); the web page ends by navigating to
 *        aemm://auth[?errorCode=&errorMessage=&requestId=].
 * POST <base>/SignInWithCredentials?appId=<projectId>&appVersion=&uuid=   (DirectEntitlementService)
 *        Content-Type application/xml, body
 *        <credentials><emailAddress>..</emailAddress><password>..</password></credentials>
 *        -> <result httpResponseCode="200"><authToken>..</authToken></result>; no authToken = refused
 *        (httpResponseCode 5xx: server trouble, anything else: wrong credentials).
 * POST <base>/token                         checks and renews the token in the Authorization header
 *        -> 200 {"authToken": "..."}; 401/403 the token is not (or no longer) valid; 404 the
 *        project offers no sign-in.
 * POST <base>/signOut                       ends the session of the token -> 200
 * GET  <base>/entitlements?...&productIds=a,b
 *        -> {"entitlements": [{"productId": "a", "sources": ["..."], "subscriberId": "...",
 *            "subscriberType": "...", "duration": <ms>, "timeStamp": <ms>, "accessTicket": "...",
 *            "signature": "...", "signingKeyId": "..."}]}
 *        A requested product without an entry with an accessTicket is not entitled. The ticket
 *        counts until timeStamp + duration; downloads send it as the x-es-* headers.
 * POST <base>/visibility   body {"restrictedContent": {"<entityId>": "<metadata>", ...}}
 *        -> {"timestamp": <ms>, "duration": <ms>, "hash": "...",
 *            "contentVisibilityMap": {"<entityId>": true|false}}   (a restricted id left out is hidden)
 * GET  <base>/previews                      the metering quota of this reader/device
 *        -> {"enabled": true, "period": "month", "threshold": 3, "nextPeriodStart": <ms>,
 *            "remainingPreviews": 2, "consumedPreviews": ["<article name>", ...]}
 * POST <base>/previews?...&article=<article name>   consumes a preview -> the same JSON as GET
 * GET  <base>/offers?...&productIds=a,b
 *        -> {"offers": [{"id": "<product id>", "label": "...", "description": "...", "price": "..."}]}
 * POST <base>/receipts     body {"marketplace": "GooglePlay", "productId": "...",
 *                                "purchaseData": "...", "signature": "..."}
 *        -> 200 accepted; 400 invalid purchase; 401/403 unauthorized; 409 the project's store
 *        secret is missing.
 * Any other status is a bad response.
 */

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.auth.AuthenticationProvider;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.enums.AccessState;
import com.gt.gtint.free.purchasing.Receipt;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.NameValuePair;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The reader's entitlements, sign-in, metering quota, offers and receipts, kept in step with the
 * entitlement server (paths above). Unknown means not entitled: nothing here grants access that the
 * server has not granted.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider
{
    /**
     * Preference keys for the token, the project info JSON (stored without its token) and the last
     * quota JSON; the constructor reads all three back, so they outlive a restart.
     */
    private static final String PREF_AUTH_TOKEN = "EntitlementAuthToken";
    private static final String PREF_PROJECT_INFO = "EntitlementProjectInfo";
    private static final String PREF_PREVIEWS = "EntitlementPreviews";

    /**
     * Media type of every POST body; call() posts only when a body string is given, which is why
     * body-less POSTs such as /token and /signOut pass "{}".
     */
    private static final MediaType CONTENT_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String MARKETPLACE = "GooglePlay";

    private final Context _context;
    private final HttpUtils _httpUtils;
    private final SettingsService _settingsService;
    private final DirectEntitlementService _directEntitlementService;
    private final AnalyticsTracker _analyticsTracker;
    private final DeviceUtils _deviceUtils;
    private final PreferencesService _preferencesService;
    private final BackgroundExecutor _executor;

    /**
     * Ignoring unknown properties lets the response classes map only the fields they declare,
     * while the server may send more.
     */
    private final ObjectMapper _mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Created once in the constructor; every dispatch in this class happens after _lock is
     * released, so listeners run without the lock held.
     */
    private final SignalFactory.SignalImpl<List<String>> _entitlementsChangedSignal;
    private final SignalFactory.SignalImpl<Boolean> _previewsDepletedSignal;
    private final SignalFactory.SignalImpl<PropertyChange<AuthenticationProvider>> _changedSignal;

    /** Guards every field below. */
    private final Object _lock = new Object();
    /** The persisted entitlements by product id; loaded from the database on first use. */
    private Map<String, Entitlement> _entitlements = null;
    /** Products the server said are not entitled (memory only, until cleared). */
    private final Map<String, Entitlement> _nonEntitlements = new HashMap<String, Entitlement>();
    /** The offers last fetched, by content element id. */
    private final Map<String, List<Offer>> _offers = new HashMap<String, List<Offer>>();
    /**
     * Null means signed out; the constructor applies emptyToNull to the stored value, so an empty
     * preference does not count as a sign-in.
     */
    private String _authToken = null;
    /**
     * These three come only from applyProjectInfo; when a field is missing from the project info
     * they stay false or null, which switches that sign-in option off.
     */
    private boolean _hasAuthentication = false;
    private boolean _useWebViewAuthentication = false;
    private String _webAuthenticationUrl = null;
    /**
     * Null until a quota is loaded from preferences or the server; after normalize,
     * consumedPreviews is never null, so readers can call contains on it directly.
     */
    private ArticlePreviewResponse _previews = null;
    /**
     * True from the moment a quota refresh is queued until its finally block runs, so at most one
     * background refresh is queued or running at a time.
     */
    private boolean _previewRefreshScheduled = false;
    /** The period (its nextPeriodStart) the metering toast was last shown in. */
    private Long _meteringToastPeriod = null;

    /**
     * Does no blocking network work: it reads preferences and, at most, queues one quota refresh
     * on the executor.
     */
    @Inject
    public EntitlementService(Context context, HttpUtils httpUtils, SettingsService settingsService,
                              DirectEntitlementService directEntitlementService, AnalyticsTracker analyticsTracker,
                              DeviceUtils deviceUtils, PreferencesService preferencesService,
                              BackgroundExecutor executor, SignalFactory signalFactory)
    {
        _context = context;
        _httpUtils = httpUtils;
        _settingsService = settingsService;
        _directEntitlementService = directEntitlementService;
        _analyticsTracker = analyticsTracker;
        _deviceUtils = deviceUtils;
        _preferencesService = preferencesService;
        _executor = executor;

        _entitlementsChangedSignal = signalFactory.createSignal();
        _previewsDepletedSignal = signalFactory.createSignal();
        _changedSignal = signalFactory.createSignal();

        // The last known state, so that sign-in and metering work before (or without) the network.
        _authToken = Strings.emptyToNull(_preferencesService.getString(PREF_AUTH_TOKEN));
        // When the stored info is missing or unreadable, the sign-in flags keep their defaults,
        // false and null, until refreshProjectInfo succeeds.
        final String projectInfo = _preferencesService.getString(PREF_PROJECT_INFO);
        if (projectInfo != null)
        {
            try
            {
                applyProjectInfo(_mapper.readTree(projectInfo));
            }
            catch (IOException e)
            {
                DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Stored project info is unreadable");
            }
        }
        final String previews = _preferencesService.getString(PREF_PREVIEWS);
        if (previews != null)
        {
            try
            {
                // A stored quota without consumedPreviews gets an empty set here, so canPreview
                // and registerArticleViewed can use it before the first refresh.
                _previews = normalize(_mapper.readValue(previews, ArticlePreviewResponse.class));
            }
            catch (IOException e)
            {
                DpsLog.w(DpsLogCategory.METERING, e, "Stored preview state is unreadable");
            }
        }
        // The metering quota is wanted before the first metered article is shown.
        if (_previews == null || isOutdated(_previews))
        {
            // A stored quota whose nextPeriodStart has passed belongs to an earlier period: with
            // nextPeriodStart 1000 and a clock at 1500 it is refetched, although it stays in use
            // until the answer arrives.
            schedulePreviewRefresh();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Signals

    /**
     * Dispatches the product ids whose access changed (gained, renewed after expiry, or lost).
     */
    public Signal<List<String>> getEntitlementsChangedSignal()
    {
        return _entitlementsChangedSignal;
    }

    /**
     * Dispatches true when the last preview was used up, false when previews are available again.
     */
    public Signal<Boolean> getPreviewsDepletedSignal()
    {
        return _previewsDepletedSignal;
    }

    /**
     * "isAuthenticated" (Boolean), "authTokenChanged" (the token) and "hasAuthentication" (Boolean).
     */
    @Override
    public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal()
    {
        return _changedSignal;
    }

    // ---------------------------------------------------------------------------------------------
    // Entitlements

    public Entitlement getExistingEntitlement(List<String> productIds)
    {
        // Expired entitlements are excluded here, so an expired product counts as unknown unless a
        // refusal is recorded for it.
        return getExistingEntitlement(productIds, false);
    }

    /**
     * The entitlement held for one of the products. Otherwise a non-entitlement (isEntitlement()
     * false) when every product is known not to be entitled, and null while any is unknown (a refresh
     * is needed). An expired entitlement counts only with allowExpired (e.g. offline, where it cannot
     * be renewed); otherwise it is unknown. Without product ids it is null too: the update lists
     * (ArticleViewUtils) refresh an article's entitlement only while its collection's is unknown.
     */
    public Entitlement getExistingEntitlement(List<String> productIds, boolean allowExpired)
    {
        // Null here means unknown, the same answer as a product not yet asked about, so callers
        // refresh instead of denying access.
        if (productIds == null || productIds.isEmpty())
        {
            return null;
        }
        synchronized (_lock)
        {
            // The first call loads the stored entitlements from the database while _lock is held,
            // so other callers wait for that read.
            final Map<String, Entitlement> entitlements = entitlements();
            Entitlement nonEntitlement = null;
            boolean allKnown = true;
            // Products are checked in list order and the first usable entitlement wins. For [a, b]
            // with a refused and b validly entitled, b's entitlement is returned. With a refused
            // and b never asked, the result is null. With both refused, it is a's non-entitlement.
            for (String productId : productIds)
            {
                final Entitlement entitlement = entitlements.get(productId);
                // With allowExpired false, an expired entitlement falls through to the refusal
                // lookup. Since a grant removes the refusal, that lookup normally finds nothing,
                // and the product makes the result null.
                if (entitlement != null && (allowExpired || !entitlement.isExpired()))
                {
                    return entitlement;
                }
                final Entitlement known = _nonEntitlements.get(productId);
                if (known == null)
                {
                    allKnown = false;
                }
                else if (nonEntitlement == null)
                {
                    nonEntitlement = known;
                }
            }
            return allKnown ? nonEntitlement : null;
        }
    }

    /**
     * Asks the server which of the products are entitled, stores the tickets (persisted) and the
     * refusals (memory), and dispatches the products whose access changed. Also brings the metering
     * quota up to date when it is missing or from a past period.
     */
    public void refreshEntitlements(List<String> productIds) throws IOException, EntitlementException
    {
        // Null and empty ids are dropped and duplicates collapse while request order is kept;
        // ["a", "", "a", "b"] is sent as productIds=a,b.
        final Set<String> requested = new LinkedHashSet<String>();
        if (productIds != null)
        {
            for (String productId : productIds)
            {
                if (!Strings.isNullOrEmpty(productId))
                {
                    requested.add(productId);
                }
            }
        }
        if (requested.isEmpty())
        {
            // With nothing left to ask, no request is made, no signal is sent and the quota is not
            // checked either.
            return;
        }

        final HttpResult result = call("/entitlements",
                Arrays.asList(new NameValuePair("productIds", Joiner.on(',').join(requested))), getAssociatedToken(), null);
        // On 401/403 and on any other failure, nothing stored has been touched yet, so the
        // previous entitlements and refusals stay as they were.
        if (result.code == 401 || result.code == 403)
        {
            throw new EntitlementException(ViewerExceptionCode.UNAUTHORIZED, "Entitlements refused: HTTP " + result.code);
        }
        if (!result.isSuccessful())
        {
            throw new EntitlementException(ViewerExceptionCode.BAD_RESPONSE, "Entitlements request failed: HTTP " + result.code, true);
        }
        // A malformed body throws IOException here, still before any state changes.
        final EntitlementDetailsResponse details = _mapper.readValue(result.body, EntitlementDetailsResponse.class);

        // Only descriptors with both a productId and an accessTicket count as grants. If one
        // product appears twice, the later descriptor wins. A granted product that was not
        // requested is stored as well.
        final Map<String, EntitlementDescriptor> granted = new LinkedHashMap<String, EntitlementDescriptor>();
        if (details != null && details.entitlements != null)
        {
            for (EntitlementDescriptor descriptor : details.entitlements)
            {
                if (descriptor != null && descriptor.productId != null && descriptor.accessTicket != null)
                {
                    granted.put(descriptor.productId, descriptor);
                }
            }
        }

        // Ids whose access changed are collected under the lock and dispatched after it is
        // released.
        final List<String> changed = new ArrayList<String>();
        synchronized (_lock)
        {
            final Map<String, Entitlement> entitlements = entitlements();
            for (EntitlementDescriptor descriptor : granted.values())
            {
                final Entitlement previous = entitlements.get(descriptor.productId);
                // Every grant replaces the stored object, so a renewed ticket is persisted even
                // when access itself did not change.
                final Entitlement entitlement = new Entitlement(descriptor);
                entitlement.postConstruct();
                entitlement.persist();
                entitlements.put(descriptor.productId, entitlement);
                _nonEntitlements.remove(descriptor.productId);
                // Only a first grant or a renewal of an expired ticket is reported; renewing a
                // ticket that is still valid dispatches nothing.
                if (previous == null || previous.isExpired())
                {
                    changed.add(descriptor.productId);
                }
            }
            // A requested product missing from the grants loses any stored entitlement and gains a
            // refusal. For example, request [a, b] with only a granted: b is unpersisted, listed
            // as changed if it was stored, and recorded in _nonEntitlements.
            for (String productId : requested)
            {
                if (!granted.containsKey(productId))
                {
                    final Entitlement previous = entitlements.remove(productId);
                    if (previous != null)
                    {
                        previous.unpersist();
                        changed.add(productId);
                    }
                    _nonEntitlements.put(productId, createNonEntitlement(productId));
                }
            }
        }
        DpsLog.d(DpsLogCategory.ENTITLEMENT, "Entitlements refreshed for %s: entitled %s", requested, granted.keySet());

        if (!changed.isEmpty())
        {
            _entitlementsChangedSignal.dispatch(changed);
        }

        // Runs on the caller's thread after the entitlements are applied. A quota failure is only
        // logged, so the entitlement refresh still completes normally.
        if (needsPreviewRefresh())
        {
            try
            {
                refreshPreviews();
            }
            catch (IOException e)
            {
                DpsLog.w(DpsLogCategory.METERING, e, "Preview quota refresh failed");
            }
        }
    }

    /**
     * Forgets the refusals, so that the next check asks the server again (after a sign-in or a
     * purchase, for example).
     */
    public void clearNonEntitlements()
    {
        synchronized (_lock)
        {
            // Stored entitlements are kept; only refusals go, so getExistingEntitlement returns
            // null for those products until they are refreshed.
            _nonEntitlements.clear();
        }
    }

    /**
     * Hands a store receipt to the server for validation; the entitlement itself arrives with the
     * next refreshEntitlements.
     */
    public void addReceipt(Receipt receipt) throws EntitlementException, IOException
    {
        if (receipt == null || receipt.productId == null)
        {
            // Only a missing receipt or product id is rejected locally; purchaseData and signature
            // are passed through as given.
            throw new EntitlementException(ViewerExceptionCode.INVALID_PURCHASE, "No receipt to validate");
        }
        final ObjectNode body = _mapper.createObjectNode();
        body.put("marketplace", MARKETPLACE);
        body.put("productId", receipt.productId);
        body.put("purchaseData", receipt.purchaseData);
        body.put("signature", receipt.signature);

        // The call sends an Authorization header only while signed in; a non-null body makes it a
        // POST.
        final HttpResult result = call("/receipts", null, getAssociatedToken(), body.toString());
        if (result.isSuccessful())
        {
            DpsLog.d(DpsLogCategory.PURCHASING, "Receipt accepted for %s", receipt.productId);
            return;
        }
        // Each documented status gets its own exception code; any other non-2xx status, such as
        // 500 or 302, lands in the default BAD_RESPONSE case.
        switch (result.code)
        {
            case 400:
                throw new EntitlementException(ViewerExceptionCode.INVALID_PURCHASE, "Receipt refused for " + receipt.productId);
            case 401:
            case 403:
                throw new EntitlementException(ViewerExceptionCode.UNAUTHORIZED, "Receipt validation unauthorized: HTTP " + result.code);
            case 409:
                throw new EntitlementException(ViewerExceptionCode.PROJECT_CONFIGURATION, "The project's store secret is missing");
            default:
                throw new EntitlementException(ViewerExceptionCode.BAD_RESPONSE, "Receipt validation failed: HTTP " + result.code, true);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Offers

    /**
     * Fetches the offers for the element's products; read them with getExistingOffers.
     */
    public void refreshOffers(ContentElement<?> element) throws IOException
    {
        // An element without product ids still gets an empty list stored below, so
        // getExistingOffers then returns an empty list instead of null.
        final List<Offer> offers = new ArrayList<Offer>();
        final List<String> productIds = element.getProductIds();
        if (productIds != null && !productIds.isEmpty())
        {
            final HttpResult result = call("/offers",
                    Arrays.asList(new NameValuePair("productIds", Joiner.on(',').join(productIds))), getAssociatedToken(), null);
            if (!result.isSuccessful())
            {
                throw new IOException("Offers request failed: HTTP " + result.code);
            }
            // path() yields a missing node when "offers" is absent, and iterating it yields
            // nothing; offers without an id are skipped.
            for (JsonNode node : _mapper.readTree(result.body).path("offers"))
            {
                final Offer offer = _mapper.treeToValue(node, Offer.class);
                if (offer != null && offer.id != null)
                {
                    offers.add(offer);
                }
            }
        }
        synchronized (_lock)
        {
            // The whole list for the element is replaced. When the request fails, the exception
            // leaves the previously stored list in place.
            _offers.put(element.getId(), offers);
        }
    }

    /**
     * The offers last fetched for the element, or null if none were fetched yet.
     */
    public List<Offer> getExistingOffers(ContentElement<?> element)
    {
        synchronized (_lock)
        {
            final List<Offer> offers = _offers.get(element.getId());
            // The caller gets a copy of the list, so changes to it do not reach the stored one;
            // the Offer objects themselves are shared.
            return offers == null ? null : new ArrayList<Offer>(offers);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Visibility of restricted content

    /**
     * Which of the restricted elements (entity id to restriction metadata) this reader may see. Null
     * when there is nothing restricted. A restricted element the server does not mention is hidden.
     */
    public ContentVisibilityResponse getContentVisibility(HashMap<String, String> restrictedMap) throws IOException
    {
        // An empty or null map makes no request; callers must treat null as nothing being
        // restricted.
        if (restrictedMap == null || restrictedMap.isEmpty())
        {
            return null;
        }
        final ObjectNode body = _mapper.createObjectNode();
        // valueToTree turns the map into a JSON object of entity id to metadata string.
        body.set("restrictedContent", _mapper.valueToTree(restrictedMap));

        final HttpResult result = call("/visibility", null, getAssociatedToken(), body.toString());
        if (!result.isSuccessful())
        {
            throw new IOException("Visibility request failed: HTTP " + result.code);
        }
        final ContentVisibilityResponse response = _mapper.readValue(result.body, ContentVisibilityResponse.class);
        // Any requested id the server left out or set to null is filled in as false. For example,
        // restricted {x, y} and an answer of {x: true} give {x: true, y: false}. Ids in the answer
        // that were not requested are kept as returned.
        if (response.contentVisibilityMap == null)
        {
            response.contentVisibilityMap = new HashMap<String, Boolean>();
        }
        for (String entityId : restrictedMap.keySet())
        {
            if (response.contentVisibilityMap.get(entityId) == null)
            {
                response.contentVisibilityMap.put(entityId, false);
            }
        }
        return response;
    }

    // ---------------------------------------------------------------------------------------------
    // Metering

    /**
     * True when the article is metered and the quota lets it be read: it was previewed already in
     * this period, or previews are left. Never blocks; a missing or outdated quota is fetched in the
     * background.
     */
    public boolean canPreview(Article article)
    {
        // Any article that is not METERED gets false, whatever its entitlement; entitled access is
        // decided elsewhere.
        if (article == null || article.getAccessState() != AccessState.METERED)
        {
            return false;
        }
        final ArticlePreviewResponse previews;
        // Only the reference is read under the lock. applyPreviews replaces the object instead of
        // changing it, so this snapshot stays consistent afterwards.
        synchronized (_lock)
        {
            previews = _previews;
        }
        if (previews == null || isOutdated(previews))
        {
            schedulePreviewRefresh();
        }
        // An outdated quota still answers this call while the refresh runs. With previews enabled,
        // remainingPreviews 0 and consumedPreviews {"a"}, article a gets true and article b gets
        // false.
        return previews != null && previews.enabled
                && (previews.consumedPreviews.contains(getPreviewKey(article)) || previews.remainingPreviews > 0);
    }

    /**
     * Counts a preview of the article (after the reader dwelled on it); blocks on the network.
     */
    public void registerArticleViewed(Article article)
    {
        // The name is preferred and the id is used only when the name is null, the same key
        // canPreview looks up.
        final String key = getPreviewKey(article);
        synchronized (_lock)
        {
            // The network is skipped only for an article already counted in the current period;
            // without any quota yet, the preview is still posted.
            if (_previews != null && _previews.consumedPreviews.contains(key) && !isOutdated(_previews))
            {
                return;
            }
        }
        try
        {
            // The "{}" body makes call() send a POST, which consumes a preview; the answer
            // replaces the whole quota.
            final HttpResult result = call("/previews", Arrays.asList(new NameValuePair("article", key)), getAssociatedToken(), "{}");
            if (!result.isSuccessful())
            {
                throw new IOException("Preview registration failed: HTTP " + result.code);
            }
            applyPreviews(_mapper.readValue(result.body, ArticlePreviewResponse.class));
            DpsLog.d(DpsLogCategory.METERING, "Registered preview of %s", key);
        }
        catch (IOException e)
        {
            // Failures are logged, not thrown, so the quota stays as it was and the caller is not
            // told.
            DpsLog.e(DpsLogCategory.METERING, e, "Failed to register the preview of %s", key);
        }
    }

    /**
     * True once per metering period, while metering is on.
     */
    public boolean shouldShowMeteringToast()
    {
        synchronized (_lock)
        {
            if (_previews == null || !_previews.enabled)
            {
                return false;
            }
            // nextPeriodStart identifies the period: the first call in a period records it and
            // returns true, and later calls return false until the server reports a new
            // nextPeriodStart. The record is memory only, so after a restart the toast shows again
            // once.
            final Long period = _previews.nextPeriodStart;
            if (period.equals(_meteringToastPeriod))
            {
                return false;
            }
            _meteringToastPeriod = period;
            return true;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Authentication

    @Override
    public boolean isAuthenticated()
    {
        // Signed in means only that a token is held; the token is checked with the server only by
        // refreshAuthToken and authenticateWithToken.
        return getAssociatedToken() != null;
    }

    @Override
    public String getAssociatedToken()
    {
        synchronized (_lock)
        {
            return _authToken;
        }
    }

    /**
     * Whether the project offers sign-in at all (from the project info).
     */
    public boolean hasAuthentication()
    {
        synchronized (_lock)
        {
            return _hasAuthentication;
        }
    }

    public boolean isAuthenticationUsingWebView()
    {
        synchronized (_lock)
        {
            // A web sign-in counts only when the flag is set and a URL template is present; either
            // alone gives false.
            return _useWebViewAuthentication && _webAuthenticationUrl != null;
        }
    }

    /**
     * The URI template of the web sign-in page (variables uuid, bundleVersion, bundleId, redirectUrl).
     */
    public String getWebAuthenticationBaseURL()
    {
        synchronized (_lock)
        {
            return _webAuthenticationUrl;
        }
    }

    public String getBundleId()
    {
        return _context.getPackageName();
    }

    /**
     * Fetches the project info: what sign-in the project offers and, after a finished web sign-in,
     * the token of this device.
     */
    public void refreshProjectInfo() throws IOException
    {
        // The current token, if any, is sent, so a signed-in device can learn of a newer token
        // from the project info.
        final HttpResult result = call("/project", null, getAssociatedToken(), null);
        if (!result.isSuccessful())
        {
            throw new IOException("Project info request failed: HTTP " + result.code);
        }
        final JsonNode root = _mapper.readTree(result.body);
        // asText(null) gives null for a missing or null node, and emptyToNull treats "" the same
        // way, so either means no token was offered.
        final String token = Strings.emptyToNull(root.path("authToken").asText(null));
        // The token is removed before the info is applied and stored, so the PREF_PROJECT_INFO
        // preference never holds it.
        if (root instanceof ObjectNode)
        {
            // The token is kept on its own; only the project's settings are stored with the info.
            ((ObjectNode) root).remove("authToken");
        }
        // The flag is read before and after applying, so hasAuthentication is dispatched only when
        // it actually flips.
        final boolean hadAuthentication = hasAuthentication();
        applyProjectInfo(root);
        _preferencesService.setString(PREF_PROJECT_INFO, root.toString());
        final boolean hasAuthentication = hasAuthentication();
        if (hadAuthentication != hasAuthentication)
        {
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "hasAuthentication", hadAuthentication, hasAuthentication, null));
        }
        // A missing token never signs the reader out here; a present one goes through
        // updateAuthToken, which ignores an unchanged token.
        if (token != null)
        {
            updateAuthToken(token);
        }
    }

    /**
     * Signs in with credentials through the direct sign-in call (DirectEntitlementService).
     */
    @Override
    public void authenticate(String username, String password, String appId) throws IOException, EntitlementException
    {
        // Without an appId, the configured project id is sent instead.
        final DirectEntitlementResponse response = _directEntitlementService.getToken(getEndpoint(), username, password,
                appId != null ? appId : _settingsService.getProjectId());
        // A missing token is a refusal. For example, code 503 gives BAD_RESPONSE, marked
        // differently from a refusal, while 200 or 401 without a token gives INVALID_CREDENTIALS.
        // The current token is left unchanged in both cases.
        if (Strings.isNullOrEmpty(response.token))
        {
            if (response.httpResponseCode >= 500)
            {
                throw new EntitlementException(ViewerExceptionCode.BAD_RESPONSE, "Sign-in failed: HTTP " + response.httpResponseCode, true);
            }
            throw new EntitlementException(ViewerExceptionCode.INVALID_CREDENTIALS,
                    "Sign-in refused: " + response.httpResponseCode + " " + response.errorCode);
        }
        updateAuthToken(response.token);
    }

    /**
     * Adopts a token obtained elsewhere (an HTML article's own sign-in), once the server accepts it.
     */
    public void authenticateWithToken(String token) throws IOException, EntitlementException
    {
        // The given token, not the stored one, is checked; on any failure the stored token stays
        // as it was.
        final HttpResult result = call("/token", null, token, "{}");
        if (result.code == 401 || result.code == 403)
        {
            throw new EntitlementException(ViewerExceptionCode.UNAUTHORIZED, "The token was refused");
        }
        if (result.code == 404)
        {
            throw new EntitlementException(ViewerExceptionCode.BAD_RESPONSE, "The project offers no sign-in");
        }
        if (!result.isSuccessful())
        {
            throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, "Token check failed: HTTP " + result.code);
        }
        final String renewed = Strings.emptyToNull(_mapper.readTree(result.body).path("authToken").asText(null));
        // A renewed token from the server wins; otherwise the token just accepted is adopted as it
        // is.
        updateAuthToken(renewed != null ? renewed : token);
    }

    /**
     * Renews the token of the signed-in reader; a token the server no longer accepts signs the reader
     * out.
     */
    public void refreshAuthToken() throws IOException
    {
        final String token = getAssociatedToken();
        if (token == null)
        {
            return;
        }
        final HttpResult result = call("/token", null, token, "{}");
        // A token the server rejects is dropped locally without calling /signOut. Any other
        // failure is thrown, and the token is kept.
        if (result.code == 401 || result.code == 403)
        {
            DpsLog.i(DpsLogCategory.AUTHENTICATION, "The sign-in has expired");
            signOutLocally();
            return;
        }
        if (!result.isSuccessful())
        {
            throw new IOException("Token refresh failed: HTTP " + result.code);
        }
        final String renewed = Strings.emptyToNull(_mapper.readTree(result.body).path("authToken").asText(null));
        // An answer without a token keeps the current one.
        if (renewed != null)
        {
            updateAuthToken(renewed);
        }
    }

    /**
     * Ends the session on the server (best effort) and here; the reader's entitlements go with it.
     */
    @Override
    public void logout()
    {
        final String token = getAssociatedToken();
        if (token != null)
        {
            try
            {
                // A failed server sign-out, whether a bad status or an IOException, is only
                // logged; the local sign-out below always runs.
                final HttpResult result = call("/signOut", null, token, "{}");
                if (!result.isSuccessful())
                {
                    DpsLog.w(DpsLogCategory.AUTHENTICATION, "Sign-out on the server failed: HTTP %d", result.code);
                }
            }
            catch (IOException e)
            {
                DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "Sign-out on the server failed");
            }
        }
        signOutLocally();
    }

    // ---------------------------------------------------------------------------------------------
    // Internals

    /**
     * Under _lock: the persisted entitlements, read from the database on first use.
     */
    private Map<String, Entitlement> entitlements()
    {
        // Loaded once for the life of this instance. The map is created before the query, so a
        // failed read leaves it empty but non-null and the query is not repeated. Rows whose
        // isEntitlement() is false are skipped.
        if (_entitlements == null)
        {
            _entitlements = new HashMap<String, Entitlement>();
            try
            {
                for (Entitlement entitlement : Entitlement.getDao().queryForAll())
                {
                    if (entitlement.isEntitlement())
                    {
                        _entitlements.put(entitlement.getProductId(), entitlement);
                    }
                }
            }
            catch (SQLException e)
            {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Failed to read the stored entitlements");
            }
        }
        return _entitlements;
    }

    /**
     * Builds the marker kept in _nonEntitlements: a descriptor with only the product id, held in
     * memory and never persisted.
     */
    private static Entitlement createNonEntitlement(String productId)
    {
        final EntitlementDescriptor descriptor = new EntitlementDescriptor();
        descriptor.productId = productId;
        return new Entitlement(descriptor);
    }

    /**
     * An unchanged token returns early with no preference write, no signal and no quota refresh.
     * Null to a token, or a token to null, dispatches isAuthenticated. One token to another
     * dispatches authTokenChanged.
     */
    private void updateAuthToken(String token)
    {
        final String previous;
        synchronized (_lock)
        {
            previous = _authToken;
            if (Objects.equal(previous, token))
            {
                return;
            }
            _authToken = token;
            // Another account: what was refused before may be entitled now.
            _nonEntitlements.clear();
        }
        // The preference is written after the lock is released, so another thread may briefly see
        // the new token before it is stored.
        _preferencesService.setString(PREF_AUTH_TOKEN, token);
        if (previous == null || token == null)
        {
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", previous != null, token != null, null));
        }
        else
        {
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "authTokenChanged", previous, token, null));
        }
        // The metering quota may belong to the account.
        schedulePreviewRefresh();
    }

    /**
     * Clears the token, refusals and every stored entitlement, unpersisting each one. The dropped
     * product ids are reported through the entitlements signal, even when no token was held.
     */
    private void signOutLocally()
    {
        final boolean wasAuthenticated;
        final List<String> dropped;
        synchronized (_lock)
        {
            wasAuthenticated = _authToken != null;
            _authToken = null;
            _nonEntitlements.clear();
            final Map<String, Entitlement> entitlements = entitlements();
            dropped = new ArrayList<String>(entitlements.keySet());
            for (Entitlement entitlement : entitlements.values())
            {
                entitlement.unpersist();
            }
            entitlements.clear();
        }
        // Written every time, even when no token was held, so a stale stored token cannot survive
        // a sign-out.
        _preferencesService.setString(PREF_AUTH_TOKEN, null);
        if (wasAuthenticated)
        {
            // Only an actual change from signed in to signed out is dispatched; signing out twice
            // sends one isAuthenticated event.
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", true, false, null));
        }
        if (!dropped.isEmpty())
        {
            _entitlementsChangedSignal.dispatch(dropped);
        }
        // Queues a fresh quota, since the quota may belong to the account just signed out.
        schedulePreviewRefresh();
    }

    /**
     * Missing or non-matching fields fall back to false and null, so a partial project info turns
     * the missing options off instead of keeping their old values.
     */
    private void applyProjectInfo(JsonNode root)
    {
        synchronized (_lock)
        {
            _hasAuthentication = root.path("authenticationEnabled").asBoolean(false);
            _useWebViewAuthentication = root.path("useWebViewAuthentication").asBoolean(false);
            _webAuthenticationUrl = Strings.emptyToNull(root.path("webAuthenticationUrl").asText(null));
        }
    }

    private static String getPreviewKey(Article article)
    {
        return article.getName() != null ? article.getName() : article.getId();
    }

    private static boolean isOutdated(ArticlePreviewResponse previews)
    {
        // A nextPeriodStart of 0 or less never counts as outdated. With nextPeriodStart 1000, the
        // quota is outdated from the moment the clock reads 1000.
        return previews.nextPeriodStart > 0 && System.currentTimeMillis() >= previews.nextPeriodStart;
    }

    private boolean needsPreviewRefresh()
    {
        synchronized (_lock)
        {
            return _previews == null || isOutdated(_previews);
        }
    }

    private void schedulePreviewRefresh()
    {
        synchronized (_lock)
        {
            // A refresh already queued or running absorbs this request, so bursts of canPreview
            // calls cause one fetch.
            if (_previewRefreshScheduled)
            {
                return;
            }
            _previewRefreshScheduled = true;
        }
        // The fetch runs on the executor, and the finally block clears the flag even after a
        // failure, so the next caller can queue another attempt.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    refreshPreviews();
                }
                catch (IOException e)
                {
                    DpsLog.w(DpsLogCategory.METERING, e, "Preview quota refresh failed");
                }
                finally
                {
                    synchronized (_lock)
                    {
                        _previewRefreshScheduled = false;
                    }
                }
            }
        });
    }

    private void refreshPreviews() throws IOException
    {
        // Called both from the executor and directly from refreshEntitlements, so two quota
        // fetches may overlap; the later applyPreviews wins.
        final HttpResult result = call("/previews", null, getAssociatedToken(), null);
        if (!result.isSuccessful())
        {
            throw new IOException("Preview quota request failed: HTTP " + result.code);
        }
        applyPreviews(_mapper.readValue(result.body, ArticlePreviewResponse.class));
    }

    private static ArticlePreviewResponse normalize(ArticlePreviewResponse previews)
    {
        // Fills in the set in place and returns the same object, so both call styles see the
        // change.
        if (previews.consumedPreviews == null)
        {
            previews.consumedPreviews = new HashSet<String>();
        }
        return previews;
    }

    private void applyPreviews(ArticlePreviewResponse previews) throws IOException
    {
        normalize(previews);
        final boolean wereAvailable;
        // Available means enabled with previews left. For example, remaining 1 to 0 dispatches
        // true (depleted), 0 to 3 dispatches false, and a switch from enabled to disabled with
        // previews left dispatches true.
        final boolean areAvailable = previews.enabled && previews.remainingPreviews > 0;
        synchronized (_lock)
        {
            // With no earlier quota, wereAvailable is false, so a first quota with previews left
            // dispatches false, and one with none dispatches nothing.
            wereAvailable = _previews != null && _previews.enabled && _previews.remainingPreviews > 0;
            _previews = previews;
        }
        // The quota is stored after it is applied, so the constructor restores the latest state; a
        // serialization failure propagates only after the in-memory quota has changed.
        _preferencesService.setString(PREF_PREVIEWS, _mapper.writeValueAsString(previews));
        if (wereAvailable != areAvailable)
        {
            _previewsDepletedSignal.dispatch(!areAvailable);
        }
    }

    private String getEndpoint() throws IOException
    {
        // Read on every call, so a changed setting takes effect on the next request; a missing
        // endpoint fails as an IOException, like a network error.
        final String endpoint = _settingsService.getEntitlementEndpoint();
        if (Strings.isNullOrEmpty(endpoint))
        {
            throw new IOException("No entitlement endpoint is configured");
        }
        // One trailing slash is trimmed, so an endpoint ending in "/api/" plus "/project" gives
        // "/api/project" and not "/api//project".
        return endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }

    /**
     * One request to the entitlement server: GET without a body, POST with the JSON body.
     */
    private HttpResult call(String path, List<NameValuePair> parameters, String token, String jsonBody) throws IOException
    {
        // The common parameters come first and the method's own are appended after them.
        final List<NameValuePair> query = new ArrayList<NameValuePair>();
        query.add(new NameValuePair("projectId", _settingsService.getProjectId()));
        query.add(new NameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
        query.add(new NameValuePair("uuid", _analyticsTracker.getDeviceId()));
        if (parameters != null)
        {
            query.addAll(parameters);
        }
        final Request.Builder builder = _httpUtils.createRequestBuilder()
                .url(getEndpoint() + path + "?" + _httpUtils.encodeUrlParameters(query))
                .header("Accept", "application/json");
        // Without a token, no Authorization header is sent, and the server treats the request as
        // anonymous for this device.
        if (token != null)
        {
            builder.header("Authorization", "Bearer " + token);
        }
        // Without a body, the builder keeps its default method, GET.
        if (jsonBody != null)
        {
            builder.post(RequestBody.create(CONTENT_TYPE_JSON, jsonBody));
        }

        // Blocks the calling thread; connection failures surface as IOException, while any HTTP
        // status, including errors, comes back as an HttpResult.
        final Response response = _httpUtils.getHttpClient().newCall(builder.build()).execute();
        final ResponseBody body = response.body();
        try
        {
            // The body is read fully into memory before closing; a missing body becomes "", which
            // the JSON readers then fail to parse.
            return new HttpResult(response.code(), body != null ? body.string() : "");
        }
        finally
        {
            if (body != null)
            {
                try
                {
                    body.close();
                }
                catch (IOException e)
                {
                    // The body was read or is useless; nothing to do.
                }
            }
        }
    }

    /** The status and body text of one answer. */
    private static final class HttpResult
    {
        /**
         * The raw HTTP status, mapped by each caller to its own exceptions.
         */
        final int code;
        final String body;

        HttpResult(int code, String body)
        {
            this.code = code;
            this.body = body;
        }

        /**
         * Only 2xx counts as success; redirects left unfollowed and every error status fall to the
         * callers' failure paths.
         */
        boolean isSuccessful()
        {
            return code >= 200 && code < 300;
        }
    }
}
