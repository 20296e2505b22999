/*
 * Turns an HtmlUnit page into one linear text, held in html, and records where each link, form
 * control, list, table, heading, frame and similar region sits as character offsets into that
 * text. parser walks the DOM depth-first through bodyParser. For each element it runs a pre
 * handler, visits the children, then runs a post handler; both handlers are picked by the
 * element's position in tagProcessing. Results go into the shared HtmlParserInfo, and frames are
 * parsed by fresh parsers that extend the same text. The bookmark methods encode a cursor offset
 * as a delimited string and later resolve it back.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlOption;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlTextArea;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import org.w3c.dom.Node;

/**
 * Names used here but neither declared nor imported, such as newline_tags, tagProcessing and the
 * LINKKIND_ and TYPE_ constants, are inherited through KgsHtmlInfo. Instance fields hold the state
 * of one parse. The static fields are shared by every parser created for nested frames, so a
 * frame's parser appends to the same cursor pages and bookmark stores as its parent.
 */
public class KgsHtmlParser extends KgsHtmlInfo {
	/**
	 * 実行中のリソースバンドル
	 */
	ResourceBundle rc = ResourceBundle.getBundle("kgs.sdk.Resources");
	/**
	 * 訪問済みURL
	 */
	private static ArrayList<String> visitedUrls;
	/**
	 * 訪問中URL
	 */
	private static ArrayList<String> visitingUrls;
	/**
	 * CursorPosPage
	 */
	private static ArrayList<CursorPosPage> cursorPosPage;
	/**
	 * ブックマーク用
	 */
	private static BookmarkHtmlInfo bookmarkHtmlInfo;
	/**
	 * テキストのみの情報
	 */
	private static OnlyHtmlInfo onlyHtmlInfo;
	/**
	 * page
	 */
	private HtmlPage page;
	/**
	 * frame
	 */
	private DomNode frame;

	/**
	 * group情報格納クラス（今のところiframeだけカバーする）
	 */
	private GroupTagInfo groupTagInfo;
	/**
	 * urlを持っている
	 */
	private String url;
	/**
	 * 解析結果の文字列
	 */
	private String html;
	/**
	 * title
	 */
	private String title;
	/**
	 * form のノードをformの終わりまで保持しておく
	 */
	private DomNode formNode;
	/**
	 * ComboBox用option info
	 */
	private HtmlSelect parentSelect;
	/**
	 * formカウント
	 */
	private int formCount;
	/**
	 * 処理内の改行コードの処理用
	 */
	private KgsCheckLfCode checkLfCode;
	/**
	 * エンコードコードの変換処理用
	 */
	private ConvertString convert;
	/**
	 * click後のテキスト検索フラグ
	 */
	private boolean serchTextEndFlag;
	/**
	 * テキスト検索終了のタイプ（0:不明 1:Check 2:Radio）
	 */
	private int serchTextEndType;
	/**
	 * テキスト検索終了の時のシリアルタイプ
	 */
	private int serchTextEndIndex;
	/**
	 * フレーム検索インデックス（トータルの総数）
	 */
	private int totalFrameIndex;
	/**
	 * フレーム検索インデックス（今のフレーム）
	 */
	private int nowFrameIndex;
	/**
	 * エリアタグの連番
	 */
	private int areaIndex;
	/**
	 * formのコントロールノードを格納する
	 */
	private ArrayList<DomNode> formCtrl;
	/**
	 * リンク／ボタン内の画像をチェックするときに立てる
	 */
	private boolean isCheckImg;
	/**
	 * ボタンのテキスト装飾中か？
	 */
	private boolean isDecoStart;
	/**
	 * ボタンのテキスト装飾中文字数
	 */
	private int decoLength;
	/**
	 * パーサー用の実行構造体
	 */
	private HtmlParserInfo htmlParserInfo;
	/**
	 * テキストエリアタグの実行か？
	 */
	private boolean textareaFlag;
	/**
	 * オプションの接尾辞
	 */
	private String[] optionDeco;
	/**
	 * tabindexのフラグ
	 */
	private boolean tabIndexFlag;
	/**
	 * セクションレベルのオフセット（ネスト用スタック）
	 */
	private ArrayList<Integer> sectionOffset;
	/**
	 * 最終セッションレベル保存用
	 */
	private ArrayList<Integer> lastSectionLevelList;
	/**
	 * 最終セッションレベル
	 */
	private int lastSectionLevel;
	/**
	 * 現在実行中のブックマークポイント情報
	 */
	private CursorPosPage nowCursorPosPage;

	/**
	 * それぞれのデコレーション
	 */
	private static TextDecoration textDecoration = new TextDecoration();

	//////////////////////////////////////////////////////////////////////////
	// 内部クラス
	//////////////////////////////////////////////////////////////////////////
	/**
	 * 属性の順序を保つ比較クラス（小さい順）
	 */
	private class TabComparator implements Comparator<TabOrderInfo> {
		/**
		 * Orders by ascending tabIndex and treats equal indexes as 0. Collections.sort is stable,
		 * so entries with the same tabindex keep the document order in which they were added.
		 */
		@Override
		public int compare(TabOrderInfo obj1, TabOrderInfo obj2) {
			if(obj1.tabIndex < obj2.tabIndex ) {
				return -1;
			}
			else if(obj1.tabIndex == obj2.tabIndex) {
				return 0;
			}
			else {
				return 1;
			}
		}
	}

	/**
	 * パーサー実行中の一時テンポラリエリア
	 */
	private class ParserTempData {
		/**
		 * Offset into html where this node's output begins, taken after any leading line break;
		 * most ranges recorded for the node use it as their start.
		 */
		int from;
		String text;
		/**
		 * Each of these stays null unless the tag's pre handler creates it. Post handlers either
		 * check for null or rely on the matching pre handler; for example, ListTagPostprocess
		 * expects listItemTagInfo to be set.
		 */
		ListItemTagInfo listItemTagInfo = null;
		DivTagInfo divTagInfo = null;
		ClickAbleInfo clickAbleInfo = null;
		LinkInfo linkInfo = null;
		FormTagInfo formTagInfo = null;
		SectionTagInfo sectionTagInfo = null;
		MoveAbleInfo moveAbleInfo = null;
		BookMarkTagInfo bookMarkTagInfo = null;
		FrameTagInfo frameTagInfo = null;
		MapAreaInfo mapAreaInfo = null;
		TabOrderInfo tabOrderInfo = null;
		GroupInfo groupInfo = null;
	}
	/**
	 * ブックマークHTML情報
	 */
	private class BookmarkHtmlInfo {
		/**
		 * テキストリスト
		 */
		public ArrayList<String> textList;
		/**
		 * ＨＴＭＬタグの開始位置
		 */
		public ArrayList<Integer> startPosList;
		/**
		 * ＨＴＭＬタグの終了位置
		 */
		public ArrayList<Integer> endPosList;
		/**
		 * ＨＴＭＬソース
		 */
		public String html;
		/**
		 * コンストラクタ
		 */
		BookmarkHtmlInfo() {
			textList = new ArrayList<String>(0);
			startPosList = new ArrayList<Integer>(0);
			endPosList = new ArrayList<Integer>(0);
			html = "";
		}
		
		/**
		 * １行文字列追加
		 */
		public void addString(String text) {
			// Appends one piece of output and records its span in the joined html: start is the
			// length before appending and end is the index of its last character. Example: with
			// html "ab", adding "cde" records start 2 and end 4; an empty piece records end =
			// start - 1.
			textList.ensureCapacity(textList.size() + 1);
			textList.add(text);
			startPosList.ensureCapacity(startPosList.size() + 1);
			startPosList.add(html.length());
			html += text;
			endPosList.ensureCapacity(startPosList.size() + 1);
			endPosList.add(html.length() - 1);
		}
	}
	/**
	 * テキストのみの情報（ブックマークのため）
	 */
	private class OnlyHtmlInfo {
		/**
		 * テキストリスト
		 */
		public ArrayList<String> textList;
		/**
		 * テキストの開始位置
		 */
		public ArrayList<Integer> htmlStartPosList;
		/**
		 * テキストの終了位置
		 */
		public ArrayList<Integer> htmlEndPosList;
		/**
		 * サイズ
		 */
		public int size;
		/**
		 * コンストラクタ
		 */
		OnlyHtmlInfo() {
			textList = new ArrayList<String>(0);
			htmlStartPosList = new ArrayList<Integer>(0);
			htmlEndPosList = new ArrayList<Integer>(0);
			size = 0;
		}
		
		/**
		 * １行テキスト追加
		 */
		public void addString(String text, int htmlStart, int htmlEnd) {
			// Unlike BookmarkHtmlInfo, the caller supplies the positions, which are offsets in the
			// parser's html. size mirrors the list lengths and bounds the search loops in
			// getBookmark and evalBookmark.
			textList.ensureCapacity(textList.size() + 1);
			textList.add(text);
			htmlStartPosList.ensureCapacity(htmlStartPosList.size() + 1);
			htmlStartPosList.add(htmlStart);
			htmlEndPosList.ensureCapacity(htmlEndPosList.size() + 1);
			htmlEndPosList.add(htmlEnd);
			size++;
		}
	}
	//////////////////////////////////////////////////////////////////////////
	
	KgsHtmlParser() {
	}

	/**
	 * 訪問済みURL情報を設定し、ブックマーク情報を初期化
	 */
	public void setVisitInfo(ArrayList<String> visitedUrls, ArrayList<String> visitingUrls) {
		// The visit lists are kept by reference and read later by getLinkKind. The cursor pages
		// and both bookmark stores are replaced, which starts a fresh collection. parser adds to
		// cursorPosPage, so this must be called first.
		KgsHtmlParser.visitedUrls = visitedUrls;
		KgsHtmlParser.visitingUrls = visitingUrls;
		KgsHtmlParser.cursorPosPage = new ArrayList<CursorPosPage>();
		KgsHtmlParser.bookmarkHtmlInfo = new BookmarkHtmlInfo();
		KgsHtmlParser.onlyHtmlInfo = new OnlyHtmlInfo();
	}
	/**
	 * 変数初期化
	 */
	private void init() {
		// Resets per-parse state so an instance can be reused; parser sets page, html and
		// htmlParserInfo right after this call.
		title = "";
		formNode = null;
		parentSelect = null;
		formCount = 0;
		checkLfCode = new KgsCheckLfCode();
		serchTextEndFlag = false;
		serchTextEndType = TYPE_NONE;
		serchTextEndIndex = 0;
		textareaFlag = false;
		totalFrameIndex = 0;
		formCtrl = null;
		areaIndex = 0;
		tabIndexFlag = false;
		isCheckImg = false;
		// sectionOffset works as a stack whose top is added to heading levels; parser pushes the
		// base offset from htmlParserInfo before any node is seen.
		sectionOffset = new ArrayList<Integer>();
		lastSectionLevelList = new ArrayList<Integer>();
		lastSectionLevel = 0;
		isDecoStart = false;
		decoLength = 0;
	}
	/**
	 * ページを解析する
	 */
	public void parser(HtmlPage page, DomNode frame, String html, ConvertString convert, HtmlParserInfo htmlParserInfo, GroupTagInfo groupTagInfo) {
		// 初期化
		init();
		// html arrives holding the text produced so far: the caller's starting text for the top
		// page, or the parent's text for a frame. This parse appends to it, so every recorded
		// offset is global to the whole rendering.
		this.html = html;
		this.convert = convert;
		this.page = page;
		this.htmlParserInfo = htmlParserInfo;
		this.frame = frame;
		this.groupTagInfo = groupTagInfo;
		sectionOffset.add(htmlParserInfo.offset);
		// Opens a cursor page at the current end of the text. Its end is -1 until a frame handler
		// closes it or the parse finishes.
		nowCursorPosPage = new CursorPosPage(page, convert, html.length(), -1);
		cursorPosPage.add(nowCursorPosPage);
		// The index of the frame this parser belongs to; frame handlers register their children
		// under it.
		nowFrameIndex = htmlParserInfo.nowFrameIndex;
		// url取得
		url = page.getUrl().toString();
		// 実行
		Iterable<DomNode> nodes = page.getChildren();
		// Only html children descend further. Comments at document level are still scanned for
		// page messages, with position -1.
		String name;
		for(DomNode node : nodes) {
			commentParser(node, -1);
			name= node.getNodeName();
			if(name.equals("html")) {
				htmlPaeser(node.getChildren());
			}
		}
		// 属性（tabindex）の順番に並び替え
		Collections.sort(htmlParserInfo.tabOrderInfo, new TabComparator());
		// カーソルページの最終保持
		nowCursorPosPage.to = this.html.trim().length();
	}
	/**
	 * Sends head content to headParser, whose text only feeds the title, and body or frameset to
	 * bodyParser, which writes into html.
	 */
	private void htmlPaeser(Iterable<DomNode> nodes) {
		String name;
		for(DomNode node : nodes) {
			commentParser(node, -1);
			name= node.getNodeName();
			if(name.equals("head")) {
				headParser(node);
			}
			else	if(name.equals("body") || name.equals("frameset")) {
				bodyParser(node);
			}
		}
	}
	private String headChildParser(Iterable<DomNode> nodes) {
		String text = "";
		for(DomNode node : nodes) {
			text = checkLfCode.addString(text, headParser(node));
		}
		return text;
	}
	/**
	 * Recursively flattens a head node into returned text without touching html. Newline tags end
	 * with a line break and field tags with a tab. The text gathered under title becomes the page
	 * title, so getTitle is meaningful only after parser.
	 */
	private String headParser(DomNode node) {
		commentParser(node, -1);
		String text = "";
		String name= node.getNodeName();
		if(name.equals("#text")) {
			text += convert.getNodeValue(node).trim();
		}
		text = checkLfCode.addString(text, headChildParser(node.getChildren()));
		if(newline_tags.contains(name)) {
			text = checkLfCode.addString(text, checkLfCode.LFCode);
		} else if(field_tags.contains(name)) {
			text = checkLfCode.addString(text, "\t");
		}
		// タイトルを取得
		if(name.equals("title")) {
			title = text;
		}
		return text;
	}
	/**
	 * Joins the children's returned text. The same characters are already in html, because every
	 * handler appends to both.
	 */
	private String bodyChildParser(Iterable<DomNode> nodes) {
		String text = "";
		for(DomNode node : nodes) {
			text = checkLfCode.addString(text, bodyParser(node));
		}
		return text;
	}
	/**
	 * コメントアウトの解析
	 */
	private void commentParser(DomNode node, int from) {
		String msg, command[];
		
		String name= node.getNodeName();
		if(name.equals("#comment")) {
			// The appended space keeps a third element after the closing quote. String.split drops
			// trailing empty strings, so splitting the text $TextPageMessage:"Welcome" plus a
			// space on quotes gives the prefix, Welcome, and a single space: three parts. Without
			// the space there would be two. Comments with any other number of quotes are ignored.
			msg = convert.getNodeValue(node).trim() + " ";
			if(msg.indexOf("$TextPageMessage:") >= 0) {
				command = msg.split("\"");
				if(command.length == 3) {
					// from is the html offset at which the comment was met, or -1 when it was met
					// outside the body.
					htmlParserInfo.addTextPageMessage(command[1], from);
				}
			}
		}
	}
	/**
	 * HTMLボディーの解析
	 */
	private String bodyParser(DomNode node) {
		// Comments are registered at the current end of html, before this node adds any output.
		commentParser(node, html.length());
		ParserTempData tmp = new ParserTempData();
		tmp.text = "";
		String name = node.getNodeName().toLowerCase();
		// 処理しないタグ
		if(ignore_tags.contains(name)) {
			return tmp.text;
		}
		// テキスト検索終了のタグかどうか
		if(serchTextEndFlag) {
			if(end_text_tags.contains(name)) {
				executeTextEnd();
			}
		}
		// 改行タグかどうか
		if(newline_tags.contains(name)) {
			// 先頭以外で改行追加が必要な場合のみ追加
			// 条件（親が<a>で直前が「〈」の場合は追加しない）
			if(!html.equals("") && checkAddNewLine() &&
				!(node.getParentNode().getNodeName().equals("a")
				&& html.lastIndexOf("\u3008") == html.length() - 1)) {
				tmp.text = checkLfCode.addString(tmp.text, checkLfCode.LFCode);
				String back = html;
				html = checkLfCode.addString(html, checkLfCode.LFCode);
				// The bookmark text records the break only when addString actually lengthened
				// html, which keeps its positions in step with html.
				if(back.length() != html.length()) {
					bookmarkHtmlInfo.addString(checkLfCode.LFCode);
				}
			}
		}
		// from is taken after the leading break, so recorded ranges start at the element's own
		// output.
		tmp.from = html.length();

		// tagPreprocess and tagPostProcess are parallel positional lists: entry i of each serves
		// the i-th name in tagProcessing. A name that is not listed maps to tagProcessing.size(),
		// the index just past the named entries.
		int tagProsessIndex = tagProcessing.indexOf(name);
		if(tagProsessIndex < 0){
			tagProsessIndex = tagProcessing.size();
		}
		//--------------------------------------------------
		// タグ処理実行(PreProcess)
		//--------------------------------------------------
		tagPreprocess.get(tagProsessIndex).process(tmp, node);
		//--------------------------------------------------
		// ここで子供のノードを処理する
		//--------------------------------------------------
		if(!noChiledPaser.contains(name)) {
			// Tags in noChiledPaser get no child traversal here; their output comes only from
			// their own pre and post handlers.
			tmp.text = checkLfCode.addString(tmp.text, bodyChildParser(node.getChildren()));
		}
		// テキスト検索で調べるかどうか（PostProcess前の処理）
		boolean bkupSerchTextEndFlag = serchTextEndFlag;

		//--------------------------------------------------
		// タグ処理実行(PostProcess)
		//--------------------------------------------------
		tagPostProcess.get(tagProsessIndex).process(tmp, node);
		// id属性の処理
		String id = convert.getDomNodeValue(node, "id");
		// A non-empty id becomes a jump target at from, stored together with the current frame
		// node.
		if(!id.equals("")) {
			htmlParserInfo.anchorPos.add(frame, id, tmp.from);
		}
		// accesskeyを取得
		String accesskey = convert.getDomNodeValue(node, "accesskey");
		// An access key maps to the element's full output range, from the start through the
		// current end after its post handler.
		if(!accesskey.equals("")) {
			htmlParserInfo.addAccessKeyList(accesskey, tmp.from, html.length());
		}

		// テキスト検索で調べるかどうか（PostProcess後の処理）
		// １つ前でサーチテキストを始めている && テキスト検索終了タグの時に処理
		if(serchTextEndFlag) {
			// The flag was read before the post handler ran. A checkbox or radio that starts a
			// search in its own post handler is therefore not closed at once; only a later
			// end-text tag, after its children and post handler, closes the label.
			if(bkupSerchTextEndFlag) {
				if(end_text_tags.contains(name)) {
					executeTextEnd();
				}
			}
		}
		
		// 改行タグかどうか
		if(newline_tags.contains(name)) {
			// 先頭以外で改行追加が必要な場合のみ追加
			if(!html.equals("") && checkAddNewLine()) {
				tmp.text = checkLfCode.addString(tmp.text, checkLfCode.LFCode);
				String back = html;
				html = checkLfCode.addString(html, checkLfCode.LFCode);
				if(back.length() != html.length()) {
					bookmarkHtmlInfo.addString(checkLfCode.LFCode);
				}
			}
		} else if(field_tags.contains(name)) {
			// Field tags end with a tab, recorded in the bookmark text only when html actually
			// grew.
			tmp.text = checkLfCode.addString(tmp.text, "\t");
			String back = html;
			html = checkLfCode.addString(html, "\t");
			if(back.length() != html.length()) {
				bookmarkHtmlInfo.addString("\t");
			}
		}

		// form の終わりでノードの保持を解除
		if(formNode != null) {
			// formNode is cleared and formCount advanced only when the form element itself
			// finishes. Clickables inside the form keep the link to it, and the next form gets the
			// next number.
			if(name.equals("form")) {
				formNode = null;
				formCount++;
			}
		}
		return tmp.text;
	} // End of bodyParser

	///////////////////////////////////////////////////////////////////////////////

	private int getLinkKind(String href, String onclick) {
		int kind;

			if(onclick.equals("")) {
				// The empty check comes first, so substring(0, 1) is never called on an empty
				// string.
				if(href.equals("") || href.substring(0, 1).equals("#")) {
					if(href.length() <= 1) {
						kind = LINKKIND_DUMMY;
					} else {
						kind = LINKKIND_ANCHOR;
					}
				}else{
					// If resolution throws, the exception is swallowed and the raw href is
					// compared against the visit lists instead.
					try {
						URL base;
						base = new URL(url);
						href = new URL(base, href).toString();
					}
					catch(Throwable e) {
					}
					if(visitedUrls.contains(href)) {
						if(visitingUrls.contains(href.split("\\#")[0])) {
							kind = LINKKIND_URL_VISITING;
						}else{
							kind = LINKKIND_URL_VISITED;
						}
					}else{
						kind = LINKKIND_URL;
					}
				}
			} else {
				kind = LINKKIND_URL;
			}
		return kind;
	}

	/**
	 * 改行を追加する必要があるかをチェック
	 */
	private boolean checkAddNewLine() {
		// While a link or button decoration is open and nothing has been appended since (html
		// length still equals decoLength), a line break is refused, so the decoration is not split
		// from its text. Once any text has followed, the flag is dropped for good.
		if(isDecoStart) {
			if(decoLength == html.length()) {
				return false;
			} else {
				isDecoStart = false;
			}
		}
		return true;
	}
	/**
	 * Listタグ処理（前処理）
	 */
	private final TagProcess ListTagPreprocess = new TagProcess() {
		@Override
		public void process(ParserTempData tmp, DomNode node) {
			// Registers a list-like range at the current nesting level and then deepens the level.
			// Each use is matched by a step that lowers listTagLevel again: ListTagPostprocess,
			// setListAndDecoPostprocess, the form or map post handler, or the area handler itself.
			// tagData starts null, and callers may set it afterwards.
			tmp.listItemTagInfo = new ListItemTagInfo();
			tmp.listItemTagInfo.bodyFrom = html.length();
			tmp.listItemTagInfo.from = tmp.from;
			tmp.listItemTagInfo.tagName = node.getNodeName();
			tmp.listItemTagInfo.level = htmlParserInfo.listTagLevel;
			tmp.listItemTagInfo.tagData = null;
			htmlParserInfo.addListItemTagInfo(tmp.listItemTagInfo);
			htmlParserInfo.listTagLevel++;
		}
	};
	/**
	 * Header タグ処理（前処理）
	 */
	private final TagProcess HeaderTagPreprocess = new TagProcess() {
		@Override
		public void process(ParserTempData tmp, DomNode node) {
			// 見出しレベルをタグ名から取得
			lastSectionLevel = Integer.parseInt(node.getNodeName().substring(1));
			int level = lastSectionLevel + sectionOffset.get(sectionOffset.size() - 1);
			String addText = textDecoration.sectionAreaDeco[TextDecoration.START] + String.format(textDecoration.sectionAreaDeco[TextDecoration.tagName], lastSectionLevel);
			tmp.text += addText;
			html += addText;
			tmp.sectionTagInfo = new SectionTagInfo();
			tmp.sectionTagInfo.tagName = node.getNodeName();
			tmp.sectionTagInfo.level = level;
			tmp.sectionTagInfo.from = tmp.from;
			tmp.sectionTagInfo.bodyFrom = html.length();
			htmlParserInfo.addSectionTagInfo(tmp.sectionTagInfo);
			addMoveAbleInfoPreprocess(tmp, node, KindMove.HEADER.ordinal(), TypeMove.TAB_KEY.ordinal());
			String nodeStr = node.getNodeName();
			addBookMarkTagInfoPreprocess(tmp, nodeStr);
		}
	};
	/**
	 * 何もしない
	 */
	private final TagProcess tagNoProcess = new TagProcess() {
		@Override
		public void process(ParserTempData tmp, DomNode node) {
		}
	};
	/**
	 * タグ処理（前処理）
	 */
	public final List<TagProcess> tagPreprocess = Collections.unmodifiableList(new ArrayList<TagProcess>(){
		/**
		 * 初期化
		 */
		{
			// Opens a form. The START decoration plus a line break is written only when one is
			// configured, and target=_blank is rewritten. The form node and a fresh control list
			// are then kept until the form's post handler, so the controls inside can attach to
			// it.
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					target_blank(node);
					String addText = textDecoration.formAreaDeco[TextDecoration.START];
					if(addText != null) {
						addText += checkLfCode.LFCode;
						tmp.text += addText;
						html += addText;
					}
					//　formのノードのバックアップ
					formNode = node;
					formCtrl = new ArrayList<DomNode>(0);
					// The form is also a list range whose tagData is the form node.
					// ListTagPreprocess must run before the next line because it creates
					// tmp.listItemTagInfo.
					ListTagPreprocess.process(tmp, node);
					tmp.listItemTagInfo.tagData = node;
					tmp.formTagInfo = new FormTagInfo();
					tmp.formTagInfo.form = node;
					tmp.formTagInfo.from = tmp.from;
					tmp.formTagInfo.bodyFrom = html.length();
					htmlParserInfo.addFormTagInfo(tmp.formTagInfo);
					addMoveAbleInfoPreprocess(tmp, node, KindMove.FORM.ordinal(), TypeMove.PAGE_KEY.ordinal());
					// The descriptor joins the tag name and attribute values. getBookmark stores
					// its hash plus an occurrence count, so two forms with identical attributes
					// are told apart only by their order.
					String nodeStr = node.getNodeName() +
							"action:" + convert.getDomNodeValue(node, "action") +
							"method:" + convert.getDomNodeValue(node, "method") +
							"enctype:" + convert.getDomNodeValue(node, "enctype") +
							"accept-charset:" + convert.getDomNodeValue(node, "accept-charset") +
							"target:" + convert.getDomNodeValue(node, "target") +
							"name:" + convert.getDomNodeValue(node, "name");
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// Same shape as the other list containers: an optional START decoration and
					// line break, a list range, a page-key move stop and a bookmark tag.
					String addText = textDecoration.unorderedListAreaDeco[TextDecoration.START];
					if(addText != null) {
						addText += checkLfCode.LFCode;
						tmp.text += addText;
						html += addText;
					}
					ListTagPreprocess.process(tmp, node);
					addMoveAbleInfoPreprocess(tmp, node, KindMove.LIST.ordinal(), TypeMove.PAGE_KEY.ordinal());
					String nodeStr = node.getNodeName();
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					String addText = textDecoration.orderedListAreaDeco[TextDecoration.START];
					if(addText != null) {
						addText += checkLfCode.LFCode;
						tmp.text += addText;
						html += addText;
					}
					ListTagPreprocess.process(tmp, node);
					addMoveAbleInfoPreprocess(tmp, node, KindMove.LIST.ordinal(), TypeMove.PAGE_KEY.ordinal());
					String nodeStr = node.getNodeName();
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// List items get a list range and a tab-key move stop, but no decoration and
					// no bookmark tag.
					ListTagPreprocess.process(tmp, node);
					addMoveAbleInfoPreprocess(tmp, node, KindMove.ITEM.ordinal(), TypeMove.TAB_KEY.ordinal());
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					String addText = textDecoration.definitionListAreaDeco[TextDecoration.START];
					if(addText != null) {
						addText += checkLfCode.LFCode;
						tmp.text += addText;
						html += addText;
					}
					ListTagPreprocess.process(tmp, node);
					addMoveAbleInfoPreprocess(tmp, node, KindMove.LIST.ordinal(), TypeMove.PAGE_KEY.ordinal());
					String nodeStr = node.getNodeName();
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					ListTagPreprocess.process(tmp, node);
					addMoveAbleInfoPreprocess(tmp, node, KindMove.ITEM.ordinal(), TypeMove.TAB_KEY.ordinal());
				}
			});
			// Bare list ranges with no decoration, move stop or bookmark tag.
			add(ListTagPreprocess);
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					String addText = textDecoration.tableAreaDeco[TextDecoration.START];
					if(addText != null) {
						addText += checkLfCode.LFCode;
						tmp.text += addText;
						html += addText;
					}
					ListTagPreprocess.process(tmp, node);
					addMoveAbleInfoPreprocess(tmp, node, KindMove.TABLE.ordinal(), TypeMove.PAGE_KEY.ordinal());
					// Resets the cell bookkeeping before the rows are visited; the table's post
					// handler calls finishCellTagInfo to complete it.
					htmlParserInfo.initCellTagInfo();
					String nodeStr = node.getNodeName();
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
				}
			});
			add(ListTagPreprocess);
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					ListTagPreprocess.process(tmp, node);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					String tagName = node.getNodeName();
					// rowspan and colspan go to setCellTagInfo, and the returned cell record
					// becomes this range's tagData.
					int rowSpan = convert.getDomNodeValueToInteger(node, "rowspan");
					int colSpan = convert.getDomNodeValueToInteger(node, "colspan");
					CellTagInfo cellTagInfo = htmlParserInfo.setCellTagInfo(tagName, rowSpan, colSpan);
					ListTagPreprocess.process(tmp, node);
					tmp.listItemTagInfo.tagData = cellTagInfo;
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					String tagName = node.getNodeName();
					int rowSpan = convert.getDomNodeValueToInteger(node, "rowspan");
					int colSpan = convert.getDomNodeValueToInteger(node, "colspan");
					CellTagInfo cellTagInfo = htmlParserInfo.setCellTagInfo(tagName, rowSpan, colSpan);
					ListTagPreprocess.process(tmp, node);
					tmp.listItemTagInfo.tagData = cellTagInfo;
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// id stays null when the attribute is absent, rather than becoming an empty
					// string. The div post handler fills in the range's end.
					String id = null;
					Node titleNode = node.getAttributes().getNamedItem("id");
					if(titleNode != null) {
						id = convert.getDomNodeValue(node, "id");
					}
					tmp.divTagInfo = new DivTagInfo(htmlParserInfo.divTagLevel, tmp.from, 0, id);
					htmlParserInfo.addDivTagInfo(tmp.divTagInfo);
					htmlParserInfo.divTagLevel++;
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					String addText;
					// areaIndex restarts for every map, so the map's first area is numbered 1 in
					// mapItemAreaDeco[TextDecoration.tagName].
					areaIndex = 0;
					// A null START decoration means no opening text at all, not even the line
					// break.
					if(textDecoration.mapAreaDeco[TextDecoration.START] == null) {
						addText = "";
					} else {
						addText = textDecoration.mapAreaDeco[TextDecoration.START] + checkLfCode.LFCode;
					}
					tmp.text += addText;
					html += addText;
					tmp.mapAreaInfo = new MapAreaInfo();
					tmp.mapAreaInfo.tagKind = node.getNodeName();
					tmp.mapAreaInfo.from = tmp.from;
					tmp.mapAreaInfo.bodyFrom = html.length();
					tmp.mapAreaInfo.kind = LINKKIND_URL;
					tmp.mapAreaInfo.href = null;
					tmp.mapAreaInfo.mapName = convert.getDomNodeValue(node, "name");
					tmp.mapAreaInfo.area = null;
					htmlParserInfo.addMapAreaInfo(tmp.mapAreaInfo);
					// The map is also a list range. Its post handler closes both ranges with a
					// line break and the END decoration.
					ListTagPreprocess.process(tmp, node);
					String nodeStr = node.getNodeName() +
							"name:" + convert.getDomNodeValue(node, "name");
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// areaIndex counts every area since the last map, including areas without href
					// or onclick, which produce no output.
					areaIndex++;
					String href = convert.getDomNodeValue(node, "href");
					String onclick = convert.getDomNodeValue(node, "onclick");
					if(!href.equals("") || !onclick.equals("")) {
						// Line breaks inside href are removed and written back into the DOM
						// attribute, so later clicks use the cleaned value.
						String newHref = href.replaceAll("\r|\n", "");
						if(!href.equals(newHref)) {
							href = newHref;
							Node hrefNode = node.getAttributes().getNamedItem("href");
							hrefNode.setNodeValue(href);
						}
						target_blank(node);
						String alt = convert.getDomNodeValue(node, "alt");
						String addText;
						String addTextFront = textDecoration.mapItemAreaDeco[TextDecoration.START] + String.format(textDecoration.mapItemAreaDeco[TextDecoration.tagName], areaIndex);
						String addTextEnd = textDecoration.mapItemAreaDeco[TextDecoration.END];
						addText = addTextFront + alt + addTextEnd;
						int bodyFrom;
						int bodyTo;
						// The combined text is empty only when both decorations and alt are empty.
						// The edit_empty resource is shown instead, and the body then spans the
						// whole output.
						if(addText.equals("")) {
							addText = rc.getString("edit_empty");
							tmp.text += addText;
							html += addText;
							bodyFrom = tmp.from;
							bodyTo = html.length();
						}
						else {
							// Otherwise the body covers just the alt text. Example: from at 100
							// with a 3-character front decoration and alt "Home" gives bodyFrom
							// 103 and bodyTo 107.
							tmp.text += addTextFront;
							html += addTextFront;
							bodyFrom = html.length();
							tmp.text += alt;
							html += alt;
							bodyTo = html.length();
							tmp.text += addTextEnd;
							html += addTextEnd;
						}
						bookmarkHtmlInfo.addString("(area tag)");
						int kind = getLinkKind(href, onclick);
						// Kinds 1 to 4 append a label from the resource bundle in full-width
						// parentheses; any other kind adds nothing.
						switch(kind) {
						case 1:
							tmp.text = tmp.text + "（" + rc.getString("visited_link") + "）";
							html += "（" + rc.getString("visited_link") + "）";
							break;
						case 2:
							tmp.text += "（" + rc.getString("in_page_link") + "）";
							html += "（" + rc.getString("in_page_link") + "）";
							break;
						case 3:
							tmp.text += "（" + rc.getString("dummy_link") + "）";
							html += "（" + rc.getString("dummy_link") + "）";
							break;
						case 4:
							tmp.text += "（" + rc.getString("visiting_link") + "）";
							html += "（" + rc.getString("visiting_link") + "）";
							break;
						}
						tmp.mapAreaInfo = new MapAreaInfo();
						tmp.mapAreaInfo.tagKind = node.getNodeName();
						tmp.mapAreaInfo.from = tmp.from;
						tmp.mapAreaInfo.to = html.length();
						tmp.mapAreaInfo.bodyFrom = bodyFrom;
						tmp.mapAreaInfo.bodyTo = bodyTo;
						tmp.mapAreaInfo.href = href;
						tmp.mapAreaInfo.kind = kind;
						tmp.mapAreaInfo.mapName = null;
						tmp.mapAreaInfo.area = node;
						htmlParserInfo.addMapAreaInfo(tmp.mapAreaInfo);
						// The area's post handler does not close a list range, so the range is
						// completed and listTagLevel lowered right here. The move and click ranges
						// are closed immediately as well.
						ListTagPreprocess.process(tmp, node);
						tmp.listItemTagInfo.bodyFrom = bodyFrom;
						tmp.listItemTagInfo.bodyTo = bodyTo;
						tmp.listItemTagInfo.to = html.length();
						htmlParserInfo.listTagLevel--;
						addMoveAbleInfoPreprocess(tmp, node, KindMove.LINK.ordinal(), TypeMove.TAB_KEY.ordinal());
						tmp.moveAbleInfo.to = html.length();
						String nodeStr = node.getNodeName() +
								"href:" + href;
						addBookMarkTagInfoPreprocess(tmp, nodeStr);
						addClickAbleInfoPreprocess(tmp, node, ClickType.LINK.ordinal());
						tmp.clickAbleInfo.to = html.length();
						// tabindex属性の処理
						Node tabindex = node.getAttributes().getNamedItem("tabindex");
						// Only elements with a tabindex attribute join the tab order. The integer
						// value is what parser sorts on once the whole page is done.
						if(tabindex != null) {
							tmp.tabOrderInfo = new TabOrderInfo();
							tmp.tabOrderInfo.tagKind = node.getNodeName();
							tmp.tabOrderInfo.from = tmp.from;
							tmp.tabOrderInfo.to = html.length();
							tmp.tabOrderInfo.tabIndex = convert.getDomNodeValueToInteger(node, "tabindex");
							htmlParserInfo.addTabOrderInfo(tmp.tabOrderInfo);
						}
					}
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// リンク内の画像チェックを有効にする
					isCheckImg = true;
					// A name attribute makes the a a jump target even when it is not a link.
					String name = convert.getDomNodeValue(node, "name");
					if(!name.equals("")) {
						htmlParserInfo.anchorPos.add(frame, name, tmp.from);
					}
					String href = convert.getDomNodeValue(node, "href");
					String onclick = convert.getDomNodeValue(node, "onclick");
					// An a counts as a link when it has no attributes at all, or has href or
					// onclick. The post handler repeats this test, so the two halves stay paired.
					if(!node.hasAttributes() || !href.equals("") || !onclick.equals("")) {
						target_blank(node);
						String addText = textDecoration.linkAreaDeco[TextDecoration.START] + textDecoration.linkAreaDeco[TextDecoration.tagName];
						tmp.text += addText;
						html += addText;
						bookmarkHtmlInfo.addString("(a tag)");
						// Marks the decoration as just opened, so a line break for a block child
						// at the very start is refused (see checkAddNewLine).
						isDecoStart = true;
						decoLength = html.length();
						addClickAbleInfoPreprocess(tmp, node, ClickType.LINK.ordinal());
						tmp.linkInfo = new LinkInfo();
						tmp.linkInfo.href = href;
						tmp.linkInfo.from = tmp.from;
						tmp.linkInfo.bodyFrom = html.length();
						tmp.linkInfo.link = node;
						htmlParserInfo.addLinkInfo(tmp.linkInfo);
						addMoveAbleInfoPreprocess(tmp, node, KindMove.LINK.ordinal(), TypeMove.TAB_KEY.ordinal());
						String nodeStr = node.getNodeName() +
								"href:" + href;
						addBookMarkTagInfoPreprocess(tmp, nodeStr);
						// tabindex属性の処理
						Node tabindex = node.getAttributes().getNamedItem("tabindex");
						if(tabindex != null) {
							tmp.tabOrderInfo = new TabOrderInfo();
							tmp.tabOrderInfo.tagKind = node.getNodeName();
							tmp.tabOrderInfo.from = tmp.from;
							tmp.tabOrderInfo.tabIndex = convert.getDomNodeValueToInteger(node, "tabindex");
							htmlParserInfo.addTabOrderInfo(tmp.tabOrderInfo);
						}
					}
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// Types that match none of the branches below write nothing and leave tmp's
					// fields null, which the input post handler tolerates.
					HtmlInput inp = (HtmlInput)node;
					String type = convert.getDomNodeValue(node, "type");
					// TEXTボックス型
					if(dispTextBox.contains(type)) {
						if(formCtrl != null) {
							formCtrl.add(node);
						}
						String value = convert.getDomNodeValue(node, "value");
						String[] useDeco;
						// Passwords show one asterisk per character, so value "abc" becomes "***",
						// and they use the password decoration.
						if(type.equals("password")) {
							String paValue = "";
							int length = value.length();
							for(int i = 0; i < length; i++) {
								paValue += "*";
							}
							value = paValue;
							useDeco = textDecoration.passwordDeco;
						}
						else {
							useDeco = textDecoration.editAreaDeco;
						}
						String tagNameDeco = getTagNameDeco(inp.isDisabled(), inp.isReadOnly(), useDeco[TextDecoration.tagName]);
						String addText = useDeco[TextDecoration.START] + tagNameDeco + value + useDeco[TextDecoration.END];
						// edit_empty replaces the output only when the decorations and the value
						// are all empty.
						if(addText.equals("")) {
							addText = rc.getString("edit_empty");
						}
						tmp.text += addText;
						html += addText;
						bookmarkHtmlInfo.addString("(edit)");
						// Disabled controls still appear and are reachable by movement, but they
						// get no clickable range.
						if(!inp.isDisabled()) {
							addClickAbleInfoPreprocess(tmp, node, ClickType.TEXT.ordinal());
						}
						addMoveAbleInfoPreprocess(tmp, node, KindMove.TEXT.ordinal(), TypeMove.TAB_KEY.ordinal());
						String nodeStr = node.getNodeName() +
								"type:" + type +
								"id:" + convert.getDomNodeValue(node, "id") + 
								"name:" + convert.getDomNodeValue(node, "name");
						addBookMarkTagInfoPreprocess(tmp, nodeStr);
						// tabindex属性の処理
						Node tabindex = node.getAttributes().getNamedItem("tabindex");
						if(tabindex != null) {
							tmp.tabOrderInfo = new TabOrderInfo();
							// tagKind joins name and type, for example input_text.
							tmp.tabOrderInfo.tagKind = node.getNodeName() + "_" + type;
							tmp.tabOrderInfo.from = tmp.from;
							tmp.tabOrderInfo.tabIndex = convert.getDomNodeValueToInteger(node, "tabindex");
							htmlParserInfo.addTabOrderInfo(tmp.tabOrderInfo);
						}
					}
					// submit型
					else	if(type.equals("submit") || type.equals("reset") || type.equals("button")) {
						if(formCtrl != null) {
							formCtrl.add(node);
						}
						target_blank(node);
						String value = convert.getDomNodeValue(node, "value");
						String tagNameDeco = getTagNameDeco(inp.isDisabled(), false, textDecoration.buttonAreaDeco[TextDecoration.tagName]);
						String addText = textDecoration.buttonAreaDeco[TextDecoration.START] + tagNameDeco + value + textDecoration.buttonAreaDeco[TextDecoration.END];
						tmp.text += addText;
						html += addText;
						bookmarkHtmlInfo.addString("(submit)");
						if(!inp.isDisabled()) {
							addClickAbleInfoPreprocess(tmp, node, ClickType.INPUT_BUTTON.ordinal());
						}
						addMoveAbleInfoPreprocess(tmp, node, KindMove.BUTTON.ordinal(), TypeMove.TAB_KEY.ordinal());
						String nodeStr = node.getNodeName() +
								"type:" + type +
								"id:" + convert.getDomNodeValue(node, "id") +
								"name:" + convert.getDomNodeValue(node, "name") +
								"value:" + value;
						addBookMarkTagInfoPreprocess(tmp, nodeStr);
						// tabindex属性の処理
						Node tabindex = node.getAttributes().getNamedItem("tabindex");
						if(tabindex != null) {
							tmp.tabOrderInfo = new TabOrderInfo();
							tmp.tabOrderInfo.tagKind = node.getNodeName() + "_" + type;
							tmp.tabOrderInfo.from = tmp.from;
							tmp.tabOrderInfo.tabIndex = convert.getDomNodeValueToInteger(node, "tabindex");
							htmlParserInfo.addTabOrderInfo(tmp.tabOrderInfo);
						}
					}
					// チェックボックス
					else	if(type.equals("checkbox")) {
						if(formCtrl != null) {
							formCtrl.add(node);
						}
						// Disabled wins over checked, and the checked state is read from the checked
						// attribute.
						int checkInfo;
						if(inp.isDisabled()) {
							checkInfo = TextDecoration.DISABLED;
						}
						else {
							Node checked = node.getAttributes().getNamedItem("checked");
							if(checked == null) {
								checkInfo = TextDecoration.UNCHECKED;
							}
							else {
								checkInfo = TextDecoration.CHECKED;
							}
						}
						String addText = 
								textDecoration.checkAreaDeco[TextDecoration.START]
								+ textDecoration.checkAreaDeco[TextDecoration.tagName]
								+ textDecoration.checkSignDeco[checkInfo]
								+ textDecoration.checkAreaDeco[TextDecoration.END];
						// With an empty END decoration, a space separates the sign from the label
						// text that follows.
						if(textDecoration.checkAreaDeco[TextDecoration.END].equals("")) {
							addText += " ";
						}
						tmp.text += addText;
						html += addText;
						bookmarkHtmlInfo.addString("(check)");
						if(!inp.isDisabled()) {
							addClickAbleInfoPreprocess(tmp, node, ClickType.CHECKBOX.ordinal());
						}
						addMoveAbleInfoPreprocess(tmp, node, KindMove.CHECK.ordinal(), TypeMove.TAB_KEY.ordinal());
						String nodeStr = node.getNodeName() +
								"type:" + type +
								"id:" + convert.getDomNodeValue(node, "id") +
								"name:" + convert.getDomNodeValue(node, "name") +
								"value:" + convert.getDomNodeValue(node, "value");
						addBookMarkTagInfoPreprocess(tmp, nodeStr);
						// tabindex属性の処理
						Node tabindex = node.getAttributes().getNamedItem("tabindex");
						if(tabindex != null) {
							tmp.tabOrderInfo = new TabOrderInfo();
							tmp.tabOrderInfo.tagKind = node.getNodeName() + "_" + type;
							tmp.tabOrderInfo.from = tmp.from;
							tmp.tabOrderInfo.tabIndex = convert.getDomNodeValueToInteger(node, "tabindex");
							htmlParserInfo.addTabOrderInfo(tmp.tabOrderInfo);
						}
					}
					// ラジオボタン型
					else	if(type.equals("radio")) {
						if(formCtrl != null) {
							formCtrl.add(node);
						}
						// Radios follow the checkbox rules with the radio sign set: disabled wins,
						// and otherwise the checked attribute decides.
						int checkInfo;
						if(inp.isDisabled()) {
							checkInfo = TextDecoration.DISABLED;
						}
						else {
							Node checked = node.getAttributes().getNamedItem("checked");
							if(checked == null) {
								checkInfo = TextDecoration.UNSELECTED;
							}
							else {
								checkInfo = TextDecoration.SELECTED;
							}
						}
						String addText = 
								textDecoration.radioAreaDeco[TextDecoration.START]
								+ textDecoration.radioAreaDeco[TextDecoration.tagName]
								+ textDecoration.radioSelectSignDeco[checkInfo]
								+ textDecoration.radioAreaDeco[TextDecoration.END];
						if(textDecoration.radioAreaDeco[TextDecoration.END].equals("")) {
							addText += " ";
						}
						tmp.text += addText;
						html += addText;
						bookmarkHtmlInfo.addString("(radio)");
						if(!inp.isDisabled()) {
							addClickAbleInfoPreprocess(tmp, node, ClickType.RADIO.ordinal());
						}
						addMoveAbleInfoPreprocess(tmp, node, KindMove.RADIO.ordinal(), TypeMove.TAB_KEY.ordinal());
						String nodeStr = node.getNodeName() +
								"type:" + type +
								"id:" + convert.getDomNodeValue(node, "id") +
								"name:" + convert.getDomNodeValue(node, "name") +
								"value:" + convert.getDomNodeValue(node, "value");
						addBookMarkTagInfoPreprocess(tmp, nodeStr);
						// tabindex属性の処理
						Node tabindex = node.getAttributes().getNamedItem("tabindex");
						if(tabindex != null) {
							tmp.tabOrderInfo = new TabOrderInfo();
							tmp.tabOrderInfo.tagKind = node.getNodeName() + "_" + type;
							tmp.tabOrderInfo.from = tmp.from;
							tmp.tabOrderInfo.tabIndex = convert.getDomNodeValueToInteger(node, "tabindex");
							htmlParserInfo.addTabOrderInfo(tmp.tabOrderInfo);
						}
					}
					else	if(type.equals("image")) {
						// Image inputs render like buttons, with alt as their caption.
						if(formCtrl != null) {
							formCtrl.add(node);
						}
						target_blank(node);
						String alt = convert.getDomNodeValue(node, "alt");
						String tagNameDeco = getTagNameDeco(inp.isDisabled(), false, textDecoration.buttonAreaDeco[TextDecoration.tagName]);
						String addText = textDecoration.buttonAreaDeco[TextDecoration.START] + tagNameDeco + alt + textDecoration.buttonAreaDeco[TextDecoration.END];
						tmp.text += addText;
						html += addText;
						bookmarkHtmlInfo.addString("(image)");
						if(!inp.isDisabled()) {
							addClickAbleInfoPreprocess(tmp, node, ClickType.INPUT_BUTTON.ordinal());
						}
						addMoveAbleInfoPreprocess(tmp, node, KindMove.BUTTON.ordinal(), TypeMove.TAB_KEY.ordinal());
						String nodeStr = node.getNodeName() +
								"type:" + type +
								"id:" + convert.getDomNodeValue(node, "id") + 
								"src:" + convert.getDomNodeValue(node, "src") + 
								"alt:" + alt;
						addBookMarkTagInfoPreprocess(tmp, nodeStr);
						// tabindex属性の処理
						Node tabindex = node.getAttributes().getNamedItem("tabindex");
						if(tabindex != null) {
							tmp.tabOrderInfo = new TabOrderInfo();
							tmp.tabOrderInfo.tagKind = node.getNodeName() + "_" + type;
							tmp.tabOrderInfo.from = tmp.from;
							tmp.tabOrderInfo.tabIndex = convert.getDomNodeValueToInteger(node, "tabindex");
							htmlParserInfo.addTabOrderInfo(tmp.tabOrderInfo);
						}
					}
					// File型
					else	if(type.equals("file")) {
						if(formCtrl != null) {
							formCtrl.add(node);
						}
						String addText = "";
						// The multiple attribute switches from a single field to a multi-line
						// listing.
						Node multiple = node.getAttributes().getNamedItem("multiple");
						String value = convert.getDomNodeValue(node, "value");
						if(multiple == null) {
							String tagNameDeco = getTagNameDeco(inp.isDisabled(), inp.isReadOnly(), textDecoration.fileAreaDeco[TextDecoration.tagName]);
							addText = textDecoration.fileAreaDeco[TextDecoration.START] + tagNameDeco + value + textDecoration.fileAreaDeco[TextDecoration.END];
							if(addText.equals("")) {
								addText = rc.getString("edit_empty");
							}
						}
						else {
							// A multiple-file field starts on a new line, and from is moved past
							// that break so its ranges begin at the field itself.
							tmp.text = checkLfCode.addString(tmp.text, checkLfCode.LFCode);
							html = checkLfCode.addString(html, checkLfCode.LFCode);
							tmp.from = html.length();
							addText = getTagNameDeco(inp.isDisabled(), inp.isReadOnly(), textDecoration.multiFileAreaDeco[TextDecoration.START]);
							if(!addText.equals("")) {
								addText += checkLfCode.LFCode;
							}
							if(!value.equals("")) {
								// Selected paths are separated by U+00A7. The folder is taken from
								// the first path up to its last backslash, and each entry shows
								// only its file name. Example: C:\d\a.txt and C:\d\b.txt give
								// folder C:\d\ followed by lines a.txt and b.txt.
								String [] items = value.split("\u00a7");
								// Windowsのパスのみ
								String path = items[0].substring(0, items[0].lastIndexOf("\\") + 1);
								addText += rc.getString("file_folder_path") + path;
								for(String item: items) {
									addText += checkLfCode.LFCode + item.substring(item.lastIndexOf("\\") + 1);
								}
							}
							if(textDecoration.multiFileAreaDeco[TextDecoration.END] != null) {
								addText += checkLfCode.LFCode + textDecoration.multiFileAreaDeco[TextDecoration.END];
							}
							if(addText.equals("")) {
								addText = checkLfCode.LFCode + rc.getString("edit_empty");
							}
						}
						tmp.text = checkLfCode.addString(tmp.text, addText);
						html = checkLfCode.addString(html, addText);
						bookmarkHtmlInfo.addString("(file)");
						if(!inp.isDisabled()) {
							addClickAbleInfoPreprocess(tmp, node, ClickType.TEXT.ordinal());
						}
						addMoveAbleInfoPreprocess(tmp, node, KindMove.TEXT.ordinal(), TypeMove.TAB_KEY.ordinal());
						String nodeStr = node.getNodeName() +
								"type:" + type +
								"id:" + convert.getDomNodeValue(node, "id") +
								"name:" + convert.getDomNodeValue(node, "name");
						addBookMarkTagInfoPreprocess(tmp, nodeStr);
						// tabindex属性の処理
						Node tabindex = node.getAttributes().getNamedItem("tabindex");
						if(tabindex != null) {
							tmp.tabOrderInfo = new TabOrderInfo();
							tmp.tabOrderInfo.tagKind = node.getNodeName() + "_" + type;
							tmp.tabOrderInfo.from = tmp.from;
							tmp.tabOrderInfo.tabIndex = convert.getDomNodeValueToInteger(node, "tabindex");
							htmlParserInfo.addTabOrderInfo(tmp.tabOrderInfo);
						}
					}
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					if(formCtrl != null) {
						formCtrl.add(node);
					}
					// parentSelect and optionDeco stay set until the select's post handler, so
					// each option inside uses the multi or single sign set.
					parentSelect = (HtmlSelect) node;
					String addText;
					if(parentSelect.isMultipleSelectEnabled()) {
						String tagNameDeco = getTagNameDeco(parentSelect.isDisabled(), false, textDecoration.multiSelectAreaDeco[TextDecoration.tagName]);
						addText = textDecoration.multiSelectAreaDeco[TextDecoration.START] + tagNameDeco;
						optionDeco = textDecoration.multiItemSelectSignDeco;
					} else {
						String tagNameDeco = getTagNameDeco(parentSelect.isDisabled(), false, textDecoration.selectAreaDeco[TextDecoration.tagName]);
						addText = textDecoration.selectAreaDeco[TextDecoration.START] + tagNameDeco;
						optionDeco = textDecoration.itemSelectSignDeco;
					}
					
					tmp.text += addText;
					html += addText;
					bookmarkHtmlInfo.addString("(select)");
					if(!parentSelect.isDisabled()) {
						addClickAbleInfoPreprocess(tmp, node, ClickType.SELECT.ordinal());
					}
					addMoveAbleInfoPreprocess(tmp, node, KindMove.COMBO.ordinal(), TypeMove.TAB_KEY.ordinal());
					String nodeStr = node.getNodeName() +
							"id:" + convert.getDomNodeValue(node, "id") + 
							"name:" + convert.getDomNodeValue(node, "name");
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
					// tabindex属性の処理
					Node tabindex = node.getAttributes().getNamedItem("tabindex");
					if(tabindex != null) {
						tmp.tabOrderInfo = new TabOrderInfo();
						tmp.tabOrderInfo.tagKind = node.getNodeName();
						tmp.tabOrderInfo.from = tmp.from;
						tmp.tabOrderInfo.tabIndex = convert.getDomNodeValueToInteger(node, "tabindex");
						htmlParserInfo.addTabOrderInfo(tmp.tabOrderInfo);
					}
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// An option outside a select produces nothing here, and its post handler
					// returns early as well.
					if(parentSelect == null) {
						return;
					}
					String addText;
					Node disabled = node.getAttributes().getNamedItem("disabled");
					if(disabled != null) {
						// The disabled and selected signs get a trailing space.
						addText = optionDeco[TextDecoration.DISABLED] + " ";
					}
					else {
						HtmlOption opt = (HtmlOption)node;
						if(opt.isSelected()) {
							addText = optionDeco[TextDecoration.SELECTED] + " ";
						}
						else {
							addText = optionDeco[TextDecoration.UNSELECTED];
						}
					}
					tmp.text += addText;
					html += addText;
					bookmarkHtmlInfo.addString("(option)");
					// An option is clickable only when neither it nor its select is disabled.
					if(!parentSelect.isDisabled() && disabled == null) {
						addClickAbleInfoPreprocess(tmp, node, ClickType.OPTION.ordinal());
					}
					// The id and name are read from the parent, so an option's descriptor is its
					// select's identity plus its own value.
					String nodeStr = node.getNodeName() +
							"id:" + convert.getDomNodeValue(node.getParentNode(), "id") + 
							"name:" + convert.getDomNodeValue(node.getParentNode(), "name") +
							"value:" + convert.getDomNodeValue(node, "value");
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					int bodyFrom = tmp.from;
					int bodyTo = tmp.from;
					// Without decoration the body range is empty at from. Otherwise bodyFrom and
					// bodyTo bracket the alt text, computed from the length html would have after
					// appending.
					if(checkImageDecoExec(node)) {
						String alt = convert.getDomNodeValue(node, "alt");
						String addText = textDecoration.imageAreaDeco[TextDecoration.START] + textDecoration.imageAreaDeco[TextDecoration.tagName];
						bodyFrom = (html + addText).length();
						addText += alt;
						bodyTo = (html + addText).length();
						addText += textDecoration.imageAreaDeco[TextDecoration.END];
						tmp.text += addText;
						html += addText;
					}
					bookmarkHtmlInfo.addString("(img tag)");
					// Every img gets a clickable range and a map entry, whether or not any text
					// was written, so images with usemap can be tied to their map.
					addClickAbleInfoPreprocess(tmp, node, ClickType.IMAGE.ordinal());
					String usemap = convert.getDomNodeValue(node, "usemap");
					tmp.mapAreaInfo = new MapAreaInfo();
					tmp.mapAreaInfo.tagKind = node.getNodeName();
					tmp.mapAreaInfo.from = tmp.from;
					tmp.mapAreaInfo.bodyFrom = bodyFrom;
					tmp.mapAreaInfo.to = html.length();
					tmp.mapAreaInfo.bodyTo = bodyTo;
					tmp.mapAreaInfo.kind = LINKKIND_URL;
					tmp.mapAreaInfo.href = null;
					tmp.mapAreaInfo.area = null;
					if(usemap.equals("")) {
						tmp.mapAreaInfo.mapName = null;
					}
					else {
						// usemap loses its first character, so "#nav" is stored as "nav", the form
						// in which map elements record their name.
						tmp.mapAreaInfo.mapName = usemap.substring(1);
					}
					htmlParserInfo.addMapAreaInfo(tmp.mapAreaInfo);
					String nodeStr = node.getNodeName() +
							"src:" + convert.getDomNodeValue(node, "src") +
							"alt:" + convert.getDomNodeValue(node, "alt");
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					if(formCtrl != null) {
						formCtrl.add(node);
					}
					HtmlTextArea area = (HtmlTextArea)node;
					// For a textarea the disabled or readonly marker is formatted into the START
					// decoration; the line break follows only if that text is non-empty.
					String addText = getTagNameDeco(area.isDisabled(), area.isReadOnly(), textDecoration.multiEditAreaDeco[TextDecoration.START]);
					if(!addText.equals("")) {
						addText += checkLfCode.LFCode;
						tmp.text += addText;
						html += addText;
					}
					bookmarkHtmlInfo.addString("(area)");
					if(!area.isDisabled()) {
						addClickAbleInfoPreprocess(tmp, node, ClickType.TEXTAREA.ordinal());
					}
					addMoveAbleInfoPreprocess(tmp, node, KindMove.TEXT.ordinal(), TypeMove.TAB_KEY.ordinal());
					String nodeStr = node.getNodeName() +
							"id:" + convert.getDomNodeValue(node, "id") +
							"name:" + convert.getDomNodeValue(node, "name");
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
					// tabindex属性の処理
					Node tabindex = node.getAttributes().getNamedItem("tabindex");
					if(tabindex != null) {
						tmp.tabOrderInfo = new TabOrderInfo();
						tmp.tabOrderInfo.tagKind = node.getNodeName();
						tmp.tabOrderInfo.from = tmp.from;
						tmp.tabOrderInfo.tabIndex = convert.getDomNodeValueToInteger(node, "tabindex");
						htmlParserInfo.addTabOrderInfo(tmp.tabOrderInfo);
					}
					// While this is set, text nodes inside the textarea go into html but stay out
					// of the bookmark stores; the post handler clears it.
					textareaFlag = true;
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// ボタン内の画像チェックを有効にする
					isCheckImg = true;
					String type = convert.getDomNodeValue(node, "type");
					// Only formtarget is rewritten for buttons, not target.
					formtarget_blank(node);
					HtmlButton button = (HtmlButton)node;
					String tagNameDeco = getTagNameDeco(button.isDisabled(), false, textDecoration.buttonAreaDeco[TextDecoration.tagName]);
					String addText = textDecoration.buttonAreaDeco[TextDecoration.START] + tagNameDeco;
					tmp.text += addText;
					html += addText;
					isDecoStart = true;
					decoLength = html.length();
					bookmarkHtmlInfo.addString("(button)");
					if(formCtrl != null) {
						formCtrl.add(node);
					}
					if(!button.isDisabled()) {
						addClickAbleInfoPreprocess(tmp, node, ClickType.BUTTON.ordinal());
					}
					addMoveAbleInfoPreprocess(tmp, node, KindMove.BUTTON.ordinal(), TypeMove.TAB_KEY.ordinal());
					String nodeStr = node.getNodeName() +
							"id:" + convert.getDomNodeValue(node.getParentNode(), "id") +
							"type:" + convert.getDomNodeValue(node.getParentNode(), "type") +
							"name:" + convert.getDomNodeValue(node.getParentNode(), "name") +
							"value:" + convert.getDomNodeValue(node.getParentNode(), "value");
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
					// tabindex属性の処理
					Node tabindex = node.getAttributes().getNamedItem("tabindex");
					if(tabindex != null) {
						tmp.tabOrderInfo = new TabOrderInfo();
						tmp.tabOrderInfo.tagKind = node.getNodeName() + "_" + type;
						tmp.tabOrderInfo.from = tmp.from;
						tmp.tabOrderInfo.tabIndex = convert.getDomNodeValueToInteger(node, "tabindex");
						htmlParserInfo.addTabOrderInfo(tmp.tabOrderInfo);
					}
				}
			});

			// Ten positional entries share one handler, which reads the level from the tag name.
			add(HeaderTagPreprocess);	// h1
			add(HeaderTagPreprocess);	// h2
			add(HeaderTagPreprocess);	// h3
			add(HeaderTagPreprocess);	// h4
			add(HeaderTagPreprocess);	// h5
			add(HeaderTagPreprocess);	// h6
			add(HeaderTagPreprocess);	// h7
			add(HeaderTagPreprocess);	// h8
			add(HeaderTagPreprocess);	// h9
			add(HeaderTagPreprocess);	// h10

			add(new TagProcess() {
				@SuppressWarnings("unchecked")
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// フレーム直前までで現在のカーソルページを閉じる
					nowCursorPosPage.to = html.trim().length();
					
					// The open cursor page ends at the trimmed length of the text before the
					// frame.
					addMoveAbleInfoPreprocess(tmp, node, KindMove.FRAME.ordinal(), TypeMove.PAGE_KEY.ordinal());
					Node nodeName = node.getAttributes().getNamedItem("name");
					String name = null;
					if(nodeName != null) {
						name = nodeName.getNodeValue();
					}
					tmp.frameTagInfo = new FrameTagInfo();
					tmp.frameTagInfo.level = htmlParserInfo.frameTagLevel;
					tmp.frameTagInfo.from = tmp.from;
					tmp.frameTagInfo.bodyFrom = tmp.from;
					tmp.frameTagInfo.name = name;
					tmp.frameTagInfo.src = convert.getDomNodeValue(node, "src");
					htmlParserInfo.addFrameTagInfo(tmp.frameTagInfo);
					htmlParserInfo.frameTagLevel++;
					// The frame is registered under the frame this parser belongs to and becomes
					// the current frame for anything nested inside it.
					DomNode parent = htmlParserInfo.targetFrameInfo
							.getFrame(nowFrameIndex);
					htmlParserInfo.targetFrameInfo.add(parent, node, name, tmp.from);
					htmlParserInfo.nowFrameIndex = htmlParserInfo.targetFrameInfo.getFrameIndex(node);
					// totalFrameIndex walks page.getFrames() in document order, so it must advance
					// once for every frame and iframe met, whether parsed or not.
					Page framePage = page.getFrames().get(totalFrameIndex++).getEnclosedPage();
					if(framePage instanceof HtmlPage) {
						KgsHtmlParser framePaser = new KgsHtmlParser();
						ConvertString conv = getConvertString((HtmlPage) framePage);
						htmlParserInfo.offset = 0;	// frameではセクションをいったん０にする
						// The child parser receives the text so far and appends to it. Taking back
						// its trimmed html is how the frame's content enters this rendering.
						framePaser.parser((HtmlPage)framePage, node, html, conv, htmlParserInfo, groupTagInfo);
						html = framePaser.getHtml().trim();
					}
					
					// The frame's own parser added its cursor pages in between, so positions after
					// the frame resolve to this page again.
					nowCursorPosPage = new CursorPosPage(page, convert, html.length(), -1);
					cursorPosPage.add(nowCursorPosPage);
				}
			});
			add(new TagProcess() {
				@SuppressWarnings("unchecked")
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					boolean exeParser = false;
					
					// With iframe grouping on, the group record for this exact page and node
					// decides between open (content parsed) and closed (marker only). Without a
					// record, initOpen decides: a negative value opens every level, otherwise only
					// iframes whose frameTagLevel is below it open. Example: initOpen 2 opens
					// levels 0 and 1.
					if(groupTagInfo != null && groupTagInfo.groupFunction.iframe.isEnable) {
						// graupingで表示／非表示をチェック
						boolean breakFlag = false;
						for(GroupInfo info: groupTagInfo.info){
							if(info.page == page && info.node == node) {
								tmp.groupInfo = info;
								// The group's start is overwritten with this iframe's position in
								// the current rendering.
								tmp.groupInfo.from = tmp.from;
								if(info.visible) {
									html = checkLfCode.addString(html, checkLfCode.LFCode);
									html += textDecoration.iframeGroupDeco[TextDecoration.OPEN_START];
									html = checkLfCode.addString(html, checkLfCode.LFCode);
									exeParser = true;
								}
								else {
									html = checkLfCode.addString(html, checkLfCode.LFCode);
									html += textDecoration.iframeGroupDeco[TextDecoration.CLOSE];
									html = checkLfCode.addString(html, checkLfCode.LFCode);
								}
								breakFlag = true;
								break;
							}
						}
						if(!breakFlag) {
							// グループ情報が無い場合は初期表示レベルで判定
							if(groupTagInfo.groupFunction.iframe.initOpen < 0
									|| groupTagInfo.groupFunction.iframe.initOpen > htmlParserInfo.frameTagLevel) {
								html = checkLfCode.addString(html, checkLfCode.LFCode);
								html += textDecoration.iframeGroupDeco[TextDecoration.OPEN_START];
								html = checkLfCode.addString(html, checkLfCode.LFCode);
								exeParser = true;
							}
							else {
								html = checkLfCode.addString(html, checkLfCode.LFCode);
								html += textDecoration.iframeGroupDeco[TextDecoration.CLOSE];
								html = checkLfCode.addString(html, checkLfCode.LFCode);
							}
						}
					}
					else {
						// Without grouping the iframe is always parsed, with an optional START
						// decoration on its own line.
						if(textDecoration.frameAreaDeco[TextDecoration.START] != null) {
							html = checkLfCode.addString(html, checkLfCode.LFCode);
							html += textDecoration.frameAreaDeco[TextDecoration.START];
							html = checkLfCode.addString(html, checkLfCode.LFCode);
						}
						exeParser = true;
					}
					bookmarkHtmlInfo.addString("(iframe)");
					// iframe直前までで現在のカーソルページを閉じる
					nowCursorPosPage.to = html.trim().length();
					
					addMoveAbleInfoPreprocess(tmp, node, KindMove.FRAME.ordinal(), TypeMove.PAGE_KEY.ordinal());
					Node nodeName = node.getAttributes().getNamedItem("name");
					String name = null;
					if(nodeName != null) {
						name = nodeName.getNodeValue();
					}
					tmp.frameTagInfo = new FrameTagInfo();
					tmp.frameTagInfo.level = htmlParserInfo.frameTagLevel;
					tmp.frameTagInfo.from = tmp.from;
					tmp.frameTagInfo.bodyFrom = html.length();
					tmp.frameTagInfo.name = name;
					tmp.frameTagInfo.src = convert.getDomNodeValue(node, "src");
					htmlParserInfo.addFrameTagInfo(tmp.frameTagInfo);
					htmlParserInfo.frameTagLevel++;
					// frm用のセクション
					int level = lastSectionLevel + 1 + sectionOffset.get(sectionOffset.size() - 1);
					tmp.sectionTagInfo = new SectionTagInfo();
					tmp.sectionTagInfo.tagName = node.getNodeName();
					tmp.sectionTagInfo.level = level;
					tmp.sectionTagInfo.from = tmp.from;
					// 本文の開始位置
					tmp.sectionTagInfo.bodyFrom = html.length();
					htmlParserInfo.addSectionTagInfo(tmp.sectionTagInfo);
					
					DomNode parent = htmlParserInfo.targetFrameInfo
							.getFrame(nowFrameIndex);
					htmlParserInfo.targetFrameInfo.add(parent, node, name, tmp.from);
					htmlParserInfo.nowFrameIndex = htmlParserInfo.targetFrameInfo.getFrameIndex(node);
					String nodeStr = node.getNodeName() +
							"name:" + convert.getDomNodeValue(node, "name") +
							"src:" + convert.getDomNodeValue(node, "src");
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
					if(exeParser) {
						Page framePage = page.getFrames().get(totalFrameIndex++).getEnclosedPage();
						if(framePage instanceof HtmlPage) {
							KgsHtmlParser framePaser = new KgsHtmlParser();
							ConvertString conv = getConvertString((HtmlPage) framePage);
							htmlParserInfo.offset = level;
							sectionOffset.add(level);
							int before = html.length();
							framePaser.parser((HtmlPage)framePage, node, html, conv, htmlParserInfo, groupTagInfo);
							html = framePaser.getHtml();
							// The text is trimmed only when the child added something, so an empty
							// frame leaves the preceding text untouched.
							if(before < html.length()) {
								html = html.trim();
							}
							sectionOffset.remove(sectionOffset.size() - 1);
						}
					} else {
						// A closed iframe is skipped but still counted, keeping totalFrameIndex
						// aligned with page.getFrames().
						totalFrameIndex++;
						html = html.trim();
					}
					nowCursorPosPage = new CursorPosPage(page, convert, html.length(), -1);
					cursorPosPage.add(nowCursorPosPage);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// Collects base and reading pairs. Text under ruby goes to rb and text under
					// rt goes to rt. Text under rp becomes the opening or closing bracket,
					// depending on whether rt has text yet.
					ArrayList<ResultRubyParser> result = new ArrayList<ResultRubyParser>(0);
					
					// ルビ情報を生成
					result.add(new ResultRubyParser());
					rubyChildParser(result, node.getChildren());
					String addText = "";
					addText += textDecoration.rubyAreaDeco[TextDecoration.START] + textDecoration.rubyAreaDeco[TextDecoration.tagName];
					// RUBY_RB_ONLY shows only the base text and RUBY_RT_ONLY only the reading. Any
					// other value shows base, then reading between the rp brackets, using
					// defRpAreaDeco where the page has no rp.
					switch(textDecoration.rubyInfo) {
					case TextDecoration.RUBY_RB_ONLY:
						for(ResultRubyParser info: result) {
							addText += info.rb;
						}
						break;
					case TextDecoration.RUBY_RT_ONLY:
						for(ResultRubyParser info: result) {
							addText += info.rt;
						}
						break;
					default:
						for(ResultRubyParser info: result) {
							if(!info.isRp[0]) {
								info.rp[0] = textDecoration.defRpAreaDeco[TextDecoration.START];
							}
							if(!info.isRp[1]) {
								info.rp[1] = textDecoration.defRpAreaDeco[TextDecoration.END];
							}
							addText += info.rb + info.rp[0] + info.rt + info.rp[1];
						}
					}
					addText += textDecoration.rubyAreaDeco[TextDecoration.END];
					tmp.text += addText;
					html += addText;

					// キーワード検索用の文字列を生成
					addText = "";
					// The bookmark text uses only brackets present in the page and ignores the
					// display mode, so it does not depend on the decoration settings.
					for(ResultRubyParser info: result) {
						addText += info.rb;
						if(info.isRp[0]) {
							addText += info.rp[0];
						}
						addText += info.rt;
						if(info.isRp[1]) {
							addText += info.rp[1];
						}
					}
					bookmarkHtmlInfo.addString(addText);
					String nodeStr = node.getNodeName();
					addBookMarkTagInfoPreprocess(tmp, nodeStr);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// Sectioning elements sit one level below the last heading plus the offset.
					// The new level is pushed as the offset and the last heading level is saved;
					// the post handler restores both. Example: after an h2 at offset 0 a section
					// is level 3, and an h1 inside it becomes level 4.
					int level = lastSectionLevel + 1 + sectionOffset.get(sectionOffset.size() - 1);
					tmp.sectionTagInfo = new SectionTagInfo();
					tmp.sectionTagInfo.tagName = node.getNodeName();
					tmp.sectionTagInfo.level = level;
					tmp.sectionTagInfo.from = tmp.from;
					tmp.sectionTagInfo.bodyFrom = html.length();
					htmlParserInfo.addSectionTagInfo(tmp.sectionTagInfo);
					sectionOffset.add(level);
					lastSectionLevelList.add(lastSectionLevel);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					String data = convert.getNodeValue(node);
					data = checkLfCode.convertLFCode(data);
					// テキスト前後の空白（スペースやタブや改行）を削除する
					// 但し、preタグ等の子供の場合は、空白を削除しない
					if(!preTagName.contains(node.getParentNode().getNodeName())) {
						data = data.trim();
					}
					tmp.text += data;
					html += data;
					if(!textareaFlag) {		// textarea内のテキストはブックマーク対象外
						bookmarkHtmlInfo.addString(data);
						// Each text node is recorded as one searchable piece from from to the end
						// of html; getBookmark and evalBookmark compare hashes of these pieces.
						onlyHtmlInfo.addString(data, tmp.from, html.length());
					}
				}
			});
			add(tagNoProcess);	// それ以外のタグは今のところ処理しない。
		}
	});

	/**
	 * Listタグ処理（後処理）
	 */
	private final TagProcess ListTagPostprocess = new TagProcess() {
		@Override
		public void process(ParserTempData tmp, DomNode node) {
			// Closes the range at the current end, content and any decoration included, and undoes
			// the level raised by ListTagPreprocess.
			tmp.listItemTagInfo.to = html.length();
			tmp.listItemTagInfo.bodyTo = html.length();
			htmlParserInfo.listTagLevel--;
		}
	};
	/**
	 * Header タグ処理（後処理）
	 */
	private final TagProcess HeaderTagPostprocess = new TagProcess() {
		@Override
		public void process(ParserTempData tmp, DomNode node) {
			// bodyTo is fixed before the END decoration and to after it.
			tmp.sectionTagInfo.bodyTo = html.length();
			String addText = textDecoration.sectionAreaDeco[TextDecoration.END];
			tmp.text += addText;
			html += addText;
			tmp.sectionTagInfo.to = html.length();
			// moveableタグの処理
			addMoveAbleInfoPostprocess(tmp);
			// bookmarkタグの処理
			addBookMarkTagInfoPostprocess(tmp);
		}
	};
	/**
	 * タグ処理（後処理）
	 */
	private final List<TagProcess> tagPostProcess = Collections.unmodifiableList(new ArrayList<TagProcess>(){
		/**
		 * 初期化
		 */
		{
			// Form
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// The content end is taken before the closing decoration. A label search still
					// open when the form ends is closed here, so it cannot run past the form.
					int bodyTo = html.length();
					if(serchTextEndFlag) {
						executeTextEnd();
					}
					String deco = textDecoration.formAreaDeco[TextDecoration.END];
					if(deco != null) {
						tmp.text = checkLfCode.addString(tmp.text, checkLfCode.LFCode);
						html = checkLfCode.addString(html, checkLfCode.LFCode);
						tmp.text += deco;
						html += deco;
					}
					// for List
					tmp.listItemTagInfo.bodyTo = bodyTo;
					tmp.listItemTagInfo.to = html.length();
					htmlParserInfo.listTagLevel--;
					// for form
					tmp.formTagInfo.bodyTo = bodyTo;
					tmp.formTagInfo.to = html.length();
					tmp.formTagInfo.isSingleButtonForm = false;
					addMoveAbleInfoPostprocess(tmp);
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);

					// formのコントロールが１つの送信ボタンのみか判定
					if(formCtrl.size() == 1) {
						DomNode ctrl = formCtrl.get(0);
						if(ctrl.getNodeName().equals("button")) {
							String type = convert.getDomNodeValue(ctrl, "type");
							if(type.equals("submit") || type.equals("")) {
								tmp.formTagInfo.isSingleButtonForm = true;
							}
						} else	if(ctrl.getNodeName().equals("input")) {
							String type = convert.getDomNodeValue(ctrl, "type");
							if(type.equals("submit") || type.equals("image")) {
								tmp.formTagInfo.isSingleButtonForm = true;
							}
						}
					}
					// Clearing formCtrl stops controls after this point from being collected into
					// a form.
					formCtrl = null;
				}
			});

			// 箇条書きタグ
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					setListAndDecoPostprocess(tmp, textDecoration.unorderedListAreaDeco[TextDecoration.END]);
					addMoveAbleInfoPostprocess(tmp);
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);
				}
			});
			// 順序付きリスト
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					setListAndDecoPostprocess(tmp, textDecoration.orderedListAreaDeco[TextDecoration.END]);
					addMoveAbleInfoPostprocess(tmp);
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);
				}
			});
			// リストアイテム
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					ListTagPostprocess.process(tmp, node);
					addMoveAbleInfoPostprocess(tmp);
				}
			});
			// 定義リスト
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					setListAndDecoPostprocess(tmp, textDecoration.definitionListAreaDeco[TextDecoration.END]);
					addMoveAbleInfoPostprocess(tmp);
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);
				}
			});
			// 定義アイテム
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					ListTagPostprocess.process(tmp, node);
					addMoveAbleInfoPostprocess(tmp);
				}
			});
			add(ListTagPostprocess);
			// TABLE
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					setListAndDecoPostprocess(tmp, textDecoration.tableAreaDeco[TextDecoration.END]);
					addMoveAbleInfoPostprocess(tmp);
					// Pairs with initCellTagInfo in the table's pre handler.
					htmlParserInfo.finishCellTagInfo();
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);
				}
			});
			add(ListTagPostprocess);
			// テーブル行挿入
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					ListTagPostprocess.process(tmp, node);
					// Each row end moves the cell bookkeeping on to a new row.
					htmlParserInfo.addCellTagInfoRow();
				}
			});
			// テーブル列挿入
			add(ListTagPostprocess);
			add(ListTagPostprocess);
			// DIVTAG
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					tmp.divTagInfo.to = html.length();
					htmlParserInfo.divTagLevel--;
				}
			});
			// イメージマップ終了
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// The content end is taken before the closing line break and decoration, which
					// close both the map range and its list range.
					int bodyTo = html.length();
					String addText = checkLfCode.LFCode;
					if(textDecoration.mapAreaDeco[TextDecoration.END] != null) {
						addText += textDecoration.mapAreaDeco[TextDecoration.END];
					}
					tmp.text = checkLfCode.addString(tmp.text, addText);
					html = checkLfCode.addString(html, addText);
					tmp.mapAreaInfo.bodyTo = bodyTo;
					tmp.mapAreaInfo.to = html.length();
					tmp.listItemTagInfo.bodyTo = bodyTo;
					tmp.listItemTagInfo.to = html.length();
					htmlParserInfo.listTagLevel--;
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);
				}
			});
			// mapitem
			add(new TagProcess() {
				// The area already closed its own ranges in its pre handler, so only the bookmark
				// end is left here.
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);
				}
			});
			// aタグ
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// Image alt checks stop at the link's end. The link test and the href cleanup
					// repeat the pre handler's, so the kind is computed from the same value.
					isCheckImg = false;
					String href = convert.getDomNodeValue(node, "href");
					String onclick = convert.getDomNodeValue(node, "onclick");
					if(!node.hasAttributes() || !href.equals("") || !onclick.equals("")) {
						int bodyTo = html.length();
						tmp.text += textDecoration.linkAreaDeco[TextDecoration.END];
						html += textDecoration.linkAreaDeco[TextDecoration.END];
						String newHref = href.replaceAll("\r|\n", "");
						if(!href.equals(newHref)) {
							href = newHref;
							Node hrefNode = node.getAttributes().getNamedItem("href");
							hrefNode.setNodeValue(href);
						}
						int kind = getLinkKind(href, onclick);
						// linkSurfix is indexed directly by kind, so it needs an entry for every
						// value getLinkKind can return.
						tmp.text += textDecoration.linkSurfix[kind];
						html += textDecoration.linkSurfix[kind];
						addClickAbleInfoPostprocess(tmp, node);

						if(tmp.linkInfo != null) {
							tmp.linkInfo.to = html.length();
							tmp.linkInfo.bodyTo = bodyTo;
							tmp.linkInfo.kind = kind;
						}
						addMoveAbleInfoPostprocess(tmp);
						// bookmarkタグの処理
						addBookMarkTagInfoPostprocess(tmp);
						// tabindex属性の処理
						if(tmp.tabOrderInfo != null) {
							tmp.tabOrderInfo.to = html.length();
						}
					}
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					String type = convert.getDomNodeValue(node, "type");
					HtmlInput inp = (HtmlInput)node;
					if(!inp.isDisabled()) {
						if(type.equals("checkbox")) {
							// Only enabled checkboxes and radios start a label search.
							serchTextEndFlag = true;
							serchTextEndType = TYPE_CHECK;
						}
						else	if(type.equals("radio")) {
							serchTextEndFlag = true;
							serchTextEndType = TYPE_RADIO;
						}
					}
					addClickAbleInfoPostprocess(tmp, node);
					addMoveAbleInfoPostprocess(tmp);
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);
					// tabindex属性の処理
					if(tmp.tabOrderInfo != null) {
						// Records whether this control made a tab order entry; executeTextEnd
						// extends the last tab order entry only in that case.
						tabIndexFlag = true;
						tmp.tabOrderInfo.to = html.length();
					} else {
						tabIndexFlag = false;
					}
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					HtmlSelect select = (HtmlSelect) node;
					if(select.isMultipleSelectEnabled()) {
						tmp.text += textDecoration.multiSelectAreaDeco[TextDecoration.END];
						html += textDecoration.multiSelectAreaDeco[TextDecoration.END];
					} else {
						tmp.text += textDecoration.selectAreaDeco[TextDecoration.END];
						html += textDecoration.selectAreaDeco[TextDecoration.END];
					}
					addClickAbleInfoPostprocess(tmp, node);
					addMoveAbleInfoPostprocess(tmp);
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);
					// tabindex属性の処理
					if(tmp.tabOrderInfo != null) {
						tmp.tabOrderInfo.to = html.length();
					}
					// Options after this point are no longer treated as part of a select.
					parentSelect = null;
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					if(parentSelect == null) {
						return;
					}
					addClickAbleInfoPostprocess(tmp, node);
					addBookMarkTagInfoPostprocess(tmp);
				}
			});
			// img
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					addClickAbleInfoPostprocess(tmp, node);
					addBookMarkTagInfoPostprocess(tmp);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					String addText = textDecoration.multiEditAreaDeco[TextDecoration.END];
					if(addText != null) {
						addText = checkLfCode.LFCode + addText;
						tmp.text += addText;
						html += addText;
					}
					// A textarea that wrote nothing since from shows edit_empty.
					if(tmp.from == html.length()) {
						addText = rc.getString("edit_empty");
						tmp.text += addText;
						html += addText;
					}
					addClickAbleInfoPostprocess(tmp, node);
					addMoveAbleInfoPostprocess(tmp);
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);
					// tabindex属性の処理
					if(tmp.tabOrderInfo != null) {
						tmp.tabOrderInfo.to = html.length();
					}
					textareaFlag = false;
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					isCheckImg = false;
					tmp.text += textDecoration.buttonAreaDeco[TextDecoration.END];
					html += textDecoration.buttonAreaDeco[TextDecoration.END];
					addClickAbleInfoPostprocess(tmp, node);
					addMoveAbleInfoPostprocess(tmp);
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);
					// tabindex属性の処理
					if(tmp.tabOrderInfo != null) {
						tmp.tabOrderInfo.to = html.length();
					}
				}
			});
			
			add(HeaderTagPostprocess);	// h1
			add(HeaderTagPostprocess);	// h2
			add(HeaderTagPostprocess);	// h3
			add(HeaderTagPostprocess);	// h4
			add(HeaderTagPostprocess);	// h5
			add(HeaderTagPostprocess);	// h6
			add(HeaderTagPostprocess);	// h7
			add(HeaderTagPostprocess);	// h8
			add(HeaderTagPostprocess);	// h9
			add(HeaderTagPostprocess);	// h10
			add(new TagProcess() {
				@SuppressWarnings("unchecked")
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// The frame's range ends after the child's text, and leaving the frame lowers
					// frameTagLevel again.
					addMoveAbleInfoPostprocess(tmp);
					tmp.frameTagInfo.to = html.length();
					tmp.frameTagInfo.bodyTo = html.length();
					htmlParserInfo.frameTagLevel--;
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// The content end is taken before any closing decoration; an open group or the
					// frame decoration adds a line break first.
					int bodyTo = html.length();
					if(groupTagInfo != null && groupTagInfo.groupFunction.iframe.isEnable) {
						if(tmp.groupInfo != null && tmp.groupInfo.visible) {
							html = checkLfCode.addString(html, checkLfCode.LFCode);
							bodyTo = html.length();
							html += textDecoration.iframeGroupDeco[TextDecoration.OPEN_END];
						}
					}
					else if(textDecoration.frameAreaDeco[TextDecoration.END] != null) {
						html = checkLfCode.addString(html, checkLfCode.LFCode);
						bodyTo = html.length();
						html += textDecoration.frameAreaDeco[TextDecoration.END];
					}
					tmp.frameTagInfo.bodyTo = bodyTo;
					// Trimming in the pre handler can leave html shorter than the recorded
					// bodyFrom, so starts are pulled back to bodyTo and no range ends before it
					// begins.
					if(bodyTo < tmp.frameTagInfo.bodyFrom) {
						tmp.frameTagInfo.bodyFrom = bodyTo;
					}
					tmp.sectionTagInfo.bodyTo = bodyTo;
					if(bodyTo < tmp.sectionTagInfo.bodyFrom) {
						tmp.sectionTagInfo.bodyFrom = bodyTo;
					}
					addMoveAbleInfoPostprocess(tmp);
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);
					tmp.sectionTagInfo.to = html.length();
					tmp.frameTagInfo.to = html.length();
					htmlParserInfo.frameTagLevel--;
					// The group range ends after any closing decoration and is clamped the same
					// way.
					if(tmp.groupInfo != null) {
						tmp.groupInfo.to = html.length();
						if(tmp.groupInfo.to < tmp.groupInfo.from) {
							tmp.groupInfo.from = tmp.groupInfo.to;
						}
					}
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// bookmarkタグの処理
					addBookMarkTagInfoPostprocess(tmp);
				}
			});
			add(new TagProcess() {
				@Override
				public void process(ParserTempData tmp, DomNode node) {
					// Ends the section and pops the offset and saved heading level pushed by its
					// pre handler.
					tmp.sectionTagInfo.to = html.length();
					tmp.sectionTagInfo.bodyTo = html.length();
					sectionOffset.remove(sectionOffset.size() - 1);
					lastSectionLevel = lastSectionLevelList.get(lastSectionLevelList.size() - 1);
					lastSectionLevelList.remove(lastSectionLevelList.size() - 1);
				}
			});
			// Text nodes need no post step; this entry pairs with the text handler in
			// tagPreprocess, and the next one with its final no-op.
			add(tagNoProcess);	// それ以外のタグは今のところ処理しない。
			add(tagNoProcess);	// それ以外のタグは今のところ処理しない。
		}
	});

	///////////////////////////////////////////////////////////////////////////////

	/**
	 * disabled／readonlyの装飾文字列を取得
	 */
	private String getTagNameDeco(boolean isDisabled, boolean isReadonly, String tagNameDeco) {
		// Disabled takes priority over readonly. A non-empty tagNameDeco is used as a
		// String.format pattern that receives the marker, which may be empty; otherwise the bare
		// marker is returned.
		String typeDeco = "";
		if(isDisabled) {
			typeDeco = rc.getString("decoration_disabled");
		}
		else	if(isReadonly) {
			typeDeco = rc.getString("decoration_readonly");
		}
		if(tagNameDeco != null && !tagNameDeco.equals("")) {
			return String.format(tagNameDeco, typeDeco);
		}
		return typeDeco;
	}
	/**
	 * クリック可能情報の登録（前処理）
	 */
	private void addClickAbleInfoPreprocess(ParserTempData tmp, DomNode node, int index) {
		// Clickables inside a form carry its node and its formCount number; outside a form
		// formCount is -1 and formNode null. to is filled later by the post step or by
		// executeTextEnd.
		ClickAbleInfo info = new ClickAbleInfo();
		info.from = tmp.from;
		info.onClickIndex = index;
		info.attrib = node;
		info.page = page;
		info.convert = convert;
		info.frame = frame;
		if(formNode != null) {
			info.formCount = formCount;
			info.formNode = formNode;
		}
		else {
			info.formCount = -1;
			info.formNode = null;
		}
		htmlParserInfo.addClickAbleInfo(info);
		tmp.clickAbleInfo = info;
	}
	/**
	 * 画像の装飾を出力するかをチェック
	 */
	private boolean checkImageDecoExec(DomNode node) {
		// An image is shown when it has alt text, or when ignoreEmptyImages is off. An empty alt
		// with ignoreEmptyImages on hides it, unless it sits inside a link or button that has
		// other text.
		String alt = convert.getDomNodeValue(node, "alt");
		if(alt.equals("") && textDecoration.ignoreEmptyImages) {
			if(isCheckImg) {
				// 親の<a>または<button>を探し、その中にテキストがあるかを調べる
				DomNode now = node;
				// Climbs ancestors until an a or button; isCheckImg is only set between the pre
				// and post handlers of such an element.
				while(true) {
					DomNode parent = now.getParentNode();
					String name = parent.getNodeName();
					if(name.equals("a") || name.equals("button")) {
						// The image is shown only when the enclosing a or button has other
						// content: a non-empty text node or an img with alt anywhere inside it.
						return searchTextInChildren(parent.getChildren());
					}
					now = parent;
				}
			}
			return false;
		}
		return true;
	}
	private boolean searchTextInChildren(Iterable<DomNode> nodes) {
		// Stops at the first child subtree with text; an empty child list gives false.
		boolean answer = false;
		for(DomNode node : nodes) {
			answer = searchTextInDomNode(node);
			if(answer) {
				break;
			}
		}
		return answer;
	}
	private boolean searchTextInDomNode(DomNode node) {
		String name = node.getNodeName();
		// Text nodes count even if they hold only whitespace, because the value is not trimmed.
		if(name.equals("#text")) {
			String value = node.getNodeValue();
			if(!value.equals("")) {
				return true;
			}
		}
		else	if(name.equals("img")) {
			String alt = convert.getDomNodeValue(node, "alt");
			if(!alt.equals("")) {
				return true;
			}
		}
		return searchTextInChildren(node.getChildren());
	}
	/**
	 * 移動可能情報の登録（前処理）
	 */
	private void addMoveAbleInfoPreprocess(ParserTempData tmp, DomNode node, int kind, int type) {
		// Registers the range under the given kind and key type; executeTextEnd later extends the
		// last entries of these lists.
		MoveAbleInfo info = new MoveAbleInfo();
		info.from = tmp.from;
		info.attrib = node;
		htmlParserInfo.addMoveAbleInfoArea(info, kind, type);
		tmp.moveAbleInfo = info;
	}
	/**
	 * ブックマークタグ情報の登録（前処理）
	 */
	private void addBookMarkTagInfoPreprocess(ParserTempData tmp, String nodeStr) {
		// The post step replaces viewTo with the end of the element's output; tags whose handlers
		// never call it keep the value given here.
		tmp.bookMarkTagInfo = new BookMarkTagInfo(page, tmp.from, html.length(), nodeStr);
		htmlParserInfo.addBookMarkTagInfo(tmp.bookMarkTagInfo);
	}
	/**
	 * target="_blank"を"_top"に置き換える
	 */
	private void target_blank(DomNode node) {
		// Changes the DOM attribute itself, so following the link or submitting the form loads
		// into the top window rather than a new one.
		Node target = node.getAttributes().getNamedItem("target");
		if(target != null && target.getNodeValue().equals("_blank")) {
			target.setNodeValue("_top");
		}
	}
	/**
	 * formtarget="_blank"を"_top"に置き換える
	 */
	private void formtarget_blank(DomNode node) {
		Node target = node.getAttributes().getNamedItem("formtarget");
		if(target != null && target.getNodeValue().equals("_blank")) {
			target.setNodeValue("_top");
		}
	}
	private void rubyChildParser(ArrayList<ResultRubyParser> rubyInfoList, Iterable<DomNode> nodes) {
		for(DomNode node : nodes) {
			rubyParser(rubyInfoList, node);
		}
	}
	/**
	 * ルビタグの解析
	 */
	private void rubyParser(ArrayList<ResultRubyParser> rubyInfoList, DomNode node) {
		commentParser(node, html.length());
		String name = node.getNodeName().toLowerCase();
		// Works on the last pair in the list; the ruby handler seeds the list with one empty pair.
		ResultRubyParser info = rubyInfoList.get(rubyInfoList.size() - 1);
		if(name.equals("#text")) {
			String data = convert.getNodeValue(node);
			data = checkLfCode.convertLFCode(data);
			if(!preTagName.contains(node.getParentNode().getNodeName())) {
				data = data.trim();
			}
			// 親をたどってruby／rp／rtのどれに属するかを調べる
			DomNode nowNode = node;
			// Walks up to the nearest ruby, rp or rt. It is reached only from a ruby element's
			// children, so a ruby ancestor always ends the climb.
			while(true) {
				DomNode parent = nowNode.getParentNode();
				name = parent.getNodeName();
				if(name.equals("ruby")) {
					// Base text that follows a reading starts a new pair, so base A, reading a,
					// base B, reading b gives two pairs.
					if(!info.rt.equals("")) {
						info = new ResultRubyParser();
						rubyInfoList.add(info);
					}
					info.rb += data;
					break;
				}
				else	if(name.equals("rp")) {
					// An rp seen before any reading text is the opening bracket; one seen after it
					// is the closing bracket.
					if(info.rt.equals("")) {
						info.rp[0] += data;
						info.isRp[0] = true;
					}
					else {
						info.rp[1] += data;
						info.isRp[1] = true;
					}
					break;
				}
				else	if(name.equals("rt")) {
					info.rt += data;
					break;
				}
				nowNode = parent;
			}
		}
		// Recursion covers every descendant, so text nested in inline elements still lands in the
		// right part.
		rubyChildParser(rubyInfoList, node.getChildren());
	}
	/**
	 * リストの終了処理と装飾の追加
	 */
	private void setListAndDecoPostprocess(ParserTempData tmp, String deco) {
		// Content ends before the optional closing line break and decoration, and the whole range
		// ends after them.
		tmp.listItemTagInfo.bodyTo = html.length();
		if(deco != null) {
			tmp.text = checkLfCode.addString(tmp.text, checkLfCode.LFCode);
			html = checkLfCode.addString(html, checkLfCode.LFCode);
			tmp.text += deco;
			html += deco;
		}
		tmp.listItemTagInfo.to = html.length();
		htmlParserInfo.listTagLevel--;
	}
	/**
	 * クリック可能情報の登録（後処理）
	 */
	private void addClickAbleInfoPostprocess(ParserTempData tmp, DomNode node) {
		if(tmp.clickAbleInfo != null) {
			tmp.clickAbleInfo.to = html.length();
			// While a label search is pending, stores this clickable's position in the shared list
			// so executeTextEnd can extend it; indexOf finds the first equal entry.
			if(serchTextEndFlag) {
				serchTextEndIndex = htmlParserInfo.clickAbleInfo.indexOf(tmp.clickAbleInfo);
			}
		}
	}
	/**
	 * 移動可能情報の登録（後処理）
	 */
	private void addMoveAbleInfoPostprocess(ParserTempData tmp) {
		if(tmp.moveAbleInfo != null) {
			tmp.moveAbleInfo.to = html.length();
		}
	}
	/**
	 * ブックマークタグ情報の登録（後処理）
	 */
	private void addBookMarkTagInfoPostprocess(ParserTempData tmp) {
		if(tmp.bookMarkTagInfo != null) {
			tmp.bookMarkTagInfo.viewTo = html.length();
		}
	}
	/**
	 * チェックボックス／ラジオボタンの後のテキスト範囲を確定する
	 */
	private void executeTextEnd() {
		// Stretches the checkbox or radio's click range, the last move entry of its kind and of
		// the tab-key type, and, if flagged, the last tab order entry to the current end, so the
		// label text after the control becomes part of it.
		serchTextEndFlag = false;
		ClickAbleInfo info = htmlParserInfo.clickAbleInfo.get(serchTextEndIndex);
		info.to = html.length();
		int type;
		if(serchTextEndType == TYPE_CHECK) {
			type = KindMove.CHECK.ordinal();
		}
		else {
			type = KindMove.RADIO.ordinal();
		}
		ArrayList<MoveAbleInfo> list = htmlParserInfo.moveAbleInfo.kindMoveAbleInfo.get(type);
		MoveAbleInfo moveInfo = list.get(list.size() - 1);
		moveInfo.to = html.length();
		list = htmlParserInfo.moveAbleInfo.typeMoveAbleInfo.get(TypeMove.TAB_KEY.ordinal());
		moveInfo = list.get(list.size() - 1);
		moveInfo.to = html.length();
		if(tabIndexFlag) {
			TabOrderInfo tabList = htmlParserInfo.tabOrderInfo.get(htmlParserInfo.tabOrderInfo.size() - 1);
			tabList.to = html.length();
		}
		// 改行で終わっていない場合は全角スペースで区切る
		if(html.lastIndexOf(checkLfCode.LFCode) != html.length() - checkLfCode.LFCodeSize) {
			html += "\u3000";
			bookmarkHtmlInfo.addString("\u3000");
		}
	}

	/**
	 * タグ処理インターフェース
	 */
	private interface TagProcess {
		/**
		 * 実行
		 */
		void process(ParserTempData tmp, DomNode node);
	}
	
	public String getHtml() {
		return html;
	}
	/**
	 * Set from the head's title element during parser.
	 */
	public String getTitle() {
		return title;
	}
	public KgsAnchorPos getAnchorPos() {
		return htmlParserInfo.anchorPos;
	}
	public ArrayList<ClickAbleInfo> getClickAbleInfo() {
		return htmlParserInfo.clickAbleInfo;
	}
	public ArrayList<FormTagInfo> getFormTagList() {
		return htmlParserInfo.formTagList;
	}
	public ArrayList<AccessKeyInfo> getAccessKeyList() {
		return htmlParserInfo.accessKeyList;
	}
	public ArrayList<SectionTagInfo> getSectionTagInfo() {
		return htmlParserInfo.sectionTagList;
	}
	public ArrayList<DivTagInfo> getDivTagInfo() {
		return htmlParserInfo.divTagInfo;
	}
	public ArrayList<FrameTagInfo> getFrameTagInfo() {
		return htmlParserInfo.frameTagInfo;
	}
	public ArrayList<LinkInfo> getLinkInfo() {
		return htmlParserInfo.linkTagList;
	}
	public ArrayList<ListItemTagInfo> getListItemTagInfo() {
		return htmlParserInfo.listTagList;
	}
	/**
	 * Messages in the order they were added, without their positions.
	 */
	public ArrayList<String> getTextPageMessage() {
		ArrayList<String> msg = new ArrayList<String>();
		for(TextPageMessage info: htmlParserInfo.textPageMessage) {
			msg.add(info.msg);
		}
		return msg;
	}
	/**
	 * Both bounds are inclusive. The loop stops at the first message past to, so messages must be
	 * stored in ascending position; those recorded at -1 are returned only when from is -1 or
	 * lower.
	 */
	public ArrayList<String> getTextPageMessage(int from, int to) {
		ArrayList<String> msg = new ArrayList<String>();
		for(TextPageMessage info: htmlParserInfo.textPageMessage) {
			if(from > info.from) {
				continue;
			}
			else	if(info.from > to) {
				break;
			}
			else {
				msg.add(info.msg);
			}
		}
		return msg;
	}
	public ArrayList<MapAreaInfo> getMapAreaInfo() {
		return htmlParserInfo.mapAreaInfo;
	}
	public ArrayList<TabOrderInfo> getTabOrderInfo() {
		return htmlParserInfo.tabOrderInfo;
	}
	public ArrayList<MoveAbleInfo> getTypeMoveAbleInfo(TypeMove type) {
		return htmlParserInfo.moveAbleInfo.typeMoveAbleInfo.get(type.ordinal());
	}
	public ArrayList<MoveAbleInfo> getKindMoveAbleInfo(KindMove kind) {
		return htmlParserInfo.moveAbleInfo.kindMoveAbleInfo.get(kind.ordinal());
	}
	//////////////////////////////////////////////////////////////////////////
	/**
	 * ブックマーク処理用メソッド
	 */
	///////////////////////////////////////////////////////////////////////////////
	/**
	 * 該当ブックマーク情報（ここの一覧を増やす場合、BOOKMARK_MAXを増やすこと）
	 */
	private static final int BOOKMARK_SRC = 0;
	/**
	 * Field positions in the delimiter-separated bookmark: iframe src hash, page hash, tag hash
	 * with occurrence index, offset, and text hash.
	 */
	private static final int BOOKMARK_HTML = 1;
	private static final int BOOKMARK_TAG = 2;
	private static final int BOOKMARK_POS = 3;
	private static final int BOOKMARK_SEARCH = 4;
	private static final int BOOKMARK_MAX = 5;
	/**
	 * Used both to join fields and, through String.split, to separate them; split reads it as a
	 * regular expression, and it contains no special characters.
	 */
	private static final String DELIMITER = "\r\nKGS delimiter\r\n";
	/**
	 * ブックマーク用に文字列を生成
	 * area には戻り位置の範囲を返す
	 */
	public String getBookmark(int pos, int [] area) {

		// Builds the five fields in BOOKMARK_ order. area receives the range the cursor will
		// return to: the tag range holding pos, or pos itself when no tag holds it.
		String answer = "";
		CursorPosPage posInfo = getCursorPosPage(pos);
		
		// iframe用のsrcを取得
		String src = getIframeSrc(posInfo);
		// A single space stands for the top page; checkBookmarkSrc trims it to empty.
		if(src == null) {
			answer += " " + DELIMITER;
		}
		else {
			answer += MakeHashCode.encryptStr(getIframeSrc(posInfo)) + DELIMITER;
		}
		
		// ページのブックマーク情報文字列のハッシュを取得
		KgsBookmarkParser parser = new KgsBookmarkParser();
		// The page hash comes from KgsBookmarkParser's string for the cursor page; evalBookmark
		// compares it with the current page to choose its lookup.
		String hash = MakeHashCode.encryptStr(parser.parser(posInfo.page));
		answer += hash + DELIMITER;
		
		// そのフレーム内の戻り位置を付ける（戻り位置が見つからない場合には、タグの一覧から）
		area[0] = pos;
		area[1] = pos;
		BookMarkTagInfo data = null;
		BookMarkTagInfo before = null;
		
		// Tags are scanned until one starts past pos. The last tag whose range contains pos, or
		// that is empty, wins, so the innermost tag is picked when inner tags come later. Example:
		// [0,10) and [5,8) with pos 6 pick [5,8).
		for(BookMarkTagInfo info: htmlParserInfo.bookMarkTagInfo) {
			if(info.viewFrom > pos) {
				break;
			}
			if(pos < info.viewTo || info.viewFrom == info.viewTo) {
				area[0] = info.viewFrom;
				area[1] = info.viewTo;
				data = info;
			}
			before = info;
		}
		if(data != null) {
			answer += MakeHashCode.encryptStr(data.nodeStr) + ",";
			// 同じタグがでてくるインデックスを登録しているのでdataまでにhashが出てくる数を調べる
			int cnt = 0;
			for(BookMarkTagInfo info: htmlParserInfo.bookMarkTagInfo) {
				if(info == data) {
					break;
				}
				else	if(info.nodeStr.equals(data.nodeStr)) {
					cnt++;
				}
			}
			answer += String.valueOf(cnt);
		}
		else	if(before != null) {
			answer += MakeHashCode.encryptStr(before.nodeStr) + ",";
			// 同じタグがでてくるインデックスを登録しているのでbeforeまでにhashが出てくる数を調べる
			int cnt = 0;
			for(BookMarkTagInfo info: htmlParserInfo.bookMarkTagInfo) {
				if(info == before) {
					break;
				}
				else	if(info.nodeStr.equals(before.nodeStr)) {
					cnt++;
				}
			}
			answer += String.valueOf(cnt);
		}
		else {
			// No tag starts at or before pos: a blank hash with index 0.
			answer += " ,0";
		}
		
		// 戻り先のタグ位置からの位置情報を付ける（位置が見つからない場合、最初からの位置指定）
		answer += DELIMITER;
		int setPos;
		// The offset is 0 when a containing tag was found. It is pos minus the end of the previous
		// tag when only such a tag exists, and pos itself when there is none. Example: a previous
		// tag ending at 40 with pos 52 gives 12.
		if(data == null) {
			if(before == null) {
				setPos = pos;
			}
			else {
				setPos = pos - before.viewTo;
			}
		}
		else {
			setPos = 0;
		}
		answer += String.valueOf(setPos);
		answer += DELIMITER;
		
		// 位置に該当するテキストのハッシュを付ける
		String text = "";
		// Picks the first text piece whose end reaches pos. If a piece starting after pos comes
		// first, the piece before it is used, or the first piece when there is none before. If no
		// piece qualifies, the string ends with the delimiter, and split later drops that empty
		// field.
		for(int i = 0; i < onlyHtmlInfo.size; i++) {
			if(onlyHtmlInfo.htmlStartPosList.get(i) > pos) {
				if(i > 0) {
					i--;
				}
				text = onlyHtmlInfo.textList.get(i);
				hash = MakeHashCode.encryptStr(text);
				answer += hash;
				break;
			}
			else	if(pos <= onlyHtmlInfo.htmlEndPosList.get(i)) {
				text = onlyHtmlInfo.textList.get(i);
				hash = MakeHashCode.encryptStr(text);
				answer += hash;
				break;
			}
		}
		return answer;
	}
	/**
	 * iframeのsrc属性を取得
	 */
	private String getIframeSrc(CursorPosPage posInfo) {
		// Returns null for the top page, or when the page was parsed without group info. Otherwise
		// it returns the src of the iframe whose option is the cursor page's page, read with that
		// page's converter.
		if(posInfo.page == page || groupTagInfo == null) {
			return null;
		}
		for(GroupInfo info : groupTagInfo.info) {
			if(info.node.getNodeName().equals("iframe")) {
				if(posInfo.page == info.option) {
					return posInfo.convert.getDomNodeValue(info.node, "src");
				}
			}
		}
		return null;
	}
	/**
	 * CursorPosPageを検索
	 */
	private CursorPosPage getCursorPosPage(int pos) {
		// Defaults to the first page. Among pages starting at or before pos, the last one with pos
		// before its end is returned; a page whose end is still -1 never matches a non-negative
		// pos.
		CursorPosPage answer = cursorPosPage.get(0);
		for(CursorPosPage info: cursorPosPage) {
			if(info.from > pos) {
				break;
			}
			else	if(pos < info.to) {
				answer = info;
			}
		}
		return answer;
	}
	/**
	 * ブックマークのsrcに該当するページを取得
	 */
	public HtmlPage checkBookmarkSrc(HtmlPage page, GroupTagInfo groupTagInfo, String bookmark) {
		// split
		String[] bookmarkInfo = bookmark.split(DELIMITER);
		// Each iframe's src is read with a converter built for the page holding it, hashed and
		// compared with the stored field. A match makes that iframe and those enclosing its page
		// visible and returns the page holding it; null means no iframe matched.
		String bmSrc = bookmarkInfo[BOOKMARK_SRC].trim();
		
		// ソース文字列が無い場合を判定
		if(bmSrc.equals("")) {
			// An empty src field means the top page.
			return page;
		}
		
		for(GroupInfo info: groupTagInfo.info) {
			if(info.node.getNodeName().equals("iframe")) {
				ConvertString conv = getConvertString(info.page);
				String hash = MakeHashCode.encryptStr(conv.getDomNodeValue(info.node, "src"));
				if(bmSrc.equals(hash)) {
					makeGroupInfo(groupTagInfo, info.page);
					info.visible = true;
					return info.page;
				}
			}
		}
		return null;
	}
	/**
	 * コンバートクラスの取得
	 */
	private ConvertString getConvertString(HtmlPage page) {
		ConvertString conv = new ConvertString();
		String charSet = conv.searchCharSet(page, conv.HTML);
		conv.setCharSet(charSet);
		return conv;
	}
	/**
	 * gruoping表示を変更
	 */
	public void makeGroupInfo(GroupTagInfo groupTagInfo, HtmlPage page) {
		// Marks visible each iframe record whose option is the given page, then repeats for the
		// page that holds that iframe, opening the chain outward.
		for(GroupInfo info: groupTagInfo.info) {
			if(info.node.getNodeName().equals("iframe") && info.option == page) {
				info.visible = true;
				makeGroupInfo(groupTagInfo, info.page);
			}
		}
	}

	public int evalBookmark(String bookmark, HtmlPage targetPage) {
		String tagInfo;
		int index, pos;
		// If the current page's hash equals the stored one, the tag hash and occurrence index
		// locate a tag. An offset of 0 returns its start, any other offset returns its end plus
		// the offset, and an empty tag field returns the offset as an absolute position. If the
		// index exceeds the matches, the last matching tag is used.
		String[] bookmarkInfo = bookmark.split(DELIMITER);
		// 画面を操作してページを遷移していなければ条件にあてはまる
		KgsBookmarkParser parser = new KgsBookmarkParser();
		String hash = MakeHashCode.encryptStr(parser.parser(targetPage));
		if(hash.equals(bookmarkInfo[BOOKMARK_HTML])) {
			// tagNameとhashコードと同じ数のリスト
			String[] posInfo = bookmarkInfo[BOOKMARK_TAG].split(",");
			tagInfo = posInfo[0].trim();
			index = Integer.parseInt(posInfo[1]);
			// オフセット位置
			pos = Integer.parseInt(bookmarkInfo[BOOKMARK_POS]);
			if(!tagInfo.equals("")) {
				int cnt = 0;
				BookMarkTagInfo target = null;
				for(BookMarkTagInfo info: htmlParserInfo.bookMarkTagInfo) {
					if(tagInfo.equals(MakeHashCode.encryptStr(info.nodeStr))) {
						target = info;
						if(index == cnt) {
							break;
						}
						cnt++;
					}
				}
				if(pos == 0) {
					return target.viewFrom;
				}
				else {
					return target.viewTo + pos;
				}
			}
			return pos;
		}
		else {
			// tagNameとhashコードと同じ数のリスト
			String[] posInfo = bookmarkInfo[BOOKMARK_TAG].split(",");
			// On a different page the same lookup runs untrimmed, so the blank placeholder matches
			// no tag. Only a found tag is used; otherwise the position comes from the text hash.
			tagInfo = posInfo[0];
			index = Integer.parseInt(posInfo[1]);
			// オフセット位置
			pos = Integer.parseInt(bookmarkInfo[BOOKMARK_POS]);
			if(!tagInfo.equals("")) {
				int cnt = 0;
				BookMarkTagInfo target = null;
				for(BookMarkTagInfo info: htmlParserInfo.bookMarkTagInfo) {
					if(tagInfo.equals(MakeHashCode.encryptStr(info.nodeStr))) {
						target = info;
						if(index == cnt) {
							break;
						}
						cnt++;
					}
				}
				if(target != null) {
					if(pos == 0) {
						return target.viewFrom;
					}
					else {
						return target.viewTo + pos;
					}
				}
			}
		}
		return evalBookmark(bookmark);
	}
	/**
	 * デコレーションを取得（ブックマークだけではなく）
	 */
	public static TextDecoration getTextDecoration() {
		return textDecoration;
	}
	public void setTextDecoration(TextDecoration deco) {
		// textDecoration is static, so replacing it affects every parser, including ones already
		// built.
		textDecoration = deco;
	}
	/**
	 * 検索文字列のあるページを判定
	 */
	public HtmlPage checkBookmarkText(HtmlPage page, String bookmark) {
		// split
		String[] bookmarkInfo = bookmark.split(DELIMITER);
		KgsStringParser parser = new KgsStringParser();
		// Delegates the search for the stored text hash to KgsStringParser.
		return parser.parser(page, bookmarkInfo[BOOKMARK_SEARCH]);
	}
	/**
	 * 検索文字列のハッシュからカーソル位置を取得
	 */
	public int evalBookmark(String bookmark) {
		// split
		String[] bookmarkInfo = bookmark.split(DELIMITER);
		String search = bookmarkInfo[BOOKMARK_SEARCH];
		// Returns the start of the first text piece whose hash matches, or -1 when none does.
		for(int i = 0; i < onlyHtmlInfo.size; i++) {
			String text = onlyHtmlInfo.textList.get(i);
			String hash = MakeHashCode.encryptStr(text);
			if(hash.equals(search)) {
				return onlyHtmlInfo.htmlStartPosList.get(i);
			}
		}
		return -1;
	}
	/**
	 * ブックマーク文字列が必要な情報を持っているかをチェックする。
	 */
	public boolean checkBookmarkInfo(String bookmark) {
		// split
		String[] bookmarkInfo = bookmark.split(DELIMITER);
		// 最低限の数量のチェックのみを行う。
		if(bookmarkInfo.length < BOOKMARK_MAX) {
			// Only the field count is checked, not the contents. split drops trailing empty
			// fields, so a bookmark with an empty text hash splits into four fields and is
			// rejected.
			return false;
		}
		return true;
	}
}
