/*
 * Stand-in for the gratitudeRecords backend, a Cloud Endpoints service that cannot be had here: a
 * small HTTP server on this machine that keeps the records in memory and serves the API that
 * GratitudeRecordsClient calls, under /_ah/api/gratitudeRecordsApi/v1/:
 *   GET    gratitudeRecords/{afterDate}?cursor=&limit=  records edited after that time, oldest
 *                                                       first, with a nextPageToken while more remain
 *   POST   gratitudeRecords                             stores the note, with a new id and timestamp
 *   DELETE gratitudeRecords/{id}                        marks the record soft-deleted, new timestamp
 * Run it with: mvn -q test-compile exec:java@backend -Dbackend.port=8080
 */
package no.cyvetia.grattitude.backend.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class GratitudeRecordsServer implements HttpHandler {

	static final String RECORDS_PATH = "/_ah/api/gratitudeRecordsApi/v1/gratitudeRecords";

	private final HttpServer server;
	/** Ordered by lastEditServerTimestamp: an edited record moves to the end. */
	private final List<JsonObject> records = new ArrayList<JsonObject>();
	private long nextId = 1;
	private long lastTimestamp = 0;

	public GratitudeRecordsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(RECORDS_PATH, this);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The root URL to give the client: http://127.0.0.1:PORT/_ah/api/ */
	public String getRootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/_ah/api/";
	}

	/** Server timestamps only grow, so "edited after" is never ambiguous. */
	private long stamp() {
		lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
		return lastTimestamp;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String rest = exchange.getRequestURI().getPath().substring(RECORDS_PATH.length());
		String argument = rest.startsWith("/") ? rest.substring(1) : rest;
		try {
			if ("GET".equals(method) && !argument.isEmpty()) {
				list(exchange, Long.parseLong(argument));
			} else if ("POST".equals(method) && argument.isEmpty()) {
				insert(exchange);
			} else if ("DELETE".equals(method) && !argument.isEmpty()) {
				delete(exchange, Long.parseLong(argument));
			} else {
				error(exchange, 404, "No such method: " + method + " " + rest);
			}
		} catch (NumberFormatException e) {
			error(exchange, 400, "Not a number: " + argument);
		} catch (RuntimeException e) {
			error(exchange, 500, String.valueOf(e));
		}
	}

	private void list(HttpExchange exchange, long afterDate) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		int cursor = query.containsKey("cursor") ? Integer.parseInt(query.get("cursor")) : 0;
		int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
		List<JsonObject> changed = new ArrayList<JsonObject>();
		for (JsonObject record : records) {
			if (record.get("lastEditServerTimestamp").getAsLong() > afterDate) {
				changed.add(record);
			}
		}
		JsonObject page = new JsonObject();
		JsonArray items = new JsonArray();
		int end = (int) Math.min((long) cursor + limit, changed.size());
		for (int i = cursor; i < end; i++) {
			items.add(changed.get(i));
		}
		page.add("items", items);
		if (end < changed.size()) {
			page.addProperty("nextPageToken", String.valueOf(end));
		}
		respond(exchange, 200, page);
	}

	private void insert(HttpExchange exchange) throws IOException {
		InputStream body = exchange.getRequestBody();
		if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			body = new GZIPInputStream(body);
		}
		JsonObject note = new JsonParser().parse(new InputStreamReader(body, "UTF-8")).getAsJsonObject();
		JsonObject record = new JsonObject();
		record.addProperty("id", String.valueOf(nextId++));
		for (String field : new String[] { "name", "dato", "bildepath" }) {
			if (note.has(field)) {
				record.add(field, note.get(field));
			}
		}
		record.addProperty("isSoftDelete", 0);
		record.addProperty("lastEditServerTimestamp", String.valueOf(stamp()));
		records.add(record);
		respond(exchange, 200, record);
	}

	private void delete(HttpExchange exchange, long id) throws IOException {
		for (JsonObject record : records) {
			if (record.get("id").getAsLong() == id) {
				record.addProperty("isSoftDelete", 1);
				record.addProperty("lastEditServerTimestamp", String.valueOf(stamp()));
				records.remove(record);
				records.add(record);
				respond(exchange, 200, record);
				return;
			}
		}
		error(exchange, 404, "No record " + id);
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static void error(HttpExchange exchange, int code, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonObject body = new JsonObject();
		body.add("error", error);
		respond(exchange, code, body);
	}

	private static void respond(HttpExchange exchange, int code, JsonObject body) throws IOException {
		byte[] bytes = body.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		GratitudeRecordsServer server = new GratitudeRecordsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("gratitudeRecords stand-in serving at " + server.getRootUrl() + " (set the app's sync_root_url to it)");
	}
}
