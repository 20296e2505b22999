/*
 * Modal SWT dialog that asks for one string, either in a single-line field, optionally masked for
 * passwords, or in a scrolling multi-line area, and returns it from open. open puts the initial
 * value in the field, selected in full, then runs the event loop until OK, Cancel or the window
 * close disposes the shell. OK returns the field's text; Cancel and closing the window return the
 * initial value.
 */
package kgs.sdk;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputText extends Shell {
	ResourceBundle rc = ResourceBundle.getBundle("kgs.sdk.Resources");

	/**
	 * Text を表します。
	 */
	private Text text;

	/**
	 * 入力されたテキストを保持します。
	 */
	private String answerText;

	/** １行入力を表します。 */
	public static final int LINE = 0;

	/** 複数行入力を表します。 */
	public static final int AREA = 1;

	/**
	 * Create the shell
	 *
	 * @param parent
	 *            Shell
	 * @param type
	 *            int
	 * @param password
	 *            boolean
	 * @param reanonly
	 *            boolean
	 *
	 */
	public InputText(final Shell parent, final int type,
			final boolean password, final boolean reanonly) {

		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Label lblString = new Label(this, SWT.NONE);
		lblString.setBounds(10, 31, 61, 18);

		if (password) {
			setText(rc.getString("input_text_password_title"));
			lblString.setText(rc.getString("input_text_password_message"));
		} else {
			setText(rc.getString("input_text_title"));
			lblString.setText(rc.getString("input_text_message"));
		}

		int add = 0;
		// Any type other than LINE builds the multi-line area.
		if (type == LINE) {
			int opt;
			if (password) {
				opt = SWT.PASSWORD | SWT.BORDER;
			} else {
				opt = SWT.BORDER;
			}
			if (reanonly) {
				opt |= SWT.READ_ONLY;
			}

			text = new Text(this, opt);

			text.setBounds(77, 28, 329, 24);
		} else {
			// This branch never uses SWT.PASSWORD, so here the password flag only changes the
			// title and label.
			int opt = SWT.BORDER | SWT.V_SCROLL | SWT.MULTI;
			if (reanonly) {
				opt |= SWT.READ_ONLY;
			}

			text = new Text(this, opt);

			text.setBounds(77, 28, 329, 108);
			// add is the area's extra height, 108 minus 24 = 84, used to push the buttons down and
			// grow the shell.
			add = 84;

			text.addTraverseListener(new TraverseListener() {
				public void keyTraversed(final TraverseEvent event) {
					// In a multi-line field Tab is normally taken as input; setting doit lets Tab
					// and Shift+Tab move focus instead.
					if (event.detail == SWT.TRAVERSE_TAB_NEXT
							|| event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						event.doit = true;
					}
				}
			});

		}
		Button btnOk = new Button(this, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				answerText = text.getText();
				e.doit = false;
				dispose();

			}
		});
		btnOk.setBounds(77, 89 + add, 81, 28);
		btnOk.setText(rc.getString("button_ok"));
		// Enter in the dialog triggers OK.
		setDefaultButton(btnOk);

		Button btnCancel = new Button(this, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// キャンセル時は初期値を返す
				e.doit = false;
				dispose();
			}
		});
		btnCancel.setBounds(285, 89 + add, 81, 28);
		btnCancel.setText(rc.getString("button_cancel"));

		setSize(437, 155 + add);

	}

	/**
	 * Empty override: SWT's Shell rejects subclasses through checkSubclass, so this allows
	 * extending Shell.
	 */
	protected void checkSubclass() {
	}

	/**
	 * ダイアログを開きます。
	 *
	 * @param value
	 *            初期値
	 * @return 入力された値
	 */
	public String open(final String value) {
		// Set first so Cancel or closing the window returns this value; value must not be null,
		// since its length is used to select the text.
		answerText = value;

		Display display = Display.getDefault();

		// 入力テキストに値を設定。
		text.setText(value);

		// テキストを全選択する。
		text.setSelection(0, value.length());

		super.open();
		layout();
		// Blocks until a button or the window close disposes the shell.
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return answerText;

	}
}
