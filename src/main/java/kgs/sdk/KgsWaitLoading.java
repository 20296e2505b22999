/*
 * Shows an application-modal SWT shell with a wait message and a title from the kgs.sdk.Resources
 * bundle while a ThreadBrowser thread runs. open keeps dispatching display events until the shell
 * is disposed or the thread is no longer alive, then disposes the shell.
 */
package kgs.sdk;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class KgsWaitLoading extends Shell {
	ResourceBundle rc = ResourceBundle.getBundle("kgs.sdk.Resources");

	private ThreadBrowser threadBrowser;

	public KgsWaitLoading(Shell parent, ThreadBrowser threadBrowser) {
		super(parent, SWT.TITLE | SWT.APPLICATION_MODAL);
		// ESC would close the shell by traversal while the page still loads, so that traversal is
		// refused.
		this.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					e.doit = false;
				}
			}
		});
		Label msg = new Label(this,SWT.NONE);
		msg.setBounds(10,10,174,52);
		msg.setText(rc.getString("wait_loading_message"));

		createContents();
		this.threadBrowser = threadBrowser;
	}

	protected void createContents() {
		setText(rc.getString("wait_loading_title"));
		setSize(200, 100);
	}

	/**
	 * SWT throws when Shell is subclassed unless checkSubclass is overridden, so this empty
	 * override is needed.
	 */
	protected void checkSubclass() {
	}

	public void open(Shell main) {
		super.open();
		layout();
		Display display = Display.getDefault();
		while (!isDisposed() && threadBrowser.isAlive()) {
			// When no event is waiting, the loop calls ExeMainEvent.exeMainThreadEvent with the
			// main shell and sleeps 10 ms, so it does not spin the CPU while idle.
			if (!display.readAndDispatch()) {
				ExeMainEvent.exeMainThreadEvent(main);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			}
		}
		dispose();
	}

}
