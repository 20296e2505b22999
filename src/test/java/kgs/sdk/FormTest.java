/*
 * Submits, resets and edits forms through clickPos modes other than 1, checking each request the
 * local server records. Mode 2 submits the form at a position, mode 4 resets it and mode 3 opens a
 * form window. Outside a form each of these gives 0.
 */
package kgs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** Submitting and resetting forms, and filling them in a form window. */
public class FormTest extends TestSupport {

	/**
	 * Throws IndexOutOfBoundsException when no request has been seen.
	 */
	private String lastRequest() {
		return requests.get(requests.size() - 1);
	}

	@Test
	public void submitAndResetTheFormAtAPosition() {
		load("click.html");
		assertEquals(0, browser.clickPos(shell, at("（Edit:abc）"), 2));
		load("form.html");
		assertEquals(2, browser.clickPos(shell, at("［＿］"), 1));
		// Reset clears the checkbox ticked just before.
		assertEquals(2, browser.clickPos(shell, at("（Edit:abc）"), 4));
		assertText("（Edit:abc）［＿］");
		assertEquals(2, browser.clickPos(shell, at("［＿］"), 1));
		assertEquals(2, browser.clickPos(shell, at("（Edit:abc）"), 2));
		assertEquals("Second page", browser.getPageTitle());
		// The query holds the edited field and the ticked checkbox as c=on.
		assertEquals("GET /page2.html?a=abc&c=on", lastRequest());
		load("form.html");
		assertEquals(2, browser.clickPos(shell, at("［Send］"), 1));
		// After a fresh load the checkbox is unticked, so only a is sent.
		assertEquals("GET /page2.html?a=abc", lastRequest());
	}

	@Test
	public void formWindowEditsAndSubmits() {
		load("form.html");
		assertEquals(0, browser.clickPos(shell, at("Outside"), 3));
		whenDialog(new DialogStep() {
			public void run(Shell window) {
				window.close();
			}
		});
		// Closing the window without sending gives 1.
		assertEquals(1, browser.clickPos(shell, at("（Edit:abc）"), 3));
		whenDialog(new DialogStep() {
			public void run(Shell window) {
				Text text = find(window, Text.class).get(0);
				text.setText("xyz");
				// Sends the focus-loss event the window would get when focus leaves the box.
				text.notifyListeners(SWT.FocusOut, new Event());
			}
		});
		// This step runs only on a shell other than the one handled before, so it checks the value
		// in the window shown after the edit.
		whenDialog(new DialogStep() {
			public void run(Shell window) {
				assertEquals("xyz", find(window, Text.class).get(0).getText());
				press(window, "Send");
			}
		});
		assertEquals(2, browser.clickPos(shell, at("（Edit:abc）"), 3));
		assertEquals("Second page", browser.getPageTitle());
		assertEquals("GET /page2.html?a=xyz", lastRequest());
		assertTrue(events.toString(), events.contains("ui form") && events.contains("refresh 10"));
	}

	@Test
	public void radioGroupsInOneRowKeepTheirOwnSelection() {
		load("radios.html");
		final StringBuilder marks = new StringBuilder();
		whenDialog(new DialogStep() {
			public void run(final Shell window) {
				final ArrayList<Button> radios = new ArrayList<Button>();
				for (Button b : find(window, Button.class)) {
					if ((b.getStyle() & SWT.RADIO) != 0) {
						radios.add(b);
					}
				}
				// A real mouse click on the selected radio of the second group.
				Point p = radios.get(2).toDisplay(5, radios.get(2).getSize().y / 2);
				int[] types = { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp };
				for (int type : types) {
					Event e = new Event();
					e.type = type;
					e.x = p.x;
					e.y = p.y;
					e.button = type == SWT.MouseMove ? 0 : 1;
					display.post(e);
				}
				// Reads the marks a second later so the posted mouse events have been processed;
				// the marks follow find's order.
				display.timerExec(1000, new Runnable() {
					public void run() {
						for (Button b : radios) {
							marks.append(b.getSelection() ? "*" : "_");
						}
						window.close();
					}
				});
			}
		});
		assertEquals(1, browser.clickPos(shell, at("［＊］"), 3));
		// Each pair of radios still has exactly one selected, so clicking in the second group did
		// not clear the first.
		assertEquals("_**_", marks.toString());
	}
}
