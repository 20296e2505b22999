package kgs.sdk;

import org.eclipse.swt.widgets.Shell;

/**
 * サーバー処理実行時のコールバック
 *
 */
public interface ActionCallback {
	/**
	 * 実行中に呼び出される
	 * @param msg メッセージ
	 * @param cnt 回数
	 */
	void onProcessing(String msg,int cnt);

	/**
	 * autoRefreshの時のコールバック
	 * @param time 処理実行待ちの時間
	 */
	void onAutoRefresh(int time);

	/**
	 * ファイル選択処理時に呼ばれる。選択されたファイル情報を設定する
	 * @param info 		ファイル情報
	 * @return 			true:処理実行,false:処理取消
	 */
	boolean getFilePath(InputFilePathInfo info);

	/**
	 * 保存するファイル名を返す
	 * @param filename 	ダウンロード要求があったファイル名
	 * @param dlSize 	ダウンロードするファイルサイズ
	 * @return 			返すファイル名
	 */
	String getSaveFilePath(String filename,long dlSize);

	/**
	 * windowオープン時のコントロールのコールバック
	 * @param url 	target
	 * @param shell 	画面オブジェクト
	 */
	void	   onOpenUI(String url,Shell shell);
}
