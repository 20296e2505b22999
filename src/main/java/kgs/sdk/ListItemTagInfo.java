package kgs.sdk;

/*
 * リスト情報
 */
public class ListItemTagInfo {
	/**
	 * Plain public fields; ints default to 0 and references to null.
	 */
	public String tagName;	// dl,ul/ol/li
	public int level;		// 深さ
	public int from;		// 開始行
	public int to;			// 開始列
	public Object tagData;
	public int bodyFrom;		// 終了行
	public int bodyTo;		// 終了列
}
