/*
 * Drives cursor movement by key, through both the KeyEvent and the key-code overloads of
 * onNavigationEvent. It checks which text range each key selects in nav.html. Tab steps through
 * controls, letters jump to the next element of a kind, Shift reverses, and page keys move in
 * larger steps.
 */
package kgs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

/** Moving the cursor by key. */
public class NavigationTest extends TestSupport {

	/** Sends one key; gives the text the cursor then covers, or null when it did not move. */
	private String move(int keyCode, char character, int stateMask, int[] pos) {
		// On failure pos keeps its last value, which later moves start from.
		if (!browser.onNavigationEvent(keyCode, character, stateMask, pos)) {
			return null;
		}
		return browser.getPageText().substring(pos[0], pos[1]);
	}

	private KeyEvent key(int keyCode, char character, int stateMask) {
		Event e = new Event();
		// KeyEvent takes its source from widget, and a null source makes the constructor throw.
		e.widget = shell;
		e.keyCode = keyCode;
		e.character = character;
		e.stateMask = stateMask;
		return new KeyEvent(e);
	}

	@Test
	public void tabVisitsEveryControlInOrderAndShiftTabReturns() {
		load("nav.html");
		int[] pos = { 0, 0 };
		ArrayList<String> visited = new ArrayList<String>();
		KeyEvent tab = key(SWT.TAB, '\t', 0);
		// Five presses of Tab visit the five controls in page order.
		for (int i = 0; i < 5; i++) {
			assertTrue(browser.isNavigationEvent(tab));
			assertTrue(browser.onNavigationEvent(tab, pos));
			visited.add(browser.getPageText().substring(pos[0], pos[1]));
		}
		assertEquals(Arrays.asList("（Edit:）", "［＿］", "［　］", "｛＊ One\t　Two\t｝", "［Btn］"), visited);
		ArrayList<String> back = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			back.add(move(SWT.TAB, '\t', SWT.SHIFT, pos));
		}
		assertEquals(Arrays.asList("｛＊ One\t　Two\t｝", "［　］", "［＿］", "（Edit:）"), back);
		// Tab with Ctrl and an ordinary letter are not navigation keys.
		assertFalse(browser.isNavigationEvent(key(SWT.TAB, '\t', SWT.CTRL)));
		assertFalse(browser.isNavigationEvent(key('z', 'z', 0)));
		assertFalse(browser.onNavigationEvent('z', 'z', 0, pos));
	}

	@Test
	public void lettersAndPageKeysMoveByKind() {
		load("nav.html");
		String[][] firstStop = { { "h", "Lists" }, { "e", "（Edit:）" }, { "k", "〈Link one〉" }, { "c", "｛＊ One" },
				{ "b", "［Btn］" }, { "t", "A\tB" }, { "r", "［　］" }, { "x", "［＿］" }, { "i", "Item one" },
				{ "l", "Item one\r\nItem two" }, { "m", "Inside frame" } };
		for (String[] stop : firstStop) {
			int[] pos = { 0, 0 };
			String found = move(0, stop[0].charAt(0), 0, pos);
			// startsWith because a stop such as a list or table covers more than its first text.
			assertTrue(stop[0] + " gave " + found, found != null && found.startsWith(stop[1]));
		}
		int[] pos = { 0, 0 };
		assertEquals("〈Link one〉", move(0, 'k', 0, pos));
		assertEquals("〈Link two〉", move(0, 'k', 0, pos));
		assertEquals("〈Frame link〉", move(0, 'k', 0, pos));
		// There is no link after the frame link. pos stays there, so Shift+K next reaches Link
		// two.
		assertNull(move(0, 'k', 0, pos));
		assertEquals("〈Link two〉", move(0, 'K', SWT.SHIFT, pos));
		// Backward by heading: Lists, then Form, then nothing before it.
		assertEquals("Lists", move(0, 'H', SWT.SHIFT, pos));
		assertEquals("Form", move(0, 'H', SWT.SHIFT, pos));
		assertNull(move(0, 'H', SWT.SHIFT, pos));
		// Page Down from the Form heading lands on the edit field, then on the list; Page Up
		// returns.
		assertTrue(move(SWT.PAGE_DOWN, (char) 0, 0, pos).startsWith("（Edit:）"));
		assertTrue(move(SWT.PAGE_DOWN, (char) 0, 0, pos).startsWith("Item one"));
		assertTrue(move(SWT.PAGE_UP, (char) 0, 0, pos).startsWith("（Edit:）"));
	}
}
