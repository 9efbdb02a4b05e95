/*
 * Dispatches each request by path and method. The two sign-in routes need no project; every other
 * route first checks projectId against a JSON file in the publications folder, and answers 401 to
 * an unknown bearer token except on /signOut and /project. The data files are read again on every
 * call and deep-copied, so edits to them take effect at once. Tokens, finished web sign-ins,
 * accepted purchases and the previews of each UTC month are kept only in memory, under one lock.
 * held() joins an account's products from accounts.json with its accepted receipts, or with the
 * device's receipts when signed out, and feeds /entitlements and /visibility. StubDelivery calls
 * isTicketValid with the download headers, which checks them against the HMAC that /entitlements
 * signed.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the entitlement service (paths and JSON: the comment at the top of the app's
 * entitlement/EntitlementService.java; SignInWithCredentials: DirectEntitlementService). Answers are
 * worked out from data/entitlement (project.json, accounts.json, keys.json, metering.json,
 * offers.json, the sign-in pages) and the request. Nobody is entitled unless signed in to an
 * account holding the product, or holding a receipt this service accepted.
 * <p>
 * Tickets: "productId=..&amp;subscriberId=..&amp;timeStamp=..&amp;duration=..", signed with
 * HMAC-SHA256 (hex) under keys.json signingSecret; downloads send them back as x-es-ticket
 * (Base64), x-es-signature and x-es-signing-key-id. A receipt is valid when its signature is the
 * HMAC-SHA256 (hex) of its purchaseData under keys.json storeSecret and its product is offered.
 */
final class StubEntitlement
{
	private static final Pattern EMAIL = Pattern.compile("<emailAddress>(.*?)</emailAddress>", Pattern.DOTALL);
	private static final Pattern PASSWORD = Pattern.compile("<password>(.*?)</password>", Pattern.DOTALL);

	private final File _data;
	private final File _publications;

	/** Guards the maps below. */
	private final Object _lock = new Object();
	/** token -> account email */
	private final Map<String, String> _tokens = new HashMap<String, String>();
	/** device uuid -> token of its finished web sign-in */
	private final Map<String, String> _webSessions = new HashMap<String, String>();
	/** account email or "device:" + uuid -> products bought through accepted receipts */
	private final Map<String, Set<String>> _purchases = new HashMap<String, Set<String>>();
	/** token or "device:" + uuid, "@" period start -> article names previewed in that period */
	private final Map<String, Set<String>> _previews = new HashMap<String, Set<String>>();

	StubEntitlement(File data, File publications)
	{
		_data = data;
		_publications = publications;
	}

	void handle(StubServer.Request request, String path) throws IOException
	{
		final boolean get = request.isGet();
		final boolean post = request.isPost();
		if (path.equals("/signin") && (get || post))
		{
			signInPage(request);
			return;
		}
		if (path.equals("/SignInWithCredentials") && post)
		{
			signInWithCredentials(request);
			return;
		}
		// every other call names a known project and, if it sends a token, a valid one
		final String projectId = request.query.get("projectId");
		if (projectId == null || !isProject(projectId))
		{
			request.sendStatus(404);
			return;
		}
		final String token = StubServer.bearer(request);
		final String account = accountOf(token);
		if (token != null && account == null && !path.equals("/signOut") && !path.equals("/project"))
		{
			request.sendStatus(401);
			return;
		}

		if (path.equals("/project") && get)
		{
			final ObjectNode project = (ObjectNode) read("project.json");
			synchronized (_lock)
			{
				final String sessionToken = _webSessions.get(request.query.get("uuid"));
				if (sessionToken != null && _tokens.containsKey(sessionToken))
				{
					project.put("authToken", sessionToken);
				}
			}
			request.sendJson(200, project);
		}
		else if (path.equals("/token") && post)
		{
			if (!read("project.json").path("authenticationEnabled").asBoolean(false))
			{
				request.sendStatus(404);
			}
			else if (account == null)
			{
				request.sendStatus(401);
			}
			else
			{
				request.sendJson(200, StubServer.MAPPER.createObjectNode().put("authToken", token));
			}
		}
		else if (path.equals("/signOut") && post)
		{
			synchronized (_lock)
			{
				_tokens.remove(token);
				_webSessions.values().remove(token);
			}
			request.sendJson(200, StubServer.MAPPER.createObjectNode());
		}
		else if (path.equals("/entitlements") && get)
		{
			request.sendJson(200, entitlements(request, account));
		}
		else if (path.equals("/visibility") && post)
		{
			visibility(request, account);
		}
		else if (path.equals("/previews") && (get || post))
		{
			previews(request, token != null ? "token:" + token : "device:" + request.query.get("uuid"), post);
		}
		else if (path.equals("/offers") && get)
		{
			final Set<String> wanted = split(request.query.get("productIds"));
			final ObjectNode result = StubServer.MAPPER.createObjectNode();
			final ArrayNode offers = result.putArray("offers");
			for (JsonNode offer : read("offers.json").path("offers"))
			{
				if (wanted.contains(offer.path("id").asText()))
				{
					offers.add(offer);
				}
			}
			request.sendJson(200, result);
		}
		else if (path.equals("/receipts") && post)
		{
			receipt(request, account);
		}
		else
		{
			request.sendStatus(404);
		}
	}

	/** Whether the request's x-es-* headers hold a valid, unexpired ticket for one of the products. */
	boolean isTicketValid(StubServer.Request request, JsonNode productIds)
	{
		final String encoded = request.header("x-es-ticket");
		final String signature = request.header("x-es-signature");
		final JsonNode keys = read("keys.json");
		if (encoded == null || signature == null || !keys.path("signingKeyId").asText().equals(request.header("x-es-signing-key-id")))
		{
			return false;
		}
		final String ticket;
		try
		{
			ticket = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
		if (!MessageDigest.isEqual(hmac(keys.path("signingSecret").asText(), ticket).getBytes(StandardCharsets.UTF_8),
				signature.getBytes(StandardCharsets.UTF_8)))
		{
			return false;
		}
		final Map<String, String> fields = StubServer.parseQuery(ticket);
		final long timeStamp = parseLong(fields.get("timeStamp"));
		final long duration = parseLong(fields.get("duration"));
		if (System.currentTimeMillis() > timeStamp + duration)
		{
			return false;
		}
		for (JsonNode productId : productIds)
		{
			if (productId.asText().equals(fields.get("productId")))
			{
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------------

	/** POST SignInWithCredentials: XML credentials -> XML result with a token, or a refusal. */
	private void signInWithCredentials(StubServer.Request request) throws IOException
	{
		final String appId = request.query.get("appId");
		final Matcher email = EMAIL.matcher(request.body);
		final Matcher password = PASSWORD.matcher(request.body);
		String result;
		if (appId == null || !isProject(appId))
		{
			result = "<result httpResponseCode=\"404\" errorCode=\"ProjectNotFound\"/>";
		}
		else if (!read("project.json").path("authenticationEnabled").asBoolean(false))
		{
			result = "<result httpResponseCode=\"403\" errorCode=\"AuthenticationDisabled\"/>";
		}
		else if (email.find() && password.find() && checkCredentials(xmlText(email.group(1)), xmlText(password.group(1))))
		{
			result = "<result httpResponseCode=\"200\"><authToken>" + newToken(xmlText(email.group(1))) + "</authToken></result>";
		}
		else
		{
			result = "<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>";
		}
		request.sendText(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + result);
	}

	/**
	 * The web sign-in page (project.json webAuthenticationUrl): GET shows the form, POST checks the
	 * credentials and ends by navigating to the redirectUrl template (aemm://auth{?errorCode,...}),
	 * after which the device's project info carries the token.
	 */
	private void signInPage(StubServer.Request request) throws IOException
	{
		final Map<String, String> params = request.isPost() ? StubServer.parseQuery(request.body) : request.query;
		final String uuid = params.get("uuid");
		final String redirect = params.get("redirectUrl");
		if (StubServer.isEmpty(uuid) || StubServer.isEmpty(redirect))
		{
			request.sendStatus(400);
			return;
		}
		final Map<String, String> cancel = new LinkedHashMap<String, String>();
		cancel.put("errorCode", "user_cancelled");
		final Map<String, String> values = new HashMap<String, String>();
		values.put("uuid", uuid);
		values.put("redirectUrl", redirect);
		values.put("cancelUrl", expandRedirect(redirect, cancel));
		values.put("message", "");
		if (request.isPost())
		{
			final String email = params.get("emailAddress");
			if (checkCredentials(email, params.get("password")))
			{
				final String token = newToken(email);
				synchronized (_lock)
				{
					_webSessions.put(uuid, token);
				}
				final String target = expandRedirect(redirect, new HashMap<String, String>());
				values.put("redirect", target);
				values.put("redirectJs", target.replace("\\", "\\\\").replace("\"", "\\\""));
				request.sendText(200, "text/html; charset=utf-8", page("signin-done.html", values));
				return;
			}
			values.put("message", "The email address or the password is wrong.");
		}
		request.sendText(200, "text/html; charset=utf-8", page("signin.html", values));
	}

	private ObjectNode entitlements(StubServer.Request request, String account)
	{
		final JsonNode keys = read("keys.json");
		final JsonNode holder = accountNode(account);
		final Set<String> held = held(account, request.query.get("uuid"));
		final ObjectNode result = StubServer.MAPPER.createObjectNode();
		final ArrayNode list = result.putArray("entitlements");
		for (String productId : split(request.query.get("productIds")))
		{
			if (!held.contains(productId))
			{
				continue;
			}
			final long now = System.currentTimeMillis();
			final long duration = keys.path("ticketDurationMs").asLong();
			final String subscriberId = holder != null ? holder.path("subscriberId").asText() : "device:" + request.query.get("uuid");
			final String ticket = "productId=" + encode(productId) + "&subscriberId=" + encode(subscriberId)
					+ "&timeStamp=" + now + "&duration=" + duration;
			final ObjectNode entitlement = list.addObject();
			entitlement.put("productId", productId);
			boolean subscribed = false;
			for (JsonNode subscribedId : holder != null ? holder.path("productIds") : StubServer.MAPPER.createArrayNode())
			{
				subscribed |= subscribedId.asText().equals(productId);
			}
			entitlement.putArray("sources").add(subscribed ? "subscription" : "purchase");
			entitlement.put("subscriberId", subscriberId);
			entitlement.put("subscriberType", holder != null ? holder.path("subscriberType").asText() : "device");
			entitlement.put("duration", duration);
			entitlement.put("timeStamp", now);
			entitlement.put("accessTicket", ticket);
			entitlement.put("signature", hmac(keys.path("signingSecret").asText(), ticket));
			entitlement.put("signingKeyId", keys.path("signingKeyId").asText());
		}
		return result;
	}

	/** Restricted content (entity id -> product ids, comma-separated) is visible to holders of one of them. */
	private void visibility(StubServer.Request request, String account) throws IOException
	{
		final JsonNode restricted;
		try
		{
			restricted = StubServer.MAPPER.readTree(request.body).path("restrictedContent");
		}
		catch (IOException e)
		{
			request.sendStatus(400);
			return;
		}
		final Set<String> held = held(account, request.query.get("uuid"));
		final Map<String, Boolean> visible = new TreeMap<String, Boolean>();
		for (Map.Entry<String, JsonNode> entry : restricted.properties())
		{
			boolean isVisible = false;
			for (String productId : split(entry.getValue().asText()))
			{
				isVisible |= held.contains(productId);
			}
			visible.put(entry.getKey(), isVisible);
		}
		final ObjectNode result = StubServer.MAPPER.createObjectNode();
		result.put("timestamp", System.currentTimeMillis());
		result.put("duration", read("keys.json").path("visibilityDurationMs").asLong());
		result.put("hash", sha1(visible.toString()));
		result.set("contentVisibilityMap", StubServer.MAPPER.valueToTree(visible));
		request.sendJson(200, result);
	}

	/** The metering quota of the token (or device) in the current period; a POST consumes a preview of ?article. */
	private void previews(StubServer.Request request, String reader, boolean consume) throws IOException
	{
		final JsonNode metering = read("metering.json");
		final int threshold = metering.path("threshold").asInt();
		final boolean enabled = metering.path("enabled").asBoolean(false);
		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		final long periodStart = calendar.getTimeInMillis();
		calendar.add(Calendar.MONTH, 1);
		final ObjectNode result = StubServer.MAPPER.createObjectNode();
		synchronized (_lock)
		{
			Set<String> consumed = _previews.get(reader + "@" + periodStart);
			if (consumed == null)
			{
				consumed = new LinkedHashSet<String>();
				_previews.put(reader + "@" + periodStart, consumed);
			}
			if (consume)
			{
				final String article = request.query.get("article");
				if (StubServer.isEmpty(article))
				{
					request.sendStatus(400);
					return;
				}
				if (enabled && consumed.size() < threshold)
				{
					consumed.add(article);
				}
			}
			result.put("enabled", enabled);
			result.put("period", metering.path("period").asText());
			result.put("threshold", threshold);
			result.put("nextPeriodStart", calendar.getTimeInMillis());
			result.put("remainingPreviews", Math.max(0, threshold - consumed.size()));
			result.set("consumedPreviews", StubServer.MAPPER.valueToTree(consumed));
		}
		request.sendJson(200, result);
	}

	private void receipt(StubServer.Request request, String account) throws IOException
	{
		final String storeSecret = read("keys.json").path("storeSecret").asText(null);
		if (storeSecret == null)
		{
			request.sendStatus(409);
			return;
		}
		final JsonNode receipt;
		try
		{
			receipt = StubServer.MAPPER.readTree(request.body);
		}
		catch (IOException e)
		{
			request.sendStatus(400);
			return;
		}
		final String productId = receipt.path("productId").asText();
		final String purchaseData = receipt.path("purchaseData").asText(null);
		boolean offered = false;
		for (JsonNode offer : read("offers.json").path("offers"))
		{
			offered |= offer.path("id").asText().equals(productId);
		}
		if (!offered || purchaseData == null || !hmac(storeSecret, purchaseData).equals(receipt.path("signature").asText()))
		{
			request.sendStatus(400);
			return;
		}
		synchronized (_lock)
		{
			final String holder = account != null ? account : "device:" + request.query.get("uuid");
			Set<String> products = _purchases.get(holder);
			if (products == null)
			{
				products = new LinkedHashSet<String>();
				_purchases.put(holder, products);
			}
			products.add(productId);
		}
		request.sendJson(200, StubServer.MAPPER.createObjectNode());
	}

	// ---------------------------------------------------------------------------------------------

	private boolean isProject(String projectId)
	{
		return !projectId.contains("/") && !projectId.startsWith(".") && new File(_publications, projectId + ".json").isFile();
	}

	private boolean checkCredentials(String email, String password)
	{
		final JsonNode account = accountNode(email);
		return account != null && password != null && password.equals(account.path("password").asText(null));
	}

	private JsonNode accountNode(String email)
	{
		if (email == null)
		{
			return null;
		}
		for (JsonNode account : read("accounts.json").path("accounts"))
		{
			if (email.equalsIgnoreCase(account.path("emailAddress").asText()))
			{
				return account;
			}
		}
		return null;
	}

	private String accountOf(String token)
	{
		synchronized (_lock)
		{
			return token == null ? null : _tokens.get(token);
		}
	}

	private String newToken(String email)
	{
		final String token = UUID.randomUUID().toString();
		synchronized (_lock)
		{
			_tokens.put(token, email);
		}
		return token;
	}

	/** The products of the signed-in account plus those bought by the account or, signed out, the device. */
	private Set<String> held(String account, String uuid)
	{
		final Set<String> held = new LinkedHashSet<String>();
		final JsonNode holder = accountNode(account);
		if (holder != null)
		{
			for (JsonNode productId : holder.path("productIds"))
			{
				held.add(productId.asText());
			}
		}
		synchronized (_lock)
		{
			final Set<String> bought = _purchases.get(account != null ? account : "device:" + uuid);
			if (bought != null)
			{
				held.addAll(bought);
			}
		}
		return held;
	}

	private JsonNode read(String name)
	{
		final JsonNode node = StubServer.readJson(new File(_data, name));
		if (node == null)
		{
			throw new IllegalStateException("Missing stub data " + new File(_data, name));
		}
		return node.deepCopy();
	}

	/** A page of data/entitlement with {{name}} replaced by the HTML-escaped values. */
	private String page(String name, Map<String, String> values) throws IOException
	{
		String page = new String(Files.readAllBytes(new File(_data, name).toPath()), StandardCharsets.UTF_8);
		for (Map.Entry<String, String> value : values.entrySet())
		{
			page = page.replace("{{" + value.getKey() + "}}", value.getValue().replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;"));
		}
		return page;
	}

	/** Expands the {?a,b,...} part of the redirect template (RFC 6570) with the given values. */
	private static String expandRedirect(String template, Map<String, String> values)
	{
		final Matcher matcher = Pattern.compile("\\{\\?([^}]*)\\}").matcher(template);
		if (!matcher.find())
		{
			return template;
		}
		final StringBuilder query = new StringBuilder();
		for (String name : matcher.group(1).split(","))
		{
			final String value = values.get(name.trim());
			if (value != null)
			{
				query.append(query.length() == 0 ? "?" : "&").append(name.trim()).append('=').append(encode(value).replace("+", "%20"));
			}
		}
		return template.substring(0, matcher.start()) + query + template.substring(matcher.end());
	}

	private static Set<String> split(String list)
	{
		final Set<String> set = new LinkedHashSet<String>();
		if (list != null)
		{
			for (String item : list.split(","))
			{
				if (!item.trim().isEmpty())
				{
					set.add(item.trim());
				}
			}
		}
		return set;
	}

	private static String xmlText(String text)
	{
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	private static String encode(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static long parseLong(String value)
	{
		try
		{
			return value == null ? 0 : Long.parseLong(value);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	static String hmac(String secret, String text)
	{
		try
		{
			final Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String sha1(String text)
	{
		try
		{
			return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes)
	{
		final StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
		{
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
