/*
 * Holds one feed item's title, date and description as plain strings, set once by the constructor
 * and only read after; DomFeedParser passes null for any part an item lacks.
 */
package ch.galnovio.androidapp.updatestab.rssparser;

/**
 * One item of an RSS feed.
 */
public class Message {

	private String mTitle;
	private String mDate;
	private String mDescription;

	public Message(String title, String date, String description) {
		mTitle = title;
		mDate = date;
		mDescription = description;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDate() {
		return mDate;
	}

	public String getDescription() {
		return mDescription;
	}
}
