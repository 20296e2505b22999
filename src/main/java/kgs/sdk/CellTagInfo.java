/*
 * Holds one table cell's tag, row and column position and span counts; set overwrites all five, so
 * one instance can be reused.
 */
package kgs.sdk;

/**
 * {@TD,TH}の情報
 *
 */
public class CellTagInfo {
	public String tagName; //セル種別
	public int row;		   //セルの位置
	public int col;		   //セルの位置
	public int rowSpan;	   //row結合数
	public int colSpan;	   //col結合数

	public void set(String tagName,int row,int col,int rowSpan,int colSpan){
		this.tagName = tagName;
		this.row = row;
		this.col = col;
		this.rowSpan = rowSpan;
		this.colSpan = colSpan;
	}
}
