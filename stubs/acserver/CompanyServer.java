/*
 * setPackage writes volatile fields because the HTTP server's handler threads read them, and
 * download copies fileBytes into a local once so that its null check and send use the same array.
 * Every reply goes through send with a fixed body length, and any action other than login or
 * getversion gets a 404.
 */
package acserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the company server, written from the app's calls (AC_Api): it runs on 127.0.0.1
 * with the JDK's HTTP server. POST /api/action.pa?datatype=json&action=login checks a user code and
 * password against the accounts below and answers a new token per login (an empty token when they
 * do not match); action=getversion answers the package it holds, whose bytes it serves from
 * /download/NAME.
 */
public class CompanyServer {

	/** user code -> { password, user_id, user_name, company, company_name } */
	private static final Map<String, String[]> ACCOUNTS = new HashMap<>();

	static {
		ACCOUNTS.put("test99", new String[] {"123456", "9901", "演示用户", "1", "演示公司"});
		ACCOUNTS.put("zhangsan", new String[] {"abc123", "1001", "张三", "2", "达诺科技"});
	}

	private final HttpServer server;
	private volatile String version = "1.0";
	private volatile String fileName = "ac_mobile_1.0.zip";
	private volatile byte[] fileBytes = "AC Mobile package 1.0".getBytes(StandardCharsets.UTF_8);

	public CompanyServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/action.pa", this::action);
		server.createContext("/download/", this::download);
		server.start();
	}

	/** http://127.0.0.1:PORT, for AC_Api_Base.API_SERVER_URL and SERVER_URL */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The package that getversion offers; null bytes leave its url unserved. */
	public void setPackage(String version, String fileName, byte[] bytes) {
		this.version = version;
		this.fileName = fileName;
		this.fileBytes = bytes;
	}

	public void stop() {
		server.stop(0);
	}

	private void action(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String action = query.get("action");
		if ("login".equals(action)) {
			String[] account = ACCOUNTS.get(form.get("user_code"));
			if (account == null || !account[0].equals(form.get("pwd"))) {
				send(exchange, 200, json("token", ""));
			} else {
				send(exchange, 200, json("token", UUID.randomUUID().toString(), "user_id", account[1],
						"user_name", account[2], "company", account[3], "company_name", account[4]));
			}
		} else if ("getversion".equals(action)) {
			send(exchange, 200, json("version", version, "url", url() + "/download/" + fileName));
		} else {
			send(exchange, 404, json("error", "unknown action"));
		}
	}

	private void download(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/download/".length());
		byte[] bytes = fileBytes;
		if (bytes != null && name.equals(fileName)) {
			send(exchange, 200, bytes);
		} else {
			send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> parse(String text) throws IOException {
		Map<String, String> values = new HashMap<>();
		if (text == null || text.isEmpty()) {
			return values;
		}
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return values;
	}

	private static byte[] json(String... keyValues) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < keyValues.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(quote(keyValues[i])).append(':').append(quote(keyValues[i + 1]));
		}
		return sb.append('}').toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
