/*
 * Walks HtmlUnit DOM subtrees from a fixed set of start nodes. getText joins, through
 * KgsCheckLfCode, the text of every node not in the inherited ignore list, in document order.
 * getTag runs a depth-first, pre-order search with whichever CheckDomNode strategy the last init
 * call installed: match by id, or match the nth element with a given tag name and optional name
 * and type attributes. The criteria live in the chk fields, so init must run before each getTag.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.html.DomNode;

public class SearchParser extends KgsHtmlInfo {

	private Iterable<DomNode> startNodes;
	private ConvertString convert;

	private KgsCheckLfCode checkLfCode;

	private CheckDomNode checkId = new CheckDomNode(){
		@Override
		public DomNode checkDomNode(DomNode node) {
			String id = convert.getDomNodeValue(node, "id");
			if(id.equals(chkId)){
				return node;
			}
			return searchParserChiledren(node.getChildren());
		}
	};

	private CheckDomNode checkTagName = new CheckDomNode(){
		@Override
		public DomNode checkDomNode(DomNode node) {
			String tagName = node.getNodeName();
			if(tagName.equals(chkTagName)){
				// A null name or type matches any value.
				if( chkName == null || chkName.equals(convert.getDomNodeValue(node, "name"))){
					if(chkType == null || chkType.equals(convert.getDomNodeValue(node, "type"))){
						// chkCount skips earlier matches. With count 2, the first two matches
						// lower it to 1 and then 0, and the third match is returned. The counter
						// is used up, so repeating getTag needs a fresh init.
						if(chkCount == 0){
							return node;
						}
						else{
							chkCount--;
						}
					}
				}
			}
			return searchParserChiledren(node.getChildren());
		}
	};
	private interface CheckDomNode{
		public DomNode checkDomNode(DomNode node);
	}
	private CheckDomNode useCheck;
	private String chkId;
	private String chkTagName;
	private String chkType;
	private String chkName;
	private int chkCount;

	SearchParser(Iterable<DomNode> startNodes, ConvertString convert){
		this.startNodes = startNodes;
		this.convert = convert;
		this.checkLfCode = new KgsCheckLfCode();

		this.chkId = null;
		this.chkTagName = null;
		this.chkType = null;
		this.chkName = null;
		this.chkCount = 0;
		this.useCheck = null;
	}

	public void init(String id){
		this.chkId = id;
		this.chkTagName = null;
		this.chkType = null;
		this.chkName = null;
		this.chkCount = 0;
		useCheck = checkId;
	}
	public void init(String tagName, String type, String name, int count){
		this.chkId = null;
		this.chkTagName = tagName;
		this.chkType = type;
		this.chkName = name;
		this.chkCount = count;
		useCheck = checkTagName;
	}

	public String getText(){
		return getTextParserChiledren(startNodes);
	}

	private String getTextParserChiledren(Iterable<DomNode> nodes){
		String text = "";
		for (DomNode node : nodes) {
			text = checkLfCode.addString(text, getTextParserDomNode(node));
		}
		return text;
	}

	private String getTextParserDomNode(DomNode node){
		String text = "";
		String name = node.getNodeName();
		// An ignored tag drops its whole subtree, children included.
		if (ignore_tags.contains(name)){
			return text;
		}
		if (name.equals("#text")){
			String data = convert.getNodeValue(node);
			data = checkLfCode.convertLFCode(data);
			// Text whose parent is a preformatted tag keeps its spaces and line breaks.
			if(preTagName.contains(node.getParentNode().getNodeName()) == false){
				// 半角スペース・タブ、LFコードを除去
				data = data.trim();
			}
			text += data;
		}
		text = checkLfCode.addString(text, getTextParserChiledren(node.getChildren()));
		return text;
	}

	public DomNode getTag(){
		if(useCheck == null){
			return null;
		}
		return searchParserChiledren(startNodes);
	}

	private DomNode searchParserChiledren(Iterable<DomNode> nodes){
		DomNode answer;
		answer = null;
		// An exception inside a node's check ends this level's loop with answer still null, so the
		// calling level moves on to the next sibling.
		try{
			for (DomNode node : nodes) {
				answer = useCheck.checkDomNode(node);
				if(answer != null){
					break;
				}
			}
		}
		catch( Throwable e){
		}
		return answer;
	}
}
