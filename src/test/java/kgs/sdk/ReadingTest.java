package kgs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReadingTest extends TestSupport {

	@Test
	public void loadsAPageAndFollowsItsLink() {
		int answer = browser.loadPage(shell, url("index.html"));
		assertTrue("result " + answer, answer == 2 || answer == 4);
		assertEquals("First page", browser.getPageTitle());
		System.out.println(browser.getPageText());
		assertTrue(browser.getPageText().contains("Hello reader"));
		assertEquals(2, browser.clickPos(shell, at("Second page"), 1));
		assertEquals("Second page", browser.getPageTitle());
	}
}
