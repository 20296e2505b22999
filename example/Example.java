/*
 * Opens a window that shows a page from the library as read-only text, with the page's title as
 * the window title. The page is the URL given as the first argument. The callback hands file and
 * save dialogs to SWT and redraws the window after an automatic refresh. Navigation keys move the
 * selection through the library. Enter clicks at the caret, Backspace goes back and F5 reloads,
 * and each of these is followed by a redraw through show.
 */
import kgs.sdk.ActionCallback;
import kgs.sdk.InputFilePathInfo;
import kgs.sdk.JavaBrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** A host for the library: shows a page as text and moves over it by key. Usage: Example URL */
public class Example {
	/**
	 * args[0] must be given; without it the loadPage call throws ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		Text text = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
		JavaBrowser browser = new JavaBrowser(false);
		browser.initialize(new ActionCallback() {
			public void onProcessing(String msg, int cnt) {
				System.out.println("processing " + msg + " " + cnt);
			}
			public void onAutoRefresh(int time) {
				System.out.println("auto refresh " + time);
				// The library has already moved to the new page, so only the window needs
				// redrawing.
				show(shell, text, browser);
			}
			public boolean getFilePath(InputFilePathInfo info) {
				FileDialog dialog = new FileDialog(info.parent, info.multiple ? SWT.MULTI : SWT.OPEN);
				// A cancelled dialog gives null, and false tells the library that nothing was
				// chosen.
				if (dialog.open() == null) {
					return false;
				}
				// The folder ends with "/" so that each file name can be appended to it directly.
				info.folderPath = dialog.getFilterPath() + "/";
				info.fileNames = dialog.getFileNames();
				return true;
			}
			public String getSaveFilePath(String filename, long dlSize) {
				FileDialog dialog = new FileDialog(shell, SWT.SAVE);
				dialog.setFileName(filename);
				// Gives null when the user cancels, so no path is returned.
				return dialog.open();
			}
			public void onOpenUI(String name, Shell ui) {
			}
		});
		System.out.println("load " + browser.loadPage(shell, args[0]));
		show(shell, text, browser);
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int[] pos = new int[2];
				if (browser.isNavigationEvent(e)) {
					// Stops the Text's own caret handling, so only the library moves the cursor.
					e.doit = false;
					// Start and end both begin at the caret and are rewritten in place by
					// onNavigationEvent.
					pos[0] = pos[1] = text.getCaretPosition();
					if (browser.onNavigationEvent(e, pos)) {
						text.setSelection(pos[0], pos[1]);
					}
					return;
				}
				if (e.keyCode == SWT.CR) {
					System.out.println("click " + browser.clickPos(shell, text.getCaretPosition(), 1));
				} else if (e.keyCode == SWT.BS) {
					browser.back();
				} else if (e.keyCode == SWT.F5) {
					browser.refresh();
				} else {
					return;
				}
				// Only Enter, Backspace and F5 reach here, since every other key returned above,
				// and any of the three may change the page.
				show(shell, text, browser);
			}
		});
		shell.setSize(800, 600);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Runs once the shell is closed and the loop ends, and the browser is disposed before the
		// display.
		browser.dispose();
		display.dispose();
	}

	/**
	 * The text is set before the selection because the selection offsets refer to the new page
	 * text.
	 */
	static void show(Shell shell, Text text, JavaBrowser browser) {
		shell.setText(browser.getPageTitle());
		text.setText(browser.getPageText());
		int[] pos = new int[2];
		browser.getActivePosition(pos);
		text.setSelection(pos[0], pos[1]);
		System.out.println(browser.getPageTitle());
		System.out.println(browser.getPageText());
	}
}
