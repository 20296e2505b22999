/*
 * Registry of frames kept as four parallel lists, where position i in each list describes one
 * frame. add appends to all four lists so they stay aligned. Lookups by node or by name return the
 * first match, or -1 when there is none.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.html.DomNode;

import java.util.ArrayList;

public class TargetFrameInfo {
	private ArrayList<DomNode> parentList;
	private ArrayList<DomNode> frameList;
	private ArrayList<String> nameList;
	private ArrayList<Integer> fromList;

	TargetFrameInfo(){
		parentList = new ArrayList<DomNode>(0);
		frameList = new ArrayList<DomNode>(0);
		fromList = new ArrayList<Integer>(0);
		nameList = new ArrayList<String>(0);
	}

	public void add(DomNode parent, DomNode frame, String name, int from){
		parentList.add(parent);
		frameList.add(frame);
		fromList.add(from);
		nameList.add(name);
	}

	public DomNode getFrame(int no){
		return frameList.get(no) ;
	}
	public int getFrameIndex(DomNode frame){
		return frameList.indexOf(frame);
	}

	public int getFrameIndex(String name){
		return nameList.indexOf(name);
	}

	public int getParentFrameIndex(DomNode frame){
		int no = frameList.indexOf(frame);
		if(no >= 0){
			// Maps the parent node back to its own frame index, giving -1 when the parent was
			// never added as a frame.
			no = getFrameIndex(parentList.get(no));
		}
		return no;
	}
	public int getPos(int no){
		if(no >= 0 && no < fromList.size()){
			return fromList.get(no);
		}
		return -1;
	}
	public boolean checkName(String name){
		return nameList.contains(name);
	}
}
