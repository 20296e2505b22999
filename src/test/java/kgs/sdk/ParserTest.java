/*
 * Checks how the parser writes images, image map areas and table cells into page text. It reads
 * the ranges and row and column numbers the browser reports, and it tests a bookmark inside an
 * iframe by running KgsHtmlParser directly on an HtmlUnit page.
 */
package kgs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Rules of the text parser: images, image map areas and table cells. */
public class ParserTest extends TestSupport {

	@Test
	public void imagesShowTheirOwnAltText() {
		load("parser.html");
		String text = browser.getPageText();
		// An image shows its alt text in brackets. The linked image shows an empty Image mark
		// inside the link.
		assertTrue(text, text.startsWith("（Image:Sales chart）〈（Image:）Pictured link〉"));
	}

	@Test
	public void areaEntriesCoverTheirText() {
		load("parser.html");
		String text = browser.getPageText();
		ArrayList<String> areas = new ArrayList<String>();
		for (ListItemTagInfo item : browser.getListItemTagInfo()) {
			if (item.tagName.equals("area")) {
				areas.add(text.substring(item.from, item.to));
			}
		}
		assertEquals(Arrays.asList("《Area1:Area one》", "《Area2:Area two》"), areas);
		ArrayList<String> mapAreas = new ArrayList<String>();
		// Map areas carry their href and the range of their own text.
		for (MapAreaInfo area : browser.getMapAreaInfo()) {
			if (area.tagKind.equals("area")) {
				mapAreas.add(area.href + ":" + text.substring(area.bodyFrom, area.bodyTo));
			}
		}
		assertEquals(Arrays.asList("page2.html:Area one", "index.html:Area two"), mapAreas);
	}

	@Test
	public void rowspanReservesItsOwnColumnInAShorterRow() {
		load("parser.html");
		String text = browser.getPageText();
		ArrayList<String> cells = new ArrayList<String>();
		for (ListItemTagInfo item : browser.getListItemTagInfo()) {
			if (item.tagData instanceof CellTagInfo) {
				CellTagInfo cell = (CellTagInfo) item.tagData;
				// Row and column are appended to the cell text. Example: "E22" is cell E in row 2,
				// column 2, since column 1 is taken by the rowspan from row 1.
				cells.add(text.substring(item.from, item.to) + cell.row + cell.col);
			}
		}
		assertEquals(Arrays.asList("A11", "B12", "C13", "D14", "E22", "F23"), cells);
	}

	@Test
	public void bookmarkInAnIframeParsedWithoutGroupInfo() throws IOException {
		// The page is fetched with HtmlUnit alone, with no JavaBrowser involved.
		HtmlPage page = new WebClient().getPage(url("all.html"));
		KgsHtmlParser parser = new KgsHtmlParser();
		parser.setVisitInfo(new ArrayList<String>(), new ArrayList<String>());
		ConvertString convert = new ConvertString();
		convert.setCharSet("UTF-8");
		parser.parser(page, null, "", convert, parser.new HtmlParserInfo(new TargetFrameInfo(), 0), null);
		int pos = parser.getHtml().indexOf("Frame link");
		String bookmark = parser.getBookmark(pos, new int[2]);
		// The bookmark points at the start of the decorated link, not at the plain text used to
		// make it.
		assertEquals(parser.getHtml().indexOf("〈Frame link〉"), parser.evalBookmark(bookmark, page));
	}
}
