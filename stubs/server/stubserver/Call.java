// One request to the replacement server: its host, path, the parameters of the query and of the body
// (form or multipart, merged as the PP backend's PHP does), uploaded files, cookies and OAuth header
// values, and the reply.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Call {
	final HttpExchange ex;
	final String method, host, path;
	final Map<String, String> params = new LinkedHashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	boolean replied;

	Call(HttpExchange ex) throws IOException {
		this.ex = ex;
		method = ex.getRequestMethod();
		String h = ex.getRequestHeaders().getFirst("Host");
		host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
		path = ex.getRequestURI().getRawPath();
		// the app sends PP query values unencoded, so a '+' in the query stays a '+'
		parsePairs(ex.getRequestURI().getRawQuery(), false);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = header("Content-Type");
		if (type.startsWith("multipart/form-data"))
			parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
		else if (body.length > 0)
			parsePairs(new String(body, StandardCharsets.UTF_8), true);
	}

	String header(String name) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null ? "" : v;
	}

	/** A parameter, "" when absent. */
	String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	String cookie(String name) {
		for (String c : header("Cookie").split(";")) {
			String[] kv = c.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(name))
				return kv[1];
		}
		return "";
	}

	/** An OAuth 1.0 protocol value, from the Authorization header or the parameters. */
	String oauth(String name) {
		for (String part : header("Authorization").replaceFirst("^OAuth\\s*", "").split(",")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(name))
				return decode(kv[1].replace("\"", ""), false);
		}
		return p(name);
	}

	void reply(int status, String type, String body) {
		reply(status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	void reply(int status, String type, byte[] body) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if (body.length > 0)
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
		replied = true;
	}

	void json(Object json) {
		reply(200, "application/json; charset=utf-8", json.toString());
	}

	void html(String body) {
		reply(200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
	}

	void redirect(String location) {
		ex.getResponseHeaders().set("Location", location);
		reply(302, "text/plain", "");
	}

	void setCookie(String name, String value) {
		ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; path=/");
	}

	private void parsePairs(String s, boolean form) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			String[] kv = pair.split("=", 2);
			params.put(decode(kv[0], form), kv.length > 1 ? decode(kv[1], form) : "");
		}
	}

	private static String decode(String s, boolean form) {
		try {
			return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find())
				continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				files.put(name.group(1), bytes);
				// An upload's field name is also set to "" among the parameters, so p() finds it,
				// whereas PHP keeps uploads only in $_FILES and leaves them out of $_REQUEST.
				params.put(name.group(1), "");
			} else
				params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}
}
