package kgs.sdk;

/**
 * {@div}の情報
 *
 */
public class DivTagInfo {
	public int level;	//階層
	public int from;	//処理を開始位置
	public int to;		//処理を終了位置
	public String id;	//IDあるいはName

	/**
	 * コンストラクタ
	 * @param level
	 * @param from
	 * @param to
	 * @param id
	 */
	DivTagInfo(int level,int from,int to,String id){
		// level is the nesting depth; from and to bound the span handled for this div.
		this.level = level;
		this.from = from;
		this.to =to;
		this.id = id;
	}
}
