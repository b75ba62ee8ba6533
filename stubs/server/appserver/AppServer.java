// Stand-in for the app server apps.example, which can't be had here. On port 80 of this machine it
// serves the app list, paged from stubs/catalog.txt (package|title|size|provider; an empty field is
// missing data), each app's page, and its icon and .apk from stubs/apps/; it records and prints the
// registrations and reports it receives. Runs point apps.example at it with stubs/hosts.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {

	// What register.php and report.php received, as "name.php?query".
	public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
	// A status (408, 204) that the next list call answers instead of the list, for a test to set.
	public static volatile int nextListStatus = 0;
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/app/", AppServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		String name = path.substring(path.lastIndexOf('/') + 1);
		try {
			if (name.equals("get.php")) {
				list(ex, Integer.parseInt(param(query, "start")), Integer.parseInt(param(query, "max")));
			} else if (name.endsWith(".php")) {
				System.out.println("app server received " + name + "?" + query);
				records.add(name + "?" + query);
				send(ex, 200, "ok".getBytes(), 0);
			} else if (path.startsWith("/app/page/")) {
				String page = "";
				for (String[] app : catalog())
					page = name.equals(app[0] + ".html") ? "<h1>" + app[1] + "</h1><p>" + app[3] + "</p>" : page;
				send(ex, page.isEmpty() ? 404 : 200, page.getBytes("UTF-8"), 0);
			} else {
				// an icon goes as application/octet-stream, an .apk in twentieths 50 ms apart, as a slow
				// line would send it: a download takes about a second, long enough to follow or cancel
				send(ex, 200, Files.readAllBytes(Paths.get("stubs/apps", name)), name.endsWith(".apk") ? 50 : 0);
			}
		} catch (NoSuchFileException e) {
			send(ex, 404, new byte[0], 0);
		} catch (IOException e) {
			// the client went away
		}
		ex.close();
	}

	private static String param(String query, String key) {
		Matcher m = Pattern.compile("(^|&)" + key + "=([^&]*)").matcher(query);
		return m.find() ? m.group(2) : null;
	}

	private static List<String[]> catalog() throws IOException {
		List<String[]> apps = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/catalog.txt")))
			apps.add(line.split("\\|", -1));
		return apps;
	}

	// max apps from start on, counting start around the catalog, each app once at most
	private static void list(HttpExchange ex, int start, int max) throws IOException {
		List<String[]> apps = catalog();
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < Math.min(max, apps.size()); i++) {
			String[] app = apps.get((start + i) % apps.size());
			String url = "\"http://apps.example/app/";
			json.append(json.length() == 0 ? "[" : ",").append(String.format(
					"{\"packageName\":\"%s\",\"title\":\"%s\",\"downloadUrl\":%s%s.apk\",\"iconPath\":%s%s.png\",\"wapUrl\":%spage/%s.html\"",
					app[0], app[1], url, app[0], url, app[0], url, app[0]));
			json.append(app[2].isEmpty() ? "" : ",\"size\":\"" + app[2] + "\"");
			json.append(app[3].isEmpty() ? "" : ",\"provider\":\"" + app[3] + "\"").append('}');
		}
		int status = nextListStatus != 0 ? nextListStatus : json.length() == 0 ? 204 : 200;
		nextListStatus = 0;
		send(ex, status, status == 200 ? json.append(']').toString().getBytes("UTF-8") : null, 0);
	}

	// The body whole, or the byte range that a download asks for, in twentieths pause ms apart.
	private static void send(HttpExchange ex, int status, byte[] body, int pause) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		int from = 0, to = body.length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && status == 200) {
			Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
			m.find();
			from = Integer.parseInt(m.group(1));
			to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		}
		ex.getResponseHeaders().set("Content-Type", status == 200 && body[0] == '<' ? "text/html" : "application/octet-stream");
		ex.sendResponseHeaders(status, to - from + 1);
		OutputStream out = ex.getResponseBody();
		for (int piece = Math.max(1, body.length / 20); from <= to; from += piece) {
			out.write(body, from, Math.min(piece, to + 1 - from));
			out.flush();
			try {
				Thread.sleep(pause);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
