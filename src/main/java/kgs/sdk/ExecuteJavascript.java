/*
 * Runs a focus change or a click on a ThreadBrowser worker thread while the calling thread waits,
 * polling every 10 ms so that alerts, confirms and prompts raised by the worker are shown through
 * ExeMainEvent. A click that runs long also gets a loading window.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 指定したJSを実行する
 *
 */
public class ExecuteJavascript {
	public static final int WAIT_TIMEOUT = 3000;	//ローディング表示までの待ち時間

	/**
	 * 指定したHtmlPage指定のFOCUSをはずす。
	 * @param htmlPage 		対象画面
	 */
	public static void removeFocus(Shell parent,HtmlPage htmlPage){
		setFocus(parent,htmlPage ,null);
	}

	/**
	 * 指定したHtmlPage指定のFOCUS設定する。
	 * @param htmlPage 		対象画面
	 * @param htmlElement 	対象ノード
	 */
	public static void setFocus(Shell parent,HtmlPage htmlPage, HtmlElement htmlElement){
		//FOCUS設定を要求
		ThreadBrowser thread = new ThreadBrowser();
		thread.setFocusRequest(htmlPage,htmlElement);
		//実行
		thread.start();
		//終了待ち
		do {
			try {
				ExeMainEvent.exeMainThreadEvent(parent);
			    Thread.sleep(10);
			} catch (InterruptedException ex) {
			}
		}while(thread.isAlive() );
	}

	/**
	 * 指定したHtmlPageのClickを実行する。
	 * @param htmlElement 	対象ノード
	 */
	public static void onClick(Shell parent,HtmlElement htmlElement,ThreadBrowser.BrowserResult callback){
		int     time   = 0;
		ThreadBrowser thread = new ThreadBrowser();
		//スレッドに処理要求を依頼
		thread.setClickRequest(htmlElement,callback);

		//実行
		thread.start();
		//終了待ち
		KgsWaitLoading isLoading = null;

		do {
			try {
				if(ExeMainEvent.exeMainThreadEvent(parent)){
					// Showing a dialog restarts the count, so time spent in a dialog does not
					// count toward the loading delay.
					time = 0;
				}
				// After about 3000 ms of waiting, which is 300 passes of 10 ms, the loading window
				// is opened, at most once per click.
				if( (isLoading == null) && (time >= WAIT_TIMEOUT)){
					isLoading = new KgsWaitLoading(parent,thread);

					final Display display = Display.getDefault();
					Runnable runnable = new Runnable() {
						int cnt = 0;
					 	// Each second while the worker runs, onProcessing receives "loading" and a
					 	// rising count; rescheduling stops once the worker ends.
					 	public void run() {
						 	if(thread.isAlive()){
						 		cnt ++;
								Browser.getActionCallback().onProcessing("loading",cnt);
								display.timerExec(1000, this);
						 	}else{
						 		cnt = 0;
						 	}
					 	}
					};
					display.timerExec(1000, runnable);

					isLoading.open(parent);
				}
			    Thread.sleep(10);
			    time += 10;
			} catch (InterruptedException ex) {
			}
		}while(thread.isAlive() );


		if(isLoading != null){
			if(!isLoading.isDisposed()){
				isLoading.dispose();
			}
		}
	}


}
