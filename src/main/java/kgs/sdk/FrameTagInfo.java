package kgs.sdk;

/**
 * {@FRAME}の情報
 *
 */
public class FrameTagInfo {
	public int level;		//階層
	/**
	 * from and to bound the whole frame; bodyFrom and bodyTo bound its content.
	 */
	public int from;		//処理を開始位置
	public int to;			//処理を終了位置
	public String name;
	public String src;
	public int bodyFrom;	//要素処理を開始位置
	public int bodyTo;		//要素処理を終了位置
}
