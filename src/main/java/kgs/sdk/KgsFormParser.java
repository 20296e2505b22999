/*
 * Flattens the contents of one form element into an ordered list of ResultFormParser entries:
 * labels, text fields, buttons, select kinds, options, text areas, checkboxes, radios, file inputs
 * and line-break markers. formParser walks the DOM depth first. For a node whose name is in
 * formPaserTag it runs the matching before-handler, then recurses into the children and joins
 * their returned text, then runs the matching after-handler. Text rises through the recursion
 * until a handler turns it into an entry, and serchText, dispText, saveNode and buttonTagFlag
 * carry state between handlers of different nodes.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.html.DomNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.w3c.dom.Node;

public class KgsFormParser extends KgsHtmlInfo {

	ResourceBundle rc = ResourceBundle.getBundle("kgs.sdk.Resources");//リソース取得

	/** フォームタグ */
	private DomNode root;
	/** LFコードチェッククラス */
	private KgsCheckLfCode checkLfCode;
	/** チェックボックスからの検索中フラグ */
	private int serchText;
	/**
	 * Search modes held in serchText: after a checkbox or radio input, text is gathered into
	 * dispText until a node in end_text_tags ends the search and emits the control with that text.
	 */
	private final int NO_SERCH = 0;
	private final int CHECK_TEXT_SERCH = 1;
	private final int RADIO_TEXT_SERCH = 2;
	/** 検索中に集めた表示テキスト */
	private String dispText;
	/** 検索用保持エレメント */
	private DomNode saveNode;
	/** 変換ツールクラス */
	private ConvertString convert;
	/** buttonタグフラグ */
	private boolean buttonTagFlag;
	/** 解析結果格納先 */
	private ArrayList<ResultFormParser> resultFormParser;

	/** 解析対象名称群 */
	private final List<String> formPaserTag;
	//解析対象名称群
	{
	// The position of a name in this list is the index used to pick both handlers, so this order
	// must match exeBeforeFormParser and exeAfterFormParser entry for entry; #text is the DOM name
	// of text nodes.
	List<String> tags = new ArrayList<String>();
	tags.add("input");
	tags.add("select");
	tags.add("option");
	tags.add("img");
	tags.add("textarea");
	tags.add("button");
	tags.add("#text");
	formPaserTag = Collections.unmodifiableList(tags);
	}

	/** 捨てタグ */
	private final List<String> throughTextTag;
	{
	// A text node below one of these tags keeps its text, so the text reaches that tag's
	// after-handler as the option label, text area content or button caption instead of being
	// emitted as a label.
	List<String> tags = new ArrayList<String>();
	tags.add("option");
	tags.add("textarea");
	tags.add("button");
	throughTextTag = Collections.unmodifiableList(tags);
	}

	/** 解析ロジック実行前群 */
	private final List<BeforeFormParser> exeBeforeFormParser;
	{
	List<BeforeFormParser> tags = new ArrayList<BeforeFormParser>();
	tags.add(new BeforeFormParser() {	//input
		public String exeParser(DomNode attrib, String text) {
			return text;
		}
	});
	tags.add(new BeforeFormParser() {	//select
		public String exeParser(DomNode attrib, String text) {
			// With no multiple attribute, an empty size means a drop-down and any size value a
			// list box; the entry is added before the children are parsed, so the option entries
			// follow their select.
			if(attrib.getAttributes().getNamedItem("multiple") == null) {//selectタグの種類
				String sizeStr = convert.getDomNodeValue(attrib, "size");
				if("".equals(sizeStr)) {//プルダウンと判断
					resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_COMBO, null));
				} else {//数字の場合はリストと判断
					resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_LIST, null));
				}
			} else {//multipleの場合はマルチプルリストと判断
				resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_MULTI_LIST, null));
			}
			return text;
		}
	});
	tags.add(new BeforeFormParser() {	//option
		public String exeParser(DomNode attrib, String text) {
			return text;
		}
	});
	tags.add(new BeforeFormParser() {	//img
		public String exeParser(DomNode attrib, String text) {
			return text;
		}
	});
	tags.add(new BeforeFormParser() {	//textarea
		public String exeParser(DomNode attrib, String text) {
			return text;
		}
	});
	tags.add(new BeforeFormParser() {	//button
		public String exeParser(DomNode attrib, String text) {
			// While set, newline tags add no TYPE_ENTER entry and text nodes do not flush, so the
			// whole button text reaches the button after-handler.
			buttonTagFlag = true;
			return text;
		}
	});
	tags.add(new BeforeFormParser() {	//text(特例)
		public String exeParser(DomNode attrib, String text) {
			// テキストを編集
			text = checkLfCode.addString(text, convert.getNodeValue(attrib).trim());
			// Climb the ancestors and stop at the first that decides: a newline tag outside a
			// button flushes the text here, while an option, textarea or button keeps it so it
			// travels up to that tag's after-handler.
			DomNode child = attrib;
			while(true) {
				DomNode parent = child.getParentNode();
				String name = parent.getNodeName();
				if(newline_tags.contains(name) && !name.equals("textarea") && buttonTagFlag == false) {//親が改行タイプ のタグの場合
						if(serchText == NO_SERCH) {
							if (!text.equals("")) {
								resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_LABEL, text));
							}
						} else {//チェック中ならば、ここに格納
							// During a checkbox or radio search, text is collected as that
							// control's label instead of becoming a TYPE_LABEL entry.
							dispText = dispText + text;
						}
						// Cleared so the flushed text is not passed up and emitted a second time
						// by an ancestor.
						text = "";
						break;
				} else if(throughTextTag.contains(name)) {//親が捨てタグの場合
					break;
				} else {
					child = parent;
				}
			}
			return text;
		}
	});
	exeBeforeFormParser = Collections.unmodifiableList(tags);
	}

	/** 解析ロジック実行後群 */
	private final List<AfterFormParser> exeAfterFormParser;
	{
	List<AfterFormParser> tags = new ArrayList<AfterFormParser>();
	tags.add(new AfterFormParser() {	//input
		public String exeParser(DomNode attrib, String text) {
			// Text gathered inside the input is emitted as a label first, so it comes before the
			// control entry.
			if (!text.equals("")) {
				resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_LABEL, text));
			}
			String type = convert.getDomNodeValue(attrib,"type");
			if(dispTextBox.contains(type)) { //TextBox要素ならば表示
				resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_TEXT, null));
			} else if (type.equals("submit") || type.equals("reset") || type.equals("button")) {
				String value = convert.getDomNodeValue(attrib, "value");
				resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_BUTTON, value));
			} else if (type.equals("image")) {
				String alt = convert.getDomNodeValue(attrib, "alt");
				resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_BUTTON, alt));
			} else if (type.equals("checkbox")) {
				// A checkbox adds no entry yet; formParser adds it later with the text that
				// follows it as its label.
				serchText = CHECK_TEXT_SERCH;
				dispText = "";
				saveNode = attrib;
			} else if (type.equals("radio")) {
				serchText = RADIO_TEXT_SERCH;
				dispText = "";
				saveNode = attrib;
			} else if (type.equals("file")) {
				resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_FILE, null));
			}
			return "";
		}
	});
	tags.add(new AfterFormParser() {	//select
		public String exeParser(DomNode attrib, String text) {
			if (!text.equals("")) {
				resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_LABEL, text));
			}
			return "";
		}
	});
	tags.add(new AfterFormParser() {	//option
		public String exeParser(DomNode attrib, String text) {
			// The option label is the text kept by the text handler, since an option ancestor
			// stops the upward climb.
			resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_OPTION, text));
			return "";
		}
	});
	tags.add(new AfterFormParser() {	//img
		public String exeParser(DomNode attrib, String text) {
			Node node = attrib.getAttributes().getNamedItem("alt");
			if(node == null) {
				text += "（イメージ）" + text;
			} else {
				// With an alt attribute the label is the alt value inside the image marker
				// followed by the collected text, e.g. alt "logo" and text "Home" give "（イメージ:
				// logo）Home".
				text = "（イメージ: " + convert.getNodeValue(node) + "）" + text;
			}
			if (!text.equals("")) {
				resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_LABEL, text));
			}
			return "";
		}
	});
	tags.add(new AfterFormParser() {	//textarea
		public String exeParser(DomNode attrib, String text) {
			resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_TEXT_AREA, text));
			return "";
		}
	});
	tags.add(new AfterFormParser() {	//button
		public String exeParser(DomNode attrib, String text) {
			String type = convert.getDomNodeValue(attrib, "type");
			// A button tag with no type attribute counts as submit; type button and any other type
			// add no entry, and the flag is cleared either way.
			if(type.equals("") || type.equals("submit") || type.equals("reset")) {
				resultFormParser.add(new ResultFormParser(attrib, ResultFormParser.TYPE_BUTTON, text));
			}
			buttonTagFlag = false;
			return "";
		}
	});
	tags.add(new AfterFormParser() {	//text(特例)
		public String exeParser(DomNode attrib, String text) {
			return text;
		}
	});
	exeAfterFormParser = Collections.unmodifiableList(tags);
	}

	/** コンストラクタ */
	KgsFormParser(DomNode formNode, ConvertString convert) {
		root = formNode;
		serchText = NO_SERCH;
		checkLfCode = new KgsCheckLfCode();
		this.convert = convert;
		buttonTagFlag = false;
		// Results accumulate in this list for the life of the object; nothing clears it between
		// calls to startFormParser.
		resultFormParser = new ArrayList<ResultFormParser>(0);
	}

	/** 解析開始
	 *    戻り値は解析結果 */
	public ArrayList<ResultFormParser> startFormParser() {
		setFormContents();
		return resultFormParser;
	}

	/** フォームの内容を設定
	 *    rootから解析する */
	private void setFormContents() {
		formParser(root);
		return;
	}

	/** フォームタグ内容解析
	 *    node : タグ情報
	 *    取得したコンテンツデータ文字列を返す */
	private String formParser(DomNode node) {
		String text = "";
		String name = node.getNodeName();
		int index = formPaserTag.indexOf(name);

		// An ignored tag returns empty text and its subtree is skipped, so it adds no entries.
		if(ignore_tags.contains(name)) {	//無視
			return text;
		}

		//tt_serchText=CHECK_TEXT_SERCH又はRADIO_TEXT_SERCHを検索し、停止タグが現れたら現在の値を設定してもらう
		if (serchText != NO_SERCH) {
			//チェックタグ内のテキスト読み込みモード
			if (end_text_tags.contains(name)) {	//停止タグの場合
				// Entering a stop tag while a search is open emits the pending checkbox or radio
				// with the text gathered in dispText and ends the search before this node adds
				// anything.
				if(serchText == RADIO_TEXT_SERCH) {	//ラジオボタンの場合
					resultFormParser.add(new ResultFormParser(saveNode, ResultFormParser.TYPE_RADIO, dispText));
				} else {
					resultFormParser.add(new ResultFormParser(saveNode, ResultFormParser.TYPE_CHECK, dispText));
				}
				serchText = NO_SERCH;
			}
		}

		//処理開始
		if(newline_tags.contains(name) && buttonTagFlag == false &&	//改行系タグの場合
				(resultFormParser.size() == 0 || resultFormParser.get(resultFormParser.size() - 1).ctrlType != ResultFormParser.TYPE_ENTER)) {
			//前が改行ではないことを確認
			resultFormParser.add(new ResultFormParser(null, ResultFormParser.TYPE_ENTER, null));
		}

		// A TYPE_ENTER entry is added on entering and leaving a newline tag outside a button, but
		// never twice in a row.
		if (index >= 0) {
			// The before-handler receives empty text; its return value becomes the text that the
			// children's text is joined onto.
			text = exeBeforeFormParser.get(index).exeParser(node,text);
		}

		///子ノード解析
		text = checkLfCode.addString(text, formChildParser(node.getChildren()));

		// Saved before the after-handler runs, so an input that starts a search in its own
		// after-handler is not ended by the stop-tag check below in the same call; only a search
		// already open before that handler can end here.
		int bkupSerchText = serchText;

		if (index >= 0) {
			text = exeAfterFormParser.get(index).exeParser(node,text);
		}
		//子ノード解析終了
		//テキスト解析終了

		/// 解析前から検索中の場合
		if (serchText != NO_SERCH && bkupSerchText != NO_SERCH) {
			//チェックタグ内のテキスト読み込みモード
			if (end_text_tags.contains(name)) {	//停止タグの場合
				if(serchText == RADIO_TEXT_SERCH) {	//ラジオボタンの場合
					resultFormParser.add(new ResultFormParser(saveNode, ResultFormParser.TYPE_RADIO, dispText));
				} else {
					resultFormParser.add(new ResultFormParser(saveNode, ResultFormParser.TYPE_CHECK, dispText));
				}
				serchText = NO_SERCH;
			}
		}

		if(newline_tags.contains(name) && buttonTagFlag == false) {	//改行系タグの場合
			//前のコントローラーが改行ではないことを確認
			if(resultFormParser.size() == 0 || resultFormParser.get(resultFormParser.size() - 1).ctrlType != ResultFormParser.TYPE_ENTER) {
				resultFormParser.add(new ResultFormParser(null, ResultFormParser.TYPE_ENTER, null));
			}
		}
		return text;
	}

	/** 子ノードの解析処理
	 *    nodeList : ノードリスト
	 *    取得したコンテンツデータ文字列を返す */
	private String formChildParser(Iterable<DomNode> nodeList) {
		// Children's texts are joined in document order through checkLfCode.addString; with no
		// children the result is empty.
		String text = "";
		for (DomNode node: nodeList) {
			text = checkLfCode.addString(text, formParser(node));
		}
		return text;
	}

	/** 解析ロジック(実行前)クラス */
	private interface BeforeFormParser {
		/**
		 * Runs before the children are parsed and may add entries or change shared state; the
		 * returned string is the node's starting text.
		 */
		public String exeParser(DomNode attrib, String text);
	}

	/** 解析ロジック(実行後)クラス */
	private interface AfterFormParser {
		/**
		 * Receives the node's text joined with its children's and returns what is passed up to the
		 * parent.
		 */
		public String exeParser(DomNode attrib, String text);
	}

}
