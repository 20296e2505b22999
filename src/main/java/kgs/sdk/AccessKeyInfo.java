package kgs.sdk;

/**
 * {@accesskey}の情報
 *
 */
public class AccessKeyInfo {

	/**
	 * Key text plus the from and to positions of the span it applies to.
	 */
	public String accesskey;		//アクセスキー
	public int from;		//処理を開始位置
	public int to;			//処理を終了位置

	/**
	 * コンストラクタ
	 * @param key
	 * @param strat
	 * @param end
	 */
	AccessKeyInfo(String key,int strat,int end){
		this.accesskey = key;
		this.from = strat;
		this.to =end;
	}
}
