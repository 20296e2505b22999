/*
 * Tests a file download handed to the host, a page that refreshes itself while refresh is
 * suspended and resumed, and the loading window over a slow page. The shared server gets an
 * attachment handler and a handler that answers only after a delay. The refresh test pumps the UI
 * thread itself so the library's timers can run.
 */
package kgs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.junit.BeforeClass;
import org.junit.Test;

/** Downloads, pages that refresh themselves, and pages slower than three seconds. */
public class TransferTest extends TestSupport {

	@BeforeClass
	public static void specialPages() throws IOException {
		startServer();
		server.createContext("/report", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The quoted file name is what getSaveFilePath receives.
				ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"report.bin\"");
				answer(ex, 200, "application/octet-stream", "report body".getBytes("UTF-8"));
			}
		});
		server.createContext("/slow", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					// 5.5 seconds, well past the three-second limit in the class comment.
					Thread.sleep(5500);
				} catch (InterruptedException e) {
				}
				answer(ex, 200, "text/html", "<html><title>Slow</title><p>At last</p></html>".getBytes("UTF-8"));
			}
		});
	}

	/** Lets the UI thread run its timers for a while. */
	private void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// readAndDispatch runs pending timers; when idle the loop sleeps briefly and checks
			// the clock again.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	@Test
	public void downloadIsSavedWhereTheHostSays() throws IOException {
		File file = File.createTempFile("kgs", ".bin");
		savePath = file.getPath();
		assertEquals(KgsHtmlInfo.CLICKRESULT_DOWNLOAD_SUCCEEDED, browser.loadPage(shell, url("report")));
		assertEquals("report body", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// 11 is the byte length of "report body".
		assertEquals("save report.bin 11", events.get(0));
		savePath = null;
		// A null save path cancels the download.
		assertEquals(KgsHtmlInfo.CLICKRESULT_DOWNLOAD_CANCELED, browser.loadPage(shell, url("report")));
	}

	@Test
	public void metaRefreshMovesOnceAndWaitsWhileSuspended() {
		load("refresh.html");
		browser.suspendAutoRefresh();
		// While suspended the page stays for 1.8 seconds.
		pump(1800);
		assertEquals("Refresh", browser.getPageTitle());
		browser.resumeAutoRefresh();
		pump(1500);
		assertEquals("Second page", browser.getPageTitle());
		assertEquals(Collections.singletonList("refresh 2"), events);
		// The refresh fired exactly once, with a time of 2, and asked for page2.html once.
		assertEquals(1, Collections.frequency(requests, "GET /page2.html"));
	}

	@Test
	public void slowPageShowsTheLoadingWindow() {
		// Queued before load, since the loading window appears while load is still waiting.
		whenDialog(new DialogStep() {
			public void run(final org.eclipse.swt.widgets.Shell dialog) {
				events.add("window " + dialog.getText());
				display.timerExec(500, new Runnable() {
					public void run() {
						dialog.traverse(SWT.TRAVERSE_ESCAPE);
						events.add("open after escape " + !dialog.isDisposed());
					}
				});
			}
		});
		load("slow");
		assertEquals("Slow", browser.getPageTitle());
		assertTrue(events.toString(), events.contains("window Loading...") && events.contains("loading 1"));
		// Escape does not close the loading window.
		assertTrue(events.toString(), events.contains("open after escape true"));
	}
}
