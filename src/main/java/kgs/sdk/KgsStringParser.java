/*
 * Looks for a text node whose MakeHashCode.encryptStr value equals the search string, and returns
 * the HtmlPage holding it, or null when none matches. parser resets the per-call state, reads the
 * page's character set into a ConvertString, then walks html, body or frameset and recurses depth
 * first through the children, stopping at the first match. Frame and iframe elements are searched
 * by a new parser on their enclosed page.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.util.Iterator;

public class KgsStringParser extends KgsHtmlInfo{

	private boolean textareaFlag;
	private ConvertString convert;
	private String search;
	private HtmlPage page;
	private int totalFrameIndex;
	private static KgsCheckLfCode checkLfCode = new KgsCheckLfCode();

	public HtmlPage parser(HtmlPage page, String search) {
		HtmlPage answer = null;
		this.page = page;
		this.search = search;
		convert = getConvertString(page);
		textareaFlag = false;
		totalFrameIndex = 0;
		for (DomNode node: page.getChildren()) {
			String name = node.getNodeName();
			if (name.equals("html")) {
				answer = htmlPaeser(node.getChildren());
			}
		}
		return answer;
	}
	
	private ConvertString getConvertString(HtmlPage page) {
		ConvertString conv = new ConvertString();
		String charSet = conv.searchCharSet(page, conv.HTML);
		conv.setCharSet(charSet);
		return conv;
	}
	
	private HtmlPage htmlPaeser(Iterable<DomNode> nodes) {
		HtmlPage answer = null;
		for (DomNode node: nodes) {
			String name = node.getNodeName();
			if (name.equals("body") || name.equals("frameset")) {
				answer = bodyParser(node);
			}
			if (answer != null) {
				break;
			}
		}
		return answer;
	}
	
	private HtmlPage bodyChildParser(Iterable<DomNode> nodes) {
		HtmlPage answer = null;
		for (DomNode node: nodes) {
			answer = bodyParser(node);
			if (answer != null) {
				break;
			}
		}
		return answer;
	}
	
	private HtmlPage bodyParser(DomNode node) {
		HtmlPage answer = null;
		String name = node.getNodeName().toLowerCase();
		if (ignore_tags.contains(name)) {
			return null;
		} else if (name.equals("textarea")) {
			// textareaFlag stays set while the textarea's children are walked and is cleared after
			// them, so text inside a textarea is never compared.
			textareaFlag = true;
		} else if (name.equals("#text")) {
			if (!textareaFlag) {
				String data = convert.getNodeValue(node);
				data = checkLfCode.convertLFCode(data);
				// Text is normalised by the shared KgsCheckLfCode and trimmed unless its direct
				// parent is in preTagName, so the search hash must come from text normalised the
				// same way.
				if (!preTagName.contains(node.getParentNode().getNodeName())) {
					data = data.trim();
				}
				if(search.equals(MakeHashCode.encryptStr(data))){
					return page;
				}
			}
		} else if (name.equals("frame") || name.equals("iframe")) {
			// totalFrameIndex counts frame and iframe elements in walk order and picks the
			// matching entry of page.getFrames(), so both must list the frames in the same order.
			HtmlPage framePage = (HtmlPage) page.getFrames().get(totalFrameIndex).getEnclosedPage();
			totalFrameIndex++;
			KgsStringParser parser = new KgsStringParser();
			answer = parser.parser(framePage, search);
			if (answer != null) {
				return answer;
			}
		}
		if (noChiledPaser.contains(name) == false) {
			answer = bodyChildParser(node.getChildren());
		}
		if (name.equals("textarea")) {
			textareaFlag = false;
		}
		return answer;
	}
}
