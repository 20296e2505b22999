/*
 * Holds one parsed form result: a DOM node, the kind of control it represents as one of the TYPE_
 * codes, and its text, all set by the package-private constructor.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.html.DomNode;

public class ResultFormParser {
	static final int TYPE_TEXT = 0;
	static final int TYPE_RADIO = 1;
	static final int TYPE_CHECK = 2;
	static final int TYPE_COMBO = 3;
	static final int TYPE_LIST = 4;
	static final int TYPE_MULTI_LIST = 5;
	static final int TYPE_LABEL = 6;
	static final int TYPE_BUTTON = 7;
	static final int TYPE_FILE = 8;
	static final int TYPE_OPTION = 9;
	static final int TYPE_TEXT_AREA = 10;
	static final int TYPE_ENTER = 11;

	DomNode domNode;
	int ctrlType;
	String text;

	ResultFormParser(DomNode domNode, int ctrlType, String text){
		this.domNode = domNode;
		this.ctrlType = ctrlType;
		this.text = text;
	}

}
