/*
 * Provides the shared tag-name tables, integer codes and inner record types that the page-parsing
 * classes build on; KgsStringParser extends it so that it can read the tag tables directly. The
 * constructor fills each table once and wraps it unmodifiable, so every instance carries the same
 * fixed lists. HtmlParserInfo is the work area that is filled while a page is parsed: its add
 * methods append to one list per kind of information. Table cells are placed through a stack of
 * ControlCellTagInfo grids, driven in the order initCellTagInfo, then setCellTagInfo and
 * addCellTagInfoRow, then finishCellTagInfo. The inner classes are not static, so creating one
 * needs an enclosing KgsHtmlInfo instance.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 関連class相互間でのインタフェース
 */
public class KgsHtmlInfo {
	/**
	 * KgsStringParser.bodyParser lowercases the node name, finds it here and returns before
	 * visiting any children, so the whole subtree is skipped; "#comment" is the DOM node name of
	 * comment nodes.
	 */
	public final List<String> ignore_tags;	/* 無視するタグ */
	public final List<String> newline_tags;
	public final List<String> field_tags;
	public final List<String> end_text_tags;
	public final List<String> dispTextBox;	/* 表示テキストボックスのタイプ名 */
	/**
	 * KgsStringParser does not descend into the children of these tags; for iframe it parses the
	 * enclosed frame page instead.
	 */
	public final List<String> noChiledPaser;
	/**
	 * KgsStringParser leaves a text node untrimmed when the name of its direct parent is in this
	 * list; only the direct parent is checked, so text one element deeper inside pre is still
	 * trimmed.
	 */
	public final List<String> preTagName;
	public final List<String> tagProcessing;

	/**
	 * Each table is built in a fresh ArrayList and then wrapped, and the local variable is
	 * reassigned before the next table, so no writable reference to a backing list survives the
	 * constructor. A tag may appear in several tables (option is in field_tags and end_text_tags,
	 * textarea is in newline_tags and end_text_tags), so each table is checked on its own.
	 */
	public KgsHtmlInfo() {
		List<String> list = new ArrayList<String>();
		list.add("script");
		list.add("style");
		list.add("noscript");
		list.add("#comment");
		ignore_tags = Collections.unmodifiableList(list);
		list = new ArrayList<String>(28);
		list.add("h1");
		list.add("h2");
		list.add("h3");
		list.add("h4");
		list.add("h5");
		list.add("h6");
		list.add("h7");
		list.add("h8");
		list.add("h9");
		list.add("h10");
		list.add("div");
		list.add("p");
		list.add("br");
		list.add("hr");
		list.add("table");
		list.add("tbody");
		list.add("tr");
		list.add("ul");
		list.add("ol");
		list.add("li");
		list.add("dl");
		list.add("dt");
		list.add("dd");
		list.add("form");
		list.add("caption");
		list.add("iframe");
		list.add("textarea");
		list.add("map");
		newline_tags = Collections.unmodifiableList(list);
		list = new ArrayList<String>(4);
		list.add("th");
		list.add("td");
		list.add("option");
		list.add("area");
		field_tags = Collections.unmodifiableList(list);
		list = new ArrayList<String>(33);
		list.add("a");
		list.add("input");
		list.add("select");
		list.add("button");
		list.add("option");
		list.add("img");
		list.add("textarea");
		list.add("h1");
		list.add("h2");
		list.add("h3");
		list.add("h4");
		list.add("h5");
		list.add("h6");
		list.add("h7");
		list.add("h8");
		list.add("h9");
		list.add("h10");
		list.add("div");
		list.add("p");
		list.add("br");
		list.add("hr");
		list.add("table");
		list.add("tbody");
		list.add("tr");
		list.add("ul");
		list.add("ol");
		list.add("li");
		list.add("dl");
		list.add("dt");
		list.add("dd");
		list.add("form");
		list.add("iframe");
		list.add("map");
		end_text_tags = Collections.unmodifiableList(list);
		list = new ArrayList<String>(16);
		list.add("");
		list.add("text");
		list.add("password");
		list.add("search");
		list.add("tel");
		list.add("url");
		list.add("email");
		list.add("datetime");
		list.add("date");
		list.add("month");
		list.add("week");
		list.add("time");
		list.add("datetime-local");
		list.add("number");
		list.add("range");
		list.add("color");
		dispTextBox = Collections.unmodifiableList(list);
		list = new ArrayList<String>(16);
		list.add("iframe");
		list.add("noframes");
		list.add("ruby");
		noChiledPaser = Collections.unmodifiableList(list);
		list = new ArrayList<String>(3);
		list.add("pre");
		list.add("code");
		list.add("samp");
		preTagName = Collections.unmodifiableList(list);
		list = new ArrayList<String>();
		list.add("form");
		list.add("ul");
		list.add("ol");
		list.add("li");
		list.add("dl");
		list.add("dt");
		list.add("dd");
		list.add("table");
		list.add("caption");
		list.add("tr");
		list.add("th");
		list.add("td");
		list.add("div");
		list.add("map");
		list.add("area");
		list.add("a");
		list.add("input");
		list.add("select");
		list.add("option");
		list.add("img");
		list.add("textarea");
		list.add("button");
		list.add("h1");
		list.add("h2");
		list.add("h3");
		list.add("h4");
		list.add("h5");
		list.add("h6");
		list.add("h7");
		list.add("h8");
		list.add("h9");
		list.add("h10");
		list.add("frame");
		list.add("iframe");
		list.add("ruby");
		list.add("section");
		list.add("#text");
		tagProcessing = Collections.unmodifiableList(list);
	}
	public static final int TYPE_NONE			= 0;
	public static final int TYPE_CHECK			= 1;
	public static final int TYPE_RADIO			= 2;
/*  結果  */
	public static final int CLICKRESULT_NOACTION				= 0;
	/**
	 * The result codes are consecutive ints from 0 to 10 and callers compare them as plain
	 * numbers, so a new code needs a value that is not yet used.
	 */
	public static final int CLICKRESULT_ACTION_CANCELED		= 1;
	public static final int CLICKRESULT_SUCCEEDED_PAGECHANGED	= 2;
	public static final int CLICKRESULT_SUCCEEDED_POSITIONCHANGED	= 3;
	public static final int CLICKRESULT_SUCCEEDED_NOPOSITION	= 4;
	public static final int CLICKRESULT_FAILED					= 5;
	public static final int CLICKRESULT_DOWNLOAD_SUCCEEDED		= 6;
	public static final int CLICKRESULT_DOWNLOAD_FAILED		= 7;
	public static final int CLICKRESULT_DOWNLOAD_CANCELED		= 8;
	public static final int CLICKRESULT_FAILED_NOCONNECTION	= 9;
	public static final int CLICKRESULT_SUCCEEDED_FORMWINDOW	= 10;
/*  リクエストコード  */
	public static final int CLICKREQUEST_CLICK_TAG		= 1;
	public static final int CLICKREQUEST_CLICK_FORM		= 2;
	public static final int CLICKREQUEST_VIEW_CONTAINER	= 3;
	public static final int CLICKREQUEST_RESET_FORM		= 4;
	public static final int CLICKREQUEST_GLOUP_CLOSE	= 5;
	public static final int CLICKREQUEST_GLOUP_OPEN		= 6;
/*  リンクの種類  */
	public static final int LINKKIND_URL			= 0;
	public static final int LINKKIND_URL_VISITED	= 1;
	public static final int LINKKIND_ANCHOR		= 2;
	public static final int LINKKIND_DUMMY			= 3;
	public static final int LINKKIND_URL_VISITING	= 4;

	public enum ClickType
	{
		LINK,			/* <A></A> */
		TEXT,			/* TextBox,TextArea */
		RADIO,			/* ラジオボタン */
		CHECKBOX,		/* チェックボックス */
		INPUT_BUTTON,	/* ボタン input type="button" */
		SELECT,			/* プルダウン選択 */
		OPTION,			/* プルダウンの選択アイテム */
		IMAGE,			/* 画像 */
		TEXTAREA,		/* テキストエリア */
		BUTTON,			/* ボタン button type="button" */
		NONE;			/* なにもなし */
	}
	// 移動の単位
	enum KindMove
	{
		HEADER,		/* 見出し */
		LIST,		/* リスト */
		ITEM,		/* 項目 */
		TABLE,		/* テーブル */
		LINK,		/* リンク */
		FORM,		/* フォーム類 */
		TEXT,		/* テキストエリア */
		CHECK,		/* チェックボック */
		RADIO,		/* ラジオボタン */
		BUTTON,		/* ボタン */
		COMBO,		/* コンボボックス */
		FRAME,		/* フレーム */
		/**
		 * MAX is a count marker, not a kind: its ordinal, 12, is the number of real kinds and
		 * sizes kindMoveAbleInfo, so new kinds must be added before it.
		 */
		MAX;
	}
	// 移動の単位
	enum TypeMove
	{
		TAB_KEY,	/* タブキー */
		PAGE_KEY,	/* Pageキー */
		/**
		 * Likewise, the ordinal 2 gives typeMoveAbleInfo its two lists.
		 */
		MAX;
	}
	/*
	 * 位置情報
	 */
	public class MoveAbleInfo {
		/**
		 * 行
		 */
		public int from;
		/**
		 * 列
		 */
		public int to;
		/**
		 * 属性
		 */
		public DomNode attrib;
	}
	/**
	 * Files every movable position twice, once under its KindMove and once under its TypeMove, and
	 * each outer list is indexed by enum ordinal.
	 */
	public class MoveAbleInfoArea {
        /**
         * The capacity argument only reserves room; the constructor loops add the empty inner
         * lists so that get(ordinal) works, 12 for KindMove and 2 for TypeMove.
         */
        ArrayList<ArrayList<MoveAbleInfo>> kindMoveAbleInfo = new ArrayList<ArrayList<MoveAbleInfo>>(KindMove.MAX.ordinal());
        ArrayList<ArrayList<MoveAbleInfo>> typeMoveAbleInfo;
        MoveAbleInfoArea() {
        	for (int i = 0; i < KindMove.MAX.ordinal(); i++) {
	            ArrayList<MoveAbleInfo> add = new ArrayList<MoveAbleInfo>(0);
	            kindMoveAbleInfo.add(add);
			}
            typeMoveAbleInfo = new ArrayList<ArrayList<MoveAbleInfo>>(TypeMove.MAX.ordinal());
        	for (int i = 0; i < TypeMove.MAX.ordinal(); i++) {
	            ArrayList<MoveAbleInfo> add = new ArrayList<MoveAbleInfo>(0);
	            typeMoveAbleInfo.add(add);
			}
        }
    }
	/*
	 *  クリック情報
	 */
	public class ClickAbleInfo {
		/*
		 *  クリック対象の行
		 */
		public int from;
		/*
		 *  クリック対象の列
		 */
		public int to;
		/*
		 *  onClickがある属性の行
		 */
		public int onClickIndex;
		/*
		 *  属性
		 */
		public DomNode attrib;
		/*
		 *  Formノード
		 */
		public DomNode formNode;
		/*
		 *  グループ番号
		 */
		public int formCount;
		/*
		 *  page
		 */
		public HtmlPage page;
		/*
		 *  フレーム
		 */
		public DomNode frame;
		/*
		 * エンコード
		 */
		public ConvertString convert;
	}
	/*
	 * グループ情報
	 */
	public class GroupInfo {
		/*
		 * 開始位置
		 */
		int from;
		/*
		 * 終了位置
		 */
		int to;
		/*
		 * htmlpage
		 */
		HtmlPage page;
		/*
		 * ノード
		 */
		DomNode node;
		/*
		 * ツリー深さ
		 */
		int level;
		/*
		 * 表示されるか
		 */
		boolean visible;
		/*
		 * 付加情報
		 */
		Object option;

		/**
		 * from and to start at -1 as the not-yet-placed marker, visible starts false and option
		 * starts null.
		 */
		GroupInfo(HtmlPage page, DomNode node, int level) {
			this.page	= page;
			this.node	= node;
			this.level	= level;
			this.from	= -1;
			this.to		= -1;
			this.visible = false;
			this.option = null;
		}
	}
	public class GroupTagInfo {
		GroupFunction groupFunction;
		ArrayList<GroupInfo> info;
		GroupTagInfo(GroupFunction groupFunction) {
			this.groupFunction	= groupFunction;
			info				= new ArrayList<GroupInfo>(0);
		}
		/**
		 * Copies the visible flag from an older GroupTagInfo onto entries of this one that hold
		 * the same page and node objects (compared by identity) and have an equal level. Entries
		 * with no match keep their own flag, and if several old entries match one new entry, the
		 * last one in old.info wins. The cost is the old size times the new size.
		 */
		public void setVisible(GroupTagInfo old) {
			for (GroupInfo oldInfo : old.info) {
				for (GroupInfo nowInfo : this.info) {
					if (nowInfo.page == oldInfo.page
					&&	nowInfo.node == oldInfo.node
					&&	nowInfo.level == oldInfo.level) {
						nowInfo.visible = oldInfo.visible;
					}
				}
			}
		}
		public void setAllVisible() {
			for (GroupInfo nowInfo : this.info) {
				nowInfo.visible = true;
			}
		}
	}
	/*
	 *  ページ文字列解析後の作業エリア
	 *  ArrayListは1番が主たるデータそれ以外は1番のセカンダリ情報で
	 *  1番と同じデータしか入らない、1番と同じ数値の場合、同じ要素番号にデータを入れている
	 */
	public class HtmlParserInfo {
		public KgsAnchorPos		anchorPos;		/* アンカーの位置情報 */
		/*
		 * アクセスキー情報
		 */
		public ArrayList<AccessKeyInfo>		accessKeyList;
		public ArrayList<ClickAbleInfo>		clickAbleInfo;	/* クリック島情報 */
		public ArrayList<SectionTagInfo>	sectionTagList;	/* セクション情報 */
		public ArrayList<LinkInfo>			linkTagList;	/* リンク情報 */
		public ArrayList<FormTagInfo>		formTagList;	/* フォーム情報 */
		/*
		 * リストタグの位置と種類
		 * リストの中には次のリストの count は0が入る
		 */
		public ArrayList<ListItemTagInfo>	listTagList;	/* リスト位置情報 */
		public MoveAbleInfoArea				moveAbleInfo;
		public ArrayList<DivTagInfo>		divTagInfo;		/* div 位置情報 */
		/*
		 *  各ページの状態でのメッセージの行番号
		 *  1番目:メッセージ 2番目:行numbr
		 */
		public ArrayList<TextPageMessage>	textPageMessage;
		/*
		 * ブックマーク
		 */
		public ArrayList<BookMarkTagInfo>	bookMarkTagInfo;
		/*
		 * frameタグ情報
		 */
		public ArrayList<FrameTagInfo>		frameTagInfo;
		/*
		 * target指定のframeの位置情報
		 */
		public TargetFrameInfo				targetFrameInfo;
		/*
		 * table aria
		 */
		public ArrayList<ControlCellTagInfo>	controlCellTagInfo;
        public ArrayList<TabOrderInfo>		tabOrderInfo;
		/*
		 * Map map.area
		 */
		public ArrayList<MapAreaInfo>		mapAreaInfo;
		/*
		 * カスケードしているdivの深さ
		 */
		public int							divTagLevel;
		/*
		 * カスケードしているリストの深さ
		 */
		public int							listTagLevel;
		public int							frameTagLevel;	/* フレームの深さ */
		public int							nowFrameIndex;	/* フレームが重なった時の位置を保存する*/

		public int offset;	/* 表示offset用 */

		/**
		 * The passed TargetFrameInfo is stored by reference and init calls add on it once, so the
		 * caller's object is changed and must not be null.
		 */
		HtmlParserInfo(TargetFrameInfo info, int offset) {
			this.init(info, offset);
		}

		/**
		 * Every list starts empty with capacity 0, the depth counters and nowFrameIndex start at
		 * 0, and offset is kept as given.
		 */
		private void init(TargetFrameInfo info, int offset) {
			this.offset				= offset;
			this.anchorPos			= new KgsAnchorPos();
			this.accessKeyList		= new ArrayList<AccessKeyInfo>(0);
			this.clickAbleInfo		= new ArrayList<ClickAbleInfo>(0);
			this.sectionTagList		= new ArrayList<SectionTagInfo>(0);
			this.linkTagList		= new ArrayList<LinkInfo>(0);
			this.formTagList		= new ArrayList<FormTagInfo>(0);
			this.listTagList		= new ArrayList<ListItemTagInfo>(0);
			this.moveAbleInfo		= new MoveAbleInfoArea();
			this.divTagInfo			= new ArrayList<DivTagInfo>(0);
			this.textPageMessage	= new ArrayList<TextPageMessage>(0);
			this.bookMarkTagInfo	= new ArrayList<BookMarkTagInfo>(0);
			this.frameTagInfo		= new ArrayList<FrameTagInfo>(0);
			this.targetFrameInfo	= info;
			this.targetFrameInfo.add(null, null, "", 0);
			this.controlCellTagInfo	= new ArrayList<ControlCellTagInfo>(0);
			this.tabOrderInfo		= new ArrayList<TabOrderInfo>(0);
			this.mapAreaInfo		= new ArrayList<MapAreaInfo>(0);
			this.divTagLevel		= 0;
			this.listTagLevel		= 0;
			this.frameTagLevel		= 0;		/* フレームの深さ */
			this.nowFrameIndex		= 0;		/* フレームが重なった時の位置を保存する*/
		}

		/**
		 * Entries are appended in call order, so index order in each list is the order in which
		 * the parser reported them; ensureCapacity reserves one slot before each add.
		 */
		void addAccessKeyList(String accesskey, int from, int to) {
			this.accessKeyList.ensureCapacity(this.accessKeyList.size() + 1);
			this.accessKeyList.add(new AccessKeyInfo(accesskey, from, to));
		}

		void addClickAbleInfo(ClickAbleInfo info) {
			this.clickAbleInfo.ensureCapacity(this.clickAbleInfo.size() + 1);
			this.clickAbleInfo.add(info);
		}

		void addSectionTagInfo(SectionTagInfo info) {
			this.sectionTagList.ensureCapacity(this.sectionTagList.size() + 1);
			this.sectionTagList.add(info);
		}

		void addLinkInfo(LinkInfo info) {
			this.linkTagList.ensureCapacity(this.linkTagList.size() + 1);
			this.linkTagList.add(info);
		}

		void addFormTagInfo(FormTagInfo info) {
			this.formTagList.ensureCapacity(this.formTagList.size() + 1);
			this.formTagList.add(info);
		}

		void addListItemTagInfo(ListItemTagInfo info) {
			this.listTagList.ensureCapacity(this.listTagList.size() + 1);
			this.listTagList.add(info);
		}

		/**
		 * kind and type are indexes into lists sized by KindMove and TypeMove, so they must lie in
		 * 0..11 and 0..1 or get throws IndexOutOfBoundsException. The same MoveAbleInfo object
		 * goes into both lists, so a change to its fields shows through either one.
		 */
		void addMoveAbleInfoArea(MoveAbleInfo info, int kind, int type) {
			ArrayList<MoveAbleInfo> list = this.moveAbleInfo.kindMoveAbleInfo.get(kind);
			list.ensureCapacity(list.size() + 1);
			list.add(info);
			list = this.moveAbleInfo.typeMoveAbleInfo.get(type);
			list.ensureCapacity(list.size() + 1);
			list.add(info);
		}

		void addDivTagInfo(DivTagInfo info) {
			this.divTagInfo.ensureCapacity(this.divTagInfo.size() + 1);
			this.divTagInfo.add(info);
		}

		void addTextPageMessage(String msg, int from) {
			TextPageMessage info = new TextPageMessage();
			info.msg = msg;
			info.from = from;
			this.textPageMessage.ensureCapacity(this.textPageMessage.size() + 1);
			this.textPageMessage.add(info);
		}

		void addBookMarkTagInfo(BookMarkTagInfo info) {
			this.bookMarkTagInfo.ensureCapacity(this.bookMarkTagInfo.size() + 1);
			this.bookMarkTagInfo.add(info);
		}

		void addFrameTagInfo(FrameTagInfo info) {
			this.frameTagInfo.ensureCapacity(this.frameTagInfo.size() + 1);
			this.frameTagInfo.add(info);
		}

		void addTabOrderInfo(TabOrderInfo info) {
			this.tabOrderInfo.ensureCapacity(this.tabOrderInfo.size() + 1);
			this.tabOrderInfo.add(info);
		}

		void addMapAreaInfo(MapAreaInfo info) {
			this.mapAreaInfo.ensureCapacity(this.mapAreaInfo.size() + 1);
			this.mapAreaInfo.add(info);
		}

		/**
		 * Pushes a new empty grid; setCellTagInfo and addCellTagInfoRow always act on the grid
		 * pushed last, so nested tables each get their own grid as long as every init is matched
		 * by a finishCellTagInfo.
		 */
		void initCellTagInfo() {
			ControlCellTagInfo ctrl = new ControlCellTagInfo();
			this.controlCellTagInfo.add(ctrl);
		}

		/**
		 * Records the cell and lets the innermost grid place it, which fills in the cell's 1-based
		 * row and col; calling it with no grid pushed makes get(-1) throw
		 * IndexOutOfBoundsException.
		 */
		CellTagInfo setCellTagInfo(String tagName, int rowSpan, int colSpan) {
			CellTagInfo cellTagInfo	= new CellTagInfo();
			cellTagInfo.tagName = tagName;
			cellTagInfo.rowSpan	= rowSpan;
			cellTagInfo.colSpan	= colSpan;
			this.controlCellTagInfo.get(this.controlCellTagInfo.size() - 1).addCol(cellTagInfo);
			return cellTagInfo;
		}

		void addCellTagInfoRow(){
			this.controlCellTagInfo.get(this.controlCellTagInfo.size() - 1).addRow();
		}

		/**
		 * Pops the innermost grid, so later calls act on the enclosing table's grid again; it
		 * throws if no grid is left.
		 */
		void finishCellTagInfo(){
			this.controlCellTagInfo.remove(this.controlCellTagInfo.size() - 1);
		}

	}
	public class TextPageMessage {
		String msg;		// String
		int from;		// 行番号
	}
	public class CursorPosPage {
		HtmlPage page;
		int from;
		int to;
		ConvertString convert;
		CursorPosPage(HtmlPage page, ConvertString convert, int from, int to) {
			this.page	= page;
			this.convert= convert;
			this.from	= from;
			this.to		= to;
		}
	}
	/*
	 * ルビタグのパース結果
	 */
	public class ResultRubyParser {
		String rb	= "";		// String
		String[] rp	= {"","" };	// String
		String rt	= "";		// String
		boolean[] isRp = new boolean[2];

		ResultRubyParser() {
		}
	}

	/**
	 * Tracks which cells of one table are taken, including cells covered by rowspan and colspan.
	 * rowMap holds one Boolean row per table row, colMap is the same list object as
	 * rowMap.get(row), and row is the zero-based current row.
	 */
	private class ControlCellTagInfo {
		private ArrayList<ArrayList<Boolean>>	rowMap;
		private ArrayList<Boolean>	colMap;
		private int row;

		ControlCellTagInfo() {
			colMap = new ArrayList<Boolean>(1);
			colMap.add(false);
			rowMap = new ArrayList<ArrayList<Boolean>>();
			rowMap.add(colMap);
			row = 0;
		}

		/**
		 * Takes the first free column in the current row, appending a column when all are taken,
		 * then marks the rectangle the cell spans, creating later rows as needed. Example: in row
		 * 0 a cell with rowspan 2 takes col 0 and creates row 1 as [true]. The next cell in row 0
		 * finds no false entry, appends one and takes col 1. After addRow, row 1 is [true], so its
		 * first cell again appends a column and is stored as col 2, row 2.
		 */
		public void addCol(CellTagInfo cellTagInfo) {
			if (colMap.indexOf(false) < 0) {
				colMap.add(false);
			}
			int col = colMap.indexOf(false);
			colMap.set(col, true);
			cellTagInfo.col = col + 1;
			cellTagInfo.row = row + 1;
			int y;
			int rowSpan = cellTagInfo.rowSpan;
			// A span of 0 is treated as 1, so the start cell is always marked.
			if (rowSpan == 0) {
				rowSpan++;
			}
			int colSpan = cellTagInfo.colSpan;
			if (colSpan == 0) {
				colSpan++;
			}
			for (y = 0; y < rowSpan; y++) {
				ArrayList<Boolean> tmpCol;
				if ((row + y) >= rowMap.size()) {
					// A row that a rowspan reaches for the first time is created with col+1 false
					// entries, enough to reach the start column.
					tmpCol = new ArrayList<Boolean>(col + 1);
					for (int i = 0; i <= col; i++) {
						tmpCol.add(false);
					}
					rowMap.add(tmpCol);
				} else {
					tmpCol = rowMap.get(row + y);
				}
				for (int x = 0; x < colSpan; x++) {
					if ((col + x) < tmpCol.size()) {
						tmpCol.set(col + x, true);
					} else {
						// Pads the row with false until index col+x is the next one, then appends
						// true there, so a wide span grows the row one column at a time.
						while (tmpCol.size() < col + x) {
							tmpCol.add(false);
						}
						tmpCol.add(true);
					}
				}
			}
		}

		/**
		 * Moves to the next row. If a rowspan above already created that row, it is reused so its
		 * covered columns are skipped; otherwise a new all-false row as wide as the current one is
		 * added.
		 */
		public void addRow(){
			row++;
			if (row >= rowMap.size()){
				ArrayList<Boolean> tmpCol = new ArrayList<Boolean>(colMap.size());
				for (int i = 0; i < colMap.size(); i++) {
					tmpCol.add(false);
				}
				rowMap.add(tmpCol);
			}
			colMap = rowMap.get(row);
		}
	}
}
