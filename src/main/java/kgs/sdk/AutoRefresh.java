package kgs.sdk;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 自動更新用のクラス
 *
 */
public class AutoRefresh {
	public String href;					//更新用HTML
	public int time;					//更新時間
	public Display display;			//表示オブジェクト
	public AutoRefreshCallback callback;//コールバック
	public Shell shell;				//SHELLオブジェクト
	public boolean exitFlag;			//終了フラグ
	public boolean startFlag;			//処理中フラグ
	public boolean pauseFlag;			//ポーズフラグ
	public int		pauseCount;			//ポーズ要求回数

	/**
	 * コンストラクタ
	 * @param parent			シェル
	 * @param function			コールバック
	 */
	AutoRefresh(Shell parent,AutoRefreshCallback function){
		href = null;
		shell = parent;
		callback = function;
		display = Display.getDefault();

		startFlag = false;
		exitFlag  = false;
		pauseFlag = false;
		pauseCount = 0;
	}

	/**
	 * 自動更新を開始
	 */
	public void startTimer(){
		// Schedules the runnable once, after time milliseconds, on the UI thread; it does not
		// repeat unless started again. Starting again also undoes an earlier exit().
		display.timerExec(time, runnable);
		startFlag = true;
		exitFlag = false;
	}
	/**
	 * 自動更新処理を終了させる
	 */
	public void exit(){
		// Only acts once started; a zero delay makes the runnable run promptly, see exitFlag and
		// skip the callback.
		if (startFlag )
		{
			pauseFlag = false;
			startFlag = false;
			pauseCount = 0;
			exitFlag  = true;

			//rumnableを直ぐに実行させ、終了処理を行わせる
			display.timerExec(0, runnable);
		}
	}
	/**
	 * 処理を一時停止
	 */
	public void pause(){
		if (startFlag )
		{
			// Pauses nest: restart() must be called as many times as pause() before refreshing
			// resumes.
			pauseCount++;
			pauseFlag = true;
		}

	}
	/**
	 * 開始する（pause()呼び出し回数に準じる）
	 */
	public void restart(){
		if (startFlag )
		{
			pauseCount--;
			if (pauseCount <= 0 )
			{
				pauseFlag = false;
			}
		}
	}

	/**
	 * 自動更新処理
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			//終了処理を行う
			if (exitFlag == false )
			{
				//ポーズ処理
				if (pauseFlag )
				{
					// While paused, checks again every 10 ms, so the refresh fires soon after the
					// last restart().
					display.timerExec(10, runnable);
				}
				else
				{
					// Fires the callback once; the runnable does not reschedule itself after this.
					callback.executeAutoRefresh(shell,href);
				}
			}

		}
	};
	/**
	 * 自動更新用のCallBackインターフェース
	 *
	 */
	public interface AutoRefreshCallback{
		/**
		 * 自動更新処理タイマー呼び出し時
		 * @param shell 	SHELLオブジェクト
		 * @param href 		自動更新実行用HTML
		 */
		public void executeAutoRefresh(Shell shell,String href);
	}
}
