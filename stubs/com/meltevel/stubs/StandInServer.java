/*
 * Stand-in for the app's server, which can't be had here: a small working replacement that
 * listens on loopback at the address of the server_url setting. It decodes each request with the
 * app's own cipher (CryptoUtil), keeps users, phones' device reports, installed-app lists, task
 * progress and download states, prints one line for each request that it records, answers the
 * share content from stubs/share.json, and serves the task files from a folder with HTTP ranges.
 *
 * Run alone: mvn -q compile exec:java [-Dexec.args="PORT FILES_FOLDER"]
 */
package com.meltevel.stubs;

import com.meltevel.util.CryptoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	private final HttpServer server;
	private final File filesDir;
	private final File shareFile;
	/** platform + ":" + user id -> uid */
	private final Map<String, Integer> users = new HashMap<>();
	/** API path -> the decoded requests received there */
	private final Map<String, List<JSONObject>> received = new HashMap<>();

	public StandInServer(int port, File filesDir, File shareFile) throws IOException {
		this.filesDir = filesDir;
		this.shareFile = shareFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/files/", this::serveFile);
		server.createContext("/", this::serveApi);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File files = new File(args.length > 1 ? args[1] : "stubs/files");
		new StandInServer(port, files, new File("stubs/share.json")).start();
		System.out.println("stand-in server on 127.0.0.1:" + port + ", task files from " + files);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The decoded requests that reached an API path, oldest first. */
	public synchronized List<JSONObject> received(String path) {
		return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
	}

	private synchronized void record(String path, JSONObject request) {
		received.computeIfAbsent(path, k -> new ArrayList<>()).add(request);
		System.out.println("recorded /" + path + " " + request);
	}

	private void serveApi(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject answer = answer(path, new JSONObject(CryptoUtil.decode(body, true)));
			byte[] out = CryptoUtil.encode(answer.toString(), true).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
		} catch (JSONException e) {
			exchange.sendResponseHeaders(400, -1);
		} finally {
			exchange.close();
		}
	}

	private synchronized JSONObject answer(String path, JSONObject request)
			throws JSONException, IOException {
		record(path, request);
		boolean knownUser = users.containsValue(request.getInt("uid"));
		JSONObject answer = new JSONObject().put("code", 0);
		switch (path) {
		case "register":
			String key = request.getString("platform") + ":" + request.getString("user_id");
			if (!users.containsKey(key)) {
				users.put(key, 1000 + users.size() + 1);
			}
			return answer.put("uid", users.get(key)).put("status", 2);
		case "status":
			return answer.put("status", knownUser ? 2 : 1);
		case "report":
			String share = new String(Files.readAllBytes(shareFile.toPath()), StandardCharsets.UTF_8);
			return answer.put("share", new JSONObject(share));
		case "progress":
			return answer.put("code", knownUser ? 0 : 1);
		case "apps":
		case "download":
		case "values":
			return answer;
		default:
			return answer.put("code", 404);
		}
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		try {
			File file = new File(filesDir, new File(exchange.getRequestURI().getPath()).getName());
			String range = exchange.getRequestHeaders().getFirst("Range");
			record("files", new JSONObject().put("file", file.getName()).put("range", range));
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] data = Files.readAllBytes(file.toPath());
			int start = 0;
			int end = data.length - 1;
			int code = 200;
			if (range != null && range.startsWith("bytes=")) {
				String[] bounds = range.substring(6).split("-", 2);
				start = Integer.parseInt(bounds[0].trim());
				if (!bounds[1].trim().isEmpty()) {
					end = Math.min(end, Integer.parseInt(bounds[1].trim()));
				}
				if (start > end) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
					exchange.sendResponseHeaders(416, -1);
					return;
				}
				code = 206;
				exchange.getResponseHeaders().set("Content-Range",
						"bytes " + start + "-" + end + "/" + data.length);
			}
			exchange.sendResponseHeaders(code, end - start + 1);
			OutputStream out = exchange.getResponseBody();
			out.write(data, start, end - start + 1);
		} catch (IOException | JSONException e) {
			// the client took the headers only (a size check) and closed the connection
		} finally {
			exchange.close();
		}
	}
}
