/*
 * Reads pages through JavaBrowser: title, URL, decorated text, source and charset, and the ranges
 * of sections, links, forms, divs, frames, list items, tab order and access keys. Each range is
 * checked by cutting it from the page text. Further tests cover redrawing after a new text
 * decoration, the user agent header, page messages by range, and the browser failing after
 * dispose.
 */
package kgs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Reading a page: its text, title, source and structure, decoration, user agent, errors, end. */
public class ReadingTest extends TestSupport {

	@Test
	public void readsAPageWithItsDecorations() {
		int answer = browser.loadPage(shell, url("all.html"));
		// A direct load may give either 2 or 4.
		assertTrue("result " + answer, answer == 2 || answer == 4);
		assertEquals("All parts", browser.getPageTitle());
		assertEquals(url("all.html"), browser.getURL());
		for (String part : new String[] { "Heading one\r\nPlain text\r\n", "〈Second page〉", "（Edit:abc）", "（Password:**）",
				"［＊］", "｛　One\t＊ Two\t｝", "［Send］［Clear］", "Inside frame" }) {
			assertText(part);
		}
		// Element 0 holds the source and element 1 its charset.
		String[] src = browser.getPageSrc();
		assertTrue(src[0].contains("<title>All parts</title>"));
		assertEquals("UTF-8", src[1]);
		// A string with no usable scheme gives CLICKRESULT_FAILED.
		assertEquals(KgsHtmlInfo.CLICKRESULT_FAILED, browser.loadPage(shell, "no such scheme"));
	}

	@Test
	public void everyStructureRangeCoversItsOwnText() {
		load("all.html");
		String text = browser.getPageText();
		ArrayList<String> sections = new ArrayList<String>();
		for (SectionTagInfo s : browser.getSectionTagInfo()) {
			// Trimmed so surrounding line breaks don't affect the check.
			sections.add(s.tagName + ":" + text.substring(s.bodyFrom, s.bodyTo).trim());
		}
		assertEquals(Arrays.asList("h1:Heading one", "iframe:Inside frame\r\n〈Frame link〉", "h2:Bottom"), sections);
		ArrayList<String> links = new ArrayList<String>();
		for (LinkInfo l : browser.getLinkInfo()) {
			links.add(text.substring(l.bodyFrom, l.bodyTo));
		}
		assertEquals(Arrays.asList("Second page", "Jump", "Frame link"), links);
		FormTagInfo form = browser.getFormTagInfo().get(0);
		assertEquals(at("（Edit:abc）"), form.from);
		// to is one past the end, so it equals the start of "［Clear］" plus its length.
		assertEquals(at("［Clear］") + "［Clear］".length(), form.to);
		DivTagInfo div = browser.getDivTagInfo().get(0);
		assertEquals("box:Boxed text", div.id + ":" + text.substring(div.from, div.to));
		FrameTagInfo frame = browser.getFrameTagInfo().get(0);
		assertEquals("frame.html", frame.src);
		assertTrue(text.substring(frame.from, frame.to).startsWith("Inside frame"));
		ArrayList<String> items = new ArrayList<String>();
		for (ListItemTagInfo l : browser.getListItemTagInfo()) {
			if (l.tagName.equals("li")) {
				items.add(text.substring(l.from, l.to));
			}
		}
		assertEquals(Arrays.asList("Item one", "Item two"), items);
		ArrayList<String> tabs = new ArrayList<String>();
		for (TabOrderInfo t : browser.getTabOrderInfo()) {
			tabs.add(t.tabIndex + ":" + text.substring(t.from, t.to));
		}
		// Ordered by tabIndex, with the first range covering both the link and its "（In Page）"
		// mark.
		assertEquals(Arrays.asList("1:〈Jump〉（In Page）", "2:〈Second page〉"), tabs);
		AccessKeyInfo key = browser.getAccessKeyInfo().get(0);
		assertEquals("s:〈Second page〉", key.accesskey + ":" + text.substring(key.from, key.to));
		assertEquals(Arrays.asList("Read me first"), browser.getTextPageMessage());
		assertEquals(Arrays.asList("Read me first"), browser.getTextPageMessage(0, 0));
		// A range that leaves out offset 0 finds no message.
		assertEquals(new ArrayList<String>(), browser.getTextPageMessage(1, text.length()));
	}

	@Test
	public void newDecorationRedrawsTheText() {
		load("index.html");
		TextDecoration deco = browser.getTextDecoration();
		String[] before = deco.linkAreaDeco;
		// The old link marks are put back even when the assertion fails.
		try {
			deco.linkAreaDeco = new String[] { "<<", ">>", "" };
			browser.setTextDecoration(deco);
			assertText("<<Second page>>and<<Third page>>");
		} finally {
			deco.linkAreaDeco = before;
			browser.setTextDecoration(deco);
		}
	}

	@Test
	public void userAgentIsSentWithLaterRequests() {
		browser.setUserAgent("KgsTest/1.0");
		load("index.html");
		assertEquals("KgsTest/1.0", lastHeaders.getFirst("User-Agent"));
	}

	@Test
	public void disposeQuitsTheDriver() {
		load("index.html");
		browser.dispose();
		// After dispose, getURL must throw, and the empty catch is the passing case.
		try {
			browser.getURL();
			fail("the driver still answers");
		} catch (RuntimeException e) {
		}
	}
}
