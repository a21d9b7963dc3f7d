/*
 * Picks the FeedParser for a ParserType and feed URL; a type without a parser throws
 * IllegalArgumentException.
 */
package ch.galnovio.androidapp.updatestab.rssparser;

public class FeedParserFactory {

	public static FeedParser getParser(ParserType type, String feedUrl) {
		switch (type) {
		case DOM:
			return new DomFeedParser(feedUrl);
		default:
			throw new IllegalArgumentException("No parser for " + type);
		}
	}
}
