/*
 * Covers history moves, refresh, bookmarks that restore the cursor, cookies carried to a new
 * browser, and iframe groups opened and closed by click mode. A cookie page is added to the shared
 * server once per class.
 */
package kgs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/** Going back and forth, bookmarks, cookies and iframe groups. */
public class HistoryTest extends TestSupport {

	/**
	 * startServer returns at once if already running, so this may run before the per-test setup.
	 */
	@BeforeClass
	public static void cookiePage() throws IOException {
		startServer();
		server.createContext("/cookie", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.getResponseHeaders().add("Set-Cookie", "kgs=v1; Max-Age=3600; Path=/");
				answer(ex, 200, "text/html", "<html><title>Cookie</title><p>Set</p></html>".getBytes("UTF-8"));
			}
		});
	}

	private int[] position() {
		int[] pos = new int[2];
		browser.getActivePosition(pos);
		return pos;
	}

	@Test
	public void backForwardAndRefresh() {
		load("index.html");
		// At the first page there is nothing to go back to.
		assertFalse(browser.back());
		assertEquals(2, browser.clickPos(shell, at("Second page"), 1));
		assertTrue(browser.back());
		assertEquals("First page", browser.getPageTitle());
		assertTrue(browser.forward());
		assertEquals("Second page", browser.getPageTitle());
		assertFalse(browser.forward());
		// Cleared so that the single request seen is the one refresh sends.
		requests.clear();
		browser.refresh();
		assertEquals("[GET /page2.html]", requests.toString());
		load("frames.html");
		// History survives a direct load, so back returns to the page reached by the click.
		assertTrue(browser.back());
		assertEquals("Second page", browser.getPageTitle());
	}

	@Test
	public void bookmarkBringsTheCursorBack() {
		load("plain.html");
		int[] area = new int[2];
		String plain = browser.getBookmark(at("More text"), area);
		load("all.html");
		String framed = browser.getBookmark(at("Frame link"), area);
		assertEquals(2, browser.loadPage(shell, url("plain.html"), plain));
		assertEquals(at("More text"), position()[0]);
		assertEquals(2, browser.loadPage(shell, url("all.html"), framed));
		assertEquals(at("〈Frame link〉"), position()[0]);
		// A bookmark made on another page gives 4 and leaves the cursor at 0.
		assertEquals(4, browser.loadPage(shell, url("plain.html"), framed));
		assertEquals(0, position()[0]);
	}

	@Test
	public void cookiesMoveToAnotherBrowser() throws IOException {
		load("cookie");
		ArrayList<String> table = browser.getCookieTable();
		assertEquals(1, table.size());
		// The table does not hold the raw value, yet a new browser given it sends kgs=v1.
		assertFalse(table.get(0).contains("v1"));
		browser.dispose();
		openBrowser();
		browser.setCookieTable(table);
		load("index.html");
		assertEquals("kgs=v1", lastHeaders.getFirst("Cookie"));
	}

	@Test
	public void iframeGroupsOpenAndClose() {
		GroupFunction groups = new GroupFunction();
		groups.iframe = new GroupSetting(true, 0);
		browser.setGroupFunction(groups);
		load("all.html");
		// Outside a group, mode 6 does nothing and gives 0.
		assertEquals(0, browser.clickPos(shell, at("Bottom"), 6));
		assertEquals(2, browser.clickPos(shell, at("【＋　iframe】"), 6));
		assertText("【－　iframe】\r\nInside frame\r\n〈Frame link〉\r\n【End iframe】");
		// Mode 5 inside the group closes it again, leaving only its heading.
		assertEquals(2, browser.clickPos(shell, at("Inside frame"), 5));
		assertText("［Clear］\r\n【＋　iframe】\r\nBottom");
	}
}
