/*
 * Modal SWT dialog that lets the user build a list of files inside one folder and writes the
 * result back into the caller's InputFilePathInfo. open stores the info and the callback, fills
 * the table, runs the event loop until a button or the window close disposes the shell, then
 * returns whether OK accepted the list. Adding, through the button or the Insert key or Ctrl+I,
 * asks ActionCallback.getFilePath to fill info and hands it to setFileInfo, which merges it with
 * the listed names and redraws the table, while executeRelease removes rows. The table is the
 * working state: row 0 holds the folder and each row from 1 on holds one file name, all in column
 * 1.
 */
package kgs.sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The table only gains column 1, the one holding values, when open runs, so setFileInfo and
 * executeRelease need open to have been called first.
 */
public class InputMultiFile extends Shell {
	ResourceBundle rc = ResourceBundle.getBundle("kgs.sdk.Resources");

	/**
	 * This dialog, the parent of its message boxes and of info.parent.
	 */
	Shell me;

	/**
	 * The caller's object; OK, add and delete write folderPath and fileNames into it in place,
	 * which is how results reach the caller.
	 */
	private InputFilePathInfo info;

	ActionCallback actionCallBack; // インターフェースへの参照保持用

	/**
	 * Result of open; only OK sets it true, when no folder is chosen or every checked file exists.
	 */
	private boolean answer;

	/**
	 * Column 0 carries only the labels on rows 0 and 1; column 1 carries the folder on row 0 and
	 * the file names from row 1 on.
	 */
	private Table filePathTable;

	private Button delete;

	/**
	 * Create the shell
	 *
	 * @param parent
	 *            Shell
	 * @param readonly
	 *            boolean
	 */
	public InputMultiFile(Shell parent, boolean readonly) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		me = this;

		setText(rc.getString("file_text_title"));
		setSize(450, 260);
		setLayout(new GridLayout(1, false));

		Composite composite = new Composite(this, SWT.NONE);
		final GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 20;
		composite.setLayout(gl_composite);
		final GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		gd_composite.heightHint = 159;
		composite.setLayoutData(gd_composite);

		filePathTable = new Table(composite, SWT.FULL_SELECTION);
		filePathTable.addKeyListener(new KeyAdapter() {
			public void keyReleased(final KeyEvent e) {
				if (!readonly) {

					// Character 127 is what the Delete key produces; the dialog handles it and
					// cancels the event. In the next branch && binds tighter than ||, so Insert
					// alone qualifies, while I (key codes 105 and 73) needs exactly Ctrl held with
					// no other modifier.
					if (e.character == (char) 127) {
						// 削除キーの押下
						executeRelease();
						e.doit = false;

					} else

					if (e.keyCode == SWT.INSERT
							|| (e.keyCode == 105 || e.keyCode == 73)
							&& e.stateMask == SWT.CTRL)
					// Insert キーまたは Ctrl＋i 押下
					{
						// fileNames is cleared so the callback starts without names; if it reports
						// failure the previous array is put back so info keeps matching the table.
						String[] bkup = info.fileNames;
						info.fileNames = null;
						if (actionCallBack.getFilePath(info)) {
							setFileInfo(info);
						} else {
							info.fileNames = bkup;
						}
						e.doit = false;

					}
				}
			}
		});
		filePathTable.setLinesVisible(true);
		filePathTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1));

		// Rows 0 and 1 get only their labels here, since the value column does not exist until
		// open adds it.
		TableItem tableItem = new TableItem(filePathTable, SWT.NONE);
		tableItem.setText(rc.getString("file_select_folder_path"));

		TableItem tableItem_1 = new TableItem(filePathTable, SWT.NONE);
		tableItem_1.setText(rc.getString("file_select_file_name"));

		TableColumn tblclmnNewColumn = new TableColumn(filePathTable, SWT.NONE);
		tblclmnNewColumn.pack();

		Composite composite_2 = new Composite(composite, SWT.NONE);
		final GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.marginWidth = 0;
		gl_composite_2.marginHeight = 0;
		gl_composite_2.horizontalSpacing = 0;
		composite_2.setLayout(gl_composite_2);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,
				1, 1));

		Button btnNewButton = new Button(composite_2, SWT.NONE);
		if (readonly) {
			btnNewButton.setEnabled(false);
		}
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {

				// Same add sequence as the Insert key: clear the names, ask the callback, then
				// merge on success or restore the backup.
				String[] bkup = info.fileNames;
				info.fileNames = null;
				if (actionCallBack.getFilePath(info)) {
					setFileInfo(info);
				} else {
					info.fileNames = bkup;
				}
				e.doit = false;

			}
		});
		btnNewButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false,
				1, 1));
		btnNewButton.setText(rc.getString("file_button_text"));

		delete = new Button(composite_2, SWT.NONE);
		if (readonly) {
			delete.setEnabled(false);
		}
		delete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				executeRelease();
				e.doit = false;
			}
		});
		delete.setText(rc.getString("button_delete"));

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

				// No folder means nothing is selected, which is accepted as an empty answer.
				if (info.folderPath == null) {
					answer = true;
					dispose();
					e.doit = false;
					return;
				}

				// Each name in info.fileNames must be an existing regular file under folderPath;
				// the two are joined directly, so folderPath is expected to end with a separator.
				// The loop leaves i below the length at the first missing file.
				try {
					int i;
					for (i = 0; i < info.fileNames.length; i++) {
						File file = new File(info.folderPath + info.fileNames[i]);
						if (!file.exists() || !file.isFile()) {
							break;
						}
					}
					// All files exist, so the answer is read back from table rows 1 to the end:
					// with rows folder, a.txt, b.txt, cnt is 2 and fileNames becomes [a.txt,
					// b.txt].
					if (i == info.fileNames.length) {
						int cnt = filePathTable.getItemCount() - 1;
						info.fileNames = new String[cnt];
						for (i = 0; i < cnt; i++) {
							info.fileNames[i] = filePathTable.getItem(i + 1)
									.getText(1);
						}
						answer = true;
						dispose();
						e.doit = false;
						return;
					}
				} catch (final Throwable e1) {
				}

				// Reached when a file is missing or the check threw, for example on a null
				// fileNames array; the dialog stays open.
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
				// answer stays false, but info may still hold changes made by add or delete before
				// Cancel.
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
	 * Deletes the selected row after confirmation. Row 0, the folder, clears the whole selection;
	 * row 1 drops the first file; any later row is simply removed. Nothing is deleted when no row
	 * is selected or no folder is shown.
	 */
	private void executeRelease() {
		final int selectCnt = filePathTable.getSelectionCount();
		if (selectCnt > 0) {
			// The none marker in the folder cell means there is nothing to delete.
			if (filePathTable.getItem(0).getText(1)
					.equals(rc.getString("file_select_none"))) {
				MessageBox box = new MessageBox(me, SWT.ICON_WARNING | SWT.OK);
				box.setMessage(rc.getString("file_no_file"));
				box.open();
				return;
			}

			// The table was created without SWT.MULTI, so at most one row is selected and this
			// index is it.
			final int selectIndex = filePathTable.getSelectionIndex();

			if (selectIndex == 0) {
				final MessageBox box = new MessageBox(me, SWT.ICON_WARNING
						| SWT.OK | SWT.CANCEL);
				box.setMessage(rc.getString("file_select_all_delete"));
				if (box.open() == SWT.OK) {
					info.fileNames = null;
					info.folderPath = null;
					setFileInfo(info);
				}
			} else if (selectIndex == 1) {
				final MessageBox box = new MessageBox(me, SWT.ICON_WARNING
						| SWT.OK | SWT.CANCEL);
				box.setMessage(String.format(
						rc.getString("file_select_delete"), new Object[] { filePathTable.getItem(1)
								.getText(1) }));
				if (box.open() == SWT.OK) {
					// With only the folder row and one file left, the whole selection is cleared
					// instead of leaving a folder with no files.
					if (filePathTable.getItemCount() > 2) {
						filePathTable.remove(selectIndex);
						// Only row 1 carries the file-name label, so the row that moved up into
						// index 1 receives it.
						filePathTable.getItem(1).setText(0,
								rc.getString("file_select_file_name"));
					} else {
						info.fileNames = null;
						info.folderPath = null;
						setFileInfo(info);
					}
				}
			} else {
				final MessageBox box = new MessageBox(me, SWT.ICON_WARNING
						| SWT.OK | SWT.CANCEL);
				box.setMessage(String.format(
						rc.getString("file_select_delete"), new Object[] { filePathTable
								.getItem(selectIndex).getText(1) }));
				if (box.open() == SWT.OK) {
					// Removing a row leaves info.fileNames as is; OK rebuilds fileNames from the
					// table rows.
					filePathTable.remove(selectIndex);
				}
			}

		} else {
			MessageBox box = new MessageBox(me, SWT.ICON_WARNING | SWT.OK);
			box.setMessage(rc.getString("file_no_select"));
			box.open();
		}
	}

	/**
	 * Open the dialog
	 *
	 * @return the result
	 */
	public boolean open(final InputFilePathInfo info,
			final ActionCallback actionCallBack) {

		final Display display = Display.getDefault();

		// メンバー変数へ設定
		this.info = info;
		this.info.parent = me;
		this.actionCallBack = actionCallBack;

		// Reset so closing the window through its title bar returns false.
		answer = false;

		// テーブルの列設定
		TableColumn tblclmnNewColumn = new TableColumn(filePathTable, SWT.NONE);

		// 初期値設定
		if (info.folderPath == null) {
			// The column just added is index 1, the value column; with no folder both value cells
			// show the none marker.
			filePathTable.getItem(0).setText(1,
					rc.getString("file_select_none"));
			filePathTable.getItem(1).setText(1,
					rc.getString("file_select_none"));
			tblclmnNewColumn.pack();
		} else {
			// firstDisp skips the different-folder confirmation, since the table has no real
			// folder to compare against yet.
			setFileInfo(info, true);
		}

		super.open();
		layout();
		// Runs the SWT event loop until OK, Cancel or the window close disposes the shell, which
		// makes open block.
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return answer;

	}

	/**
	 * Reads the table back into a new info; the none marker in row 0 gives a null folder and null
	 * names. setFileInfo uses it to restore or merge the listed files.
	 */
	private InputFilePathInfo makeFilePathInfo(Table table) {
		InputFilePathInfo info = new InputFilePathInfo();

		info.multiple = true;
		info.parent = me;
		String folder = table.getItem(0).getText(1);
		if (!folder.equals(rc.getString("file_select_none"))) {
			info.folderPath = folder;

			int cnt = table.getItemCount() - 1;
			info.fileNames = new String[cnt];
			for (int i = 0; i < cnt; i++) {
				info.fileNames[i] = table.getItem(i + 1).getText(1);
			}
			return info;

		}
		info.folderPath = null;
		info.fileNames = null;
		return info;
	}

	private void setFileInfo(InputFilePathInfo info) {
		setFileInfo(info, false);
	}

	/**
	 * Rebuilds the table from info, merging its names with those already listed. Unless firstDisp
	 * is set, a folder different from the one shown needs confirmation, and declining returns with
	 * the table unchanged and info set back to the listed files.
	 */
	private void setFileInfo(InputFilePathInfo info, boolean firstDisp) {

		// path is the folder shown before the rebuild, or the none marker.
		String path = filePathTable.getItem(0).getText(1);
		if (!firstDisp) {
			if (info.folderPath != null) {
				if (!path.equals(rc.getString("file_select_none"))) {
					if (!path.equals(info.folderPath)) {

						MessageBox box = new MessageBox(me, SWT.ICON_WARNING
								| SWT.OK | SWT.CANCEL);
						box.setMessage(rc.getString("file_different_select"));
						if (box.open() != SWT.OK) {
							// On refusal info is reset to the listed files, so a caller that
							// cleared fileNames before the callback gets them back.
							InputFilePathInfo listed = makeFilePathInfo(filePathTable);
							info.folderPath = listed.folderPath;
							info.fileNames = listed.fileNames;
							return;
						}

					}
				}
			}

		}
		ArrayList<String> names = new ArrayList<String>(0);

		InputFilePathInfo tableinfo = makeFilePathInfo(filePathTable);

		// Listed names are kept only when the incoming folder equals the shown one; after a
		// confirmed change of folder the old names are dropped.
		if (tableinfo.folderPath != null) {
			if (path.equals(info.folderPath)) {
				for (String name : tableinfo.fileNames) {
					names.add(name);
				}
			}
		}

		// New names are appended in order, skipping duplicates: listed a.txt, b.txt in the same
		// folder plus new b.txt, c.txt gives a.txt, b.txt, c.txt.
		if (info.fileNames != null) {
			for (String name : info.fileNames) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		// With no names at all, info.fileNames keeps its current value, possibly null.
		if (names.size() > 0) {
			info.fileNames = new String[names.size()];
			for (int i = 0; i < names.size(); i++) {
				info.fileNames[i] = names.get(i);
			}
		}

		// The table is hidden while it is cleared and refilled, and shown again after packing.
		filePathTable.setVisible(false);
		filePathTable.removeAll();

		TableItem tableItem = new TableItem(filePathTable, SWT.NONE);
		tableItem.setText(rc.getString("file_select_folder_path"));

		TableItem tableItem_1 = new TableItem(filePathTable, SWT.NONE);
		tableItem_1.setText(rc.getString("file_select_file_name"));

		// 初期値設定
		if (info.folderPath == null) {
			filePathTable.getItem(0).setText(1,
					rc.getString("file_select_none"));
			filePathTable.getItem(1).setText(1,
					rc.getString("file_select_none"));
		} else {
			// A set folderPath needs at least one name, because row 1 takes fileNames[0].
			filePathTable.getItem(0).setText(1, info.folderPath);
			filePathTable.getItem(1).setText(1, info.fileNames[0]);
		}
		if (info.fileNames != null) {
			// Starts at 1 because the first name already sits on row 1; the added rows have no
			// label in column 0.
			for (int i = 1; i < info.fileNames.length; i++) {
				tableItem = new TableItem(filePathTable, SWT.NONE);
				tableItem.setText(1, info.fileNames[i]);
			}
		}

		// Resizes the value column to fit the longest folder or name.
		filePathTable.getColumn(1).pack();
		filePathTable.setVisible(true);

	}

}
