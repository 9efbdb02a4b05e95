/*
 * Keeps one HTTP server and its services in static state, so start() must run before
 * publishUpdate(), which hands the update folder to the StubDelivery that start() builds. Each
 * request is wrapped in a Request that reads the whole body first, then routed by path prefix; the
 * prefix is cut off before the path goes to StubDelivery or StubEntitlement. Any RuntimeException
 * becomes a 500 response carrying the exception text, and the exchange is always closed. Log
 * entries and push registrations share the lock on _logEntries, and their getters return copies.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's servers, which can't be had here: the configuration service, the content
 * delivery service (edge and preview_edge), the entitlement service, remote logging, the preview
 * accounts service (amas), push registration and plain web pages (privacy policy). One HTTP server
 * on 127.0.0.1:8089 answers from the sample publication in stubs/data (see StubDelivery and
 * StubEntitlement for the paths).
 * <p>
 * URL layout: /config/{version}?role={role} -> data/config/{version}/{role}.xml;
 * /edge/** and /preview_edge/** -> StubDelivery (data/edge); /entitlement/** -> StubEntitlement
 * (data/entitlement), with the newer versions of data/updates/{name} once publishUpdate(name) is called; POST /logging; GET /amas/permissions
 * (the accounts of the token's user in data/amas/users.json); POST /push/register; anything else
 * -> data/site/{path} (privacy.html, promo.html, articles.json for the live-preview dev server).
 */
public final class StubServer
{
	public static final int PORT = 8089;
	public static final String BASE_URL = "http://127.0.0.1:" + PORT;
	private static final int MAX_LOG_ENTRIES = 100;

	static final ObjectMapper MAPPER = new ObjectMapper();

	private static HttpServer _server;
	private static ExecutorService _executor;
	private static StubDelivery _delivery;
	private static StubEntitlement _entitlement;
	private static final List<String> _logEntries = new ArrayList<String>();
	private static final List<Map<String, String>> _pushRegistrations = new ArrayList<Map<String, String>>();
	private static volatile String _lastDelivery;

	private StubServer()
	{
	}

	/**
	 * Starts the server unless it runs already; state (sessions, previews, logs) starts empty.
	 * @return the base URL, http://127.0.0.1:8089
	 */
	public static synchronized String start()
	{
		if (_server != null)
		{
			return BASE_URL;
		}
		final File data = dataDir();
		_delivery = new StubDelivery(new File(data, "edge"));
		_entitlement = new StubEntitlement(new File(data, "entitlement"), new File(data, "edge/publication"));
		_delivery.setEntitlement(_entitlement);
		synchronized (_logEntries)
		{
			_logEntries.clear();
			_pushRegistrations.clear();
		}
		try
		{
			final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", new Handler(data));
			_executor = Executors.newCachedThreadPool(r -> {
				final Thread thread = new Thread(r, "stub-server");
				thread.setDaemon(true);
				return thread;
			});
			server.setExecutor(_executor);
			server.start();
			_server = server;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("The stub server could not listen on 127.0.0.1:" + PORT, e);
		}
		return BASE_URL;
	}

	public static synchronized void stop()
	{
		if (_server != null)
		{
			_server.stop(0);
			_executor.shutdownNow();
			_server = null;
			_executor = null;
		}
	}

	/**
	 * Publishes newer versions of entities: data/updates/{name} (laid out like data/edge) is served over
	 * data/edge until another call; null goes back to data/edge alone.
	 */
	public static synchronized void publishUpdate(String name)
	{
		_delivery.setUpdate(name == null ? null : new File(dataDir(), "updates/" + name));
	}

	/** The bodies (JSON) of the last client events posted to the logging endpoint, oldest first. */
	public static List<String> getLogEntries()
	{
		synchronized (_logEntries)
		{
			return new ArrayList<String>(_logEntries);
		}
	}

	/** The push registrations received: the form fields plus the x-tenant-id header. */
	public static List<Map<String, String>> getPushRegistrations()
	{
		synchronized (_logEntries)
		{
			return new ArrayList<Map<String, String>>(_pushRegistrations);
		}
	}

	/** The delivery endpoint ("edge" or "preview_edge") of the last delivery request served. */
	public static String getLastDelivery()
	{
		return _lastDelivery;
	}

	public static void main(String[] args) throws InterruptedException
	{
		System.out.println("Stub server on " + start() + " serving " + dataDir().getAbsolutePath());
		new CountDownLatch(1).await();
	}

	/** stubs/data below the working directory (the project root), or the stubs.data property. */
	static File dataDir()
	{
		final File dir = new File(System.getProperty("stubs.data", "stubs/data"));
		if (!dir.isDirectory())
		{
			throw new IllegalStateException("No stub data at " + dir.getAbsolutePath());
		}
		return dir;
	}

	private static final class Handler implements HttpHandler
	{
		private final File _data;

		Handler(File data)
		{
			_data = data;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException
		{
			try
			{
				final Request request = new Request(exchange);
				final String path = request.path;
				if (path.startsWith("/edge/"))
				{
					_lastDelivery = "edge";
					_delivery.handle(request, path.substring("/edge".length()));
				}
				else if (path.startsWith("/preview_edge/"))
				{
					_lastDelivery = "preview_edge";
					_delivery.handle(request, path.substring("/preview_edge".length()));
				}
				else if (path.startsWith("/entitlement/"))
				{
					_entitlement.handle(request, path.substring("/entitlement".length()));
				}
				else if (path.startsWith("/config/"))
				{
					configuration(request);
				}
				else if (path.equals("/logging"))
				{
					logging(request);
				}
				else if (path.equals("/amas/permissions"))
				{
					permissions(request);
				}
				else if (path.equals("/push/register"))
				{
					push(request);
				}
				else
				{
					request.sendFile(request.isGet() ? file(new File(_data, "site"), path) : null, null);
				}
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
			}
			finally
			{
				exchange.close();
			}
		}

		/** GET /config/{version}?role={role}: the endpoint map of that role (ConfigurationParser). */
		private void configuration(Request request) throws IOException
		{
			final String role = request.query.get("role");
			final File file = role == null || !request.isGet() ? null
					: file(new File(_data, "config"), request.path.substring("/config".length()) + "/" + role + ".xml");
			request.sendFile(file, "application/xml");
		}

		/** POST {logging}: one client event (LoggingService), kept in memory. */
		private void logging(Request request) throws IOException
		{
			if (!request.isPost())
			{
				request.sendStatus(405);
				return;
			}
			final JsonNode event;
			try
			{
				event = MAPPER.readTree(request.body);
			}
			catch (IOException e)
			{
				request.sendStatus(400);
				return;
			}
			if (event == null || !event.isObject())
			{
				request.sendStatus(400);
				return;
			}
			synchronized (_logEntries)
			{
				_logEntries.add(event.toString());
				if (_logEntries.size() > MAX_LOG_ENTRIES)
				{
					_logEntries.remove(0);
				}
			}
			request.sendStatus(200);
		}

		/**
		 * GET {amas}/permissions with the sign-in SDK's access token as bearer (PreflightModel):
		 * {"masterAccounts": [...]} (AmasParser) of the user holding that token in data/amas/users.json;
		 * 404 when that user holds no account any more.
		 */
		private void permissions(Request request) throws IOException
		{
			final String token = bearer(request);
			if (!request.isGet())
			{
				request.sendStatus(405);
				return;
			}
			for (JsonNode user : readJson(new File(_data, "amas/users.json")).path("users"))
			{
				if (token != null && token.equals(user.path("accessToken").asText(null)))
				{
					// A user whose permissions were all revoked: AMAS answers 404 (PreflightModel clears the accounts).
					if (user.path("masterAccounts").size() == 0)
					{
						request.sendStatus(404);
						return;
					}
					request.sendJson(200, MAPPER.createObjectNode().set("masterAccounts", user.path("masterAccounts")));
					return;
				}
			}
			request.sendStatus(401);
		}

		/** POST of the publication's registerDeviceForPushNotifications link (PushService.registerAppWithRps). */
		private void push(Request request) throws IOException
		{
			final String tenant = request.header("x-tenant-id");
			final Map<String, String> form = parseQuery(request.body);
			if (!request.isPost() || tenant == null || tenant.contains("/") || tenant.startsWith(".")
					|| !new File(_data, "edge/publication/" + tenant + ".json").isFile() || isEmpty(form.get("deviceToken")))
			{
				request.sendStatus(400);
				return;
			}
			form.put("x-tenant-id", tenant);
			form.put("x-notification-client-id", request.header("x-notification-client-id"));
			synchronized (_logEntries)
			{
				_pushRegistrations.add(Collections.unmodifiableMap(form));
			}
			request.sendStatus(200);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers shared by the services

	/** One request: method, decoded path, query parameters, body (read up front). */
	static final class Request
	{
		final HttpExchange exchange;
		final String method;
		final String path;
		final String rawPath;
		final Map<String, String> query;
		final String body;

		Request(HttpExchange exchange) throws IOException
		{
			this.exchange = exchange;
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			rawPath = exchange.getRequestURI().getRawPath();
			query = parseQuery(exchange.getRequestURI().getRawQuery());
			body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		}

		boolean isGet()
		{
			return "GET".equals(method);
		}

		boolean isPost()
		{
			return "POST".equals(method);
		}

		String header(String name)
		{
			return exchange.getRequestHeaders().getFirst(name);
		}

		void sendStatus(int code) throws IOException
		{
			send(exchange, code, null, new byte[0], null);
		}

		void sendText(int code, String contentType, String text) throws IOException
		{
			send(exchange, code, contentType, text.getBytes(StandardCharsets.UTF_8), null);
		}

		void sendJson(int code, JsonNode json) throws IOException
		{
			sendText(code, "application/json; charset=utf-8", json.toString());
		}

		/** The file (404 when null or missing), typed by the given type or else by its extension. */
		void sendFile(File file, String contentType) throws IOException
		{
			if (file == null || !file.isFile())
			{
				sendStatus(404);
				return;
			}
			send(exchange, 200, contentType != null ? contentType : mimeOf(file.getName()), Files.readAllBytes(file.toPath()), null);
		}
	}

	static void send(HttpExchange exchange, int code, String contentType, byte[] body, Map<String, String> headers) throws IOException
	{
		if (contentType != null)
		{
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		if (headers != null)
		{
			for (Map.Entry<String, String> header : headers.entrySet())
			{
				exchange.getResponseHeaders().set(header.getKey(), header.getValue());
			}
		}
		final boolean noBody = code == 304 || code == 204 || "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(code, noBody ? -1 : body.length);
		if (!noBody)
		{
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		}
	}

	/** A file below root named by a request path; null if the path leaves root. */
	static File file(File root, String path)
	{
		if (path == null || path.contains("..") || path.contains("\\"))
		{
			return null;
		}
		return new File(root, path);
	}

	static String mimeOf(String name)
	{
		final String lower = name.toLowerCase();
		if (lower.endsWith(".json")) return "application/json; charset=utf-8";
		if (lower.endsWith(".xml")) return "application/xml; charset=utf-8";
		if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html; charset=utf-8";
		if (lower.endsWith(".css")) return "text/css; charset=utf-8";
		if (lower.endsWith(".js")) return "application/javascript; charset=utf-8";
		if (lower.endsWith(".png")) return "image/png";
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
		if (lower.endsWith(".pdf")) return "application/pdf";
		return "application/octet-stream";
	}

	static String bearer(Request request)
	{
		final String authorization = request.header("Authorization");
		if (authorization == null || !authorization.startsWith("Bearer "))
		{
			return null;
		}
		final String token = authorization.substring("Bearer ".length()).trim();
		return token.isEmpty() ? null : token;
	}

	static boolean isEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	/** name=value&amp;... (form or query), decoded; a repeated name keeps the first value. */
	static Map<String, String> parseQuery(String raw)
	{
		final Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty())
		{
			return map;
		}
		for (String pair : raw.split("&"))
		{
			if (pair.isEmpty())
			{
				continue;
			}
			final int eq = pair.indexOf('=');
			final String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!map.containsKey(name))
			{
				map.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return map;
	}

	static String decode(String value)
	{
		try
		{
			return URLDecoder.decode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException | IllegalArgumentException e)
		{
			return value;
		}
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static JsonNode readJson(File file)
	{
		try
		{
			return file != null && file.isFile() ? MAPPER.readTree(file) : null;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Unreadable stub data " + file, e);
		}
	}
}
