package com.fenmetro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the publishing site that ProductWebView and FileUpload use (the real one can't be
 * had here). Runs reach it as the JVM's HTTP proxy (http.proxyHost/http.proxyPort on loopback), so
 * the site's URLs in the code stay. It keeps the files posted to FileUploadHandler.ashx with their
 * form fields, serves kept files under /files/<name>, and answers every other page with a plain page.
 */
public class PublishingSiteStub {

	/** A posted file: its form fields and its bytes. */
	public static class Upload {
		public final Map<String, String> fields = new LinkedHashMap<>();
		public byte[] content;
	}

	private final Map<String, Upload> mFiles = new HashMap<>();
	private HttpServer mServer;

	public static PublishingSiteStub start() throws IOException {
		PublishingSiteStub stub = new PublishingSiteStub();
		stub.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stub.mServer.createContext("/", stub::handle);
		stub.mServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(stub.mServer.getAddress().getPort()));
		return stub;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		mServer.stop(0);
	}

	public synchronized Upload file(String name) {
		return mFiles.get(name);
	}

	public synchronized void putFile(String name, byte[] content) {
		Upload upload = new Upload();
		upload.content = content;
		mFiles.put(name, upload);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/FileUploadHandler.ashx") && exchange.getRequestMethod().equals("POST")) {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Upload upload = parse(readAll(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9));
			synchronized (this) {
				mFiles.put(upload.fields.get("file"), upload);
			}
			MediaServiceStub.send(exchange, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/files/") && file(path.substring(7)) != null) {
			MediaServiceStub.send(exchange, "application/octet-stream", file(path.substring(7)).content);
		} else {
			String page = "<html><body><h1>" + path + "</h1></body></html>";
			MediaServiceStub.send(exchange, "text/html", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The parts of a multipart form; a file part is kept as the content, its name as field "file". */
	private static Upload parse(byte[] body, String boundary) {
		Upload upload = new Upload();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) continue;
			String headers = part.substring(0, headerEnd);
			String value = part.substring(headerEnd + 4, part.length() - 2);
			String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				upload.fields.put("file", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
				upload.content = value.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				upload.fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return upload;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
