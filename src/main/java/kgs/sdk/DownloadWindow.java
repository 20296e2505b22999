package kgs.sdk;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * ダウンロードの表示および処理
 *
 */
public class DownloadWindow extends Shell {
	/**
	 * Every key read below must exist in the bundle, or getString throws MissingResourceException.
	 */
	ResourceBundle rc = ResourceBundle.getBundle("kgs.sdk.Resources");
	private Label  lblByte;			//B,KB単位表示
	private Label  lblLoadSize;		//ダウンロードサイズ
	private ProgressBar progressBar;//プログレスバー
	private Button btnButton;		//キャンセルボタン
	private Shell parentShell;		//親
	private boolean  cancel;		//キャンセルフラグ

	/**
	 * コンストラクタ
	 * @param parent
	 * @param fileSize
	 */
	public DownloadWindow(Shell parent, long fileSize) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		parentShell = parent;
		cancel = false;

		Label lblDownloading = new Label(this, SWT.NONE);
		lblDownloading.setBounds(10, 10, 94, 18);
		lblDownloading.setText(rc.getString("download_window_message"));
		//Byte単位
		lblByte = new Label(this, SWT.NONE);
		lblByte.setBounds(410, 53, 24, 18);
		lblByte.setText("B");

		lblLoadSize = new Label(this, SWT.RIGHT);
		lblLoadSize.setBounds(155, 53, 249, 18);
		lblLoadSize.setText("0");

		// A negative size means unknown: no bar is created and progressBar stays null.
		if(fileSize < 0){	//ファイルサイズが不明時
			progressBar = null;
		}else{				//ファイルサイズが表示
			//プログレスバー
			progressBar = new ProgressBar(this, SWT.NONE);
			progressBar.setBounds(10, 77, 424, 17);
			progressBar.setMinimum(0);
			//1KBを超える場合はKB単位
			if(fileSize > 1024){
				progressBar.setMaximum((int)(fileSize/1024));
			}else{
				progressBar.setMaximum((int)fileSize);
			}
			progressBar.setSelection(0);
		}

		btnButton = new Button(this, SWT.NONE);
		btnButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only sets the flag; the loop in open() acts on it after dispatching events.
				cancel = true;
				e.doit = false;
			}
		});
		btnButton.setBounds(353, 119, 81, 28);
		btnButton.setText(rc.getString("button_cancel"));

		createContents();
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText(rc.getString("download_window_title"));
		setSize(450, 185);
	}
	/**
	 * Check the subclass.
	 *@see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Open the window.
	 *@return boolean true:ダウンロード完了
	 */
	public boolean open(InputStream in,FileOutputStream out,long dlSize) {
		super.open();
		layout();
		Display display = Display.getDefault();
		final ThreadDownload thread = new ThreadDownload();
		thread.endFlag = false;
		thread.exitFlag = false;
		thread.in =in;
		thread.nowSize = 0;
		thread.out = out;
		// The copy runs off the UI thread at lower priority so events keep being dispatched.
		thread.setPriority(Thread.NORM_PRIORITY -1);
		thread.start();

		Runnable runnable = new Runnable() {
			int cnt = 0;
			public void run() {
				if(thread.isAlive() && !isDisposed()){
					//１秒毎に表示を変える
					if(++cnt >= 10){
						if(thread.nowSize > 1024){
							lblLoadSize.setText(String.valueOf(thread.nowSize/1024));
							lblByte.setText("KB");
						}else{
							lblLoadSize.setText(String.valueOf(thread.nowSize));
							lblByte.setText("B");
						}
						cnt = 0;
					}
					//プログレスバー設定
					if(dlSize > 1024){
						progressBar.setSelection((int)(thread.nowSize/1024));
					}else if(progressBar != null){
						progressBar.setSelection((int)thread.nowSize);
					}
				 	// Rescheduling stops once the thread ends or the window or display is disposed.
				 	if(!display.isDisposed()){
				 		display.timerExec(100, this);
				 	}
				}else{
					cnt = 0;
				}
			}
		};
		display.timerExec(100, runnable);

		// Closing the window also leaves this loop; the copy is then stopped as by Cancel, and only
		// a copy that ran to its end returns true.
		while (!isDisposed()){
			if (thread.isAlive() == false) {
				break;
			}
			if (!display.readAndDispatch()) display.sleep();
			if(cancel){
				// Asks the thread to stop; the method returns without waiting for it.
				thread.exitFlag = true;
				//画面消去
				dispose();
				//キャンセルメッセージ
				MessageBox box1 = new MessageBox(parentShell,SWT.OK|SWT.ICON_INFORMATION);
				box1.setMessage(rc.getString("download_cancel_message"));
				box1.open();
				return false;
			}
		}

		boolean done = !thread.isAlive() && thread.endFlag;
		thread.exitFlag = true;
		dispose();
		return done;
	}
}
