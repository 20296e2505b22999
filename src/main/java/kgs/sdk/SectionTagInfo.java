/*
 * Plain record of a section tag's name, level and two position ranges.
 */
package kgs.sdk;

public class SectionTagInfo {
	public String tagName;
	public int level;
	public int from;
	public int to;
	public int bodyFrom;
	public int bodyTo;
}
