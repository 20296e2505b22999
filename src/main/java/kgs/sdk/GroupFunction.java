/*
 * Grouping is on only when iframe.isEnable is set; default is off.
 */
package kgs.sdk;

/**
 * グルーピング情報を保持するクラス
 *
 */
public class GroupFunction {
	public GroupSetting  iframe = new GroupSetting();
	/**
	 * グルーピングの情報を返す
	 * @return true:グルーピング処理実行
	 */
	boolean isGroupEnable(){return iframe.isEnable;}
}
