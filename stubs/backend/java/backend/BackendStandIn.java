/*
 * Stand-in for the SDK's event backend, a game's server that is not rebuilt here. A small HTTPS
 * server on this machine (localhost, a port of its own, the self-signed certificate that the build
 * makes and that only the test and example JVMs trust). It takes DataSender's POST as DataSender
 * sends it (path: package name, then event name; form fields name, data, customData, ts, queued,
 * retryreason, debugMode), records what it received and answers with a response event in JSON.
 * The data that a game's backend would hold are plain files in stubs/backend/data: an event named
 * X is answered with X.json where there is one ("${base}" in it stands for this server's address),
 * else with a plain response event of its name. Files under data/files are served at /files/.
 * It keeps the game states that each user saves (updateGameState) and answers requestGameState
 * with that user's own and requestOtherUsersGameState with other users' public ones; it keeps
 * the player data that each user sends (updatePlayerData) and answers that user's requestPlayerData
 * with it.
 * It can be told to answer the next requests with a status such as 503 (with an error body or an
 * empty one), or an event with other data.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStandIn
{
	/** One event as the backend received it */
	public static class Received
	{
		public String packageName;
		public String name;
		public JSONObject data;
		public JSONObject customData;
		public long ts;
		public boolean queued;
		public String retryReason;
		public boolean debugMode;
	}

	public final List<Received> received = Collections.synchronizedList(new ArrayList<>());

	private final File dataDir = new File(System.getProperty("backend.data"));
	private final LinkedList<Integer> nextStatuses = new LinkedList<>();
	private final LinkedList<String> nextBodies = new LinkedList<>();
	private final Map<String, String> answers = new HashMap<>();
	/** The game states that each user (userId@provider, else uid) saved, by access */
	public final Map<String, JSONObject> gameStates = new HashMap<>();
	private final Map<String, JSONObject> playerData = new HashMap<>();
	private HttpsServer server;

	public void start() throws Exception
	{
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try(FileInputStream in = new FileInputStream(System.getProperty("backend.keystore")))
		{
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/files/", this::serveFile);
		server.createContext("/", this::takeEvent);
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** This server's address, such as https://localhost:1234 */
	public String baseUrl()
	{
		return "https://localhost:" + server.getAddress().getPort();
	}

	/** The setting that points the SDK at this server (SpilConfig's spil.environmentUrl) */
	public String environmentUrl()
	{
		return "localhost:" + server.getAddress().getPort() + "/";
	}

	/** Answers the next request with this HTTP status and an error body */
	public void answerNextWith(int status)
	{
		answerNextWith(status, "{\"error\":\"status " + status + "\"}");
	}

	/** Answers the next request with this HTTP status and this body, which may be empty */
	public synchronized void answerNextWith(int status, String body)
	{
		nextStatuses.add(status);
		nextBodies.add(body);
	}

	/** Answers the events of this name with this JSON instead of the data files */
	public synchronized void answer(String eventName, String json)
	{
		answers.put(eventName, json);
	}

	/** The events of this name received so far */
	public List<Received> received(String eventName)
	{
		List<Received> found = new ArrayList<>();
		synchronized(received)
		{
			for(Received event : received)
			{
				if(event.name.equals(eventName))
					found.add(event);
			}
		}
		return found;
	}

	private void takeEvent(HttpExchange exchange) throws IOException
	{
		try
		{
			String[] path = exchange.getRequestURI().getPath().split("/");
			Map<String, String> form = new HashMap<>();
			for(String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				String[] pair = field.split("=", 2);
				form.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}

			Received event = new Received();
			event.packageName = path[path.length - 2];
			event.name = form.get("name");
			event.data = new JSONObject(form.get("data"));
			event.customData = new JSONObject(form.get("customData"));
			event.ts = Long.parseLong(form.get("ts"));
			event.queued = "1".equals(form.get("queued"));
			event.retryReason = form.get("retryreason");
			event.debugMode = "true".equals(form.get("debugMode"));
			received.add(event);

			Integer status;
			String body;
			synchronized(this)
			{
				status = nextStatuses.poll();
				body = nextBodies.poll();
			}
			if(status != null)
				send(exchange, status, body);
			else
				send(exchange, HttpURLConnection.HTTP_OK, respond(event));
		}
		catch(JSONException | RuntimeException e)
		{
			send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "{\"error\":\"" + e + "\"}");
		}
	}

	/** The response event to a received event */
	private String respond(Received event) throws IOException, JSONException
	{
		synchronized(this)
		{
			if(answers.containsKey(event.name))
				return answers.get(event.name);
		}

		switch(event.name)
		{
			case "updateGameState":
			case "requestGameState":
				synchronized(gameStates)
				{
					String user = event.data.has("userId") ? event.data.getString("userId") + "@" + event.data.optString("userProvider") : event.data.getString("uid");
					JSONObject saved = gameStates.computeIfAbsent(user, key -> new JSONObject());
					if(event.name.equals("updateGameState"))
					{
						saved.put(event.customData.getString("access"), event.customData.getString("data"));
						break;
					}
					return new JSONObject().put("name", "gameState").put("type", "gameState").put("action", "request")
							.put("data", saved).put("customData", new JSONObject()).toString();
				}
			case "requestOtherUsersGameState":
				synchronized(gameStates)
				{
					String userId = event.customData.getString("userId"), provider = event.customData.getString("provider");
					JSONArray userIds = userId.startsWith("[") ? new JSONArray(userId) : new JSONArray().put(userId);
					JSONObject states = new JSONObject();
					for(int i = 0; i < userIds.length(); i++)
					{
						JSONObject saved = gameStates.get(userIds.getString(i) + "@" + provider);
						if(saved != null && saved.has("public"))
							states.put(userIds.getString(i), new JSONTokener(saved.getString("public")).nextValue());
					}
					return new JSONObject().put("name", "otherUsersGameState").put("type", "gameState").put("action", "otherusers")
							.put("data", new JSONObject().put("provider", provider).put("gameStates", states)).put("customData", new JSONObject()).toString();
				}
			// The player data that the SDK sends is kept per user and answers that user's requests
			case "updatePlayerData":
				playerData.put(event.data.optString("uid"), new JSONObject().put("wallet", event.customData.get("wallet")).put("inventory", event.customData.get("inventory")));
				break;
			case "requestPlayerData":
				if(playerData.containsKey(event.data.optString("uid")))
					return new JSONObject(readData(new File(dataDir, "requestPlayerData.json"))).put("data", playerData.get(event.data.optString("uid"))).toString();
			default:
				break;
		}

		File file = new File(dataDir, event.name + ".json");
		if(file.isFile())
			return readData(file);

		return new JSONObject().put("name", event.name).put("type", "event").put("action", "received")
				.put("data", new JSONObject()).put("customData", new JSONObject()).toString();
	}

	/** A data file, with ${base} standing for this server's address */
	public String readData(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("${base}", baseUrl());
	}

	private void serveFile(HttpExchange exchange) throws IOException
	{
		File file = new File(dataDir, exchange.getRequestURI().getPath().substring(1));
		if(!file.isFile())
		{
			send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "not found");
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private void send(HttpExchange exchange, int status, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
