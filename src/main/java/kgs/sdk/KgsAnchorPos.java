/*
 * Records named anchor positions as four parallel lists that share one index, so entry i holds an
 * id, its lowercase copy, a position and the frame node it belongs to. add appends to all four,
 * and each lookup scans from the start and returns the first entry whose id and frame both match,
 * or -1.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.html.DomNode;

import java.util.ArrayList;
import java.util.Objects;

public class KgsAnchorPos {
	private ArrayList<String> id = new ArrayList<String>(0);
	private ArrayList<String> idLower = new ArrayList<String>(0);
	private ArrayList<Integer> pos = new ArrayList<Integer>(0);
	private ArrayList<DomNode> frameList = new ArrayList<DomNode>(0);
	
	KgsAnchorPos() {
		
	}

	public void init() {
		id = new ArrayList<String>(0);
		idLower = new ArrayList<String>(0);
		pos = new ArrayList<Integer>(0);
		frameList = new ArrayList<DomNode>(0);
	}

	public void add(DomNode frame, String strId, int from) {
		id.ensureCapacity(id.size() + 1);
		id.add(strId);
		idLower.ensureCapacity(idLower.size() + 1);
		idLower.add(strId.toLowerCase());
		pos.ensureCapacity(pos.size() + 1);
		pos.add(from);
		frameList.ensureCapacity(frameList.size() + 1);
		frameList.add(frame);
	}
	
	/**
	 * An id matches exactly or ignoring case, and a null frame matches only entries stored with a
	 * null frame; e.g. after add(null, "Top", 40), getPos(null, "top") returns 40.
	 */
	public int getPos(DomNode frame, String strId) {
		for(int i = 0; i < id.size(); i++) {
			if (id.get(i).equals(strId) || idLower.get(i).equals(strId.toLowerCase())) {
				if (frame == null && frameList.get(i) == null) {
					return pos.get(i);
				}
				else if (frameList.get(i) != null && frameList.get(i).equals(frame)) {
					return pos.get(i);
				}
			}
		}
		return -1;
	}

	/**
	 * Here the stored lowercase id is compared with strId as given, and Objects.equals lets null
	 * frames match each other.
	 */
	public int getIndex(DomNode frame, String strId) {
		for(int i = 0; i < id.size(); i++) {
			if ((id.get(i).equals(strId) || idLower.get(i).equals(strId))
					&& Objects.equals(frameList.get(i), frame)) {
				return i;
			}
		}
		return -1;
	}
	
	public int getSize() {
		return id.size();
	}

	public int getPos(int index) {
		return pos.get(index);
	}
	
}
