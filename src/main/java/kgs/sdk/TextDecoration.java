/*
 * Holds the marker strings that decorate rendered text around page elements such as edit fields,
 * links, buttons, selects, images, ruby and iframes. Range arrays put the opening mark at START,
 * the closing mark at END and an optional label at index tagName; the label may carry a %s or %d
 * placeholder. Sign arrays are indexed by state instead. Every public field starts out referring
 * to a shared static INIT_ array. Replacing a field therefore affects one instance, while changing
 * one of its elements changes the default for every instance.
 */
package kgs.sdk;

import java.util.ResourceBundle;

public class TextDecoration {
	ResourceBundle rc = ResourceBundle.getBundle("kgs.sdk.Resources");

	// 編集領域等の範囲（from,to）
	public static final int START = 0;
	public static final int END = 1;
	/**
	 * Has the same value as DISABLED, but serves as the label index into range arrays rather than
	 * as a state index into sign arrays.
	 */
	public static final int tagName = 2;
	/**
	 * State indices into radioSelectSignDeco, itemSelectSignDeco and multiItemSelectSignDeco: 0
	 * unselected, 1 selected, 2 disabled.
	 */
	public static final int SELECTED = 1;	// itemSelectSignDeco & multiItemSelectSignDeco
	public static final int UNSELECTED = 0;	// itemSelectSignDeco & multiItemSelectSignDeco
	public static final int DISABLED = 2;	// itemSelectSignDeco & multiItemSelectSignDeco
	/**
	 * Indices into checkSignDeco, whose third entry, at DISABLED, marks a disabled box.
	 */
	public static final int CHECKED = 1;
	public static final int UNCHECKED = 0;

	public static final int CLOSE = 0;
	public static final int OPEN_START = 1;
	public static final int OPEN_END = 2;

	/* rubyInfo用
	 */
	public static final int RUBY_ALL = 0;	// RUBYタグ全体：<A>(ふりがな)<B>(漢字）
	public static final int RUBY_RB_ONLY = 1;	// 漢字側：<A>　<A>
	public static final int RUBY_RT_ONLY = 2;	// フリガナ側：(ふりがな)　(ふりがな)


	// 範囲表示タグ
	// （状態なし）
	public String[] sectionAreaDeco = INIT_SECTION;
	public String[] editAreaDeco =  INIT_EDIT;
	public String[] passwordDeco =  INIT_PASSWORD;
	public String[] fileAreaDeco =  INIT_FILE;
	public String[] linkAreaDeco =  INIT_LINK;
	public String[] buttonAreaDeco =  INIT_BUTTON;
	public String[] checkAreaDeco =  INIT_CHEKCK;
	public String[] checkSignDeco =  INIT_CHK_SIGN;
	public String[] radioAreaDeco =  INIT_RADIO;
	public String[] radioSelectSignDeco =  INIT_RADIO_SELECT;
	public String[] selectAreaDeco =  INIT_SELECT;
	public String[] itemSelectSignDeco =  INIT_ITEM_SELECT;
	public String[] multiSelectAreaDeco =  INIT_MULTI_SELECT;
	public String[] multiItemSelectSignDeco =  INIT_MULTI_ITEM_SELECT;
	public String[] imageAreaDeco =  INIT_IMAGE;
	public String[] mapItemAreaDeco =  INIT_AREA;
	public String[] rubyAreaDeco =  INIT_RUBY;
	public String[] defRpAreaDeco =  INIT_RP;
	/**
	 * Chooses with a RUBY_ constant which parts of a ruby tag are shown; the default shows both.
	 */
	public int rubyInfo = RUBY_ALL;
	// caption タグ／要素は form タグの子要素とする
	public String[] formAreaDeco =  INIT_FORM;

	// 複数行タグ その１
	// （状態なし）
	public String[] multiEditAreaDeco;
	/**
	 * These fields have no initializers; the constructor assigns them.
	 */
	public String[] multiFileAreaDeco;
	public String[] unorderedListAreaDeco;
	public String[] orderedListAreaDeco;
	public String[] definitionListAreaDeco;
	public String[]tableAreaDeco;
	// 複数行タグ その２
	public String[] mapAreaDeco;	// 中は<AREA>タグ
	
	// iframe用
	public String[] frameAreaDeco = INIT_FRAME;
	public String[] iframeGroupDeco;
	
	// 画像の（画像）はキャプションがない場合省略する。
	public boolean ignoreEmptyImages;
	// リンク・ダミーリンク用 [[ダミーリンク]]
	// 0:なし、1:訪問済、2:ページ内、3:未定義、4:表示中
	public String[] linkSurfix;

	/**
	 * All three entries are empty, so sections get no visible markers by default.
	 */
	public static final String[] INIT_SECTION = {"","",""};
	// 範囲表示タグ
	// （状態なし）
	public static final String[] INIT_EDIT = {"（","）","Edit%s:"};
	public static final String[] INIT_PASSWORD = {"（","）","Password%s:"};
	public static final String[] INIT_FILE = {"（","）","File%s:"};
	public static final String[] INIT_LINK = {"〈","〉",""};		// 訪問済み・ページ内・未定義・ダミー
	public static final String[] INIT_BUTTON = {"［","］",""};
	public static final String[] INIT_CHEKCK = {"［","］",""};
	public static final String[] INIT_CHK_SIGN = {"＿","＊","！"};	// 0:未チェック、1:チェック済み、2:disabled
	public static final String[] INIT_RADIO = {"［","］",""};
	public static final String[] INIT_RADIO_SELECT = {"　","＊","！"};	// 0:未選択、1:選択中、2:disabled
	public static final String[] INIT_SELECT = {"｛","｝",""};
	public static final String[] INIT_ITEM_SELECT = {"　","＊","！"};		// itemSelectSignDeco &  multiItemSelectSignDeco
	public static final String[] INIT_MULTI_SELECT = {"〔","〕",""};
	public static final String[] INIT_MULTI_ITEM_SELECT = {"　","／","！"};
	public static final String[] INIT_IMAGE = {"（","）","Image:"};	// Image:
	public static final String[] INIT_AREA = {"《","》","Area%d:"};	// Area:
	public static final String[] INIT_RUBY = {"","",""};
	/**
	 * Has only two entries, so unlike the range arrays it has no label slot at index tagName.
	 */
	public static final String[] INIT_RP = {"（","）"};
	// caption タグ／要素は form タグの子要素とする
	public static final String[] INIT_FORM = new String[2];
	// 複数行タグ その１
	// （状態なし）
	public static final String[] INIT_MULTI = {"Start multi line","End multi line"};
	/**
	 * Both entries are null until a caller fills them in.
	 */
	public static final String[] INIT_UNORDER = new String[2];
	public static final String[] INIT_ORDER = new String[2];
	public static final String[] INIT_DEFINE = new String[2];
	public static final String[] INIT_TABLE = new String[2];
	// 複数行タグ その２
	public static final String[] INIT_MAP = {"Start map","End map"};	// 中は<AREA>タグ
	// iframe用
	public static final String[] INIT_FRAME = new String[2];
	public static final String[] INIT_GROUP_IFRAME = {"【＋　iframe】","【－　iframe】","【End iframe】"};

	// リンク・ダミーリンク用 [[ダミーリンク]]
	// 0:なし、1:訪問済、2:ページ内、3:未定義、4:表示中
	public static final String[] INIT_LINK_SURFIX = {"","（Visited）","（In Page）","（Dummy）","（Visiting）"};

	/**
	 * Points the remaining multi-line, map, iframe group and link suffix fields at their shared
	 * defaults, and turns on skipping of images that have no caption.
	 */
	public TextDecoration(){
		multiEditAreaDeco = INIT_MULTI;
		multiFileAreaDeco = INIT_MULTI;
		unorderedListAreaDeco = INIT_UNORDER;
		orderedListAreaDeco = INIT_ORDER;
		definitionListAreaDeco =  INIT_DEFINE;
		tableAreaDeco = INIT_TABLE;
		mapAreaDeco = INIT_MAP;	// 中は<AREA>タグ

		iframeGroupDeco = INIT_GROUP_IFRAME;
		linkSurfix = INIT_LINK_SURFIX;
		// 画像の（画像）はキャプションがない場合省略する。
		ignoreEmptyImages = true;
	}
}
