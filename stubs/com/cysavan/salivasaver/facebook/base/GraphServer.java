package com.cysavan.salivasaver.facebook.base;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Graph server, which can't be had: an HTTP server on loopback, started
 * with a friends file in the Graph's own form and the one access token it accepts.
 * GET me/friends lists the friends (id, name); POST {id}/feed stores a wall post (message,
 * picture, link, name) and answers its new id; GET {id}/feed lists that wall's posts. A request
 * without the accepted token answers an OAuthException error with no code.
 */
public class GraphServer implements HttpHandler {
	private final HttpServer server;
	private final JSONArray friends = new JSONArray();
	private final String token;
	private final Map<String, JSONArray> walls = new HashMap<String, JSONArray>();
	private int postCount = 0;
	
	public GraphServer(File friendsFile, String token) throws IOException, JSONException {
		JSONArray data = new JSONObject(new String(Files.readAllBytes(friendsFile.toPath()), "UTF-8")).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject friend = data.getJSONObject(i);
			friends.put(new JSONObject().put("id", friend.getString("id")).put("name", friend.getString("name")));
		}
		this.token = token;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}
	
	/** @return the base address to give Facebook.GRAPH_URL_PROPERTY */
	public String getUrl() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}
	
	public void stop() {
		server.stop(0);
	}
	
	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		boolean post = "POST".equals(exchange.getRequestMethod());
		Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
		if (post)
			params.putAll(parseForm(read(exchange.getRequestBody())));
		
		int status = 200;
		JSONObject answer = new JSONObject();
		try {
			if (!token.equals(params.get("access_token"))) {
				status = 400;
				// The Graph gives this error the code 190, but this stub leaves the code out, so
				// getErrorCode reads 0.
				answer.put("error", new JSONObject().put("message", "Invalid OAuth access token.").put("type", "OAuthException"));
			} else if (!post && path.equals("me/friends")) {
				answer.put("data", friends);
			} else if (path.endsWith("/feed")) {
				String wallId = path.substring(0, path.length() - "/feed".length());
				// Any id gets a wall here, created empty on first use, while the Graph answers an
				// error for an id that names no object.
				if (!walls.containsKey(wallId))
					walls.put(wallId, new JSONArray());
				if (post) {
					String postId = wallId + "_" + (++postCount);
					JSONObject wallPost = new JSONObject().put("id", postId);
					for (String key : new String[] { "message", "picture", "link", "name" })
						wallPost.putOpt(key, params.get(key));
					walls.get(wallId).put(wallPost);
					answer.put("id", postId);
				} else {
					answer.put("data", walls.get(wallId));
				}
			} else {
				status = 404;
				answer.put("error", new JSONObject().put("message", "Unknown path " + path).put("type", "GraphMethodException").put("code", 100));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
	
	private static Map<String, String> parseForm(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
	
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int read; (read = in.read(buffer)) != -1; )
			bytes.write(buffer, 0, read);
		return bytes.toString("UTF-8");
	}
}
