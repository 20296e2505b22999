package kgs.sdk;

/*
 * マップエリア情報
 */
public class MapAreaInfo {
	/**
	 * Plain public fields; ints default to 0 and references to null.
	 */
	public String tagKind;	// タグの種類
	public int kind;		// URLか他か
	public String href;
	public String mapName;
	public int from;		// ハイライトの開始行
	public int to;			// ハイライトの開始列
	public int bodyFrom;		// URLの設定された開始行
	public int bodyTo;			// URLの設定された開始列
	public Object area;
}
