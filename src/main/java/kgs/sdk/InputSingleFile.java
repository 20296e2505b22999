/*
 * Modal SWT dialog for choosing one file, typed into a text field or obtained through
 * ActionCallback.getFilePath, and written back into the caller's InputFilePathInfo as a folder
 * plus a single name. open fills the field from info, runs the event loop until OK, Cancel or the
 * window close disposes the shell, and returns whether OK accepted. OK takes an empty field as no
 * file, splits an existing regular file's path at the last backslash, and otherwise warns and
 * keeps the dialog open.
 */
package kgs.sdk;

import java.io.File;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputSingleFile extends Shell {
	ResourceBundle rc = ResourceBundle.getBundle("kgs.sdk.Resources");

	/**
	 * This dialog. It is the parent of the warning box and is stored in info.parent.
	 */
	Shell me;

	/**
	 * The caller's object, filled in place by the browse button and by OK.
	 */
	private InputFilePathInfo info;

	private Text filePath;

	ActionCallback actionCallBack; // インターフェースへの参照保持用

	private boolean answer;

	/**
	 * Create the shell
	 *
	 * @param parent
	 *            Shell
	 * @param readonly
	 *            boolean
	 */
	public InputSingleFile(Shell parent, boolean readonly) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		me = this;

		setText(rc.getString("file_text_title"));
		setSize(437, 155);
		setLayout(new GridLayout(1, false));

		Composite composite = new Composite(this, SWT.NONE);
		final GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.marginHeight = 20;
		composite.setLayout(gl_composite);
		final GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		gd_composite.heightHint = 61;
		composite.setLayoutData(gd_composite);

		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		lblNewLabel.setText(rc.getString("file_text_message"));

		int opt = 0;
		if (readonly) {
			opt = SWT.READ_ONLY;
		}
		filePath = new Text(composite, opt | SWT.BORDER);
		filePath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));

		Button btnNewButton = new Button(composite, SWT.NONE);
		if (readonly) {
			btnNewButton.setEnabled(false);
		}
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {

				// On success the callback has set info; a null folder clears the field, otherwise
				// folder and first name are joined, so folderPath is expected to end with a
				// separator.
				if (actionCallBack.getFilePath(info)) {
					if (info.folderPath == null) {
						filePath.setText("");
					} else {
						filePath.setText(info.folderPath + info.fileNames[0]);
					}
				}
				e.doit = false;
			}
		});
		btnNewButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		btnNewButton.setText(rc.getString("file_button_text"));

		Composite composite_1 = new Composite(this, SWT.NONE);
		final GridData gd_composite_1 = new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1);
		gd_composite_1.heightHint = 50;
		composite_1.setLayoutData(gd_composite_1);

		Button btnOk = new Button(composite_1, SWT.NONE);
		btnOk.setBounds(60, 10, 81, 28);
		btnOk.setText(rc.getString("button_ok"));
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {

				String filename = filePath.getText();
				// An empty field is a valid answer: a null folder and a one-slot name array
				// holding null.
				if (filename.equals("")) {
					// ファイルが選択されていない
					info.folderPath = null;
					info.fileNames = new String[1];
					info.fileNames[0] = null;
					answer = true;
					dispose();
					e.doit = false;
					return;
				}

				try {
					File file = new File(filename);
					if (file.exists() && file.isFile()) {
						// Splits at the last backslash: C:\work\a.txt gives index 8, folder
						// C:\work\ and name a.txt; with no backslash the index is 0, so the folder
						// is empty and the whole text is the name.
						int index = filename.lastIndexOf("\\") + 1;
						info.folderPath = filename.substring(0, index);
						info.fileNames = new String[1];
						info.fileNames[0] = filename.substring(index);
						answer = true;
						dispose();
						e.doit = false;
						return;
					}
				} catch (final Throwable e1) {
				}

				// Reached when the path is not an existing regular file or the check threw; the
				// dialog stays open.
				MessageBox box = new MessageBox(me, SWT.ICON_WARNING | SWT.OK);
				box.setMessage(rc.getString("file_select_err"));
				box.open();
			}
		});
		setDefaultButton(btnOk);

		Button btnCancel = new Button(composite_1, SWT.NONE);
		btnCancel.setBounds(271, 10, 81, 28);
		btnCancel.setText(rc.getString("button_cancel"));
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				answer = false;
				e.doit = false;
				dispose();
			}
		});

	}

	/**
	 * Empty override: SWT's Shell rejects subclasses through checkSubclass, so this allows
	 * extending Shell.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Open the dialog
	 *
	 * @return the result
	 */
	public boolean open(final InputFilePathInfo info,
			final ActionCallback actionCallBack) {

		Display display = Display.getDefault();

		// メンバー変数へ設定
		this.info = info;
		this.info.parent = me;
		this.actionCallBack = actionCallBack;

		// Reset so closing the window through its title bar returns false.
		answer = false;

		// 初期値設定
		if (info.folderPath != null) {
			// The prefilled path is selected in full so typing replaces it.
			filePath.setText(info.folderPath + info.fileNames[0]);

			filePath.setSelection(0, filePath.getText().length());
		}

		super.open();
		layout();
		// Blocks until a button or the window close disposes the shell.
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return answer;

	}
}
