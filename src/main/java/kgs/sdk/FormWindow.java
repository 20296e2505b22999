/*
 * Builds a modal SWT dialog that mirrors one HtmlUnit form and writes the user's changes back into
 * the HtmlUnit DOM. makeWindow walks the parser entries in order and sends each one through the
 * addCtrl table by its ctrlType. Each add method creates a widget in the current row composite,
 * records a ControlInfo that pairs the widget with its DomNode, and attaches listeners that append
 * FormEvent entries to the static eventList. openFormWindow sizes, centres and opens the shell and
 * focuses the control for a given node. waiting then pumps the SWT loop and runs queued events
 * through the exeEvent table until one changes the DOM or the shell is disposed, and returns
 * tmpPage. init resets the static eventList, which otherwise keeps its entries from one window to
 * the next.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlFileInput;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlOption;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlPasswordInput;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlTextArea;
import com.gargoylesoftware.htmlunit.html.HtmlTextInput;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Extends Shell directly; the empty checkSubclass override below is what lets SWT accept the
 * subclass.
 */
public class FormWindow extends Shell {

	/**
	 * Supplies every dialog and table text. Its "file_select_none" string also serves as the
	 * marker in the multi-file table meaning no folder or file is chosen.
	 */
	ResourceBundle rc = ResourceBundle.getBundle("kgs.sdk.Resources");

	/*
	 * 関数：画面遷移したﾍﾟｰｼﾞとｴﾗｰﾒｯｾｰｼﾞを取得
	 * 仕様：
	 *  画面遷移があった場合には画面遷移後のﾍﾟｰｼﾞ、画面遷移で
	 *  エラーが発生した場合はエラーメッセージを取得する。
	 */
	// 画面遷移結果受け取り処理。
	private ThreadBrowser.BrowserResult browserCallBack = new ThreadBrowser.BrowserResult() {
		// Receives results from ExecuteJavascript.onClick. A page stored here becomes tmpPage,
		// which waiting returns, and the click handlers fall back to the current page only while
		// tmpPage is still null.
		@Override
		public void setPage(Page page) {
			setResultPage(page);
		}

		@Override
		public void setErrMsg(String errMsg) {
			setResultErrMsg(errMsg);
		}
	};

	// 定義関係
	// 1行の高さ
	private final int ROW_SIZE = 16;
	// 横幅
	private final int COLS_SIZE = 8;
	// ﾌｧｲﾙ選択ｴﾘｱの幅
	private final int MIX_FILE_AREA_WIDTH = 300;

	// 一時保存
	// ﾌｫｰﾑﾊﾟｰｻから作成されたﾘｽﾄ情報
	ArrayList<ResultFormParser> parserResult;

	// 複合ｺﾝﾎﾟｰﾈﾝﾄ
	// 最上位レイアウトﾔ
	Composite mainComposite;
	// 子供
	Composite subComposite;
	// 行ﾚｲｱｳﾄ
	RowLayout rowLayout;
	// ｽｸﾛｰﾙｺﾝﾎﾟｰﾈﾝﾄ
	ScrolledComposite scrolledComposite;

	// ﾌｫｰﾑ作成途中のコントロール（<select>,<option>)
	Control select;
	// 最後にｲﾍﾞﾝﾄが発生したコントロール
	DomNode lastCtrl;

	// 送信で使用するpage
	HtmlPage page;
	// 画面遷移結果
	Page tmpPage;
	// ｴﾗｰﾒｯｾｰｼﾞ
	String errMsg;
	// ｺﾝﾊﾞｰﾄｸﾗｽ
	ConvertString convert;

	/**
	 * Kept from the constructor; the same form node is the initial lastCtrl.
	 */
	HtmlForm htmlForm;

	// 最初のﾎﾞﾀﾝ（ﾌｫｰﾑ内のﾘｾｯﾄ、button以外）が作成されたか
	boolean firstButton;
	// 最大横幅
	int maxWidth;
	// 最大縦幅
	int maxHeight;
	// ﾌｫｰﾑｳｨﾝﾄﾞｳを意味するｸﾗｽを意味する変数
	Shell me;
	// ﾗｼﾞｵﾎﾞﾀﾝのcompositeを管理
	ArrayList<Composite> radioComposite;
	// ﾗｼﾞｵﾎﾞﾀﾝのname。上のcompositeに対応
	ArrayList<String> radioName;

	// 作成したｺﾝﾄﾛｰﾙ情報管理用
	ArrayList<ControlInfo> ctrlInfo;
	
	// multiFile選択のTable保存用
	ArrayList<Table> tableList;

	// 作成したｺﾝﾄﾛｰﾙとDomNodeの対応情報
	class ControlInfo {
		// GUIコントロール
		Control ctrl;
		// 対応するDomNode
		DomNode node;
		// nodeに対する管理情報（単一ﾌｧｲﾙのﾎﾞﾀﾝ、複数ﾘｽﾄのTableItemなど）
		Object option;

		/**
		 * Holds one entry per created control and one per enabled option. Options share their
		 * select's widget, so several entries can hold the same ctrl, in option order; the select
		 * handlers rely on that order to map a widget index to an HtmlOption.
		 */
		ControlInfo(Control ctrl, DomNode node, Object option) {
			this.ctrl = ctrl;
			this.node = node;
			this.option = option;
		}
	}

	// ﾀｲﾌﾟ定義
	// ﾃｷｽﾄ
	final static int TYPE_TEXT = 0;
	// ﾏﾙﾁﾃｷｽﾄ
	final static int TYPE_MULTI_TEXT = 1;
	// ﾁｪｯｸﾎﾞｯｸｽ
	final static int TYPE_CHECK = 2;
	// ﾗｼﾞｵﾎﾞﾀﾝ
	final static int TYPE_RADIO = 3;
	// ｼﾝｸﾞﾙﾘｽﾄ
	final static int TYPE_SELECT = 4;
	// 複数ﾘｽﾄ
	final static int TYPE_MULTI_SELECT = 5;
	// 単一ﾌｧｲﾙｾﾚｸﾄ
	final static int TYPE_FILE = 6;
	// 複数ﾌｧｲﾙｾﾚｸﾄ
	final static int TYPE_MULTI_FILE = 7;
	// ﾎﾞﾀﾝ
	final static int TYPE_BUTTON = 8;
	// 汎用（focus,）
	final static int TYPE_COMMON = 9;
	// MAX値
	final static int TYPE_MAX = 10;

	// ｲﾍﾞﾝﾄ情報
	class FormEvent {
		// 対象のDomNode
		DomNode node;
		// ｲﾍﾞﾝﾄﾀｲﾌﾟ(TYPE_*)
		int type;
		// 対象のGUIｺﾝﾄﾛｰﾙ
		Object ctrl;

		/**
		 * type indexes exeEvent and must lie in TYPE_TEXT..TYPE_COMMON. ctrl is the widget at
		 * queue time and may be disposed by the time the event runs.
		 */
		FormEvent(DomNode node, int type, Object ctrl) {
			this.node = node;
			this.type = type;
			this.ctrl = ctrl;
		}
	}

	// ｲﾍﾞﾝﾄ発生関数インターフェース
	interface ExeEvent {
		/**
		 * Returning true means the DOM was changed or clicked; waiting then stops and returns
		 * tmpPage. Returning false lets the loop go on to the next queued event.
		 */
		boolean execute(DomNode node, Object ctrl);
	}

	// ｺﾝﾄﾛｰﾙが破棄されている場合はDomNodeに対応するｺﾝﾄﾛｰﾙを取得
	Object checkCtrl(DomNode node, Object ctrl) {
		// A live widget is returned unchanged. A disposed one is replaced by the first ctrlInfo
		// control registered for the same node. null is returned only when the widget is disposed
		// and no entry matches.
		Widget obj = (Widget) ctrl;
		if (obj.isDisposed()) {
			for (ControlInfo info : ctrlInfo) {
				if (info.node == node) {
					return info.ctrl;
				}
			}
		}
		if (obj.isDisposed()) {
			obj = null;
		}
		return obj;
	}

	// 各種ｲﾍﾞﾝﾄ発生

	// ﾃｷｽﾄ
	final ExeEvent exeEventText = new ExeEvent() {
		public boolean execute(DomNode node, Object ctrl) {
			// A disposed text box with no replacement has nothing to write, so the event is
			// dropped.
			ctrl = checkCtrl(node, ctrl);
			if (ctrl == null) {
				return false;
			}
			Text text = (Text) ctrl;
			// addTextBox serves both plain and password inputs, so any node that is not an
			// HtmlTextInput is treated as an HtmlPasswordInput.
			if (node instanceof HtmlTextInput) {
				HtmlTextInput inp = (HtmlTextInput) node;
				// Compares the raw widget text, before sendConvert, with the DOM text. An equal
				// value means a focus loss without an edit, which is not counted as a change.
				if (inp.getText().equals(text.getText())) {
					return false;
				}
				HtmlElement elem = (HtmlElement) node;
				// focusをあて、値を変更
				ExecuteJavascript.setFocus(me, page, elem);
				// Focus goes to the element through ExecuteJavascript before the converted text is
				// stored in the DOM.
				inp.setText(convert.sendConvert(text.getText()));
			} else {
				HtmlPasswordInput inp = (HtmlPasswordInput) node;
				if (inp.getText().equals(text.getText())) {
					return false;
				}
				HtmlElement elem = (HtmlElement) node;
				// focusをあて、値を変更
				ExecuteJavascript.setFocus(me, page, elem);
				inp.setText(convert.sendConvert(text.getText()));
			}
			// A value change does not navigate, so the current page becomes the result.
			tmpPage = page;
			return true;
		}
	};

	// ﾏﾙﾁﾃｷｽﾄ
	final ExeEvent exeEventMultiText = new ExeEvent() {
		public boolean execute(DomNode node, Object ctrl) {
			ctrl = checkCtrl(node, ctrl);
			if (ctrl == null) {
				return false;
			}
			// Works like the single-line case: it skips unchanged text, focuses the element,
			// writes the converted text and returns the current page.
			HtmlTextArea inp = (HtmlTextArea) node;
			Text text = (Text) ctrl;
			if (inp.getText().equals(text.getText())) {
				return false;
			}
			HtmlElement elem = (HtmlElement) node;
			// focusをあて、値を変更
			ExecuteJavascript.setFocus(me, page, elem);
			inp.setText(convert.sendConvert(text.getText()));
			tmpPage = page;
			return true;
		}
	};

	// ﾁｪｯｸﾎﾞｯｸｽ
	final ExeEvent exeEventCheck = new ExeEvent() {
		public boolean execute(DomNode node, Object ctrl) {
			// Returns true for every event, because each SWT toggle is mirrored by one DOM click.
			// tmpPage defaults to the current page only if browserCallBack has not already stored
			// a page.
			HtmlElement elem = (HtmlElement) node;
			// 指定したﾉｰﾄﾞをclickして状態を変更
			ExecuteJavascript.onClick(me, elem, browserCallBack);
			if (tmpPage == null) {
				tmpPage = page;
			}
			return true;
		}
	};

	// ﾗｼﾞｵﾎﾞﾀﾝ
	final ExeEvent exeEventRadio = new ExeEvent() {
		public boolean execute(DomNode node, Object ctrl) {
			HtmlInput inp = (HtmlInput) node;
			// SWT sends a selection event to both the newly chosen and the deselected radio. The
			// deselected one is still checked in the DOM and is skipped here, so only the newly
			// chosen radio is clicked.
			if (inp.isChecked() == false) {
				HtmlElement elem = (HtmlElement) node;
				// 指定したﾉｰﾄﾞをclickして状態を変更
				ExecuteJavascript.onClick(me, elem, browserCallBack);
				if (tmpPage == null) {
					tmpPage = page;
				}
				return true;
			}
			return false;
		}
	};

	// ｼﾝｸﾞﾙﾘｽﾄ(Combo/List)
	final ExeEvent exeEventSelect = new ExeEvent() {
		public boolean execute(DomNode node, Object ctrl) {
			ctrl = checkCtrl(node, ctrl);
			if (ctrl == null) {
				return false;
			}
			// Both Combo and List return -1 when nothing is selected, so the match search below
			// finds nothing.
			int selected;
			if (ctrl instanceof Combo) {
				Combo cmb = (Combo) ctrl;
				selected = cmb.getSelectionIndex();
			} else {
				List list = (List) ctrl;
				selected = list.getSelectionIndex();
			}
			// Counts only the ctrlInfo entries that belong to this widget, so the n-th match is
			// the option shown at index n. For example, options A, B (disabled) and C give widget
			// items A, C, so index 1 maps to C.
			int cnt = 0;
			HtmlOption opt = null;
			for (ControlInfo info : ctrlInfo) {
				if (info.ctrl != ctrl) {
					continue;
				}
				if (selected == cnt) {
					opt = (HtmlOption) info.node;
					break;
				}
				cnt++;
			}
			// No selection, or an option already selected in the DOM, means nothing to change.
			if (opt == null || opt.isSelected()) {
				return false;
			}

			// 指定したﾉｰﾄﾞをclickして状態を変更
			ExecuteJavascript.onClick(me, opt, browserCallBack);
			// After the click, the head event, which is the one waiting is running now, is
			// repointed to the option, so waiting stores the option rather than the select as
			// lastCtrl.
			if (tmpPage == null) {
				tmpPage = page;
			}
			// ｲﾍﾞﾝﾄのﾉｰﾄﾞを書き直し
			eventList.get(0).node = opt;
			return true;
		}
	};

	// 複数ﾘｽﾄ(Table)
	final ExeEvent exeEventMultiSelect = new ExeEvent() {
		// Compares each option's DOM selection with the check state of the table row at the same
		// position and clicks only the first mismatch. For example, rows checked [x, -, x] against
		// a DOM of all selected clicks the second option alone. It returns false when every row
		// matches.
		public boolean execute(DomNode node, Object ctrl) {
			ctrl = checkCtrl(node, ctrl);
			if (ctrl == null) {
				return false;
			}
			boolean answer = false;
			Table table = (Table) ctrl;
			TableItem tis[] = table.getItems();
			int cnt = 0;
			for (ControlInfo info : ctrlInfo) {
				if (info.ctrl != ctrl) {
					continue;
				}
				HtmlOption opt = (HtmlOption) info.node;
				if (opt.isSelected() == tis[cnt].getChecked()) {
					cnt++;
					continue;
				}
				// 指定したﾉｰﾄﾞをclickして状態を変更
				ExecuteJavascript.onClick(me, opt, browserCallBack);
				if (tmpPage == null) {
					tmpPage = page;
				}
				// ｲﾍﾞﾝﾄのﾉｰﾄﾞを書き直し
				eventList.get(0).node = info.node;
				answer = true;
				break;
			}
			return answer;
		}
	};

	// 単一ﾌｧｲﾙ
	final ExeEvent exeEventFile = new ExeEvent() {
		// Mirrors the text handler, but compares the widget text with the input's value attribute
		// and writes the converted path there.
		public boolean execute(DomNode node, Object ctrl) {

			ctrl = checkCtrl(node, ctrl);
			if (ctrl == null) {
				return false;
			}

			HtmlFileInput inp = (HtmlFileInput) node;
			Text text = (Text) ctrl;
			if (text.getText().equals(inp.getValueAttribute())) {
				return false;
			}
			HtmlElement elem = (HtmlElement) node;
			// focusをあて、値を変更
			ExecuteJavascript.setFocus(me, page, elem);
			inp.setValueAttribute(convert.sendConvert(text.getText()));
			tmpPage = page;
			return true;
		}
	};

	/**
	 * Deletes the highlighted row of a multi-file table after the user confirms, and returns true
	 * only if the table changed. Row 0 holds the folder, row 1 the first file, and later rows hold
	 * further files.
	 */
	private boolean executeRelease(Table table) {
		// With no highlighted row, the user gets a warning and nothing is removed.
		int selectCnt = table.getSelectionCount();
		if (selectCnt > 0) {
			// The marker in the folder cell means the table lists no files, so there is nothing to
			// delete.
			if (!table.getItem(0).getText(1).equals(rc.getString("file_select_none"))) {
				int selectIndex = table.getSelectionIndex();
				// Deleting the folder row clears the whole list by rebuilding the table with a
				// null folder.
				if (selectIndex == 0) {
					MessageBox box = new MessageBox(me, SWT.OK | SWT.CANCEL
							| SWT.ICON_WARNING);
					box.setMessage(rc.getString("file_select_all_delete"));
					if (box.open() == SWT.OK) {
						InputFilePathInfo info = new InputFilePathInfo();
						info.multiple = true;
						info.parent = me;
						info.fileNames = null;
						info.folderPath = null;
						setMultiFileData(info, table);
						return true;
					}
				} else if (selectIndex == 1) {
					MessageBox box = new MessageBox(me, SWT.OK | SWT.CANCEL
							| SWT.ICON_WARNING);
					box.setMessage(String.format(
							rc.getString("file_select_delete"),
							table.getItem(1).getText(1)));
					if (box.open() == SWT.OK) {
						if (table.getItemCount() > 2) {
							table.remove(selectIndex);
							// 先頭ﾌｧｲﾙ行が削除されると見出しが空になっているため
							table.getItem(1).setText(0,
									rc.getString("file_select_file_name"));
						} else {
							InputFilePathInfo info = new InputFilePathInfo();
							info.multiple = true;
							info.parent = me;
							info.fileNames = null;
							info.folderPath = null;
							setMultiFileData(info, table);
						}
						return true;
					}
				} else {
					// Any later file row is removed without touching the headings.
					MessageBox box = new MessageBox(me, SWT.OK | SWT.CANCEL
							| SWT.ICON_WARNING);
					box.setMessage(String.format(
							rc.getString("file_select_delete"),
							table.getItem(selectIndex).getText(1)));
					if (box.open() == SWT.OK) {
						table.remove(selectIndex);
						return true;
					}
				}
			} else {
				MessageBox box1 = new MessageBox(me, SWT.OK | SWT.ICON_WARNING);
				box1.setMessage(rc.getString("file_no_file"));
				box1.open();
			}

		} else {
			MessageBox box1 = new MessageBox(me, SWT.OK | SWT.ICON_WARNING);
			box1.setMessage(rc.getString("file_no_select"));
			box1.open();
		}
		// Reached on cancel and after each warning.
		return false;
	}

	/**
	 * Reads the table back into path form: the folder from column 1 of row 0, and one file name
	 * per later row. For example, 3 rows give a folder and 2 names. When the folder cell holds the
	 * marker, both fields are null.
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
		} else {
			info.folderPath = null;
			info.fileNames = null;
			return info;
		}
	}

	/**
	 * Merges a new chooser result into the table and rebuilds it, and returns false only if the
	 * user refuses to switch folders. A null folderPath in info clears the list.
	 */
	private boolean setMultiFileData(InputFilePathInfo info, Table table) {
		String path = table.getItem(0).getText(1);
		// No confirmation is needed when clearing, when the table is empty or when the folder is
		// unchanged. Switching to another folder drops the files already listed, so the user must
		// approve it.
		if ((info.folderPath == null)
				|| (path.equals(rc.getString("file_select_none")) || path
						.equals(info.folderPath))) {
			// 確認不要
		} else {
			MessageBox box = new MessageBox(me, SWT.OK | SWT.CANCEL
					| SWT.ICON_WARNING);
			box.setMessage(rc.getString("file_different_select"));
			if (box.open() != SWT.OK) {
				return false;
			}
		}
		// 表示制御
		table.setVisible(false);
		// Tableにあるものを取得して追加
		ArrayList<String> names = new ArrayList<String>(0);
		// Current names are kept only when the new folder equals the listed one. New names follow
		// them, and duplicates are skipped. For example, a, b plus a new selection of b, c gives
		// a, b, c.
		InputFilePathInfo tableinfo = makeFilePathInfo(table);
		if ((tableinfo.folderPath != null)
				&& path.equals(info.folderPath)) {
			for (String name : tableinfo.fileNames) {
				names.add(name);
			}
		}
		if (info.fileNames != null) {
			for (String name : info.fileNames) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		// The merged list replaces info.fileNames only when it is non-empty.
		if (names.size() > 0) {
			info.fileNames = new String[names.size()];
			for (int i = 0; i < names.size(); i++) {
				info.fileNames[i] = names.get(i);
			}
		}
		// TableDataをクリアして設定しなおし
		table.removeAll();
		TableItem tableItem;
		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(rc.getString("file_select_folder_path"));
		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(rc.getString("file_select_file_name"));
		if (info.folderPath != null) {
			table.getItem(0).setText(1, info.folderPath);
			table.getItem(1).setText(1, info.fileNames[0]);
			for (int i = 1; i < info.fileNames.length; i++) {
				tableItem = new TableItem(table, SWT.NONE);
				table.getItem(i + 1).setText(1, info.fileNames[i]);
			}
		} else {
			table.getItem(0).setText(1, rc.getString("file_select_none"));
			table.getItem(1).setText(1, rc.getString("file_select_none"));
		}
		// Column 1 is re-fitted to the longest path shown.
		table.getColumn(1).pack();
		// 表示制御
		table.setVisible(true);
		return true;
	}

	// 複数ﾌｧｲﾙ
	final ExeEvent exeEventMultiFile = new ExeEvent() {
		// With no folder, removes the value attribute if one is present (true) and otherwise
		// reports no change. With a folder, it always writes the full list and returns true.
		public boolean execute(DomNode node, Object ctrl) {

			ctrl = checkCtrl(node, ctrl);
			if (ctrl == null) {
				return false;
			}
			HtmlElement elem = (HtmlElement) node;
			Table table = (Table) ctrl;
			String dir = convert.sendConvert(table.getItem(0).getText(1));
			HtmlFileInput fileNode = (HtmlFileInput) node;

			if (dir.equals(rc.getString("file_select_none"))) {
				if (fileNode.getValueAttribute() != null) {
					ExecuteJavascript.setFocus(me, page, elem);
					fileNode.removeAttribute("value");
					tmpPage = page;
					return true;
				}
				return false;
			} else {
				// The folder text is used as a prefix with no separator added, so it must already
				// end in one, as the folder split in addMultiFile does. For example, folder "dir\"
				// and file "a.txt" become "dir\a.txt".
				String[] filename = new String[table.getItemCount() - 1];
				for (int i = 1; i < table.getItemCount(); i++) {
					filename[i - 1] = dir
							+ convert.sendConvert(table.getItem(i).getText(1));
				}
				ExecuteJavascript.setFocus(me, page, elem);
				fileNode.setValueAttribute(filename);
				tmpPage = page;
				return true;
			}
		}
	};

	// ボタン
	final ExeEvent exeEventButton = new ExeEvent() {
		// Returns true for every event; the click may navigate, and then browserCallBack supplies
		// the new page.
		public boolean execute(DomNode node, Object ctrl) {
			HtmlElement elem = (HtmlElement) node;
			// 指定したﾉｰﾄﾞをclickして状態を変更
			ExecuteJavascript.onClick(me, elem, browserCallBack);
			if (tmpPage == null) {
				tmpPage = page;
			}
			return true;
		}

	};

	// 汎用（focus変更）
	final ExeEvent exeEventCommon = new ExeEvent() {
		// Always returns false, so focus events never end waiting. When the focused widget has
		// been disposed, focus moves to the matching live control. For an option that is the
		// widget holding it; for a file input it is the text box, or the stored browse button when
		// the old widget was not a Text; otherwise it is the control of the same node.
		public boolean execute(DomNode node, Object ctrl) {
			if (((Control) ctrl).isDisposed()) {
				for (ControlInfo info : ctrlInfo) {
					if (info.node instanceof HtmlOption) {
						if (((HtmlOption) info.node).getParentNode() == node) {
							info.ctrl.setFocus();
							return false;
						}
					} else if (info.node instanceof HtmlFileInput) {
						if (info.node == node) {
							if (ctrl instanceof Text) {
								info.ctrl.setFocus();
							} else {
								((Control) info.option).setFocus();
							}
							return false;
						}
					} else if (info.node == node) {
						info.ctrl.setFocus();
						return false;
					}
				}
			}
			return false;
		}
	};

	/**
	 *  イベント発生関数Table
	 */
	// typeの値で参照する
	final ExeEvent[] exeEvent = { exeEventText, exeEventMultiText,
			exeEventCheck, exeEventRadio, exeEventSelect, exeEventMultiSelect,
			exeEventFile, exeEventMultiFile, exeEventButton, exeEventCommon };

	// ﾌｫｰﾑｳｨﾝﾄﾞｳでのｲﾍﾞﾝﾄ発生後に作成するﾘｽﾄ
	static ArrayList<FormEvent> eventList = new ArrayList<FormEvent>(0);

	// ﾌｫｰﾑ作成前に実行する初期化処理
	static void init() {
		// eventList初期化
		eventList = new ArrayList<FormEvent>(0);
	}

	// 画面遷移結果設定
	public void setResultPage(Page page) {
		// Called through browserCallBack; whatever is stored here is what waiting returns.
		tmpPage = page;
	}

	public void setResultErrMsg(String errMsg) {
		// Stores the error text reported by browserCallBack.
		this.errMsg = errMsg;
	}

	/**
	 * Builds only the scroll container and the first row. The controls come later from makeWindow,
	 * and the window opens only in openFormWindow.
	 */
	public FormWindow(Shell parent, HtmlPage page, HtmlForm form,
			ConvertString convert) {
		// Application-modal, so the parent shell cannot be used while the form is open.
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// The anonymous listeners and handlers use me as the parent for dialogs and script calls.
		me = this;

		setLayout(new FillLayout());

		scrolledComposite = new ScrolledComposite(this, SWT.H_SCROLL
				| SWT.V_SCROLL);
		// Expanding both ways, together with the min size set in setWindowSize, decides when
		// scrollbars appear. setShowFocusedControl scrolls Tab-focused controls into view.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setShowFocusedControl(true);

		// 最上位のｺﾝﾎﾟｼﾞｯﾄ作成
		mainComposite = new Composite(scrolledComposite, SWT.NONE);
		mainComposite.setLayout(new GridLayout(1, true));
		// 最上位のｺﾝﾎﾟｼﾞｯﾄ内部に存在する一つのｺﾝﾎﾟｼﾞｯﾄ作成
		createSubComposite();

		// 初期化必要なﾒﾝﾊﾞﾘｽﾄ
		this.page = page;
		// null means no result yet; the handlers test it before falling back to page.
		tmpPage = null;
		htmlForm = form;
		this.convert = convert;
		// If no event ever runs, getLastCntrlDomNode returns the form itself.
		lastCtrl = form;
		radioComposite = new ArrayList<Composite>(0);
		radioName = new ArrayList<String>(0);
		firstButton = false;
		ctrlInfo = new ArrayList<ControlInfo>(0);
		tableList = new ArrayList<Table>(0);

		getDisplayMode();

		// Initial size only; setWindowSize replaces it before the window opens.
		setSize(100, 100);
	}

	/*
	 * 関数：画面高さ、横幅記録
	 * 仕様：
	 *   画面高さ、横幅を取得する
	 */
	void getDisplayMode() {
		// The limits are two thirds of the display; for example, 1920x1080 gives 1280x720.
		DisplaySize.reflesh();
		maxWidth = DisplaySize.getWidth() * 2 / 3;
		maxHeight = DisplaySize.getHeight() * 2 / 3;
	}

	/**
	 *	Shellを継承しているため呼び出すと権限がなく例外になってしまうため許可する必要がある
	 */
	protected void checkSubclass() {
		// An empty override turns off SWT's subclass check, which would otherwise throw for a
		// Shell subclass.
		return;
	}

	/**
	 * ﾌｫｰﾑ名設定関数
	 * @param formName ﾌｫｰﾑ名
	 */
	public void setFormName(String formName) {
		setText(formName);
	}

	/**
	 * レイアウトを追加する関数
	 */
	public void addNewLayout() {
		// A new row starts only when the current row has children, so repeated breaks leave no
		// empty rows.
		Control[] ctrl = subComposite.getChildren();
		if (ctrl == null || ctrl.length == 0) {
			// subComposite内にｺﾝﾄﾛｰﾙが一つもない場合
			return;
		}
		createSubComposite();
	}

	/**
	 * 新しいCompositeを作成するメソッド
	 */
	private void createSubComposite() {
		// Each row is a wrapping horizontal RowLayout with no margins, stacked in mainComposite's
		// one-column grid.
		subComposite = new Composite(mainComposite, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.wrap = true;
		subComposite.setLayout(layout);
	}

	/**
	 * Focus loss queues TYPE_TEXT and focus gain queues TYPE_COMMON. exeEventText compares the
	 * values, so leaving the box without an edit changes nothing.
	 */
	public void addTextBox(final DomNode attrib, String text, int size,
			boolean password) {

		HtmlInput inp = (HtmlInput) attrib;
		int param = SWT.SINGLE | SWT.BORDER;
		if (password) {
			param |= SWT.PASSWORD;
		}
		if (inp.isReadOnly()) {
			param |= SWT.READ_ONLY;
		}
		final Text textBox = new Text(subComposite, param);
		if (inp.isDisabled()) {
			// 無効の場合は使用不可にする
			textBox.setEnabled(false);
		}
		textBox.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// ﾌｫｰｶｽ喪失時に値変更ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_TEXT, textBox));
			}

			public void focusGained(FocusEvent e) {
				// 汎用(focused ctrl変更)ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_COMMON, textBox));
			}
		});
		textBox.setText(text);
		// 文字列を選択
		textBox.setSelection(0, text.length());
		// The GridData is replaced at once by RowData, which is what the parent RowLayout reads.
		// The width is size characters at COLS_SIZE pixels, so size 10 gives an 80 by 16 box.
		GridData textGrid = new GridData();
		textGrid.horizontalAlignment = GridData.FILL;
		textGrid.grabExcessHorizontalSpace = true;
		textBox.setLayoutData(textGrid);
		textBox.setLayoutData(new RowData(size * COLS_SIZE, ROW_SIZE));
		// No option is stored; text boxes need no extra data for focus recovery.
		ctrlInfo.add(new ControlInfo(textBox, attrib, null));

	}

	// ﾃｷｽﾄｴﾘｱ作成
	public void addTextArea(final DomNode attrib, String text, int rows,
			int cols) {

		// Same event pattern as addTextBox, queuing TYPE_MULTI_TEXT on focus loss.
		HtmlTextArea inp = (HtmlTextArea) attrib;
		int param = SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;
		if (inp.isReadOnly()) {
			param |= SWT.READ_ONLY;
		}
		final Text textBox = new Text(subComposite, param);
		if (inp.isDisabled()) {
			// 無効の場合は使用不可にする
			textBox.setEnabled(false);
		}
		textBox.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// ﾌｫｰｶｽ喪失時に値変更ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_MULTI_TEXT, textBox));
			}

			public void focusGained(FocusEvent e) {
				// 汎用(focused ctrl変更)ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_COMMON, textBox));
			}
		});
		textBox.setText(text);
		// 文字列を選択
		textBox.setSelection(0, text.length());
		GridData textGrid = new GridData();
		textGrid.horizontalAlignment = GridData.FILL;
		textGrid.grabExcessHorizontalSpace = true;
		textBox.setLayoutData(textGrid);
		// For example, cols 40 and rows 5 give a 320 by 80 pixel area.
		textBox.setLayoutData(new RowData(cols * COLS_SIZE, rows * ROW_SIZE));
		// Tabキーでのフォーカス移動を許可
		textBox.addTraverseListener(new TraverseListener() {
			// A multi-line SWT Text takes Tab as input by default; setting doit for tab traversal
			// makes Tab move focus as in other fields.
			public void keyTraversed(TraverseEvent arg0) {
				if (arg0.detail == SWT.TRAVERSE_TAB_NEXT
						|| arg0.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					arg0.doit = true;
				}
			}
		});
		ctrlInfo.add(new ControlInfo(textBox, attrib, null));

	}

	// 単一ﾌｧｲﾙ選択コントロール作成
	public void addSingleFile(final DomNode attrib, String text, int size,
			final ActionCallback actionCallBack) {

		// Builds a text box for the path, followed by a browse button in the same row.
		final HtmlInput inp = (HtmlInput) attrib;
		int param = SWT.SINGLE | SWT.BORDER;
		if (inp.isReadOnly()) {
			param |= SWT.READ_ONLY;
		}
		final Text textBox = new Text(subComposite, param);
		if (inp.isDisabled()) {
			// 無効の場合は使用不可にする
			textBox.setEnabled(false);
		}
		textBox.setText(text);
		// 文字列を選択
		textBox.setSelection(0, text.length());
		GridData textGrid = new GridData();
		textGrid.horizontalAlignment = GridData.FILL;
		textGrid.grabExcessHorizontalSpace = true;
		textBox.setLayoutData(textGrid);
		// The width has a floor of MIX_FILE_AREA_WIDTH: size 20 gives 160, which is raised to 300,
		// while size 50 gives 400.
		int width = size * COLS_SIZE;
		if (width < MIX_FILE_AREA_WIDTH) {
			width = MIX_FILE_AREA_WIDTH;
		}
		textBox.setLayoutData(new RowData(width, ROW_SIZE));
		textBox.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// ﾌｫｰｶｽ喪失時に値変更ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_FILE, textBox));
			}

			public void focusGained(FocusEvent e) {
				// 汎用(focused ctrl変更)ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_COMMON, textBox));
			}
		});
		// ﾌｧｲﾙ選択ﾎﾞﾀﾝ作成
		Button button = new Button(subComposite, SWT.PUSH);
		// The listener below does not check these flags itself, so disabling the button is what
		// stops it.
		if (inp.isDisabled() || inp.isReadOnly()) {
			// 実行されないが見た目のため無効にする
			button.setEnabled(false);
		}
		button.setText(rc.getString("file_button_text"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// ﾌｧｲﾙ選択ﾀﾞｲｱﾛｸﾞ処理
				InputFilePathInfo info = new InputFilePathInfo();
				info.parent = me;
				info.multiple = false;
				// 選択済みﾃﾞｨﾚｸﾄﾘを送信
				String filePath = textBox.getText();
				// Splits at the last backslash, so "dir\a.txt" gives folder "dir\" and file
				// "a.txt". A path with no backslash gives an empty folder and the whole text as
				// the file.
				if (!filePath.equals("")) {
					int index = filePath.lastIndexOf("\\") + 1;
					info.folderPath = filePath.substring(0, index);
					info.fileNames = new String[1];
					info.fileNames[0] = filePath.substring(index);
				}
				// Only a confirmed choice replaces the text. The TYPE_FILE event is queued at once
				// instead of waiting for the box to lose focus.
				if (actionCallBack.getFilePath(info)) {
					// 選択した場合のみ
					textBox.setText(info.folderPath + info.fileNames[0]);
					eventList.add(new FormEvent(attrib, TYPE_FILE, textBox));
				}
				e.doit = false;
			}
		});
		button.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// 汎用(focused ctrl変更)ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_COMMON, button));
			}
		});
		// The browse button goes in option, which exeEventCommon uses to refocus it after
		// disposal.
		ctrlInfo.add(new ControlInfo(textBox, attrib, button));

	}

	// 複数ﾌｧｲﾙ選択

	public void addMultiFile(final DomNode attrib, String text, int size,
			final ActionCallback actionCallBack) {
		// Puts a two-column table (label, path) beside a column holding the browse and delete
		// buttons.
		final HtmlInput inp = (HtmlInput) attrib;
		Composite composite = new Composite(subComposite, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		// 複数ﾌｧｲﾙ選択ﾃｰﾌﾞﾙ
		final Table table = new Table(composite, SWT.FULL_SELECTION);
		if (inp.isDisabled()) {
			table.setEnabled(false);
		}
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gridData.heightHint = 100;
		table.setLayoutData(gridData);

		// Delで選択ﾌｧｲﾙ削除、InsertまたはCtrl+Iでﾌｧｲﾙ追加
		table.addKeyListener(new KeyAdapter() {
			// Delete removes the highlighted row; Insert or the Ctrl key codes here open the
			// chooser. stateMask must equal SWT.CTRL exactly, so a combination with extra
			// modifiers does not match.
			public void keyReleased(KeyEvent e) {
				// The key actions follow the disabled and read-only state just as the disabled
				// buttons do.
				if (!inp.isDisabled() && !inp.isReadOnly()) {
					if (e.character == SWT.DEL) {
						// 削除ｷｰが押下
						if (executeRelease(table)) {
							eventList.add(new FormEvent(attrib,
									TYPE_MULTI_FILE, table));
						}
						e.doit = false;
					} else if ((e.keyCode == SWT.INSERT)
							|| ((e.keyCode == 105 || e.keyCode == 73) && e.stateMask == SWT.CTRL)) {
						// Only the current folder goes to the callback; file names are cleared so
						// the result holds just the new picks, which setMultiFileData then merges.
						InputFilePathInfo info = makeFilePathInfo(table);
						info.fileNames = null;
						if (actionCallBack.getFilePath(info)) {
							// 選択した場合のみ
							if (setMultiFileData(info, table)) {
								eventList.add(new FormEvent(attrib,
										TYPE_MULTI_FILE, table));
							}
						}
						e.doit = false;
					}
				}
			}

		});

		table.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// 汎用(focused ctrl変更)ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_COMMON, table));
			}
		});

		// Rows 0 and 1 are always present; executeRelease and makeFilePathInfo rely on that
		// layout.
		TableItem tableItem;
		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(rc.getString("file_select_folder_path"));
		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(rc.getString("file_select_file_name"));

		// The first column is packed to fit its labels, and the second gets what is left of
		// MIX_FILE_AREA_WIDTH.
		TableColumn tblclmnNewColumn = new TableColumn(table, SWT.NONE);
		// まずは設定ﾃｷｽﾄの横幅に合わせる
		tblclmnNewColumn.pack();
		TableColumn tblclmnNewColumn2 = new TableColumn(table, SWT.NONE);
		// 余った場所をﾌｧｲﾙ名にあてる
		tblclmnNewColumn2.setWidth(MIX_FILE_AREA_WIDTH
				- tblclmnNewColumn.getWidth());

		// 複数ﾌｧｲﾙ選択が渡っていればそれを初期値としてﾃｰﾌﾞﾙに設定
		if (!text.equals("")) {
			// 設定中は表示させない
			table.setVisible(false);
			// Entries are joined by '§'. The folder is cut from the first entry, and the same
			// number of characters is cut from each later entry, so all entries must share that
			// prefix. For example, "d\a.txt§d\b.txt" gives folder "d\" with files a.txt and b.txt.
			String[] items = text.split("§");
			int index = items[0].lastIndexOf("\\") + 1;
			table.getItem(0).setText(1, items[0].substring(0, index));
			table.getItem(1).setText(1, items[0].substring(index));
			for (int i = 1; i < items.length; i++) {
				tableItem = new TableItem(table, SWT.NONE);
				tableItem.setText(1, items[i].substring(index));
			}
			table.setVisible(true);
		} else {
			table.getItem(0).setText(1, rc.getString("file_select_none"));
			table.getItem(1).setText(1, rc.getString("file_select_none"));
		}
		// Packed again because the label column was sized before the texts were set.
		tblclmnNewColumn.pack();
		// Registered with no option, so exeEventCommon cannot refocus a button for this input.
		ctrlInfo.add(new ControlInfo(table, attrib, null));

		// Stacks the browse and delete buttons vertically with no margins, aligned to the top of
		// the table.
		Composite btn_compo = new Composite(composite, SWT.NONE);
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.marginWidth = 0;
		gl_composite_2.marginHeight = 0;
		gl_composite_2.horizontalSpacing = 0;
		btn_compo.setLayout(gl_composite_2);
		btn_compo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false,
				false, 1, 1));
		// ﾌｧｲﾙ選択ﾎﾞﾀﾝ作成
		Button button = new Button(btn_compo, SWT.PUSH);
		if (inp.isDisabled() || inp.isReadOnly()) {
			// 実行されないが見た目のため無効にする
			button.setEnabled(false);
		}
		button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false,
				1, 1));
		button.setText(rc.getString("file_button_text"));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// ﾌｧｲﾙ選択ﾀﾞｲｱﾛｸﾞ処理
				InputFilePathInfo info = makeFilePathInfo(table);
				info.fileNames = null;
				if (actionCallBack.getFilePath(info)) {
					// 選択した場合のみ
					if (setMultiFileData(info, table)) {
						eventList
								.add(new FormEvent(attrib, TYPE_MULTI_FILE, table));
					}
				}
				e.doit = false;
			}
		});
		// 選択したﾌｧｲﾙの削除ﾎﾞﾀﾝ作成
		Button delete = new Button(btn_compo, SWT.PUSH);
		if (inp.isDisabled() || inp.isReadOnly()) {
			// 実行されないが見た目のため無効にする
			delete.setEnabled(false);
		}
		delete.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false,
				1, 1));
		delete.setText(rc.getString("button_delete"));
		// Shares executeRelease with the Delete key, so both paths confirm and update the table
		// the same way.
		delete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 選択したﾌｧｲﾙを削除
				if (executeRelease(table)) {
					eventList
							.add(new FormEvent(attrib, TYPE_MULTI_FILE, table));
				}
				e.doit = false;
			}
		});
		// Kept so that openFormWindow can re-fit column 1 once the window is shown.
		tableList.add(table);
	}

	// ﾗﾍﾞﾙ
	public void addLabel(String text) {
		// Adds nothing for empty text, so a row holding only blank labels stays empty and can be
		// removed in openFormWindow.
		if (text.equals("")) {
			// 何もないのに表示してもしょうがない
			return;
		}
		Label label = new Label(subComposite, SWT.NONE);
		label.setText(text);
	}

	// ﾎﾞﾀﾝ作成
	public void addButton(final DomNode node, String type, String text) {
		// The node is either an HtmlButton or an HtmlInput, and each class reports its disabled
		// state separately.
		boolean disabled;
		if (node instanceof HtmlButton) {
			disabled = ((HtmlButton) node).isDisabled();
		} else {
			disabled = ((HtmlInput) node).isDisabled();
		}
		final Button button = new Button(subComposite, SWT.PUSH);
		if (disabled) {
			// 無効
			button.setEnabled(false);
		}
		button.setText(text);
		// A press only queues TYPE_BUTTON; the DOM click happens later in waiting.
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				eventList.add(new FormEvent(node, TYPE_BUTTON, button));
				e.doit = false;
			}
		});
		button.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// 汎用(focused ctrl変更)ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(node, TYPE_COMMON, button));
			}
		});
		ctrlInfo.add(new ControlInfo(button, node, null));
		// The first enabled button whose type is neither "reset" nor "button", for example a
		// submit, becomes the Enter default. Without one, openFormWindow makes Enter close the
		// window.
		if (firstButton == false && type.equals("reset") == false
				&& type.equals("button") == false && disabled == false) {
			// firstButtonを設定
			firstButton = true;
			// Enter押下時のﾃﾞﾌｫﾙﾄﾎﾞﾀﾝに設定
			setDefaultButton(button);
		}
	}

	/**
	 * The SWT checkbox toggles itself, and the queued TYPE_CHECK event makes the matching DOM
	 * click.
	 */
	public void addCheckBox(final DomNode attrib, String text, boolean selected) {
		final Button checkbox = new Button(subComposite, SWT.CHECK);
		HtmlInput inp = (HtmlInput) attrib;
		if (inp.isDisabled()) {
			checkbox.setEnabled(false);
		}
		checkbox.setText(text);
		checkbox.setSelection(selected);
		checkbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				eventList.add(new FormEvent(attrib, TYPE_CHECK, checkbox));
			}
		});
		checkbox.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// 汎用(focused ctrl変更)ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_COMMON, checkbox));
			}
		});
		ctrlInfo.add(new ControlInfo(checkbox, attrib, null));
	}

	public void addRadio(final DomNode attrib, String text, boolean selected) {
		Composite useComposite;
		// The name is read through convert and is the grouping key below.
		String name = convert.getDomNodeValue(attrib, "name");
		// SWT makes radio buttons that share a parent mutually exclusive, so each name gets its
		// own composite in the row where it first appears. A later radio with a name already seen
		// is placed in that composite, even if a new row has started since.
		int index = radioName.indexOf(name);
		if (index < 0) {
			useComposite = new Composite(subComposite, SWT.NONE);
			useComposite.setLayout(new FillLayout());
			radioComposite.add(useComposite);
			radioName.add(name);
		} else {
			useComposite = radioComposite.get(index);
		}
		final Button radio = new Button(useComposite, SWT.RADIO);
		HtmlInput inp = (HtmlInput) attrib;
		if (inp.isDisabled()) {
			radio.setEnabled(false);
		}
		radio.setText(text);
		radio.setSelection(selected);
		radio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				eventList.add(new FormEvent(attrib, TYPE_RADIO, radio));
			}
		});
		radio.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// 汎用(focused ctrl変更)ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_COMMON, radio));
			}
		});
		ctrlInfo.add(new ControlInfo(radio, attrib, null));
	}

	/**
	 * Makes this combo the target for the option entries that follow. Only the options get
	 * ctrlInfo entries, not the select node itself.
	 */
	public void addCombo(final DomNode attrib) {
		final Combo combo = new Combo(subComposite, SWT.READ_ONLY);
		HtmlSelect ctrl = (HtmlSelect) attrib;
		if (ctrl.isDisabled()) {
			combo.setEnabled(false);
		}
		select = combo;
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 選択変更でイベント情報追加
				eventList.add(new FormEvent(attrib, TYPE_SELECT, combo));
			}
		});
		combo.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// 汎用(focused ctrl変更)ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_COMMON, combo));
			}
		});
	}

	/**
	 * Like addCombo, but a bordered List receives the following options.
	 */
	public void addSingleListBox(final DomNode attrib) {
		final List list = new List(subComposite, SWT.BORDER | SWT.V_SCROLL);
		HtmlSelect ctrl = (HtmlSelect) attrib;
		if (ctrl.isDisabled()) {
			list.setEnabled(false);
		}
		select = list;
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 選択変更でイベント情報追加
				eventList.add(new FormEvent(attrib, TYPE_SELECT, list));
			}
		});
		list.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// 汎用(focused ctrl変更)ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_COMMON, list));
			}
		});
	}

	/**
	 * Each option gets a check-style row; the check marks, not the row highlight, are what
	 * exeEventMultiSelect compares with the DOM.
	 */
	public void addMultiListBox(final DomNode attrib) {
		final Table table = new Table(subComposite, SWT.CHECK
				| SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		HtmlSelect ctrl = (HtmlSelect) attrib;
		if (ctrl.isDisabled()) {
			table.setEnabled(false);
		}
		table.setHeaderVisible(false);
		table.setLinesVisible(true);
		select = table;
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// 選択変更でイベント情報追加
				eventList.add(new FormEvent(attrib, TYPE_MULTI_SELECT, table));
			}
		});
		table.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// 汎用(focused ctrl変更)ｲﾍﾞﾝﾄ追加
				eventList.add(new FormEvent(attrib, TYPE_COMMON, table));
			}
		});
	}

	/**
	 * Disabled options are skipped in both the widget and ctrlInfo, which keeps widget indexes and
	 * ctrlInfo order aligned. Each option goes to the widget held in select, and anything other
	 * than a Table or List is cast to Combo.
	 */
	public void addSelectOption(DomNode attrib, String text, boolean selected) {
		NamedNodeMap opSet = attrib.getAttributes();
		Node disabled = opSet.getNamedItem("disabled");
		if (disabled != null) {
			return;
		}
		if (select instanceof Table) {
			Table table = (Table) select;
			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(text);
			ti.setChecked(selected);
			// The table is packed after each row so its size fits all options.
			table.pack();
			// The TableItem is stored so openFormWindow can highlight this row when the option is
			// the focus node.
			ctrlInfo.add(new ControlInfo(select, attrib, ti));
		} else if (select instanceof List) {
			List list = ((List) select);
			list.add(text);
			if (selected) {
				// The new item is last, so its index is the item count minus one.
				list.setSelection(list.getItems().length - 1);
			}
			ctrlInfo.add(new ControlInfo(select, attrib, null));
		} else {
			Combo combo = ((Combo) select);
			combo.add(text);
			if (selected) {
				combo.select(combo.getItems().length - 1);
			}
			ctrlInfo.add(new ControlInfo(select, attrib, null));
		}
	}

	/**
	 * Centres on the display; for example, a 1920-wide display and an 800-wide window give x =
	 * 560.
	 */
	private void setWindowPosition() {
		Point size = getSize();
		// 画面中央表示のためのpointを保存
		int x = (DisplaySize.getWidth() - size.x) / 2;
		int y = (DisplaySize.getHeight() - size.y) / 2;
		setLocation(x, y);
	}

	/**
	 * Adds 16 pixels for each scrollbar that will appear, then clamps the result to the limits.
	 * For example, with limits 1280x720, a natural 1400x700 becomes 1400x716, which is clamped to
	 * 1280x716.
	 */
	private void setWindowSize() {
		Point windowSize;// ﾌｫｰﾑｳｨﾝﾄﾞｳのｻｲｽﾞを取得するための変数
		windowSize = computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// 位置・高さの調整
		boolean correction = false;
		// Height over the limit means a vertical bar, so the width grows. Width over the limit
		// means a horizontal bar, so the height grows, and if that pushes the height over the
		// limit a vertical bar is added as well.
		if (windowSize.y > maxHeight) {
			// 縦ｽｸﾛｰﾙﾊﾞｰ分の幅を追加
			windowSize.x += 16;
			correction = true;
		}
		if (windowSize.x > maxWidth) {
			windowSize.y += 16;
			if (!correction && windowSize.y > maxHeight) {
				// 横、縦両方が最大値を超えている場合
				windowSize.x += 16;
			}
		}

		// The window first takes its full natural size so that pack measures the whole content.
		// That size, minus a 5-pixel margin, becomes the scroll minimum before the window is
		// clamped.
		setSize(windowSize);
		scrolledComposite.pack();
		Point size = scrolledComposite.getSize();
		// ﾏｰｼﾞﾝ分を減らす
		size.x -= 5;
		size.y -= 5;
		// 不必要なﾊﾞｰ表示されないようにする
		scrolledComposite.setMinSize(size);
		if (windowSize.x > maxWidth) {
			windowSize.x = maxWidth;
		}
		if (windowSize.y > maxHeight) {
			windowSize.y = maxHeight;
		}
		setSize(windowSize);
	}

	public void openFormWindow(DomNode posNode) {
		// 空なら削除
		Control[] ctrl = subComposite.getChildren();
		// A trailing row left empty by addNewLayout or blank labels is removed before sizing.
		if (ctrl == null || ctrl.length == 0) {
			subComposite.dispose();
			mainComposite.pack();
		}

		// Without a default button, Enter in any registered control disposes the window, and
		// waiting then returns. A select widget appears once per option in ctrlInfo and so gets
		// one listener per option; the isDisposed check makes the later ones do nothing.
		if (!firstButton) {
			// ﾃﾞﾌｫﾙﾄﾎﾞﾀﾝが無い場合はEnterでｳｨﾝﾄﾞｳを閉じる
			for (ControlInfo info : ctrlInfo) {
				info.ctrl.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						if (!isDisposed()) {
							// KeyPad_Enterもある
							if (e.keyCode == SWT.CR
									|| e.keyCode == SWT.KEYPAD_CR) {
								e.doit = false;
								dispose();
							}
						}
					}
				});
			}
		}

		// ScrollComposite上に登録
		scrolledComposite.setContent(mainComposite);
		// Sizing must follow setContent, because it measures the scrolled content.
		setWindowSize();
		setWindowPosition();

		// Opening before the focus pass is needed, since SWT can only focus a visible control.
		super.open();

		// Focuses the first control registered for posNode. An unselected radio passes focus to
		// the selected radio with the same name, if there is one. An option of a multi-select
		// table also gets its row highlighted.
		for (ControlInfo info : ctrlInfo) {
			// 指定ﾉｰﾄﾞのｺﾝﾄﾛｰﾙにﾌｫｰｶｽ
			if (info.node == posNode) {
				if (info.ctrl instanceof Button
						&& (info.ctrl.getStyle() & SWT.RADIO) != 0
						&& !((Button) info.ctrl).getSelection()) {
					// 未選択のﾗｼﾞｵﾎﾞﾀﾝの場合は同名の選択中ﾗｼﾞｵﾎﾞﾀﾝにﾌｫｰｶｽ
					String name = convert.getDomNodeValue(posNode, "name");
					for (ControlInfo serch : ctrlInfo) {
						if (serch.ctrl instanceof Button
								&& (serch.ctrl.getStyle() & SWT.RADIO) != 0
								&& ((Button) serch.ctrl).getSelection()) {
							String buf = convert.getDomNodeValue(serch.node,
									"name");
							if (name.equals(buf)) {
								serch.ctrl.setFocus();
								break;
							}
						}
					}
				} else {
					info.ctrl.setFocus();
					if (info.option != null && info.option instanceof TableItem) {
						TableItem item = (TableItem) info.option;
						// Finds the option row's index, because Table.setSelection takes an index.
						for (int i = 0; i < item.getParent().getItemCount(); i++) {
							if (item == item.getParent().getItem(i)) {
								item.getParent().setSelection(i);
								break;
							}
						}
					}
				}
				break;
			}
		}

		// column[1]の幅を内容に合わせる
		for (Table table : tableList) {
			// Columns are re-fitted after opening, once the table's final size is known.
			table.getColumn(1).pack();
		}
	}

	/**
	 * readAndDispatch runs first, so pending UI events, which queue FormEvents, are handled before
	 * any queued event runs. Events then run oldest first, one per idle pass. The first true
	 * result records lastCtrl and ends the loop, leaving any later events in the list.
	 */
	public Page waiting() {
		boolean result;
		Display display = Display.getDefault();
		while (!isDisposed()) {
			if (display.readAndDispatch())
				continue;
			if (eventList.isEmpty()) {
				// イベントが無ければ待機
				display.sleep();
			} else {
				FormEvent event = eventList.get(0);
				try {
					// An exception counts as no change. The event is still removed below, so a
					// failing event is not retried.
					result = exeEvent[event.type].execute(event.node,
							event.ctrl);
				} catch (Throwable e) {
					// 例外時は未実行扱い
					result = false;
				}
				// Removal follows execution because the select handlers rewrite
				// eventList.get(0).node while they run.
				eventList.remove(0);
				if (result) {
					// イベント実行時はループから抜ける
					lastCtrl = event.node;
					break;
				}
			}
		}
		// If no handler has set tmpPage, this is null.
		return tmpPage;
	}

	// パーツ作成関数インターフェース
	interface AddCtrl {
		/**
		 * Each implementation reads the attributes it needs from the parser entry and calls the
		 * matching add method.
		 */
		void add(ResultFormParser info, ActionCallback actionCallBack);
	}

	// htmlUnitのDomNodeからSWTのコントロールを作成
	/**
	 * 各種パーツ作成関数
	 */
	AddCtrl addTextCtrl = new AddCtrl() {
		@Override
		public void add(ResultFormParser info, ActionCallback actionCallBack) {
			// An empty size means 10 characters; a non-numeric size makes parseInt throw
			// NumberFormatException.
			String type = convert.getDomNodeValue(info.domNode, "type");
			String value = convert.getDomNodeValue(info.domNode, "value");
			String sizeStr = convert.getDomNodeValue(info.domNode, "size");
			int size;
			if (sizeStr.equals("")) {
				size = 10;
			} else {
				size = Integer.parseInt(sizeStr);
			}
			// type "password" alone selects a masked box; any other type gets a plain one.
			addTextBox(info.domNode, value, size, type.equals("password"));
		}
	};

	AddCtrl addRadioCtrl = new AddCtrl() {
		@Override
		public void add(ResultFormParser info, ActionCallback actionCallBack) {
			HtmlInput inp = (HtmlInput) info.domNode;
			// The initial selection comes from the DOM's checked state, not from the parser text.
			addRadio(info.domNode, info.text, inp.isChecked());
		}
	};

	AddCtrl addCheckBoxCtrl = new AddCtrl() {
		@Override
		public void add(ResultFormParser info, ActionCallback actionCallBack) {
			HtmlInput inp = (HtmlInput) info.domNode;
			addCheckBox(info.domNode, info.text, inp.isChecked());
		}
	};

	AddCtrl addComboCtrl = new AddCtrl() {
		@Override
		public void add(ResultFormParser info, ActionCallback actionCallBack) {
			// Options arrive as separate later entries and are added through addOptionCtrl.
			addCombo(info.domNode);
		}
	};

	AddCtrl addListCtrl = new AddCtrl() {
		@Override
		public void add(ResultFormParser info, ActionCallback actionCallBack) {
			addSingleListBox(info.domNode);
		}
	};

	AddCtrl addMultiListCtrl = new AddCtrl() {
		@Override
		public void add(ResultFormParser info, ActionCallback actionCallBack) {
			addMultiListBox(info.domNode);
		}
	};

	AddCtrl addLabelCtrl = new AddCtrl() {
		@Override
		public void add(ResultFormParser info, ActionCallback actionCallBack) {
			// info.text is the label; empty text adds nothing.
			addLabel(info.text);
		}
	};

	AddCtrl addButtonCtrl = new AddCtrl() {
		@Override
		public void add(ResultFormParser info, ActionCallback actionCallBack) {
			// The type attribute decides in addButton whether this can become the default button.
			String type = convert.getDomNodeValue(info.domNode, "type");
			addButton(info.domNode, type, info.text);
		}
	};

	AddCtrl addFileCtrl = new AddCtrl() {
		@Override
		public void add(ResultFormParser info, ActionCallback actionCallBack) {
			// The value becomes the initial path; for multiple files it is the '§'-joined list
			// that addMultiFile splits.
			String value = convert.getDomNodeValue(info.domNode, "value");
			String sizeStr = convert.getDomNodeValue(info.domNode, "size");
			int size;
			if (sizeStr.equals("")) {
				size = 10;
			} else {
				size = Integer.parseInt(sizeStr);
			}
			NamedNodeMap opSet = info.domNode.getAttributes();
			// The presence of a multiple attribute, whatever its value, selects the multi-file
			// table.
			Node multiple = opSet.getNamedItem("multiple");
			if (multiple == null) {
				addSingleFile(info.domNode, value, size, actionCallBack);
			} else {
				addMultiFile(info.domNode, value, size, actionCallBack);
			}
		}
	};

	AddCtrl addOptionCtrl = new AddCtrl() {
		@Override
		public void add(ResultFormParser info, ActionCallback actionCallBack) {
			// Goes to whichever select widget was created most recently.
			HtmlOption opt = (HtmlOption) info.domNode;
			addSelectOption(info.domNode, info.text, opt.isSelected());
		}
	};

	AddCtrl addTextAreaCtrl = new AddCtrl() {
		@Override
		public void add(ResultFormParser info, ActionCallback actionCallBack) {
			// An empty rows or cols value gives 10; non-numeric values make parseInt throw.
			String str = convert.getDomNodeValue(info.domNode, "rows");
			int rows;
			if (str.equals("")) {
				rows = 10;
			} else {
				rows = Integer.parseInt(str);
			}

			str = convert.getDomNodeValue(info.domNode, "cols");
			int cols;
			if (str.equals("")) {
				cols = 10;
			} else {
				cols = Integer.parseInt(str);
			}

			// info.text, not a value attribute, is the area's initial content.
			addTextArea(info.domNode, info.text, rows, cols);
		}
	};

	AddCtrl addEnter = new AddCtrl() {
		@Override
		public void add(ResultFormParser info, ActionCallback actionCallBack) {
			// A row-break entry; it starts a new row only if the current one has controls.
			addNewLayout();
		}
	};

	/**
	 * Indexed by ResultFormParser.ctrlType, so this order defines the type codes: 0 is text and 11
	 * is the row break.
	 */
	AddCtrl addCtrl[] = { addTextCtrl, addRadioCtrl, addCheckBoxCtrl,
			addComboCtrl, addListCtrl, addMultiListCtrl, addLabelCtrl,
			addButtonCtrl, addFileCtrl, addOptionCtrl, addTextAreaCtrl,
			addEnter };

	/**
	 * Entries are handled strictly in list order. Each option must follow its own select, because
	 * addSelectOption uses the select created most recently.
	 */
	public void makeWindow(ArrayList<ResultFormParser> result,
			ActionCallback actionCallBack) {
		parserResult = result;
		// SWTﾌｫｰﾑｳｨﾝﾄﾞｳ作成
		for (ResultFormParser info : parserResult) {
			// A ctrlType outside 0..11 throws ArrayIndexOutOfBoundsException.
			addCtrl[info.ctrlType].add(info, actionCallBack);
		}
	}

	/**
	 * Meaningful after waiting: it is the node of the event that ended the loop, an option for
	 * select events, or the form when none did.
	 */
	public DomNode getLastCntrlDomNode() {
		return lastCtrl;
	}
}
