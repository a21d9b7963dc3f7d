package ch.galnovio.androidapp.updatestab.rssparser;

import java.util.List;

/**
 * Reads the items of one RSS feed.
 */
public interface FeedParser {
	List<Message> parse();
}
