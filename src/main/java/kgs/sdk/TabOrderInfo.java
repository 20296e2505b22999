/*
 * Plain record of a tag kind, its tab index and its position range.
 */
package kgs.sdk;

public class TabOrderInfo {
	public String tagKind; 
	public int tabIndex; 
	public int from; 
	public int to; 
}
