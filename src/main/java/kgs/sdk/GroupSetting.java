package kgs.sdk;

/**
 * グルーピングの設定情報を保持するクラス
 *
 */
public class GroupSetting {
	public boolean  isEnable;
	public int		initOpen;
	/**
	 * コンストラクタ
	 * @param isEnable 		true グルーピング設定
	 * @param initOpen		タブ表示の時の開くページの位置
	 */
	public GroupSetting(boolean isEnable,int initOpen)
	{
		this.isEnable = isEnable;
		this.initOpen = initOpen;
	}
	/**
	 * コンストラクタ
	 * 			isEnable false グルーピングしない
	 * 			initOpen -1 すべて閉じる
	 */
	public GroupSetting()
	{
		this.isEnable = false;
		// Default: no grouping, and -1 means no tab is opened at first.
		this.initOpen = -1;
	}
}
