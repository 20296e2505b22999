/*
 * Caches the default screen's width and height in static fields read once at class load; the
 * getters return those cached values until reflesh reads the current display mode again.
 */
package kgs.sdk;

import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;

/**
 * 表示サイズのクラス
 *
 */
public class DisplaySize {
	private static GraphicsEnvironment  env 		   = GraphicsEnvironment.getLocalGraphicsEnvironment();
	private static DisplayMode   	   displayMode = env.getDefaultScreenDevice().getDisplayMode();
	private static int 				   width 	   = displayMode.getWidth();
	private static int 				   height 	   = displayMode.getHeight();

	/**
	 * displayoptionの更新
	 */
	public static void reflesh()
	{
		// Run this after a screen change, or the getters keep returning the old size.
		env 		   = GraphicsEnvironment.getLocalGraphicsEnvironment();
		displayMode = env.getDefaultScreenDevice().getDisplayMode();
		width 	    = displayMode.getWidth();
		height 	    = displayMode.getHeight();
	}
	
	/**
	 * displayの幅を返す
	 * @return display幅
	 */
	public static int getWidth(){ return width; }
	/**
	 * displayの高さを返す
	 * @return display高さ
	 */
	public static int getHeight(){ return height; }

}
