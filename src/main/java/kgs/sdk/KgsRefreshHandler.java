/*
 * Answers HtmlUnit refresh requests by doing nothing, so a page that asks to refresh is never
 * reloaded or redirected.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.RefreshHandler;

import java.io.IOException;
import java.net.URL;

/*
 * リフレッシュ要求は無視する
 */
public class KgsRefreshHandler implements RefreshHandler {

    @Override
    public void handleRefresh(Page page, URL url, int seconds)
            throws IOException {
    }
}
