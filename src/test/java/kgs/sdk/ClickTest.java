/*
 * Clicks positions in pages served by TestSupport, finding each spot with at() and checking the
 * result code of clickPos and the redrawn page text. Dialogs are answered by whenDialog steps,
 * queued before the click because they must fire while the click is still under way. Files come
 * from chosenFolder and chosenFiles through the callback, and each opened dialog kind is checked
 * in events.
 */
package kgs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gargoylesoftware.htmlunit.html.DomNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** Clicking positions: links, fields and their dialogs, marks, files, script prompts, tags. */
public class ClickTest extends TestSupport {

	@Test
	public void cursorStandsWhereTheLastLoadOrClickLeftIt() {
		load("all.html");
		// Preset to -1 so the check proves getActivePosition wrote the value.
		int[] pos = { -1, -1 };
		browser.getActivePosition(pos);
		assertEquals(0, pos[0]);
		// The in-page link keeps the page and only moves the cursor, to an empty range at the
		// target.
		assertEquals(KgsHtmlInfo.CLICKRESULT_SUCCEEDED_POSITIONCHANGED, browser.clickPos(shell, at("Jump"), 1));
		browser.getActivePosition(pos);
		assertEquals(at("Bottom"), pos[0]);
		assertEquals(at("Bottom"), pos[1]);
	}

	@Test
	public void linksLoadTheirPageOrTheirFrame() {
		load("index.html");
		assertEquals(2, browser.clickPos(shell, at("Second page"), 1));
		assertEquals("Second page", browser.getPageTitle());
		load("all.html");
		// Only the frame changes: the title and the outer heading stay while the frame now shows
		// the second page.
		assertEquals(2, browser.clickPos(shell, at("Frame link"), 1));
		assertEquals("All parts", browser.getPageTitle());
		assertText("Heading one");
		assertText("Page two\r\nYou came here");
	}

	@Test
	public void fieldsAreEditedInADialog() {
		load("click.html");
		whenDialog(fill("xyz", "OK"));
		assertEquals(2, browser.clickPos(shell, at("（Edit:abc）"), 1));
		assertText("（Edit:xyz）");
		whenDialog(fill("secret", "OK"));
		assertEquals(2, browser.clickPos(shell, at("（Password:**）"), 1));
		// One star per typed character, so the six letters of "secret" give six stars.
		assertText("（Password:******）");
		whenDialog(fill("dropped", "Cancel"));
		// Cancel gives 1 and leaves the earlier value in place.
		assertEquals(1, browser.clickPos(shell, at("（Edit:xyz）"), 1));
		assertText("（Edit:xyz）");
		assertTrue(events.toString(), events.contains("ui single_edit") && events.contains("ui password"));
	}

	@Test
	public void textareaIsEditedOverSeveralLines() {
		load("click.html");
		whenDialog(fill("line one\nline two", "OK"));
		assertEquals(2, browser.clickPos(shell, at("Long"), 1));
		// The typed "\n" comes back as "\r\n" in the page text.
		assertText("line one\r\nline two");
		assertTrue(events.contains("ui multi_edit"));
	}

	@Test
	public void marksMoveOnCheckboxRadioAndOption() {
		load("click.html");
		assertText("［＿］　［＊］　［　］");
		// The checkbox gains its mark. A radio click then moves the mark from the second box to
		// the third, and an option click moves the star to Two.
		assertEquals(2, browser.clickPos(shell, at("［＿］"), 1));
		assertText("［＊］　［＊］　［　］");
		assertEquals(2, browser.clickPos(shell, at("［　］"), 1));
		assertText("［＊］　［　］　［＊］");
		assertEquals(2, browser.clickPos(shell, at("Two"), 1));
		assertText("｛　One\t＊ Two\t｝");
	}

	@Test
	public void filesAreChosenThroughTheHost() throws IOException {
		File dir = Files.createTempDirectory("kgs").toFile();
		new File(dir, "a.txt").createNewFile();
		new File(dir, "b.txt").createNewFile();
		chosenFolder = dir.getPath() + "/";
		load("click.html");
		chosenFiles = new String[] { "a.txt" };
		whenDialog(fill(null, "Add...", "OK"));
		assertEquals(2, browser.clickPos(shell, at("（File:）"), 1));
		assertText("（File:" + chosenFolder + "a.txt）");
		chosenFiles = new String[] { "a.txt", "b.txt" };
		whenDialog(fill(null, "Add...", "OK"));
		// lastIndexOf picks the multi-file field rather than any earlier match. Each chosen file
		// then shows on its own line.
		assertEquals(2, browser.clickPos(shell, browser.getPageText().lastIndexOf("Start multi line"), 1));
		assertText("a.txt\r\n" + chosenFolder + "b.txt");
		assertTrue(events.toString(), events.contains("ui single_file") && events.contains("ui multi_file"));
	}

	@Test
	public void declinedFolderChangeKeepsTheListedFiles() throws IOException {
		final File first = Files.createTempDirectory("kgs").toFile();
		final File second = Files.createTempDirectory("kgs").toFile();
		new File(first, "a.txt").createNewFile();
		new File(second, "b.txt").createNewFile();
		load("click.html");
		whenDialog(new DialogStep() {
			public void run(Shell dialog) {
				chosenFolder = first.getPath() + "/";
				chosenFiles = new String[] { "a.txt" };
				press(dialog, "Add...");
				chosenFolder = second.getPath() + "/";
				chosenFiles = new String[] { "b.txt" };
				// Escape answers the question whether to change the folder with Cancel; it is sent
				// again until the question is gone.
				final boolean[] answered = { false };
				// answered is set only after the second press returns, so the Escape keys stop
				// once the question is gone.
				display.timerExec(500, new Runnable() {
					public void run() {
						if (answered[0]) {
							return;
						}
						for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
							Event e = new Event();
							e.type = type;
							e.keyCode = SWT.ESC;
							display.post(e);
						}
						display.timerExec(500, this);
					}
				});
				press(dialog, "Add...");
				answered[0] = true;
				press(dialog, "OK");
			}
		});
		assertEquals(2, browser.clickPos(shell, browser.getPageText().lastIndexOf("Start multi line"), 1));
		// Declining the question leaves the file from the first folder listed.
		assertText(first.getPath() + "/a.txt");
	}

	@Test
	public void buttonsOutsideAnyFormRunTheirScript() {
		load("click.html");
		assertEquals(2, browser.clickPos(shell, at("［Press］"), 1));
		assertText("Pressed");
		assertEquals(2, browser.clickPos(shell, at("［Go］"), 1));
		assertText("Went");
	}

	@Test
	public void scriptPromptGetsTheAnswer() {
		load("click.html");
		whenDialog(fill("Ann", "OK"));
		assertEquals(2, browser.clickPos(shell, at("［Ask］"), 1));
		assertText("Said Ann");
	}

	@Test
	public void tagsFoundByIdOrNameActLikePositions() {
		load("click.html");
		// Looked up by id; an unknown id gives null.
		Object said = browser.getTag("said");
		assertEquals("Nothing said", browser.getInnerText(said));
		assertNull(browser.getTag("missing"));
		Object check = browser.getTag("input", "checkbox", "c", 0);
		assertTrue(check instanceof DomNode);
		assertEquals(2, browser.clickForm(shell, check, 1, null));
		assertText("［＊］　［＊］");
		// Clicking a null tag does nothing and gives 0.
		assertEquals(0, browser.clickForm(shell, null, 1, null));
		assertNull(browser.getInnerText("not a node"));
	}
}
