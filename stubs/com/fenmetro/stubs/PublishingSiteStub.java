package com.fenmetro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the publishing site that ProductWebView and FileUpload use (the real one can't be
 * had here). Runs reach it as the JVM's HTTP and HTTPS proxy (http.proxyHost/https.proxyHost on
 * loopback), so the site's URLs in the code stay. HTTPS requests come through a CONNECT tunnel to
 * a TLS server whose certificate for the site's host keytool makes once, and which the JVM's
 * HTTPS connections are set to trust. It keeps the files posted to FileUploadHandler.ashx with
 * their form fields, serves kept files under /files/<name>, and answers every other page with a
 * plain page.
 */
public class PublishingSiteStub {

	/** A posted file: its form fields and its bytes. */
	public static class Upload {
		public final Map<String, String> fields = new LinkedHashMap<>();
		public byte[] content;
	}

	private static final String HOST = "www.shelfpress.example";
	private static final char[] PASSWORD = "stubsite".toCharArray();
	private static SSLContext sTls;

	private final Map<String, Upload> mFiles = new HashMap<>();
	private HttpServer mServer;
	private HttpsServer mHttps;
	private ServerSocket mTunnel;

	public static PublishingSiteStub start() throws Exception {
		PublishingSiteStub stub = new PublishingSiteStub();
		stub.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stub.mServer.createContext("/", stub::handle);
		stub.mServer.start();
		stub.mHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stub.mHttps.setHttpsConfigurator(new HttpsConfigurator(tls()));
		stub.mHttps.createContext("/", stub::handle);
		stub.mHttps.start();
		stub.mTunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(stub::tunnel);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(stub.mServer.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(stub.mTunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
		return stub;
	}

	public void stop() throws IOException {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		mServer.stop(0);
		mHttps.stop(0);
		mTunnel.close();
	}

	/** A TLS context with a self-signed key for the site's host, trusting that key alone. */
	private static synchronized SSLContext tls() throws Exception {
		if (sTls == null) {
			File store = new File(Files.createTempDirectory("site").toFile(), "site.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "site", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOST,
					"-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", store.getPath(),
					"-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).inheritIO().start();
			if (keytool.waitFor() != 0) throw new IOException("keytool failed");
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(keys, PASSWORD);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			tmf.init(keys);
			sTls = SSLContext.getInstance("TLS", "SunJSSE");
			sTls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		}
		return sTls;
	}

	/** Answers each CONNECT with an open tunnel to the TLS server. */
	private void tunnel() {
		while (!mTunnel.isClosed()) {
			try {
				Socket client = mTunnel.accept();
				daemon(() -> connect(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void connect(Socket client) {
		try (Socket c = client; Socket site = new Socket(InetAddress.getLoopbackAddress(), mHttps.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			for (int last = 0, b; last != 0x0d0a0d0a; last = (last << 8) | b) {
				if ((b = in.read()) < 0) return;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			Thread up = daemon(() -> pipe(in, site));
			pipe(site.getInputStream(), c);
			up.join();
		} catch (Exception e) {
			// the tunnel ends with either side
		}
	}

	private static void pipe(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side closed
		}
	}

	private static Thread daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
		return thread;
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
