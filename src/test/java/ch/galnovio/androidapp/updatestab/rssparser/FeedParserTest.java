/*
 * Checks the DOM parser from FeedParserFactory against small RSS documents written to a temporary
 * file and read back through its file URI. One test covers titles, dates and descriptions,
 * including an item lacking some; the other shows that broken or absent input gives an empty list
 * rather than an exception.
 */
package ch.galnovio.androidapp.updatestab.rssparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class FeedParserTest {
	/**
	 * The rule gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private List<Message> parse(String feed) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), feed.getBytes("UTF-8"));
		return FeedParserFactory.getParser(ParserType.DOM, file.toURI().toString()).parse();
	}

	@Test
	public void itemsGiveTitleDateAndDescription() throws Exception {
		List<Message> messages = parse("<rss version=\"2.0\"><channel><title>Channel</title>"
				+ "<item><title>Course in Bern</title><pubDate>Tue, 01 Dec 2026 10:00:00 GMT</pubDate>"
				+ "<description><![CDATA[<p>Two days &amp; hands-on</p>]]></description></item>"
				+ "<item><title>No date</title></item></channel></rss>");

		assertEquals(2, messages.size());
		assertEquals("Course in Bern", messages.get(0).getTitle());
		assertEquals("Tue, 01 Dec 2026 10:00:00 GMT", messages.get(0).getDate());
		// The CDATA section comes back as raw text: its markup and the &amp; entity are not
		// decoded.
		assertEquals("<p>Two days &amp; hands-on</p>", messages.get(0).getDescription());
		assertEquals("No date", messages.get(1).getTitle());
		// A missing pubDate or description gives null, not an empty string.
		assertNull(messages.get(1).getDate());
		assertNull(messages.get(1).getDescription());
	}

	@Test
	public void aFeedThatCannotBeReadGivesNoItems() throws Exception {
		// The document breaks off inside an element, so it is not well formed.
		assertTrue(parse("<rss><channel><item><title>cut off").isEmpty());
		// A URI for a file that was never created.
		String missing = new File(folder.getRoot(), "missing.xml").toURI().toString();
		assertTrue(FeedParserFactory.getParser(ParserType.DOM, missing).parse().isEmpty());
	}
}
