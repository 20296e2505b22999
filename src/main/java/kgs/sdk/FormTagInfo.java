package kgs.sdk;

/**
 * {@form}の情報
 *
 */
public class FormTagInfo {
	/**
	 * form is untyped; from and to bound the whole form, bodyFrom and bodyTo its elements.
	 */
	public Object form;
	public int from;			//処理を開始位置
	public int to;				//処理を終了位置
	public int bodyFrom;		//要素処理を開始位置
	public int bodyTo;			//要素処理を終了位置
	public boolean isSingleButtonForm;	//シングルボタンフォームの時 true:シングルボタン
}
