/*
 * Downloads a country list XML from the website and turns each market element into a MarketElement
 * holding news, events and courses URLs for the device language. parseFeed walks market, then
 * lang, then category children. A network failure yields an empty list, while parse errors and
 * missing name attributes surface as RuntimeException. Markets lacking any of the three URLs are
 * dropped.
 */
package ch.galnovio.androidapp.updatestab;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewsFeedParser {

	// names of the XML tags
	final static String MARKETS = "markets";
	final static String MARKET = "market";
	/**
	 * Category tag names: n holds the news URL, e the events URL and c the courses URL.
	 */
	final static String NEWS = "n";
	final static String EVENTS = "e";
	final static String COURSES = "c";
	final static String LANG = "lang";

	/**
	 * Reassigned on every parseFeed call.
	 */
	private URL feedUrl;

	/**
	 * Device languages with their own lang entries; any other device language makes every lang
	 * entry match.
	 */
	final static ArrayList<String> LANGUAGES = new ArrayList<String>(Arrays.asList("en", "de"));
	
	public ArrayList<MarketElement> parseFeed() {
		
		String countryListUrl = "http://www.company.example/en/dental/_layouts/countries.aspx";
		
		try {
			feedUrl = new URL(countryListUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep external entities of the remote document from being resolved
		factory.setExpandEntityReferences(false);
		try {
			// With this feature, a document carrying a DOCTYPE fails to parse and ends in the
			// RuntimeException below; a parser without the feature throws here, and parsing goes
			// on without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		ArrayList<MarketElement> entries = new ArrayList<MarketElement>();

		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom;

			try {
				InputStream in = feedUrl.openConnection().getInputStream();
				try {
					dom = builder.parse(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// A failed download or read returns the still empty list rather than throwing.
				return entries;
			}

			Element root = dom.getDocumentElement(); // get the 'markets' element
			// get all 'market' elements
			NodeList markets = root.getElementsByTagName(MARKET);
			// getElementsByTagName finds market elements at any depth, in document order.
			for (int i = 0; i < markets.getLength(); i++) {
				MarketElement marketElement = new MarketElement();

				Node market = markets.item(i);

				// A market without a name attribute gives a NullPointerException, rethrown below
				// as RuntimeException.
				marketElement.setMarketName(market.getAttributes().getNamedItem("name").getNodeValue());

				// get all langs
				NodeList langs = market.getChildNodes();

				for (int j = 0; j < langs.getLength(); j++) {
					Node lang = langs.item(j);
					
					// skip if no attributes
					if (lang.getAttributes() == null) {
						// Text and whitespace nodes between elements have no attributes and are
						// passed over here.
						continue;
					}
					
					// A lang entry without a name attribute throws here. If the device language is
					// not in LANGUAGES, name is replaced by it, so each lang entry matches; on a
					// French device, all entries are read in turn, and later URLs overwrite
					// earlier ones.
					String name = lang.getAttributes().getNamedItem("name").getNodeValue();
					
					// check if our supported languages is not present
					if (!LANGUAGES.contains(Locale.getDefault().getLanguage())){
						// accept every lang then
						name = Locale.getDefault().getLanguage();
					}
					
					// continue when names match
					if(name.equals(Locale.getDefault().getLanguage())){

						// get all types for this lang
						NodeList categories = lang.getChildNodes();

						for (int k = 0; k < categories.getLength(); k++) {
							Node category = categories.item(k);

							if (category.getNodeName().equals(NEWS)) {
								StringBuilder text = new StringBuilder();
								NodeList chars = category.getChildNodes();
								// Joins all child text nodes, since the parser may split one URL
								// across several nodes.
								for (int l = 0; l < chars.getLength(); l++) {
									text.append(chars.item(l).getNodeValue());
								}

								marketElement.setMarketNewsUrl(text.toString());
							} else if (category.getNodeName().equals(EVENTS)) {
								StringBuilder text = new StringBuilder();
								NodeList chars = category.getChildNodes();
								for (int l = 0; l < chars.getLength(); l++) {
									text.append(chars.item(l).getNodeValue());
								}

								marketElement.setMarketEventsUrl(text.toString());
							} else if (category.getNodeName().equals(COURSES)) {
								StringBuilder text = new StringBuilder();
								NodeList chars = category.getChildNodes();
								for (int l = 0; l < chars.getLength(); l++) {
									text.append(chars.item(l).getNodeValue());
								}

								marketElement.setMarketCoursesUrl(text.toString());
							}
						}
					} // eof lang check
				}

				// only if all three urls where found, add the market
				if (marketElement.getMarketNewsUrl() != null && marketElement.getMarketEventsUrl() != null
						&& marketElement.getMarketCoursesUrl() != null) {
					// Markets missing any URL, e.g. one with no lang entry for the device
					// language, are left out.
					entries.add(marketElement);
				}

			}
		} catch (Exception e) { // Catches both ParserConfigurationException
								// and SAXException
			throw new RuntimeException(e);
		}

		return entries;
	}

}
