package kgs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** Submitting and resetting forms, and filling them in a form window. */
public class FormTest extends TestSupport {

	private String lastRequest() {
		return requests.get(requests.size() - 1);
	}

	@Test
	public void submitAndResetTheFormAtAPosition() {
		load("click.html");
		assertEquals(0, browser.clickPos(shell, at("（Edit:abc）"), 2));
		load("form.html");
		assertEquals(2, browser.clickPos(shell, at("［＿］"), 1));
		assertEquals(2, browser.clickPos(shell, at("（Edit:abc）"), 4));
		assertText("（Edit:abc）［＿］");
		assertEquals(2, browser.clickPos(shell, at("［＿］"), 1));
		assertEquals(2, browser.clickPos(shell, at("（Edit:abc）"), 2));
		assertEquals("Second page", browser.getPageTitle());
		assertEquals("GET /page2.html?a=abc&c=on", lastRequest());
		load("form.html");
		assertEquals(2, browser.clickPos(shell, at("［Send］"), 1));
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
		assertEquals(1, browser.clickPos(shell, at("（Edit:abc）"), 3));
		whenDialog(new DialogStep() {
			public void run(Shell window) {
				Text text = find(window, Text.class).get(0);
				text.setText("xyz");
				text.notifyListeners(SWT.FocusOut, new Event());
			}
		});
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
}
