package kgs.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;

/**
 * Serves src/test/resources/pages from 127.0.0.1, keeps the one SWT Display of the test JVM, and
 * gives each test a JavaBrowser with a callback that records what the library reports.
 */
public abstract class TestSupport {
	static HttpServer server;
	static final Display display = Display.getDefault();
	/** Every request ("GET /path?query") the server has seen, in order. */
	static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The headers of the last request. */
	static volatile com.sun.net.httpserver.Headers lastHeaders;

	protected JavaBrowser browser;
	protected Shell shell;
	protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	protected String savePath;
	protected String chosenFolder;
	protected String[] chosenFiles;
	private Shell handled;

	static synchronized void startServer() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
				lastHeaders = ex.getRequestHeaders();
				String name = ex.getRequestURI().getPath().substring(1);
				InputStream in = TestSupport.class.getResourceAsStream("/pages/" + name);
				if (in == null) {
					answer(ex, 404, "text/html", "<html><title>none</title></html>".getBytes("UTF-8"));
					return;
				}
				answer(ex, 200, name.endsWith(".html") ? "text/html; charset=UTF-8" : "image/png", in.readAllBytes());
			}
		});
		server.start();
	}

	static void answer(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	@Before
	public void openBrowser() throws IOException {
		startServer();
		requests.clear();
		shell = new Shell(display);
		browser = new JavaBrowser(false);
		browser.initialize(new ActionCallback() {
			public void onProcessing(String msg, int cnt) {
				events.add(msg + " " + cnt);
			}
			public void onAutoRefresh(int time) {
				events.add("refresh " + time);
			}
			public boolean getFilePath(InputFilePathInfo info) {
				info.folderPath = chosenFolder;
				info.fileNames = chosenFiles;
				return true;
			}
			public String getSaveFilePath(String filename, long dlSize) {
				events.add("save " + filename + " " + dlSize);
				return savePath;
			}
			public void onOpenUI(String name, Shell ui) {
				if (ui != null) {
					events.add("ui " + name);
				}
			}
		});
	}

	@After
	public void closeBrowser() {
		browser.dispose();
		shell.dispose();
	}

	/** Loads a test page and checks that it arrived. */
	protected void load(String path) {
		int answer = browser.loadPage(shell, url(path));
		if (answer != KgsHtmlInfo.CLICKRESULT_SUCCEEDED_PAGECHANGED && answer != KgsHtmlInfo.CLICKRESULT_SUCCEEDED_NOPOSITION) {
			throw new AssertionError("load " + path + " gave " + answer);
		}
	}

	/** Fails unless the page text holds the part. */
	protected void assertText(String part) {
		if (!browser.getPageText().contains(part)) {
			throw new AssertionError(part + " not in " + browser.getPageText());
		}
	}

	/** Where text first stands in the page text. */
	protected int at(String text) {
		int pos = browser.getPageText().indexOf(text);
		if (pos < 0) {
			throw new AssertionError(text + " not in " + browser.getPageText());
		}
		return pos;
	}

	/**
	 * Runs the step on the UI thread once a dialog that no earlier step handled is shown; steps
	 * run in the order they were asked for.
	 */
	protected void whenDialog(final DialogStep step) {
		display.timerExec(300, new Runnable() {
			public void run() {
				for (Shell child : shell.getShells()) {
					if (child.isVisible() && child != handled) {
						handled = child;
						step.run(child);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	interface DialogStep {
		void run(Shell dialog);
	}

	/** A step that types the value into the dialog's first text box, unless null, then presses the buttons. */
	static DialogStep fill(final String value, final String... buttons) {
		return new DialogStep() {
			public void run(Shell dialog) {
				if (value != null) {
					find(dialog, Text.class).get(0).setText(value);
				}
				for (String label : buttons) {
					press(dialog, label);
				}
			}
		};
	}

	/** All controls of a kind under a composite, in order. */
	static <T extends Control> List<T> find(org.eclipse.swt.widgets.Composite parent, Class<T> kind) {
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (kind.isInstance(c)) {
				found.add(kind.cast(c));
			}
			if (c instanceof org.eclipse.swt.widgets.Composite) {
				found.addAll(find((org.eclipse.swt.widgets.Composite) c, kind));
			}
		}
		return found;
	}

	/** Presses the button with this label. */
	static void press(Shell dialog, String label) {
		for (Button b : find(dialog, Button.class)) {
			if (b.getText().replace("&", "").equals(label)) {
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}
}
