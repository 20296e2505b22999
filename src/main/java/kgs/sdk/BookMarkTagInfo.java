package kgs.sdk;

import com.gargoylesoftware.htmlunit.html.HtmlPage;

/**
 * {@a name="やurll"}の情報
 *
 */
public class BookMarkTagInfo {
	/**
	 * viewFrom and viewTo bound the shown span; nodeStr is the id or name looked up in page.
	 */
	public int viewFrom;			//処理を開始位置
	public int viewTo;				//処理を終了位置
	public String nodeStr;			//IDあるいはName
	public HtmlPage page;			//ページ情報

	/**
	 * コンストラクタ
	 * @param page
	 * @param viewFrom
	 * @param viewTo
	 * @param nodeStr
	 */
	BookMarkTagInfo(HtmlPage page,int viewFrom,int viewTo ,String nodeStr){
		this.viewFrom = viewFrom;
		this.viewTo   = viewTo;
		this.nodeStr = nodeStr;
		this.page = page;
	}
}
