/*
 * Wraps one Browser instance and turns caller requests into calls on it: page loading, clicks at a
 * position or on a DOM node, cursor moves from key presses, and queries about the parsed page.
 * initialize must run before any other instance method, because every method uses the Browser it
 * creates and would otherwise throw NullPointerException. Key handling is split in two:
 * isNavigationEvent decides whether a key is handled, and onNavigationEvent moves the cursor held
 * in the caller's pos array. Most other methods pass their arguments straight through and return
 * the Browser's result unchanged.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.html.DomNode;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Shell;

public class JavaBrowser extends KgsHtmlInfo {
	private Browser brows;
	/**
	 * Static, so each constructor call overwrites the value seen by every instance; the
	 * no-argument constructor sets it to true.
	 */
	static public boolean debugFlag;
	static String debug;
	
	public JavaBrowser() {
		debugFlag = true;
	}

	public JavaBrowser(boolean debugFlag) {
		JavaBrowser.debugFlag = debugFlag;
	}
	
	/**
	 * Replaces any earlier Browser with a new one built around the callback; the return value is
	 * always true.
	 */
	public boolean initialize(ActionCallback callback) {
		brows = new Browser(callback);
		return true;
	}

	/**
	 * Only a page change triggers the follow-up: the page is parsed, and if checkCursorPosition
	 * then returns true the result becomes CLICKRESULT_SUCCEEDED_NOPOSITION; any other OpenURL
	 * result is returned as is.
	 */
	public int loadPage(Shell parent, String url) {
		int answer;
		
		answer = brows.OpenURL(parent, url);
		if(answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
			brows.executeParser();
			if (brows.checkCursorPosition()) {
				answer = CLICKRESULT_SUCCEEDED_NOPOSITION;
			}
		}
		return answer;
	}

	/**
	 * Unlike the single-URL form, this does not call executeParser here; after a page change it
	 * searches for the bookmark, and a failed search yields CLICKRESULT_SUCCEEDED_NOPOSITION.
	 */
	public int loadPage(Shell parent, String url, String bookmark) {
		int answer;

		answer = brows.OpenURL(parent, url);
		if(answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
			if (!brows.searchBookmarkPos(bookmark)) {
				answer = CLICKRESULT_SUCCEEDED_NOPOSITION;
			}
		}
		return answer;
	}

	public String getPageText() {
		return brows.getHtml();
	}

	public String[] getPageSrc() {
		return brows.getSrc();
	}

	public String getPageTitle() {
		return brows.getTitle();
	}
	
	public String getURL() {
		return brows.getURL();
	}

	/**
	 * Maps the request code to one Browser action on the element at pos; CLICK_FORM and RESET_FORM
	 * share executeOnSearchButton and differ only in its boolean flag, and any unlisted code
	 * returns CLICKRESULT_NOACTION without calling the Browser.
	 */
	public int clickPos(Shell parent, int pos, int actionRequest) {
		int result = CLICKRESULT_NOACTION;
		
		switch(actionRequest) {
		case CLICKREQUEST_CLICK_TAG:
			result = brows.executeOnClick(parent, pos);
			break;
		case CLICKREQUEST_CLICK_FORM:
			result = brows.executeOnSearchButton(parent, pos, false);
			break;
		case CLICKREQUEST_VIEW_CONTAINER:
			result = brows.executeOnViewContainer(parent, pos);
			break;
		case CLICKREQUEST_RESET_FORM:
			result = brows.executeOnSearchButton(parent, pos, true);
			break;
		case CLICKREQUEST_GLOUP_CLOSE:
			result = brows.executeOnGroupClose(parent, pos);
			break;
		case CLICKREQUEST_GLOUP_OPEN:
			result = brows.executeOnGroupOpen(parent, pos);
			break;
		}
		return result;

	}

	/**
	 * The caller's array receives the position in place; the return value is the Browser's success
	 * flag.
	 */
	public boolean getActivePosition(int []pos) {
		return brows.getCursorPosition(pos);
	}

	/**
	 * Accepts the same keys that onNavigationEvent acts on. Page Up and Page Down count with any
	 * modifiers; Tab and the letters B, C, E, H, I, K, L, M, R, T and X count only with no
	 * modifier or Shift alone, because stateMask is compared for equality, so Ctrl+Shift+Tab
	 * returns false. Letters are checked only when keyCode is none of the three named keys.
	 */
	public boolean isNavigationEvent(KeyEvent e) {
		switch(e.keyCode) {
		case SWT.PAGE_UP:
			return true;
		case SWT.PAGE_DOWN:
			return true;
		case SWT.TAB:
			if (e.stateMask == 0) {
				return true;
			}
			else if (e.stateMask == SWT.SHIFT) {
				return true;
			}
			break;
		default:
			switch (e.character) {
			case 'B':
			case 'b':
			case 'C':
			case 'c':
			case 'E':
			case 'e':
			case 'H':
			case 'h':
			case 'I':
			case 'i':
			case 'K':
			case 'k':
			case 'L':
			case 'l':
			case 'M':
			case 'm':
			case 'R':
			case 'r':
			case 'T':
			case 't':
			case 'X':
			case 'x':
				if (e.stateMask == 0) {
					return true;
				}
				else if (e.stateMask == SWT.SHIFT) {
					return true;
				}
				break;
			}
		}
		return false;
	}


	/**
	 * Unpacks the SWT event so the int overload can also be driven without one.
	 */
	public boolean onNavigationEvent(KeyEvent e, int pos[]) {
		return onNavigationEvent(e.keyCode, e.character, e.stateMask, pos);
	}

	/**
	 * Direction is 1 with no modifier and -1 with Shift alone, while the page keys ignore
	 * modifiers. For example, Shift+k calls moveKind(pos, KindMove.LINK, -1). Any other
	 * combination returns false without calling the Browser.
	 */
	public boolean onNavigationEvent(int keyCode, char character, int stateMask, int pos[]) {

		switch(keyCode) {
		case SWT.PAGE_UP:
			return brows.moveType(pos, TypeMove.PAGE_KEY, -1);
		case SWT.PAGE_DOWN:
			return brows.moveType(pos, TypeMove.PAGE_KEY, 1);
		case SWT.TAB:
			if (stateMask == 0) {
				return brows.moveType(pos, TypeMove.TAB_KEY, 1);
			}
			else if (stateMask == SWT.SHIFT) {
				return brows.moveType(pos, TypeMove.TAB_KEY, -1);
			}
			break;
		default:
			switch (character) {
			case 'H':
			case 'h':
				if (stateMask == 0) {
					return brows.moveKind(pos, KindMove.HEADER, 1);
				}
				else if (stateMask == SWT.SHIFT) {
					return brows.moveKind(pos, KindMove.HEADER, -1);
				}
				break;
			case 'E':
			case 'e':
				if (stateMask == 0) {
					return brows.moveKind(pos, KindMove.TEXT, 1);
				}
				else if (stateMask == SWT.SHIFT) {
					return brows.moveKind(pos, KindMove.TEXT, -1);
				}
				break;
			case 'K':
			case 'k':
				if (stateMask == 0) {
					return brows.moveKind(pos, KindMove.LINK, 1);
				}
				else if (stateMask == SWT.SHIFT) {
					return brows.moveKind(pos, KindMove.LINK, -1);
				}
				break;
			case 'C':
			case 'c':
				if (stateMask == 0) {
					return brows.moveKind(pos, KindMove.COMBO, 1);
				}
				else if (stateMask == SWT.SHIFT) {
					return brows.moveKind(pos, KindMove.COMBO, -1);
				}
				break;
			case 'B':
			case 'b':
				if (stateMask == 0) {
					return brows.moveKind(pos, KindMove.BUTTON, 1);
				}
				else if (stateMask == SWT.SHIFT) {
					return brows.moveKind(pos, KindMove.BUTTON, -1);
				}
				break;
			case 'T':
			case 't':
				if (stateMask == 0) {
					return brows.moveKind(pos, KindMove.TABLE, 1);
				}
				else if (stateMask == SWT.SHIFT) {
					return brows.moveKind(pos, KindMove.TABLE, -1);
				}
				break;
			case 'R':
			case 'r':
				if (stateMask == 0) {
					return brows.moveKind(pos, KindMove.RADIO, 1);
				}
				else if (stateMask == SWT.SHIFT) {
					return brows.moveKind(pos, KindMove.RADIO, -1);
				}
				break;
			case 'X':
			case 'x':
				if (stateMask == 0) {
					return brows.moveKind(pos, KindMove.CHECK, 1);
				}
				else if (stateMask == SWT.SHIFT) {
					return brows.moveKind(pos, KindMove.CHECK, -1);
				}
				break;
			case 'I':
			case 'i':
				if (stateMask == 0) {
					return brows.moveKind(pos, KindMove.ITEM, 1);
				}
				else if (stateMask == SWT.SHIFT) {
					return brows.moveKind(pos, KindMove.ITEM, -1);
				}
				break;
			case 'L':
			case 'l':
				if (stateMask == 0) {
					return brows.moveKind(pos, KindMove.LIST, 1);
				}
				else if (stateMask == SWT.SHIFT) {
					return brows.moveKind(pos, KindMove.LIST, -1);
				}
				break;
			case 'M':
			case 'm':
				if (stateMask == 0) {
					return brows.moveKind(pos, KindMove.FRAME, 1);
				}
				else if (stateMask == SWT.SHIFT) {
					return brows.moveKind(pos, KindMove.FRAME, -1);
				}
				break;
			}
			break;
		}
		return false;
	}

	public ArrayList<AccessKeyInfo> getAccessKeyInfo() {
		return brows.getAccessKeyInfo();
	}
	
	/**
	 * Ends the Browser session through quit; a later initialize creates a new Browser.
	 */
	public void dispose() {
		brows.quit();
	}
	
	/* option */
	
	public ArrayList<SectionTagInfo> getSectionTagInfo() {
		return brows.getSectionTagInfo();
	}

	public ArrayList<LinkInfo> getLinkInfo() {
		return brows.getLinkInfo();
	}
	
	public ArrayList<FormTagInfo> getFormTagInfo() {
		return brows.getFormTagInfo();
	}

	public ArrayList<DivTagInfo> getDivTagInfo() {
		return brows.getDivTagInfo();
	}

	public ArrayList<FrameTagInfo> getFrameTagInfo() {
		return brows.getFrameTagInfo();
	}

	public ArrayList<ListItemTagInfo> getListItemTagInfo() {
		return brows.getListItemTagInfo();
	}
	
	public String getBookmark(int pos, int []area) {
		return brows.getBookmark(pos, area);
	}
	
	public ArrayList<String> getTextPageMessage() {
		return brows.getTextPageMessage();
	}

	public ArrayList<String> getTextPageMessage(int from, int to) {
		return brows.getTextPageMessage(from, to);
	}

	/**
	 * Back, forward and refresh share executeBackOrForward with codes 0, 1 and 2; refresh discards
	 * the returned flag.
	 */
	public boolean back() {
		return brows.executeBackOrForward(0);
	}

	public boolean forward() {
		return brows.executeBackOrForward(1);
	}
	
	public void refresh() {
		brows.executeBackOrForward(2);
	}

	public void setUserAgent(String userAgent) {
		brows.setUserAgent(userAgent);
	}

	public TextDecoration getTextDecoration() {
		return brows.getTextDecoration();
	}

	public void setTextDecoration(TextDecoration deco) {
		brows.setTextDecoration(deco);
	}

	public ArrayList<MapAreaInfo> getMapAreaInfo() {
		return brows.getMapAreaInfo();
	}

	public ArrayList<TabOrderInfo> getTabOrderInfo() {
		return brows.getTabOrderInfo();
	}

	public Object getTag(String id) {
		return brows.getTag(id);
	}

	public Object getTag(String tagName, String type, String name, int index) {
		return brows.getTag(tagName, type, name, index);
	}

	/**
	 * DomNode counterpart of clickPos: any object that is not an HtmlUnit DomNode, null included,
	 * yields CLICKRESULT_NOACTION, and the group open and close requests are not handled here.
	 * formTitle is passed on only for CLICKREQUEST_VIEW_CONTAINER.
	 */
	public int clickForm(Shell parent, Object domNode, int actionRequest, String formTitle) {
		int result = CLICKRESULT_NOACTION;
		
		if (domNode instanceof DomNode) {
			switch (actionRequest) {
			case CLICKREQUEST_CLICK_TAG:
				result = brows.executeOnClick(parent, (DomNode)domNode);
				break;
			case CLICKREQUEST_CLICK_FORM:
				result = brows.executeOnSearchButton(parent, (DomNode)domNode, false);
				break;
			case CLICKREQUEST_VIEW_CONTAINER:
				result = brows.executeOnViewContainer(parent, (DomNode)domNode, formTitle);
				break;
			case CLICKREQUEST_RESET_FORM:
				result = brows.executeOnSearchButton(parent, (DomNode)domNode, true);
				break;
			}
		}
		return result;

	}

	/**
	 * Returns null for anything that is not a DomNode, null included, so callers must check before
	 * using the text.
	 */
	public String getInnerText(Object domNode) {
		if (domNode instanceof DomNode) {
			return brows.getInnerText((DomNode)domNode);
		}
		return null;
	}

	public void suspendAutoRefresh() {
		brows.suspendAutoRefresh();
	}
	
	public void resumeAutoRefresh() {
		brows.resumeAutoRefresh();
	}
	
	public void setGroupFunction(GroupFunction func) {
		brows.setGroupFunction(func);
	}

	public void setCookieTable(ArrayList<String> cookieInfo) {
		brows.setCookieTable(cookieInfo);
	}

	public ArrayList<String> getCookieTable() {
		return brows.getCookieTable();
	}
}
