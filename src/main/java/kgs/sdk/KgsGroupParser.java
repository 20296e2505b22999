/*
 * Collects group information for iframes across a page and its frames into one shared
 * GroupTagInfo. parser enters the body or frameset under the html element, and bodyParser walks
 * the tree depth first, skipping ignored tags. Each frame or iframe element takes the next window
 * from page.getFrames() by a running counter. An enclosed HTML page is parsed by a new instance
 * one level deeper with the same GroupTagInfo, and an iframe also gets a GroupInfo entry first.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.FrameWindow;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

public class KgsGroupParser extends KgsHtmlInfo {
	/** ページ情報 */
	private HtmlPage page;
	/** グループ情報 */
	private GroupTagInfo info;
	/** 処理対象フレーム番号 */
	private int totalFrameIndex;
	/** 階層 */
	private int level;
	

	/**
	 * ページ内のグループ要素解析
	 * 
	 * @param page
	 *            解析対象ページ
	 * @param info
	 *            グループ情報
	 * @param level
	 *            階層
	 * @return 解析後のグループ情報
	 */
	public GroupTagInfo parser(HtmlPage page, GroupTagInfo info, int level) {
		this.page = page;
		this.info = info;
		this.level = level;
		this.totalFrameIndex = 0;

		for (DomNode node : page.getChildren()) {
			String name = node.getNodeName();
			if (name.equals("html")) {
				htmlPaeser(node.getChildren());
			}
		}
		return info;
	}

	/**
	 * HTML要素解析
	 * 
	 * @param nodeList
	 *            解析対象要素
	 */
	private void htmlPaeser(Iterable<DomNode> nodeList) {
		for (DomNode body : nodeList) {
			String name = body.getNodeName();
			if (name.equals("body") || name.equals("frameset")) {
				bodyParser(body);
			}
		}
	}

	/**
	 * bodyノード以下の解析処理
	 * 
	 * @param bodyTag
	 *            解析対象タグ
	 */
	private void bodyParser(DomNode bodyTag) {
		String name = bodyTag.getNodeName().toLowerCase();
		if (ignore_tags.contains(name)) {
			return;
		}
		if (name.equals("frame")) {
			// The counter assumes frame and iframe elements are met in the same order as getFrames
			// lists their windows.
			FrameWindow frameWindow = page.getFrames().get(this.totalFrameIndex);
			Page framePage = frameWindow.getEnclosedPage();
			this.totalFrameIndex++;
			if (framePage instanceof HtmlPage) {
				KgsGroupParser temp = new KgsGroupParser();
				info = temp.parser((HtmlPage) framePage, this.info, this.level + 1);
			}
		} else if (name.equals("iframe")) {
			GroupInfo gi = new GroupInfo(page, bodyTag, this.level);
			// A negative initOpen shows every iframe; otherwise only those shallower than it are
			// shown, e.g. initOpen 2 makes levels 0 and 1 visible but not level 2.
			if (this.info.groupFunction.iframe.initOpen < 0) {
				// 初期展開値が負の場合は常に表示
				gi.visible = true;
			} else {
				if (this.info.groupFunction.iframe.initOpen > this.level) {// 定義されたレベルよりも浅い場合
					gi.visible = true;
				}
			}
			this.info.info.add(gi);
			FrameWindow frameWindow = page.getFrames().get(this.totalFrameIndex);
			Page framePage = frameWindow.getEnclosedPage();
			this.totalFrameIndex++;
			if (framePage instanceof HtmlPage) {
				gi.option = framePage;
				KgsGroupParser temp = new KgsGroupParser();
				info = temp.parser((HtmlPage) framePage, this.info, this.level + 1);
			}
		}

		if (!noChiledPaser.contains(name)) {// 子ノードを解析するタグの場合
			bodyChildParser(bodyTag.getChildren());
		}
	}

	/**
	 * 子ノードの解析処理
	 * 
	 * @param hn
	 *            子ノード
	 */
	private void bodyChildParser(Iterable<DomNode> hn) {

		for (DomNode node : hn) {
			bodyParser(node);
		}
	}
}
