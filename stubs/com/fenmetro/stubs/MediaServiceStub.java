package com.fenmetro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the media web service that CallWebService reads (the real one can't be had here).
 * It answers every service under /GetMediaChannels.svc/ with JSON {"<Service>Result": [strings]},
 * computed from stubs/media-data.txt, and serves the images those strings link to as plain
 * coloured PNGs. Point the app at it with CallWebService.activeDomainName = stub.baseUrl().
 */
public class MediaServiceStub {

	static final String NOT_FOUND = "Channel Not Found";

	/** A topic of a group and its media, each media item being its " | "-separated fields. */
	static class Topic {
		String group, name, summary = "", wiki = "", referId = "", userName = "";
		List<String[]> videos = new ArrayList<>(), books = new ArrayList<>(), news = new ArrayList<>(),
				pictures = new ArrayList<>();
	}

	private final Map<String, List<Topic>> mGroups = new LinkedHashMap<>();
	private HttpServer mServer;

	public MediaServiceStub(Path dataFile) throws IOException {
		Topic topic = null;
		String group = null;
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			int space = line.indexOf(' ');
			String key = line.substring(0, space), value = line.substring(space + 1).trim();
			String[] fields = value.split(" \\| ");
			switch (key) {
			case "group": group = value; mGroups.put(group, new ArrayList<>()); break;
			case "topic": topic = new Topic(); topic.group = group; topic.name = value; mGroups.get(group).add(topic); break;
			case "summary": topic.summary = value; break;
			case "wiki": topic.wiki = value; break;
			case "refer": topic.referId = fields[0]; topic.userName = fields[1]; break;
			case "video": topic.videos.add(fields); break;
			case "book": topic.books.add(fields); break;
			case "news": topic.news.add(fields); break;
			case "picture": topic.pictures.add(fields); break;
			default: throw new IOException("Unknown line in " + dataFile + ": " + line);
			}
		}
	}

	public static MediaServiceStub start() throws IOException {
		MediaServiceStub stub = new MediaServiceStub(Paths.get("stubs", "media-data.txt"));
		stub.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stub.mServer.createContext("/", stub::handle);
		stub.mServer.start();
		return stub;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		if (path.startsWith("/images/")) {
			send(exchange, "image/png", image(path));
			return;
		}
		List<String> parts = new ArrayList<>();
		for (String part : path.split("/")) {
			if (!part.isEmpty()) parts.add(URLDecoder.decode(part, "UTF-8"));
		}
		// parts: GetMediaChannels.svc, the service name in lower case, then its parameters
		String service = parts.size() > 1 ? parts.get(1) : "";
		List<String> params = parts.subList(Math.min(2, parts.size()), parts.size());
		String[] names = { "GetChannelList", "GetChannelListWithReferrals", "GetChannelListByApp",
				"GetChannelListByReferralsApp", "GetReport", "GetReportByReferId", "GetReportDashboard",
				"GetBollywoodReportDashboard", "GetAstronomyReportDashboard", "GetLatestDashboardPicture",
				"GetLatestNews", "GetFeaturedMedia", "GetFeaturedMediaList" };
		String name = service;
		for (String n : names) if (n.equalsIgnoreCase(service)) name = n;
		StringBuilder json = new StringBuilder("{\"" + name + "Result\":[");
		List<String> result = answer(name, params);
		for (int i = 0; i < result.size(); i++) {
			json.append(i > 0 ? "," : "").append('"').append(escape(result.get(i))).append('"');
		}
		send(exchange, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
	}

	private List<String> answer(String service, List<String> p) {
		List<String> out = new ArrayList<>();
		String host = baseUrl();
		switch (service) {
		case "GetChannelListByApp":
		case "GetChannelListByReferralsApp":
			for (List<Topic> topics : mGroups.values())
				for (Topic t : topics) out.add(t.group + "-*-" + t.name);
			return out;
		case "GetChannelList":
		case "GetChannelListWithReferrals":
			for (Topic t : mGroups.getOrDefault(param(p, 0), new ArrayList<>())) out.add(t.name);
			return out;
		case "GetFeaturedMedia":
		case "GetFeaturedMediaList": {
			List<Topic> topics = mGroups.getOrDefault(param(p, 1), new ArrayList<>());
			int count = service.equals("GetFeaturedMedia") ? Math.min(2, topics.size()) : topics.size();
			for (Topic t : topics.subList(0, count)) out.add(":::s=" + t.group + ":::m=" + t.name);
			return out;
		}
		}
		Topic t = find(param(p, 0), param(p, 1));
		if (t == null) {
			out.add(NOT_FOUND);
			return out;
		}
		switch (service) {
		case "GetReport":
		case "GetReportDashboard":
		case "GetAstronomyReportDashboard":
			out.add(":::ReferId=" + t.referId);
			out.add(":::UserName=" + t.userName);
			out.add(":::Summary=" + t.summary + ":::Link=" + t.wiki);
			if (!t.videos.isEmpty()) out.add(video(t.videos.get(0), host));
			if (!t.books.isEmpty()) out.add(":::ProductName=" + t.books.get(0)[0] + ":::Image=" + link(t.books.get(0)[1], host));
			if (!t.news.isEmpty()) out.add(":::s=" + t.news.get(0)[0] + ":::d=" + t.news.get(0)[1]);
			if (!t.pictures.isEmpty()) out.add(picture(t.pictures.get(0), host));
			return out;
		case "GetBollywoodReportDashboard": {
			out.add(":::ReferId=" + t.referId);
			out.add(":::UserName=" + t.userName);
			String[][] items = { first(t.videos), { t.summary, "", t.wiki }, first(t.books), first(t.news),
					t.videos.isEmpty() ? null : t.videos.get(t.videos.size() - 1) };
			for (String[] item : items) out.add(item == null ? "" : video(item, host));
			return out;
		}
		case "GetReportByReferId":
			out.add(":::ReferId=" + t.referId);
			out.add(":::UserName=" + t.userName);
			if (param(p, 2).equals("v")) for (String[] v : t.videos) out.add(video(v, host));
			if (param(p, 2).equals("p")) for (String[] b : t.books)
				out.add(":::ProductName=" + b[0] + ":::Link=" + b[2] + ":::Image=" + link(b[1], host));
			return out;
		case "GetLatestNews":
			for (String[] n : t.news) out.add(":::s=" + n[0] + ":::l=" + n[2] + ":::d=" + n[1]);
			return out;
		case "GetLatestDashboardPicture":
			for (String[] pic : t.pictures) out.add(picture(pic, host));
			return out;
		default:
			out.add(NOT_FOUND);
			return out;
		}
	}

	private Topic find(String group, String name) {
		for (Topic t : mGroups.getOrDefault(group, new ArrayList<>())) {
			if (t.name.equals(name)) return t;
		}
		return null;
	}

	private static String[] first(List<String[]> items) {
		return items.isEmpty() ? null : items.get(0);
	}

	private static String param(List<String> params, int index) {
		return index < params.size() ? params.get(index) : "";
	}

	private static String video(String[] v, String host) {
		return ":::VideoName=" + v[0] + ":::Image=" + link(v[1], host) + ":::Link=" + v[2];
	}

	private static String picture(String[] pic, String host) {
		return ":::PictureName=" + pic[0] + ":::Link=" + pic[2] + ":::ImageLink=" + link(pic[1], host);
	}

	private static String link(String link, String host) {
		return link.startsWith("/") ? host + link : link;
	}

	/** A plain PNG in a colour taken from the image's name. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
