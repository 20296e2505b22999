/*
 * Subclasses the Selenium HtmlUnitDriver so its protected getWebClient and lastPage can be reached
 * from this package; both helpers act on the driver passed in, not on this instance.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;

import org.openqa.selenium.htmlunit.HtmlUnitDriver;

public class KgsBrowsDriver extends HtmlUnitDriver {

	/*
	 * kgsBrowsDriver コンストラクタ
	 */
	KgsBrowsDriver(BrowserVersion version) {
		super(version);
	}

	KgsBrowsDriver() {
	}

	/* ****************************************************************************
	   該当ドライバーの初期化
	 * ****************************************************************************/
	
	public KgsBrowsDriver get(BrowserVersion version) {
		// Ignores this instance and builds a new driver.
		return new KgsBrowsDriver(version);
	}
	
	public WebClient getWebClient(KgsBrowsDriver driver) {
		return driver.getWebClient();
	}

	public Page getLastPage(KgsBrowsDriver driver) {
		return driver.lastPage();
	}

}
