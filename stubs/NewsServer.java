// A stand-in for the company's news server, for the tests and for trying the Updates tab by hand.
// It serves, by path, the market list /en/dental/_layouts/countries.aspx that NewsFeedParser reads
// and the RSS feeds that list names, built from the small data below; any other path gets 404.
// The app keeps its www.company.example URLs: Java's proxy settings (http.proxyHost=localhost,
// http.proxyPort=<port>) send them here, and the server answers the absolute request URI by path.
// By hand: java stubs/NewsServer.java 8080
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class NewsServer {

	static final String SITE = "http://www.company.example";
	static final String MARKET_LIST = "/en/dental/_layouts/countries.aspx";

	// market name, then the paths of its news, events and courses feeds (null: the list names none)
	static final String[][] MARKETS = {
		{ "Switzerland", "/en/dental/news/ch/news.xml", "/en/dental/news/ch/events.xml", "/en/dental/news/ch/courses.xml" },
		{ "Germany", "/en/dental/news/de/news.xml", "/en/dental/news/de/events.xml", "/en/dental/news/de/courses.xml" },
		{ "Austria", "/en/dental/news/at/news.xml", "/en/dental/news/at/events.xml", null },
	};

	// feed path, then title, date and description of each of its items
	static final String[][] FEEDS = {
		{ "/en/dental/news/ch/news.xml",
			"New bar attachment", "Mon, 02 Mar 2026 09:00:00 +0100", "<p>The new bar attachment is now <b>available</b>.</p>",
			"Catalogue updated", "Fri, 13 Feb 2026 14:30:00 +0100", "<p>All alloys now list their composition.</p>" },
		{ "/en/dental/news/ch/events.xml" },
		{ "/en/dental/news/ch/courses.xml",
			"Implant bars, hands-on", "Tue, 12 May 2026 08:00:00 +0200", "<p>Two days in Bern.</p>" },
		{ "/en/dental/news/de/news.xml",
			"Trade fair", "Wed, 11 Mar 2026 10:00:00 +0100", "<p>Meet us at hall 4.</p>" },
		{ "/en/dental/news/de/events.xml",
			"Open day", "Sat, 18 Apr 2026 10:00:00 +0200", "<p>Visit our lab in Munich.</p>" },
		{ "/en/dental/news/de/courses.xml",
			"Alloys for beginners", "Thu, 04 Jun 2026 09:00:00 +0200", "<p>One day in Munich.</p>" },
		{ "/en/dental/news/at/news.xml",
			"Office moved", "Mon, 05 Jan 2026 09:00:00 +0100", "<p>New address in Vienna.</p>" },
		{ "/en/dental/news/at/events.xml" },
	};

	/** Starts the server on that port (0: any free one); getAddress().getPort() tells which. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", NewsServer::answer);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		int port = server.getAddress().getPort();
		System.out.println("News server on port " + port + "; run the app with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + port);
	}

	static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = MARKET_LIST.equals(path) ? marketList() : feed(path);

		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String marketList() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<markets>\n");
		for (String[] market : MARKETS) {
			xml.append("<market name=\"").append(escape(market[0])).append("\"><lang name=\"en\">");
			String[] tags = { "n", "e", "c" };
			for (int i = 0; i < tags.length; i++) {
				if (market[i + 1] != null) {
					xml.append('<').append(tags[i]).append('>').append(SITE).append(market[i + 1]).append("</").append(tags[i]).append('>');
				}
			}
			xml.append("</lang></market>\n");
		}
		return xml.append("</markets>\n").toString();
	}

	/** The RSS document of the feed at that path, or null when there is none. */
	static String feed(String path) {
		for (String[] feed : FEEDS) {
			if (feed[0].equals(path)) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel>");
				xml.append("<title>").append(path).append("</title><link>").append(SITE).append("</link><description/>\n");
				for (int i = 1; i + 2 < feed.length; i += 3) {
					xml.append("<item><title>").append(escape(feed[i])).append("</title><pubDate>").append(feed[i + 1])
							.append("</pubDate><description>").append(escape(feed[i + 2])).append("</description></item>\n");
				}
				return xml.append("</channel></rss>\n").toString();
			}
		}
		return null;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
