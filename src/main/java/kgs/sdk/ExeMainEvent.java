/*
 * Shows on the given shell the dialog a worker thread has requested through ThreadEvent, and hands
 * the answer back through it. Each call handles at most one event, in the order alert, confirm,
 * prompt, and returns true only when a dialog was shown.
 */
package kgs.sdk;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * メインスレッドより実行される処理イベント
 * 
 *
 */
public class ExeMainEvent {

	/**
	 * メインスレッドのイベント処理実行
	 * @param shell		Shellのインスタンス
	 * @return true 	イベントを実行した場合
	 */
	public static boolean exeMainThreadEvent(Shell shell)
	{
		boolean	ret = false;
		int  	evt = ThreadEvent.getEvent();
		
		if(evt != 0)
		{
			if((evt & ThreadEvent.EVENT_DISP_ARERT) == ThreadEvent.EVENT_DISP_ARERT)
			{
				// The bit is cleared before the dialog opens, so a later poll does not show the
				// same request again.
				ThreadEvent.clearEvent(ThreadEvent.EVENT_DISP_ARERT);
				MessageBox box1 = new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
				box1.setMessage(ThreadEvent.getEventArert());
				box1.open();
				//処理結果をセットする アラートは必ずOK
				ThreadEvent.setEventMsgBoxResult(true);
				ret = true;
			}
			else if((evt & ThreadEvent.EVENT_DISP_CONFIRM) == ThreadEvent.EVENT_DISP_CONFIRM)
			{

				ThreadEvent.clearEvent(ThreadEvent.EVENT_DISP_CONFIRM);
				MessageBox box1 = new MessageBox(shell,SWT.OK|SWT.CANCEL|SWT.ICON_WARNING);
				box1.setMessage(ThreadEvent.getEventConfirm());

				//処理結果をセットする カンセルはOK以外
				ThreadEvent.setEventMsgBoxResult((box1.open() == SWT.OK));
				ret = true;
			}
			else if((evt & ThreadEvent.EVENT_DISP_PROMPT) == ThreadEvent.EVENT_DISP_PROMPT)
			{
				ThreadEvent.clearEvent(ThreadEvent.EVENT_DISP_PROMPT);	
				PromptWindow prompt = new PromptWindow(shell, ThreadEvent.getEventPrompt());
				String value = prompt.openPrompt();
				//処理結果をセットする
				ThreadEvent.setEventPromptResult(value);
				ret = true;
			}		
		}
		return ret;
	}

	

}
