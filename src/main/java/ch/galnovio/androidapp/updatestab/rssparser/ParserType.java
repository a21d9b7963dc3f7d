package ch.galnovio.androidapp.updatestab.rssparser;

/**
 * The ways a feed can be parsed.
 */
public enum ParserType {
	DOM
}
