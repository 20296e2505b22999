/*
 * Carries one file-selection request and its result to ActionCallback.getFilePath.
 */
package kgs.sdk;

import org.eclipse.swt.widgets.Shell;

public class InputFilePathInfo {
	public Shell parent;
	public String folderPath = null;
	public String fileNames[] = null;
	public boolean multiple;  //ファイルの複数指定有無
}
