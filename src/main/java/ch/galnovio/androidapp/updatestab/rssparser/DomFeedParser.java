package ch.galnovio.androidapp.updatestab.rssparser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the whole feed into a DOM and takes title, pubDate and description of each item.
 */
public class DomFeedParser implements FeedParser {

	// names of the XML tags
	final static String ITEM = "item";
	final static String TITLE = "title";
	final static String DATE = "pubDate";
	final static String DESCRIPTION = "description";

	private String mFeedUrl;

	DomFeedParser(String feedUrl) {
		mFeedUrl = feedUrl;
	}

	/**
	 * A feed that can't be fetched or read gives an empty list, like NewsFeedParser does.
	 */
	public List<Message> parse() {
		List<Message> messages = new ArrayList<Message>();

		try {
			InputStream in = new URL(mFeedUrl).openConnection().getInputStream();
			Document dom;
			try {
				dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
			NodeList items = dom.getElementsByTagName(ITEM);
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				messages.add(new Message(text(item, TITLE), text(item, DATE), text(item, DESCRIPTION)));
			}
		} catch (Exception e) {
			return new ArrayList<Message>();
		}

		return messages;
	}

	/**
	 * The text of the item's first child element with that name, or null when it has none.
	 */
	private static String text(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}
}
