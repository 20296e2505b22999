/*
 * Builds a text signature of a page's structure for use as a bookmark. parser resets the buffer
 * and charset converter, then walks only body or frameset elements under the top html element.
 * bodyParser recurses depth first and dispatches each tag, by its index in tagProcessing, to a
 * handler in tagPreprocess that appends to bmText. bmText, textareaFlag and convert are instance
 * fields shared by every handler, so each parser call overwrites the previous call's state.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KgsBookmarkParser extends KgsHtmlInfo {
	
	public KgsBookmarkParser() {
	}
	private String bmText;
	private boolean textareaFlag;
	private ConvertString convert;

	public String parser(HtmlPage page) {
		convert = getConvertString(page);
		this.bmText = "";
		this.textareaFlag = false;
		
		Iterable<DomNode> nodes = page.getChildren();
		for(DomNode node: nodes) {
			String name = node.getNodeName();
			if (name.equals("html")) {
				htmlPaeser(node.getChildren());
			}
		}
		return this.bmText;
	}

	private ConvertString getConvertString(HtmlPage page) {
		ConvertString conv = new ConvertString();
		String charSet = conv.searchCharSet(page, conv.HTML);
		conv.setCharSet(charSet);
		return conv;
	}
	
	private void htmlPaeser(Iterable<DomNode> nodes) {
		for(DomNode node: nodes) {
			String name = node.getNodeName();
			if (name.equals("body") || name.equals("frameset")) {
				bodyParser(node);
			}
		}
	}

	private void bodyChildParser(Iterable<DomNode> nodes) {
		for(DomNode node: nodes) {
			bodyParser(node);
		}
	}
	
	/**
	 * Tags in ignore_tags are skipped together with their subtree, and an unlisted name gets index
	 * tagProcessing.size(), the extra handler at the end of tagPreprocess. Children are visited
	 * unless the tag is in noChiledPaser. The textarea flag is cleared only after the children
	 * have been visited, so text inside a textarea is left out.
	 */
	private void bodyParser(DomNode node) {
		
		String name = node.getNodeName().toLowerCase();
		if (ignore_tags.contains(name)) {
			return;
		}
		
		int tagProsessIndex = tagProcessing.indexOf(name);
		if (tagProsessIndex < 0) {
			tagProsessIndex = tagProcessing.size();
		}
		
		/**
		 * 各タグ処理部
		 */
		tagPreprocess.get(tagProsessIndex).process(node);

		if (noChiledPaser.contains(name) == false) {
			bodyChildParser(node.getChildren());
		}
		
		if (name.equals("textarea")) {
			this.textareaFlag = false;
		}
	}

	private interface TagProcess {
		void process(DomNode node);
	}
	
	private final TagProcess tagNoProcess = new TagProcess() {
		public void process(DomNode node) {
		}
	};

	/**
	 * Appends the node name in parentheses, e.g. a node named span adds (span).
	 */
	private final TagProcess tagSetName = new TagProcess() {
		public void process(DomNode node) {
			String name = node.getNodeName();
			bmText += "(" + name + ")";
		}
	};
	
	/* ****************************************************
	   各タグ処理
	   **************************************************** */
	// indexed in the same order as tagProcessing; the extra last entry handles unlisted tags
	public final List<TagProcess> tagPreprocess;
	{
		// Instance initializers run in textual order, so tagNoProcess and tagSetName must stay
		// declared above this block or null entries would be stored. Inserting or removing a
		// handler shifts every later tag onto the wrong one.
		List<TagProcess> processList = new ArrayList<TagProcess>();
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagNoProcess);
		processList.add(this.tagSetName);

		// Appends the name and the type attribute value read through convert, in the form
		// (name,type).
		processList.add(new TagProcess() {
			public void process(DomNode node) {
				String name = node.getNodeName();
				String type = convert.getDomNodeValue(node, "type");
				bmText += "(" + name + "," + type + ")";
			}
		});

		processList.add(this.tagSetName);
		processList.add(this.tagNoProcess);
		processList.add(this.tagSetName);

		processList.add(new TagProcess() { //textarea
			public void process(DomNode node) {
				tagSetName.process(node);
				textareaFlag = true;
			}
		});

		processList.add(new TagProcess() {
			public void process(DomNode node) {
				String name = node.getNodeName();
				String type = convert.getDomNodeValue(node, "type");
				bmText += "(" + name + "," + type + ")";
			}
		});

		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);
		processList.add(this.tagNoProcess);
		processList.add(this.tagNoProcess);
		processList.add(this.tagSetName);
		processList.add(this.tagSetName);

		// Text is dropped while inside a textarea. Otherwise line breaks become CRLF through the
		// shared checker and, unless the parent tag is in preTagName, surrounding whitespace is
		// trimmed, so " Hi " is appended as Hi.
		processList.add(new TagProcess() { //#text
			public void process(DomNode node) {
				if (textareaFlag == true) {
					return;
				}
				String data = convert.getNodeValue(node);
				data = checkLfCode.convertLFCode(data);
				if (preTagName.contains(node.getParentNode().getNodeName()) == false) {
					data = data.trim();
				}
				bmText += data;
			}
		});
		processList.add( this.tagNoProcess);
		
		this.tagPreprocess = Collections.unmodifiableList(processList);
	}
	
	/**
	 * Built with the default constructor, so it converts every line break to CRLF; one instance
	 * serves all parsers.
	 */
	static private KgsCheckLfCode checkLfCode = new KgsCheckLfCode();
	
}
