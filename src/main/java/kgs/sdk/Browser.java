/*
 * Drives an HtmlUnit web client through a Selenium-style driver and turns each loaded page into
 * parsed, position-indexed content (clickable items, forms, groups, anchors) plus a cursor
 * position for a host UI. Loads run on a ThreadBrowser worker while the calling thread pumps UI
 * events. The worker's page comes back through browserCallBack into tmpPage, and chkResponse then
 * either accepts it as the current HTML page or saves it as a download. Every action (click
 * handlers in exeOnClick, form windows, back/forward, group toggles) ends with executeParser
 * followed by checkCursorPosition. That second call consumes the pending inPageLink,
 * cursorPosNode, bkupPos and targetFrameIndex and resets them. Meta-refresh timers are paused
 * around modal dialogs and restarted afterwards.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.AlertHandler;
import com.gargoylesoftware.htmlunit.ConfirmHandler;
import com.gargoylesoftware.htmlunit.NicelyResynchronizingAjaxController;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.PromptHandler;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebClientOptions;
import com.gargoylesoftware.htmlunit.WebRequest;
import com.gargoylesoftware.htmlunit.WebResponse;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.DomNodeList;
import com.gargoylesoftware.htmlunit.html.FrameWindow;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlArea;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlFileInput;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlFrame;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlTextArea;
import com.gargoylesoftware.htmlunit.util.NameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.openqa.selenium.Cookie;
import org.w3c.dom.Node;

public class Browser extends KgsHtmlInfo {
	/**
	 * Localized strings; this class reads only the default form window title from it.
	 */
	ResourceBundle rc = ResourceBundle.getBundle("kgs.sdk.Resources");

	private static final boolean ENABLE_JAVASCRIPT = true;
	/**
	 * Applied to the client's browser version in the constructor; setUserAgent can replace it
	 * later.
	 */
	private static final String USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 6.1; ja; rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13";

	/**
	 * Response headers as "name: value" lines, each ended by lfCode.LFCode, rebuilt by
	 * refreshPageInfo and also written into the debug dump.
	 */
	private String header;
	/**
	 * Byte size of the current download, or -1 when neither the stream nor a content-length header
	 * gives it.
	 */
	private long dlMaxSize;
	/**
	 * Suggested file name for the download, taken from content-disposition or the last URL segment
	 * and offered to the host's save dialog.
	 */
	private String dlFileName;
	/**
	 * Last error text, set by OpenURL, by the worker's callback and by download failures; read
	 * back through getErrMsg.
	 */
	private String errMsg;
	/**
	 * Charset found by refreshPageInfo; getSrc decodes the raw response with it and returns it
	 * alongside the text.
	 */
	private String charSet;

	/**
	 * Request loaded when elem is null; searchRefresh also uses its URL as the refresh target when
	 * a meta refresh has no url= part.
	 */
	private WebRequest webRequest;
	private WebResponse webResponse;
	/**
	 * Element the worker thread clicks on the next request; null means load webRequest instead.
	 * getThreadBrowserPage clears it after every load.
	 */
	private HtmlElement elem;
	/**
	 * Page currently shown and parsed; tmpPage holds the worker's latest result until chkResponse
	 * accepts it or treats it as a download.
	 */
	private Page page;
	private Page tmpPage;
	/**
	 * Pending in-page jump for checkCursorPosition: null means none, empty means return to
	 * bkupPos, anything else is an anchor id in the target frame.
	 */
	private String inPageLink;
	/**
	 * Node the cursor should land on after the next reparse; cleared when a load changes the URL
	 * apart from query and fragment.
	 */
	private DomNode cursorPosNode;
	/**
	 * Position of the item that started the current click, restored when inPageLink is empty and
	 * reset to 0 by each request and each cursor check.
	 */
	private int bkupPos;
	/**
	 * Cursor range as [from, to] left by checkCursorPosition or searchBookmarkPos;
	 * getCursorPosition copies it out.
	 */
	private int cursorPos[];

	private KgsBrowsDriver driver;
	/**
	 * Static, so all instances share it and the most recently constructed Browser's callback is
	 * the one used and returned by getActionCallback.
	 */
	private static ActionCallback actionCallBack;
	private AutoRefresh autoRefresh;
	private KgsCheckLfCode lfCode;
	private ConvertString convert;
	private KgsHtmlParser htmlParser;
	/**
	 * Absolute URLs of followed links, each kept once, passed to the parser on every parse and
	 * kept across page changes.
	 */
	private ArrayList<String> visitedUrls;
	/**
	 * Frame table rebuilt on each parse; targetFrameIndex picks the frame whose start or anchors
	 * checkCursorPosition uses, with 0 meaning the top page.
	 */
	private TargetFrameInfo targetFrameInfo;
	private int targetFrameIndex;
	/**
	 * URLs of the current page and all its frames without fragments, rebuilt by executeParser
	 * before each parse.
	 */
	private ArrayList<String> visitingUrls;
	private GroupFunction groupFunction;
	/**
	 * Collapsible group state with visible flags; chkResponse replaces it when a different page
	 * object is accepted, so flags do not carry over between pages.
	 */
	private GroupTagInfo groupTagInfo;

	/**
	 * Fired by the meta-refresh timer: loads the refresh URL and reparses only on a page-changed
	 * or no-position result, but always reports the result code to the host.
	 */
	private AutoRefresh.AutoRefreshCallback autoRefreshCallBack = new AutoRefresh.AutoRefreshCallback() {
		public void executeAutoRefresh(Shell parent, String url) {
			int answer = OpenURL(parent, url);
			if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED || answer == CLICKRESULT_SUCCEEDED_NOPOSITION) {
				executeParser();
				checkCursorPosition();
			}
			actionCallBack.onAutoRefresh(answer);
		}
	};

	/**
	 * Receives the worker thread's outcome; setPage fills tmpPage, which getThreadBrowserPage
	 * tests once the thread has ended.
	 */
	private ThreadBrowser.BrowserResult browserCallBack = new ThreadBrowser.BrowserResult() {
		@Override
		public void setPage(Page page) {
			setResultPage(page);
		}

		@Override
		public void setErrMsg(String errMsg) {
			setResultErrMsg(errMsg);
		}
	};

	/**
	 * Handlers indexed by ClickAbleInfo.onClickIndex, so their order must match the ClickType
	 * ordinals; the list is filled in the initializer and cannot be changed afterwards.
	 */
	public final List<Tag_onClick> exeOnClick = Collections.unmodifiableList(new ArrayList<Tag_onClick>(10) {
		{
			// Link handler. An onclick script wins: the element itself is clicked. An empty href
			// or a bare "#" keeps the cursor where it was. "#id" jumps within the page when the
			// anchor exists in the link's frame. Any other href is resolved against the page URL,
			// recorded as visited and loaded.
			add(new Tag_onClick() {
				public int onClick(Shell parent, ClickAbleInfo info) {
					String onClick = info.convert.getDomNodeValue(info.attrib, "onclick");
					if (!onClick.equals("")) {
						elem = (HtmlElement) info.attrib;
						cursorPosNode = info.attrib;
						int answer = OpenRequest(parent);
						if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
							executeParser();
							checkCursorPosition();
						}
						return answer;
					}
					String href = info.convert.getDomNodeValue(info.attrib, "href");
					// Checked before getBytes()[0] below, which would throw on an empty string; an
					// empty inPageLink makes checkCursorPosition return to bkupPos.
					if (href.length() == 0) {
						inPageLink = "";
						if (checkCursorPosition() == false) {
							return CLICKRESULT_SUCCEEDED_NOPOSITION;
						}
						return CLICKRESULT_SUCCEEDED_POSITIONCHANGED;
					}
					if (href.getBytes()[0] == '#') {
						String id = href.substring(1);
						if (id.equals("")) {
							inPageLink = "";
							if (checkCursorPosition() == false) {
								return CLICKRESULT_SUCCEEDED_NOPOSITION;
							}
							return CLICKRESULT_SUCCEEDED_POSITIONCHANGED;
						}
						// Example: href "#top" with an anchor "top" in info.frame sets inPageLink
						// to "top" and remembers that frame so the cursor check looks there.
						KgsAnchorPos anchorPos = htmlParser.getAnchorPos();
						int pos = anchorPos.getPos(info.frame, id);
						// No such anchor in this frame: nothing is loaded and the click fails.
						if (pos < 0) {
							return CLICKRESULT_FAILED;
						}
						inPageLink = href.substring(1);
						targetFrameIndex = targetFrameInfo.getFrameIndex(info.frame);
						if (checkCursorPosition() == false) {
							return CLICKRESULT_SUCCEEDED_NOPOSITION;
						}
						return CLICKRESULT_SUCCEEDED_POSITIONCHANGED;
					}
					try {
						URL base = info.page.getUrl();
						URL url = new URL(base, href);
						if (visitedUrls.contains(url.toString()) == false) {
							visitedUrls.ensureCapacity(visitedUrls.size() + 1);
							visitedUrls.add(url.toString());
						}
						setTargetFrameIndex(info);

						// elem is set as well, so getThreadBrowserPage clicks the element and lets
						// the page's own link handling run instead of loading webRequest directly.
						webRequest = new WebRequest(url);
						elem = (HtmlElement) info.attrib;
						int answer = OpenRequest(parent);
						if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
							executeParser();
							checkCursorPosition();
						}
						return answer;
					} catch (Throwable e) {
						return CLICKRESULT_FAILED;
					}
				}
			});
			// Input handler. File inputs open a single- or multi-file chooser prefilled from the
			// current value. Text and password inputs open a one-line editor. Auto refresh is
			// paused while each modal dialog is open, and the host is told which UI opened and
			// closed.
			add(new Tag_onClick() {
				public int onClick(Shell parent, ClickAbleInfo info) {
					String type = info.convert.getDomNodeValue(info.attrib, "type");
					if (type.equals("file")) {
						InputFilePathInfo inputFilePathInfo = new InputFilePathInfo();
						inputFilePathInfo.parent = parent;
						boolean answer;
						Node multiple = info.attrib.getAttributes().getNamedItem("multiple");
						String value = info.convert.getDomNodeValue(info.attrib, "value");
						autoRefresh.pause();
						if (multiple == null) {
							inputFilePathInfo.multiple = false;
							if (!value.equals("")) {
								// Example: value "C:\dir\a.txt" gives index 7, folder "C:\dir\"
								// and name "a.txt"; with no backslash index is 0 and the folder is
								// empty.
								int index = value.lastIndexOf("\\") + 1;
								inputFilePathInfo.folderPath = value.substring(0, index);
								inputFilePathInfo.fileNames = new String[1];
								inputFilePathInfo.fileNames[0] = value.substring(index);
							}
							InputSingleFile shell = new InputSingleFile(parent, ((HtmlInput) info.attrib).isReadOnly());
							actionCallBack.onOpenUI("single_file", shell);
							answer = shell.open(inputFilePathInfo, actionCallBack);
							actionCallBack.onOpenUI("single_file", null);
						} else {
							inputFilePathInfo.multiple = true;
							if (!value.equals("")) {
								// multiple paths are joined with a section sign
								String[] items = value.split("§");
								// The folder and cut index come from the first path only and are
								// applied to every item, so all items are expected to share that
								// folder prefix.
								int index = items[0].lastIndexOf("\\") + 1;
								inputFilePathInfo.folderPath = items[0].substring(0, index);
								inputFilePathInfo.fileNames = new String[items.length];
								for (int i = 0; i < items.length; i++) {
									inputFilePathInfo.fileNames[i] = items[i].substring(index);
								}
							}
							InputMultiFile shell = new InputMultiFile(parent, ((HtmlInput) info.attrib).isReadOnly());
							actionCallBack.onOpenUI("multi_file", shell);
							answer = shell.open(inputFilePathInfo, actionCallBack);
							actionCallBack.onOpenUI("multi_file", null);

						}
						autoRefresh.restart();
						if (answer == true) {
							// A confirmed dialog that leaves folderPath null clears the selection:
							// the value attribute is removed if present, otherwise nothing changed
							// and the action counts as canceled.
							if (inputFilePathInfo.folderPath == null) {
								Node node = info.attrib.getAttributes().getNamedItem("value");
								if (node == null) {
									return CLICKRESULT_ACTION_CANCELED;
								}
								// Focus is set before the change, then removed and set again after
								// it, so the value change is bracketed by focus transitions on the
								// page.
								ExecuteJavascript.setFocus(parent, info.page, (HtmlElement) info.attrib);
								cursorPosNode = info.attrib;
								((HtmlFileInput) info.attrib).removeAttribute("value");
								ExecuteJavascript.removeFocus(parent, info.page);
								ExecuteJavascript.setFocus(parent, info.page, (HtmlElement) info.attrib);
								executeParser();
								checkCursorPosition();
								return CLICKRESULT_SUCCEEDED_PAGECHANGED;
							}
							ExecuteJavascript.setFocus(parent, info.page, (HtmlElement) info.attrib);
							// Each chosen name is joined to the folder and passed through
							// sendConvert before it is written to the input.
							for (int i = 0; i < inputFilePathInfo.fileNames.length; i++) {
								inputFilePathInfo.fileNames[i] = info.convert.sendConvert(inputFilePathInfo.folderPath + inputFilePathInfo.fileNames[i]);
							}
							if (multiple != null) {
								((HtmlFileInput) info.attrib).setValueAttribute(inputFilePathInfo.fileNames);
							} else {
								((HtmlFileInput) info.attrib).setValueAttribute(inputFilePathInfo.fileNames[0]);
							}
							String aftre = info.convert.getDomNodeValue(info.attrib, "value");
							// If the value attribute reads the same after setting, nothing
							// changed, so no reparse happens.
							if (aftre.equals(value))
								return CLICKRESULT_ACTION_CANCELED;

							cursorPosNode = info.attrib;
							ExecuteJavascript.removeFocus(parent, info.page);
							ExecuteJavascript.setFocus(parent, info.page, (HtmlElement) info.attrib);
							executeParser();
							checkCursorPosition();
							return CLICKRESULT_SUCCEEDED_PAGECHANGED;
						}
						return CLICKRESULT_ACTION_CANCELED;
					}
					// Text-like inputs: "password" switches the editor to masked mode and reports
					// a separate UI name.
					String UIName;
					boolean password = false;
					if (type.equals("password")) {
						password = true;
						UIName = "password";
					} else {
						UIName = "single_edit";
					}
					InputText shell = new InputText(parent, InputText.LINE, password, ((HtmlInput) info.attrib).isReadOnly());
					String value = info.convert.getDomNodeValue(info.attrib, "value");
					actionCallBack.onOpenUI(UIName, shell);
					autoRefresh.pause();
					String answer = shell.open(value);
					autoRefresh.restart();
					actionCallBack.onOpenUI(UIName, null);
					// An unchanged answer counts as canceled and leaves the page untouched.
					if (value.equals(answer)) {
						return CLICKRESULT_ACTION_CANCELED;
					}
					ExecuteJavascript.setFocus(parent, info.page, (HtmlElement) info.attrib);
					((HtmlInput) info.attrib).setValueAttribute(info.convert.sendConvert(answer));
					cursorPosNode = info.attrib;
					ExecuteJavascript.removeFocus(parent, info.page);
					ExecuteJavascript.setFocus(parent, info.page, (HtmlElement) info.attrib);
					executeParser();
					checkCursorPosition();
					return CLICKRESULT_SUCCEEDED_PAGECHANGED;
				}
			});
			// Clicks the element through the worker; focus is moved off and back onto it whatever
			// the result, and only a page change triggers a reparse.
			add(new Tag_onClick() {
				public int onClick(Shell parent, ClickAbleInfo info) {
					elem = (HtmlElement) info.attrib;
					cursorPosNode = info.attrib;
					int answer = OpenRequest(parent);
					ExecuteJavascript.removeFocus(parent, info.page);
					ExecuteJavascript.setFocus(parent, info.page, (HtmlElement) info.attrib);
					if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
						executeParser();
						checkCursorPosition();
					}
					return answer;
				}
			});
			// Same flow as the preceding handler: click through the worker, refocus the element,
			// and reparse only on a page change.
			add(new Tag_onClick() {

				public int onClick(Shell parent, ClickAbleInfo info) {
					elem = (HtmlElement) info.attrib;
					cursorPosNode = info.attrib;
					int answer = OpenRequest(parent);
					ExecuteJavascript.removeFocus(parent, info.page);
					ExecuteJavascript.setFocus(parent, info.page, (HtmlElement) info.attrib);
					if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
						executeParser();
						checkCursorPosition();
					}
					return answer;
				}
			});
			// Submit/reset/button handler inside a form, deciding where the cursor lands
			// afterwards. Reset puts it on the form, or on the control when the form has onreset.
			// A plain button puts it on the control. A submit copies any "#fragment" of the form
			// action into inPageLink and puts the cursor on the control when the form has
			// onsubmit; otherwise cursorPosNode is left as it was.
			add(new Tag_onClick() {
				public int onClick(Shell parent, ClickAbleInfo info) {
					elem = (HtmlElement) info.attrib;

					setTargetFrameIndex(info);
					String type = info.convert.getDomNodeValue(info.attrib, "type");
					if (type.equals("reset")) {
						cursorPosNode = info.formNode;
						if (info.formNode != null) {
							if (!info.convert.getDomNodeValue(info.formNode, "onreset").equals("")) {
								cursorPosNode = info.attrib;
							}
						}
					} else if (type.equals("button")) {
						cursorPosNode = info.attrib;
					} else if (info.formNode != null) {
						String action = info.convert.getDomNodeValue(info.formNode, "action");
						int pos = action.indexOf("#");
						// Example: action "search.cgi#result" gives pos 10 and inPageLink
						// "result".
						if (pos >= 0) {
							inPageLink = action.substring(pos + 1);
						}
						if (info.formNode != null) {
							if (!info.convert.getDomNodeValue(info.formNode, "onsubmit").equals("")) {
								cursorPosNode = info.attrib;
							}
						}
					}
					int answer = OpenRequest(parent);
					if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
						executeParser();
						checkCursorPosition();
					}
					return answer;
				}
			});
			// Handler for click types that have no action of their own.
			add(new Tag_onClick() {
				public int onClick(Shell parent, ClickAbleInfo info) {
					return CLICKRESULT_NOACTION;
				}
			});
			// Option handler: walks up to the enclosing select, then lets the worker click the
			// option itself.
			add(new Tag_onClick() {
				public int onClick(Shell parent, ClickAbleInfo info) {
					elem = (HtmlElement) info.attrib;
					cursorPosNode = info.attrib;
					DomNode selNode = info.attrib;
					do {
						selNode = selNode.getParentNode();
					} while (!(selNode instanceof HtmlSelect));
					int answer = OpenRequest(parent);
					if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
						executeParser();
						checkCursorPosition();
					}
					return answer;
				}
			});
			// Generic element: only one with a non-empty onclick attribute does anything; the rest
			// report no action.
			add(new Tag_onClick() {
				public int onClick(Shell parent, ClickAbleInfo info) {
					String onClick = info.convert.getDomNodeValue(info.attrib, "onclick");
					if (onClick.equals("")) {
						return CLICKRESULT_NOACTION;
					}
					elem = (HtmlElement) info.attrib;
					cursorPosNode = info.attrib;
					int answer = OpenRequest(parent);
					if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
						executeParser();
						checkCursorPosition();
					}
					return answer;
				}
			});
			// Textarea handler: the editor is prefilled from the first child node only (the loop
			// always stops after one), or "" when there are none. The new text is applied only
			// when the textarea belongs to a form; without a form the action fails after the
			// dialog.
			add(new Tag_onClick() {
				public int onClick(Shell parent, ClickAbleInfo info) {
					InputText shell = new InputText(parent, InputText.AREA, false, ((HtmlTextArea) info.attrib).isReadOnly());
					String value = "";

					for (Iterator<DomNode> i = info.attrib.getChildren().iterator(); i.hasNext();)
					{
						DomNode node = i.next();
						value = info.convert.getNodeValue(node);
						break;
					}

					String UIName = "multi_edit";
					actionCallBack.onOpenUI(UIName, shell);
					autoRefresh.pause();
					String answer = shell.open(value);
					autoRefresh.restart();
					actionCallBack.onOpenUI(UIName, null);
					if (value.equals(answer)) {
						return CLICKRESULT_ACTION_CANCELED;
					}
					HtmlForm form = (HtmlForm) info.formNode;
					if (form != null) {
						HtmlTextArea area = (HtmlTextArea) info.attrib;
						area.setText(info.convert.sendConvert(answer));
						cursorPosNode = info.attrib;
						ExecuteJavascript.removeFocus(parent, info.page);
						ExecuteJavascript.setFocus(parent, info.page, (HtmlElement) info.attrib);
						executeParser();
						checkCursorPosition();
						return CLICKRESULT_SUCCEEDED_PAGECHANGED;
					}
					return CLICKRESULT_FAILED;
				}
			});
			// Like the form control handler above, but without the onreset/onsubmit checks, so
			// submits and resets leave cursorPosNode as it was.
			add(new Tag_onClick() {
				public int onClick(Shell parent, ClickAbleInfo info) {
					elem = (HtmlElement) info.attrib;
					setTargetFrameIndex(info);
					String type = info.convert.getDomNodeValue(info.attrib, "type");
					if (type.equals("reset")) {
						cursorPosNode = info.formNode;
					} else if (type.equals("button")) {
						cursorPosNode = info.attrib;
					} else if (info.formNode != null) {
						String action = info.convert.getDomNodeValue(info.formNode, "action");
						int pos = action.indexOf("#");
						if (pos >= 0) {
							inPageLink = action.substring(pos + 1);
						}
					}
					int answer = OpenRequest(parent);
					if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
						executeParser();
						checkCursorPosition();
					}
					return answer;
				}
			});
		}
	});

	/**
	 * Indexed by the type argument of executeBackOrForward: 0 goes back, 1 forward, 2 reloads.
	 */
	private final BackOrForward[] backOrForward = { new BackOrForward() {
		@Override
		public void executeBackOrForward() {
			driver.navigate().back();
		}
	}, new BackOrForward() {
		@Override
		public void executeBackOrForward() {
			driver.navigate().forward();
		}
	}, new BackOrForward() {
		@Override
		public void executeBackOrForward() {
			driver.navigate().refresh();
		}
	}, };

	/**
	 * Configures the client: JavaScript on, script errors and failing status codes not thrown (so
	 * error pages still arrive as pages), redirects followed, insecure SSL off, and AJAX
	 * resynchronized with the calling thread.
	 */
	public Browser(ActionCallback callback) {
		driver = new KgsBrowsDriver();

		WebClient webClient = driver.getWebClient(driver);
		webClient.getBrowserVersion().setUserAgent(USER_AGENT);
		webClient.setRefreshHandler(new KgsRefreshHandler());

		WebClientOptions options = webClient.getOptions();
		options.setJavaScriptEnabled(ENABLE_JAVASCRIPT);

		options.setThrowExceptionOnScriptError(false);

		webClient.setAjaxController(new NicelyResynchronizingAjaxController());

		options.setRedirectEnabled(true);

		options.setUseInsecureSSL(false);
		options.setThrowExceptionOnFailingStatusCode(false);
		// Confirm, alert and prompt run on the worker thread: each posts the message to
		// ThreadEvent, then polls every 10 ms until the UI side sets the matching result flag. It
		// clears that flag so the next dialog waits again, then returns the stored answer.
		webClient.setConfirmHandler(new ConfirmHandler() {

			public boolean handleConfirm(Page page, String message) {
				ThreadEvent.setEventConfirm(message);
				while (true) {
					try {
						Thread.sleep(10);
						int event = ThreadEvent.getEvent();
						if ((event & ThreadEvent.EVENT_MSG_BOX_RESULT) == ThreadEvent.EVENT_MSG_BOX_RESULT) {
							ThreadEvent.clearEvent(ThreadEvent.EVENT_MSG_BOX_RESULT);
							break;
						}
					} catch (InterruptedException e) {
					}
				}

				return ThreadEvent.getEventMsgBoxResult();
			}
		});

		webClient.setAlertHandler(new AlertHandler() {

			public void handleAlert(Page page, String message) {
				ThreadEvent.setEventArert(message);
				while (true) {
					try {
						Thread.sleep(10);
						int event = ThreadEvent.getEvent();
						if ((event & ThreadEvent.EVENT_MSG_BOX_RESULT) == ThreadEvent.EVENT_MSG_BOX_RESULT) {
							ThreadEvent.clearEvent(ThreadEvent.EVENT_MSG_BOX_RESULT);
							break;
						}
					} catch (InterruptedException e) {
					}
				}
			}
		});

		// Prompt waits on its own EVENT_PROMPT_RESULT flag rather than the message-box flag used
		// by confirm and alert.
		webClient.setPromptHandler(new PromptHandler() {

			public String handlePrompt(Page page, String message) {

				ThreadEvent.setEventPrompt(message);
				while (true) {
					try {
						Thread.sleep(10);
						int event = ThreadEvent.getEvent();
						if ((event & ThreadEvent.EVENT_PROMPT_RESULT) == ThreadEvent.EVENT_PROMPT_RESULT) {
							ThreadEvent.clearEvent(ThreadEvent.EVENT_PROMPT_RESULT);
							break;
						}
					} catch (InterruptedException e) {
					}
				}

				return ThreadEvent.getEventPromptResult();
			}
		});

		inPageLink = null;
		cursorPosNode = null;
		bkupPos = 0;
		// Overwrites the static callback, so a later instance redirects callbacks for earlier ones
		// too.
		actionCallBack = callback;
		// Initial timer without a parent shell; OpenRequest replaces it with one bound to the
		// caller's shell on every request.
		autoRefresh = new AutoRefresh(null, autoRefreshCallBack);
		lfCode = new KgsCheckLfCode();
		convert = new ConvertString();
		htmlParser = new KgsHtmlParser();
		visitedUrls = new ArrayList<String>(0);
		visitingUrls = new ArrayList<String>(0);
		targetFrameInfo = new TargetFrameInfo();
		targetFrameIndex = 0;
		groupFunction = new GroupFunction();
		groupTagInfo = new GroupTagInfo(groupFunction);

		// Two slots, from and to, both updated together by every cursor calculation.
		cursorPos = new int[2];
	}

	public void quit() {
		driver.quit();
	}

	public void setResultPage(Page page) {
		tmpPage = page;
	}

	public void setResultErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * A malformed URL sets errMsg and fails without starting a load; otherwise elem is nulled so
	 * the worker loads the request instead of clicking.
	 */
	public int OpenURL(Shell parent, String strUrl) {
		try {
			URL url = new URL(strUrl);
			webRequest = new WebRequest(url);
			elem = null;
		} catch (Throwable e) {
			errMsg = e.getMessage();
			return CLICKRESULT_FAILED;
		}
		return OpenRequest(parent);
	}

	/**
	 * Exits the previous refresh timer and creates a new one first, so a refresh scheduled by the
	 * old page cannot fire on the new one. A failed load is classified as plain failure or no
	 * connection, and a successful one goes on to chkResponse.
	 */
	public int OpenRequest(Shell parent) {
		bkupPos = 0;
		autoRefresh.exit();
		autoRefresh = new AutoRefresh(parent, autoRefreshCallBack);

		if (getThreadBrowserPage(parent) == false) {
			String urlStr;
			if (elem == null) {
				urlStr = webRequest.getUrl().toString();
			} else {
				String getUrlStr;
				if (elem.getNodeName().equals("a")) {
					getUrlStr = "href";
				} else {
					do {
						elem = (HtmlElement) elem.getParentNode();
					} while (!(elem instanceof HtmlFrame));
					getUrlStr = "action";
				}

				try {
					URL base = ((HtmlPage) page).getUrl();
					URL url = new URL(base, convert.getDomNodeValue(elem, getUrlStr));
					urlStr = url.toString();
				} catch (MalformedURLException e) {
					urlStr = ((HtmlPage) page).getUrl().toString();
				}
			}
			// A URL starting with "file" fails at once, without the network probe below.
			if (urlStr.toLowerCase().indexOf("file") == 0) {
				return CLICKRESULT_FAILED;
			}

			// tell a failed request apart from an unreachable network
			try {
				// Opening and closing a stream from a fixed external address succeeds only when
				// the network works, so any IOException here maps to no connection.
				URL url = new URL("http://google.com");
				URLConnection con = url.openConnection();
				con.getInputStream().close();
				return CLICKRESULT_FAILED;
			} catch (IOException e) {
				return CLICKRESULT_FAILED_NOCONNECTION;
			}
		}
		// Reached only when the worker delivered a page, so tmpPage is set.
		return chkResponse(parent);
	}

	/**
	 * Runs the load or click on a ThreadBrowser and pumps UI events on the calling thread until
	 * the worker ends. It then updates the cursor state from the new URL and reports whether a
	 * page arrived.
	 */
	private boolean getThreadBrowserPage(Shell parent) {
		String beforeUrl;
		int time = 0;
		try {
			beforeUrl = getURL().split("\\?|\\#")[0];
		} catch (Throwable e) {
			beforeUrl = "";
		}
		ThreadBrowser threadBrowser = new ThreadBrowser();
		if (elem == null) {
			threadBrowser.setOpenRequest(driver.getWebClient(driver), webRequest, browserCallBack);
		} else {
			threadBrowser.setClickRequest(elem, browserCallBack);
		}
		threadBrowser.start();
		KgsWaitLoading loading = null;
		do {
			try {

				// time counts only the 10 ms sleeps since the last UI event, so a busy UI keeps
				// the loading window from appearing.
				if (ExeMainEvent.exeMainThreadEvent(parent)) {
					time = 0;
				}
				// After WAIT_TIMEOUT ms without events the loading window opens once, and a
				// 1-second display timer reports onProcessing("loading", n) while the worker is
				// alive.
				if (loading == null && time >= ExecuteJavascript.WAIT_TIMEOUT) {
					loading = new KgsWaitLoading(parent, threadBrowser);
					final Display display = Display.getDefault();
					Runnable runnable = new Runnable() {
						int count = 0;

						@Override
						public void run() {
							if (threadBrowser.isAlive()) {
								count++;
								actionCallBack.onProcessing("loading", count);
								display.timerExec(1000, this);
							} else {
								count = 0;
							}
						}
					};
					display.timerExec(1000, runnable);
					loading.open(parent);
				}

				Thread.sleep(10);
				time += 10;

			} catch (InterruptedException e) {
			}

		} while (threadBrowser.isAlive());

		if (loading != null && loading.isDisposed() == false) {
			loading.dispose();
		}

		try {
			// A different page path drops the pending cursor node, since it belongs to the old
			// document.
			String nowUrl = getURL().split("\\?|\\#")[0];
			if (nowUrl.equals(beforeUrl) == false) {
				cursorPosNode = null;
			}
		} catch (Throwable e) {
		}

		try {
			inPageLink = getURL().split("\\#")[1];
		} catch (Throwable e) {
			inPageLink = null;
		}
		elem = null;
		if (tmpPage == null) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts the result as the current page only when it is an HTML page whose content type is
	 * exactly text/html, a missing type counting as HTML; anything else is handed to the
	 * downloader.
	 */
	private int chkResponse(Shell parent) {
		if (tmpPage.isHtmlPage()) {
			String type = tmpPage.getWebResponse().getContentType();
			if (type == null) {
				type = "text/html";
			}
			if (type.equals("text/html")) {
				// Group visibility is reset only when the page object itself changes, so reloading
				// the same object keeps collapsed groups.
				if (page != tmpPage) {
					groupTagInfo = new GroupTagInfo(groupFunction);
				}
				page = tmpPage;
				webResponse = tmpPage.getWebResponse();
				refreshPageInfo();

				return CLICKRESULT_SUCCEEDED_PAGECHANGED;
			}
			return executeDownload(parent);
		} else {
			return executeDownload(parent);
		}
	}

	/**
	 * Saves a non-HTML response to a path chosen by the host. The name comes from
	 * content-disposition, falling back to the last URL segment. The size comes from the stream or
	 * from content-length, else -1. A DownloadWindow does the copy and reports success or cancel.
	 */
	private int executeDownload(final Shell parent) {
		WebResponse res = tmpPage.getWebResponse();
		String buf = res.getResponseHeaderValue("content-disposition");
		if (buf == null) {
			String url = res.getWebRequest().getUrl().toString();
			String[] path = url.split("/");
			dlFileName = path[path.length - 1];
		} else {
			ConvertString convert = new ConvertString();
			String charset = convert.searchCharSet(tmpPage, convert.DOWNLOAD);
			buf = convert.dispConvert(buf, charset);
			int pos = buf.toLowerCase().indexOf("filename");
			if (pos < 0) {
				dlFileName = "";
			} else {
				// Example: 'attachment; filename="a b.zip"; x=1' skips the 9 characters of
				// "filename=", cuts at ';' and removes quotes, giving "a b.zip".
				dlFileName = buf.substring(pos + 9).split(";")[0].replaceAll("\"", "");
			}
		}

		InputStream dlStream;
		try {
			dlStream = res.getContentAsStream();
		} catch (IOException e) {
			return CLICKRESULT_DOWNLOAD_FAILED;
		}
		dlMaxSize = -1;
		if (dlStream instanceof FileInputStream) {
			try {
				dlMaxSize = ((FileInputStream) dlStream).getChannel().size();
			} catch (Exception e) {
			}
		} else {
			buf = res.getResponseHeaderValue("content-length");
			if (buf != null) {
				dlMaxSize = Long.parseLong(buf);
			}
		}
		// The host sees the suggested name and size; returning null cancels before any file is
		// created.
		String path = actionCallBack.getSaveFilePath(dlFileName, dlMaxSize);
		if (path == null) {
			return CLICKRESULT_DOWNLOAD_CANCELED;
		}

		try {
			File file = new File(path);
			FileOutputStream out = new FileOutputStream(file, false);
			final DownloadWindow dlWindow = new DownloadWindow(parent, dlMaxSize);

			final Display display = Display.getDefault();
			Runnable runnable = new Runnable() {
				int count = 0;

				@Override
				public void run() {
					// Reports onProcessing("downloading", n) once a second until the download
					// window is disposed.
					if (dlWindow.isDisposed()) {
						count = 0;
					} else {
						count++;
						actionCallBack.onProcessing("downloading", count);
						display.timerExec(1000, this);
					}
				}
			};
			display.timerExec(1000, runnable);
			boolean answer;
			try {
				answer = dlWindow.open(dlStream, out, dlMaxSize);
			} finally {
				out.close();
				dlStream.close();
			}

			if (answer) {
				return CLICKRESULT_DOWNLOAD_SUCCEEDED;
			}
			// A canceled download deletes the partial file.
			if (file.exists()) {
				file.delete();
			}
			return CLICKRESULT_DOWNLOAD_CANCELED;
		} catch (Throwable e1) {
			errMsg = e1.getMessage();
			return CLICKRESULT_DOWNLOAD_FAILED;
		}
	}

	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * Raw response text decoded with the detected charset, paired with that charset's name.
	 */
	public String[] getSrc() {
		return new String[] { webResponse.getContentAsString(charSet), charSet };
	}

	public String getHtml() {
		return htmlParser.getHtml();
	}

	/**
	 * When JavaBrowser.debugFlag is set, first dumps the response body, headers and status to
	 * lastPageInfo.txt. It then rebuilds the per-parse state and runs the parser. Parser errors
	 * are swallowed, optionally logged to coreErrLog.txt, and the parser keeps whatever state it
	 * reached.
	 */
	public void executeParser() {
		if (JavaBrowser.debugFlag) {
			String content = webResponse.getContentAsString();
			FileWriter fw;

			try {
				fw = new FileWriter("lastPageInfo.txt");
				try {
					fw.write("html\r\n");
					fw.write(content);
					fw.write("\r\n\r\nheader\r\n");
					fw.write(header);
					fw.write("\r\n\r\nResponseCode\r\n");
					fw.write(String.valueOf(webResponse.getStatusCode()));
					fw.write("\r\n\r\nResponseMsg\r\n");
					fw.write(webResponse.getStatusMessage());
					fw.close();
				} catch (Exception e1) {
					fw.write("\r\n\r\nerror\r\n");
					fw.write(e1.getMessage());
					fw.close();
				}
			} catch (Exception e) {
			}
		}

		try {
			String html = "";
			// visitingUrls, targetFrameInfo and groupTagInfo must be rebuilt before parser() runs,
			// because the parser reads and fills them for this page.
			visitingUrls = new ArrayList<String>(0);
			setVisitingUrls((HtmlPage) page);
			targetFrameInfo = new TargetFrameInfo();
			groupTagInfo = makeGroupTagInfo();
			HtmlParserInfo htmlParserInfo = new HtmlParserInfo(targetFrameInfo, 0);
			htmlParser.setVisitInfo(visitedUrls, visitingUrls);
			htmlParser.parser((HtmlPage) page, null, html, convert, htmlParserInfo, groupTagInfo);
		} catch (Throwable e) {
			if (JavaBrowser.debugFlag) {
				try {
					FileWriter fw;
					fw = new FileWriter("coreErrLog.txt");
					fw.write(e.toString());
					fw.write(e.getMessage());
					fw.write(e.getLocalizedMessage());
					fw.close();
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Parses fresh groups for the page. When the previous group list had entries, their visibility
	 * is copied over if grouping is enabled, or everything is shown if it is not; an empty
	 * previous list keeps the parser's defaults.
	 */
	private GroupTagInfo makeGroupTagInfo() {
		KgsGroupParser framePaser = new KgsGroupParser();
		GroupTagInfo info = framePaser.parser((HtmlPage) page, new GroupTagInfo(groupFunction), 0);
		if (!groupTagInfo.info.isEmpty()) {
			if (groupFunction.isGroupEnable()) {
				info.setVisible(groupTagInfo);
			} else {
				info.setAllVisible();
			}
		}
		return info;
	}

	/**
	 * Adds the URL without fragment, then recurses into each frame; a frame holding a non-HTML
	 * page contributes only its own URL.
	 */
	private void setVisitingUrls(final Page page) {
		visitingUrls.add(page.getUrl().toString().split("\\#")[0]);
		if (page instanceof HtmlPage) {
			HtmlPage htmlPage = (HtmlPage) page;
			List<FrameWindow> frames = htmlPage.getFrames();
			for (FrameWindow frame : frames) {
				setVisitingUrls(frame.getEnclosedPage());
			}
		}
	}

	public String getTitle() {
		return htmlParser.getTitle();
	}

	public String getXml() {
		return ((HtmlPage) page).asXml();
	}

	public String getHeader() {
		return header;
	}

	public String getURL() {
		return driver.getCurrentUrl();
	}

	public int getResponseCode() {
		return webResponse.getStatusCode();
	}

	public String getResponseMessage() {
		return webResponse.getStatusMessage();
	}

	/**
	 * Takes the page from the driver's last page rather than tmpPage, then rebuilds headers and
	 * charset before searching for a meta refresh.
	 */
	private void refreshPageInfo() {
		page = driver.getLastPage(driver);
		webResponse = page.getWebResponse();
		header = "";

		for (NameValuePair head : webResponse.getResponseHeaders()) {
			header += head.getName() + ": " + head.getValue() + lfCode.LFCode;
		}
		// The charset is also set on the shared converter, so later value conversions use the new
		// page's encoding.
		charSet = convert.searchCharSet(page, convert.HTML);
		convert.setCharSet(charSet);

		searchRefresh();
	}

	/**
	 * Uses only the first meta tag whose http-equiv is "refresh" (any case). Example: content "5;
	 * url=next.html" sets 5000 ms and resolves next.html against the page URL. Without url= the
	 * page reloads the current request URL.
	 */
	private void searchRefresh() {
		DomNodeList<DomElement> elem = ((HtmlPage) page).getElementsByTagName("meta");
		for (DomElement meta : elem) {
			String http_equiv = convert.getDomNodeValue(meta, "http-equiv");
			if (http_equiv.toLowerCase().equals("refresh") == false) {
				continue;
			}
			String content = convert.getDomNodeValue(meta, "content");
			autoRefresh.time = Integer.parseInt(content.split(";|\"")[0]) * 1000;
			int index = content.toLowerCase().indexOf("url=");
			if (index >= 0) {
				// "url=" is searched in lower case but cut from the original string, so the URL
				// keeps its case; an unresolvable URL is used as written.
				String href = content.substring(index + 4).split(";|\"")[0];
				URL base = page.getUrl();
				try {
					URL url = new URL(base, href);
					autoRefresh.href = url.toString();
				} catch (MalformedURLException e) {
					autoRefresh.href = href;
				}
			} else {
				autoRefresh.href = webRequest.getUrl().toString();
			}
			autoRefresh.startTimer();
			break;
		}
	}

	/**
	 * An empty or _self target uses the clicked element's frame for links and for controls outside a
	 * form, else the form's target.
	 * _top is frame 0 and _parent the enclosing frame. An unknown frame name falls back to 0 and
	 * rewrites the target attribute to _top.
	 */
	private void setTargetFrameIndex(final ClickAbleInfo info) {
		DomNode node = info.attrib;
		// A non-empty target other than _self on the clicked element itself skips the form lookup.
		String target = convert.getDomNodeValue(node, "target");
		if (target.equals("") || target.equals("_self")) {
			if (node instanceof HtmlAnchor || node instanceof HtmlArea) {
				targetFrameIndex = targetFrameInfo.getFrameIndex(info.frame);
				return;
			}
			// Controls other than links fall back to the enclosing form's target, if any.
			node = info.formNode;
			if (node != null) {
				target = convert.getDomNodeValue(node, "target");
			}
			if (target.equals("") || target.equals("_self")) {
				targetFrameIndex = targetFrameInfo.getFrameIndex(info.frame);
				return;
			}
		}
		if (target.equals("_top")) {
			targetFrameIndex = 0;
		} else if (target.equals("_parent")) {
			targetFrameIndex = targetFrameInfo.getParentFrameIndex(info.frame);
		} else {
			if (targetFrameInfo.checkName(target)) {
				targetFrameIndex = targetFrameInfo.getFrameIndex(target);
			} else {
				targetFrameIndex = 0;
				// node is whichever element supplied the unknown target name; it is rewritten to
				// _top so it matches the top-frame choice made here.
				node.getAttributes().getNamedItem("target").setNodeValue("_top");
			}
		}
	}

	/**
	 * Picks the clickable item at a text position; items are scanned in order of start and the
	 * scan stops at the first one starting after pos. An item matches when pos is before its end
	 * or it has zero width. Example: items [0,5) and [5,5) with pos 7 select the second. Select
	 * and image items are skipped.
	 */
	public int executeOnClick(final Shell parent, int pos) {
		final ArrayList<ClickAbleInfo> clickAbleInfo = htmlParser.getClickAbleInfo();
		for (final ClickAbleInfo info : clickAbleInfo) {
			if (info.from > pos) {
				break;
			}
			if ((pos < info.to || info.from == info.to) && info.onClickIndex != ClickType.SELECT.ordinal()
					&& info.onClickIndex != ClickType.IMAGE.ordinal()) {
				// Saved so that a click that stays on the page can return the cursor here.
				bkupPos = pos;
				return exeOnClick.get(info.onClickIndex).onClick(parent, info);
			}
		}
		return CLICKRESULT_NOACTION;
	}

	/**
	 * Finds the item by node identity; unlike the position variant it does not set bkupPos and
	 * does not skip select or image items.
	 */
	public int executeOnClick(final Shell parent, DomNode node) {
		final ArrayList<ClickAbleInfo> clickAbleInfo = htmlParser.getClickAbleInfo();
		for (final ClickAbleInfo info : clickAbleInfo) {
			if (info.attrib == node) {
				return exeOnClick.get(info.onClickIndex).onClick(parent, info);
			}
		}
		return CLICKRESULT_NOACTION;
	}

	/**
	 * Same range rule as executeOnClick(int): the first form starting at or before pos that either
	 * contains it or has zero width.
	 */
	private FormTagInfo getFormTagInfo(int pos) {
		final ArrayList<FormTagInfo> formTagList = htmlParser.getFormTagList();
		for (FormTagInfo formInfo : formTagList) {
			if (formInfo.from > pos) {
				break;
			}
			if (pos < formInfo.to || formInfo.from == formInfo.to) {
				return formInfo;
			}
		}
		return null;
	}

	private FormTagInfo getFormTagInfo(DomNode node) {
		final ArrayList<FormTagInfo> formTagList = htmlParser.getFormTagList();
		for (FormTagInfo formInfo : formTagList) {
			if (formInfo.form == node) {
				return formInfo;
			}
		}
		return null;
	}

	/**
	 * Triggers the first button of the form at pos whose reset-ness matches isReset, e.g. isReset
	 * false picks the first submit or plain button. Scanning stops at the first item past the
	 * form's end, except for a zero-width form.
	 */
	public int executeOnSearchButton(final Shell parent, int pos, boolean isReset) {
		FormTagInfo formInfo = getFormTagInfo(pos);
		if (formInfo == null) {
			return CLICKRESULT_NOACTION;
		}
		final ArrayList<ClickAbleInfo> clickAbleInfo = htmlParser.getClickAbleInfo();
		for (final ClickAbleInfo info : clickAbleInfo) {
			if (formInfo.from > info.from) {
				continue;
			}
			if (info.from >= formInfo.to && formInfo.from != formInfo.to) {
				return CLICKRESULT_NOACTION;
			}
			if (info.onClickIndex == ClickType.BUTTON.ordinal() || info.onClickIndex == ClickType.INPUT_BUTTON.ordinal()) {
				if (info.convert.getDomNodeValue(info.attrib, "type").equals("reset") == isReset) {
					return exeOnClick.get(info.onClickIndex).onClick(parent, info);
				}
			}
		}
		return CLICKRESULT_NOACTION;
	}

	/**
	 * Same as the position variant, but the form is found by its node.
	 */
	public int executeOnSearchButton(final Shell parent, DomNode domNode, boolean isReset) {
		FormTagInfo formInfo = getFormTagInfo(domNode);
		if (formInfo == null) {
			return CLICKRESULT_NOACTION;
		}
		final ArrayList<ClickAbleInfo> clickAbleInfo = htmlParser.getClickAbleInfo();
		for (final ClickAbleInfo info : clickAbleInfo) {
			if (formInfo.from > info.from) {
				continue;
			}
			if (info.from >= formInfo.to && formInfo.from != formInfo.to) {
				return CLICKRESULT_NOACTION;
			}
			if (info.onClickIndex == ClickType.BUTTON.ordinal() || info.onClickIndex == ClickType.INPUT_BUTTON.ordinal()) {
				if (info.convert.getDomNodeValue(info.attrib, "type").equals("reset") == isReset) {
					return exeOnClick.get(info.onClickIndex).onClick(parent, info);
				}
			}
		}
		return CLICKRESULT_NOACTION;
	}

	/**
	 * Returns the clickable at pos, otherwise the first one starting after pos, otherwise the last
	 * one; used to choose the initial focus in a form window.
	 */
	private DomNode getOnClickNode(final int pos) {
		final ArrayList<ClickAbleInfo> clickAbleInfo = htmlParser.getClickAbleInfo();
		for (final ClickAbleInfo info : clickAbleInfo) {
			if (info.from > pos) {
				return info.attrib;
			}
			if ((pos < info.to || info.from == info.to) && info.onClickIndex != ClickType.SELECT.ordinal()
					&& info.onClickIndex != ClickType.IMAGE.ordinal()) {
				return info.attrib;
			}
		}
		return clickAbleInfo.get(clickAbleInfo.size() - 1).attrib;
	}

	private FormWindow makeFormWindow(final Shell parent, DomNode form, final ClickAbleInfo clickAbleInfo, String formTitle) {
		KgsFormParser formParser = new KgsFormParser(form, clickAbleInfo.convert);
		ArrayList<ResultFormParser> result = formParser.startFormParser();
		FormWindow window = new FormWindow(parent, clickAbleInfo.page, (HtmlForm) form, convert);
		window.makeWindow(result, actionCallBack);
		window.setFormName(formTitle);
		return window;
	}

	/**
	 * Opens a form window for the form at pos and loops until it closes. Each waiting() result is
	 * one of three cases. Null means canceled. A different page object means the form navigated
	 * away, and that page is accepted. The same page means an in-place change: reparse, find the
	 * same form by its node, and reopen a fresh window on the last control used. If the form or
	 * its controls vanish, the loop ends.
	 */
	public int executeOnViewContainer(final Shell parent, int pos) {
		FormTagInfo formInfo = getFormTagInfo(pos);
		if (formInfo == null) {
			return CLICKRESULT_NOACTION;
		}
		ClickAbleInfo clickAbleInfo = getClickAbleInfo(formInfo.from, formInfo.to);
		if (clickAbleInfo == null) {
			return CLICKRESULT_NOACTION;
		}
		final String UIName = "form";
		String formTitle = rc.getString("default_form_title");
		// Resets FormWindow's shared static state before building a new window.
		FormWindow.init();
		FormWindow window = makeFormWindow(parent, (DomNode) formInfo.form, clickAbleInfo, formTitle);
		actionCallBack.onOpenUI(UIName, window);
		autoRefresh.pause();
		window.openFormWindow(getOnClickNode(pos));

		Page resultPage = window.waiting();
		do {
			if (resultPage == null) {
				if (window.isDisposed() == false) {
					window.dispose();
				}
				autoRefresh.restart();
				actionCallBack.onOpenUI(UIName, null);
				return CLICKRESULT_ACTION_CANCELED;
			}
			if (resultPage != page) {
				if (window.isDisposed() == false) {
					window.dispose();
				}
				actionCallBack.onOpenUI(UIName, null);
				tmpPage = resultPage;
				int answer = chkResponse(parent);
				if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
					executeParser();
					checkCursorPosition();
				}
				return answer;
			}

			ExecuteJavascript.removeFocus(window, (HtmlPage) resultPage);
			tmpPage = resultPage;
			int answer = chkResponse(parent);
			if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
				executeParser();
			}
			DomNode formNode = (DomNode) formInfo.form;
			formInfo = getFormTagInfo(formNode);
			if (formInfo == null) {
				if (window.isDisposed() == false) {
					window.dispose();
				}
				actionCallBack.onOpenUI(UIName, null);
				checkCursorPosition();
				return answer;
			}
			clickAbleInfo = getClickAbleInfo(formInfo.from, formInfo.to);
			if (clickAbleInfo == null) {
				if (window.isDisposed() == false) {
					window.dispose();
				}
				actionCallBack.onOpenUI(UIName, null);
				checkCursorPosition();
				return answer;
			}
			DomNode lastCtrl = window.getLastCntrlDomNode();
			cursorPosNode = lastCtrl;
			// Tells the host the form window was rebuilt in place.
			actionCallBack.onAutoRefresh(CLICKRESULT_SUCCEEDED_FORMWINDOW);
			FormWindow newWindow = makeFormWindow(parent, (DomNode) formInfo.form, clickAbleInfo, formTitle);
			// The new window opens before the old one is disposed, so a window stays visible
			// throughout.
			newWindow.openFormWindow(lastCtrl);
			window.dispose();
			window = newWindow;
			resultPage = window.waiting();
		} while (true);
	}

	/**
	 * Same loop as the position variant, but with a caller-given title, initial focus at the
	 * form's first clickable, and a cursor check after every in-place change.
	 */
	public int executeOnViewContainer(final Shell parent, DomNode node, String formTitle) {
		FormTagInfo formInfo = getFormTagInfo(node);
		if (formInfo == null) {
			return CLICKRESULT_NOACTION;
		}
		ClickAbleInfo clickAbleInfo = getClickAbleInfo(formInfo.from, formInfo.to);
		if (clickAbleInfo == null) {
			return CLICKRESULT_NOACTION;
		}

		final String UIName = "form";
		FormWindow.init();
		FormWindow window = makeFormWindow(parent, (DomNode) formInfo.form, clickAbleInfo, formTitle);
		actionCallBack.onOpenUI(UIName, window);
		autoRefresh.pause();
		window.openFormWindow(getOnClickNode(formInfo.from));

		Page resultPage = window.waiting();
		do {
			if (resultPage == null) {
				if (window.isDisposed() == false) {
					window.dispose();
				}
				autoRefresh.restart();
				actionCallBack.onOpenUI(UIName, null);
				return CLICKRESULT_ACTION_CANCELED;
			}
			if (resultPage != page) {
				if (window.isDisposed() == false) {
					window.dispose();
				}
				actionCallBack.onOpenUI(UIName, null);
				tmpPage = resultPage;
				int answer = chkResponse(parent);
				if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
					executeParser();
					checkCursorPosition();
				}
				return answer;
			}

			ExecuteJavascript.removeFocus(window, (HtmlPage) resultPage);
			tmpPage = resultPage;
			int answer = chkResponse(parent);
			if (answer == CLICKRESULT_SUCCEEDED_PAGECHANGED) {
				executeParser();
				checkCursorPosition();
			}
			DomNode formNode = (DomNode) formInfo.form;
			formInfo = getFormTagInfo(formNode);
			if (formInfo == null) {
				if (window.isDisposed() == false) {
					window.dispose();
				}
				actionCallBack.onOpenUI(UIName, null);
				return answer;
			}
			clickAbleInfo = getClickAbleInfo(formInfo.from, formInfo.to);
			if (clickAbleInfo == null) {
				if (window.isDisposed() == false) {
					window.dispose();
				}
				actionCallBack.onOpenUI(UIName, null);
				return answer;
			}
			DomNode lastCtrl = window.getLastCntrlDomNode();
			cursorPosNode = lastCtrl;
			actionCallBack.onAutoRefresh(CLICKRESULT_SUCCEEDED_FORMWINDOW);
			FormWindow newWindow = makeFormWindow(parent, (DomNode) formInfo.form, clickAbleInfo, formTitle);
			newWindow.openFormWindow(lastCtrl);
			window.dispose();
			window = newWindow;
			resultPage = window.waiting();
		} while (true);
	}

	/**
	 * First clickable whose whole range lies inside [from, to]; null when the form has none.
	 */
	private ClickAbleInfo getClickAbleInfo(int from, int to) {
		final ArrayList<ClickAbleInfo> clickAbleInfo = htmlParser.getClickAbleInfo();
		for (final ClickAbleInfo info : clickAbleInfo) {
			if (from <= info.from && info.to <= to) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Always returns true; the caller's array must hold at least two ints.
	 */
	public boolean getCursorPosition(int[] pos) {
		pos[0] = cursorPos[0];
		pos[1] = cursorPos[1];
		return true;
	}

	public ArrayList<AccessKeyInfo> getAccessKeyInfo() {
		return htmlParser.getAccessKeyList();
	}

	public ArrayList<SectionTagInfo> getSectionTagInfo() {
		return htmlParser.getSectionTagInfo();
	}

	public ArrayList<DivTagInfo> getDivTagInfo() {
		return htmlParser.getDivTagInfo();
	}

	public ArrayList<FrameTagInfo> getFrameTagInfo() {
		return htmlParser.getFrameTagInfo();
	}

	public ArrayList<LinkInfo> getLinkInfo() {
		return htmlParser.getLinkInfo();
	}

	public ArrayList<FormTagInfo> getFormTagInfo() {
		return htmlParser.getFormTagList();
	}

	public ArrayList<ListItemTagInfo> getListItemTagInfo() {
		return htmlParser.getListItemTagInfo();
	}

	public ArrayList<String> getTextPageMessage() {
		return htmlParser.getTextPageMessage();
	}

	public ArrayList<String> getTextPageMessage(int from, int to) {
		return htmlParser.getTextPageMessage(from, to);

	}

	public TextDecoration getTextDecoration() {
		return KgsHtmlParser.getTextDecoration();
	}

	/**
	 * Reparses immediately when a page is loaded so the new decoration takes effect.
	 */
	public void setTextDecoration(TextDecoration deco) {
		htmlParser.setTextDecoration(deco);
		if (page != null) {
			executeParser();
		}
	}

	public ArrayList<MapAreaInfo> getMapAreaInfo() {
		return htmlParser.getMapAreaInfo();
	}

	public ArrayList<TabOrderInfo> getTabOrderInfo() {
		return htmlParser.getTabOrderInfo();

	}

	/**
	 * The sign of add picks the direction: negative moves back, zero or positive moves forward;
	 * the step size is ignored.
	 */
	public boolean moveType(int[] pos, TypeMove type, int add) {
		ArrayList<MoveAbleInfo> list = htmlParser.getTypeMoveAbleInfo(type);
		if (add < 0) {
			return moveKeyDec(pos, list);
		}
		return moveKeyInc(pos, list);
	}

	public boolean moveKind(int[] pos, KindMove kind, int add) {

		ArrayList<MoveAbleInfo> list = htmlParser.getKindMoveAbleInfo(kind);
		if (add < 0) {
			return moveKeyDec(pos, list);
		}
		return moveKeyInc(pos, list);
	}

	/**
	 * Moves pos to the next item starting at or after pos[0] that is not the current range;
	 * returns false at the end of the list and leaves pos unchanged.
	 */
	private boolean moveKeyInc(int[] pos, ArrayList<MoveAbleInfo> list) {
		int index = getNowPosMoveAbleInfo(pos, list, true);
		do {
			index++;
			if (index >= list.size()) {
				return false;
			}
			MoveAbleInfo moveAbleInfo = list.get(index);
			if (moveAbleInfo.from < pos[0]) {
				continue;
			}
			if (moveAbleInfo.to == pos[1] && moveAbleInfo.from == pos[0]) {
				continue;
			}
			pos[0] = moveAbleInfo.from;
			pos[1] = moveAbleInfo.to;
			return true;
		} while (true);
	}

	/**
	 * Finds the list index for the current range. An exact match returns its index. Otherwise the
	 * last item that starts at or before pos[0] and ends at or after pos[1] wins, with repeats of
	 * the same from or to skipped. Failing that, the index where the scan stopped is returned,
	 * stepped back one in forward mode so the caller's increment lands on the next item. Example:
	 * [(0,10),(2,4),(6,8)] with pos (7,7) returns 2.
	 */
	private int getNowPosMoveAbleInfo(int[] pos, ArrayList<MoveAbleInfo> list, boolean isAdd) {
		int nearIndex = -1;
		int from = -1;
		int to = -1;
		int index = 0;
		for (index = 0; index < list.size(); index++) {
			MoveAbleInfo moveAbleInfo = list.get(index);
			if (moveAbleInfo.from == pos[0] && pos[1] == moveAbleInfo.to) {
				return index;
			}
			if (moveAbleInfo.from > pos[0]) {
				if (isAdd) {
					index--;
				}
				break;
			}
			if (pos[1] <= moveAbleInfo.to) {
				if (from == moveAbleInfo.from || to == moveAbleInfo.to) {
					continue;
				}
				from = moveAbleInfo.from;
				to = moveAbleInfo.to;
				nearIndex = index;
			}
		}
		if (nearIndex >= 0) {
			return nearIndex;
		}
		return index;
	}

	/**
	 * Walks backwards for the nearest item starting at or before pos[0] other than the current
	 * one. Example: [(0,10),(2,4),(6,8)] with pos (7,7) starts at index 2, moves to index 1 and
	 * sets pos to (2,4).
	 */
	private boolean moveKeyDec(int[] pos, ArrayList<MoveAbleInfo> list) {
		int index = getNowPosMoveAbleInfo(pos, list, false);

		while (--index >= 0) {
			MoveAbleInfo moveAbleInfo = list.get(index);
			if (moveAbleInfo.from <= pos[0]) {
				if (moveAbleInfo.to == pos[1] && moveAbleInfo.from == pos[0]) {
					continue;
				}
				pos[0] = moveAbleInfo.from;
				pos[1] = moveAbleInfo.to;
				return true;
			}
		}
		return false;
	}

	public String getBookmark(int pos, int[] area) {
		return htmlParser.getBookmark(pos, area);
	}

	/**
	 * Snapshots the root node of the page and of each frame, navigates, then compares. Landing on
	 * about:blank steps forward again and returns false. Identical roots mean nothing changed:
	 * auto refresh resumes and false is returned. Otherwise the new page is refreshed and parsed
	 * with the top frame as target, and true is returned.
	 */
	public boolean executeBackOrForward(final int type) {
		autoRefresh.pause();
		ArrayList<DomNode> bkupNode = getPageDomNode(new ArrayList<DomNode>(), (HtmlPage) page);
		backOrForward[type].executeBackOrForward();
		HtmlPage now = (HtmlPage) driver.getLastPage(driver);
		String buf = now.getUrl().toString();
		if (buf.equals("about:blank")) {
			driver.navigate().forward();
			refreshPageInfo();
			autoRefresh.restart();
			return false;
		}
		ArrayList<DomNode> nowNode = getPageDomNode(new ArrayList<DomNode>(), (HtmlPage) driver.getLastPage(driver));
		if (bkupNode.size() == nowNode.size()) {
			for (int i = 0; i < bkupNode.size(); i++) {
				if (bkupNode.get(i).equals(nowNode.get(i)) == false) {
					autoRefresh.exit();
					refreshPageInfo();
					executeParser();
					checkCursorPosition();
					targetFrameIndex = 0;
					return true;
				}
			}
			autoRefresh.restart();
			return false;
		}
		autoRefresh.exit();
		refreshPageInfo();
		targetFrameIndex = 0;
		executeParser();
		checkCursorPosition();
		return true;
	}

	public void setUserAgent(String userAgent) {
		WebClient webClient = driver.getWebClient(driver);
		webClient.getBrowserVersion().setUserAgent(userAgent);
	}

	/**
	 * Collects the first child of the page and then, depth first, of every HTML frame page, so two
	 * pages compare node by node in the same order.
	 */
	private ArrayList<DomNode> getPageDomNode(ArrayList<DomNode> list, HtmlPage page) {
		list.add(page.getFirstChild());

		List<FrameWindow> frames = page.getFrames();
		for (int i = 0; i < frames.size(); i++) {
			Page framePage = frames.get(i).getEnclosedPage();
			if (framePage instanceof HtmlPage) {
				list = getPageDomNode(list, (HtmlPage) framePage);
			}
		}
		return list;
	}

	/**
	 * Searches the whole current page for the node matching an id through SearchParser.
	 */
	public DomNode getTag(final String id) {
		SearchParser parser = new SearchParser(((HtmlPage) page).getChildren(), convert);
		parser.init(id);
		return parser.getTag();
	}

	public DomNode getTag(final String tagName, final String type, final String name, final int index) {
		SearchParser parser = new SearchParser(((HtmlPage) page).getChildren(), convert);

		parser.init(tagName, type, name, index);
		return parser.getTag();
	}

	/**
	 * Text of the node's children as collected by SearchParser.
	 */
	public String getInnerText(DomNode domNode) {
		SearchParser parser = new SearchParser(domNode.getChildren(), convert);
		return parser.getText();
	}

	public void suspendAutoRefresh() {
		autoRefresh.pause();
	}

	public void resumeAutoRefresh() {
		autoRefresh.restart();
	}

	public static ActionCallback getActionCallback() {
		return actionCallBack;
	}

	public void setGroupFunction(GroupFunction func) {
		groupFunction = func;
	}

	/**
	 * Hides the last visible group whose range contains pos; since groups are scanned in start
	 * order, a nested group wins over the one around it. The page is reparsed and the cursor moved
	 * to the group's node.
	 */
	public int executeOnGroupClose(final Shell parent, int pos) {
		GroupInfo target = null;
		for (GroupInfo info : groupTagInfo.info) {
			if (info.from > pos) {
				break;
			}
			if (pos < info.to && info.visible == true) {
				target = info;
			}
		}
		if (target != null) {
			target.visible = false;
			cursorPosNode = target.node;
			executeParser();
			checkCursorPosition();
			return CLICKRESULT_SUCCEEDED_PAGECHANGED;
		}
		return CLICKRESULT_NOACTION;
	}

	/**
	 * Reverse of executeOnGroupClose: shows the last hidden group containing pos and moves the
	 * cursor to it.
	 */
	public int executeOnGroupOpen(final Shell parent, int pos) {
		GroupInfo target = null;
		for (GroupInfo info : groupTagInfo.info) {
			if (info.from > pos) {
				break;
			}
			if (pos < info.to && info.visible == false) {
				target = info;
			}
		}
		if (target != null) {
			target.visible = true;
			cursorPosNode = target.node;
			executeParser();
			checkCursorPosition();
			return CLICKRESULT_SUCCEEDED_PAGECHANGED;
		}
		return CLICKRESULT_NOACTION;
	}

	/**
	 * Each entry reads "domain:X,name:X,value:X,path:X,expires:N,secure:b,httpOnly:b", with text
	 * fields encoded by Security and "NULL" meaning null. A null domain adds the cookie through
	 * the driver; otherwise it goes straight into the client's cookie manager. Malformed entries
	 * are skipped silently.
	 */
	public void setCookieTable(ArrayList<String> cookieInfo) {
		WebClient webClient = driver.getWebClient(driver);
		for (String info : cookieInfo) {
			try {
				String[] infomation = info.split(",");
				String domain = decode(infomation[0].split(":")[1]);
				String name = decode(infomation[1].split(":")[1]);
				String value = decode(infomation[2].split(":")[1]);
				String path = decode(infomation[3].split(":")[1]);
				Date expires = convertStringToDate(infomation[4].split(":")[1]);
				boolean secure = Boolean.parseBoolean(infomation[5].split(":")[1]);
				boolean httpOnly = Boolean.parseBoolean(infomation[6].split(":")[1]);
				if (domain == null) {
					Cookie cookie = new Cookie(name, value, domain, path, expires, secure, httpOnly);
					driver.manage().addCookie(cookie);
				} else {
					com.gargoylesoftware.htmlunit.util.Cookie cookie = new com.gargoylesoftware.htmlunit.util.Cookie(domain,
							name, value, path, expires, secure, httpOnly);
					webClient.getCookieManager().addCookie(cookie);
				}
			} catch (Throwable e) {
				e.getMessage();
			}
		}
	}

	/**
	 * Exports only cookies that have an expiry date, so session cookies are left out; the format
	 * matches what setCookieTable reads.
	 */
	public ArrayList<String> getCookieTable() {
		ArrayList<String> list = new ArrayList<String>();
		Set<com.gargoylesoftware.htmlunit.util.Cookie> cookies = driver.getWebClient(driver).getCookieManager()
				.getCookies();
		for (com.gargoylesoftware.htmlunit.util.Cookie cookie : cookies) {
			try {
				if (cookie.getExpires() != null) {
					String info = "domain:" + encode(cookie.getDomain()) + "," + "name:" + encode(cookie.getName()) + ","
							+ "value:" + encode(cookie.getValue()) + "," + "path:" + encode(cookie.getPath()) + "," + "expires:"
							+ convertDateToString(cookie.getExpires()) + "," + "secure:" + String.valueOf(cookie.isSecure()) + ","
							+ "httpOnly:" + String.valueOf(cookie.isHttpOnly());
					list.add(info);
				}
			} catch (Throwable e) {
			}
		}
		return list;
	}

	/**
	 * null is written as "NULL" before encoding; decode turns a decoded "NULL" back into null.
	 */
	private String encode(String str) throws Throwable {
		if (str == null) {
			str = "NULL";
		}
		return Security.getEncodeString(str);
	}

	private String decode(String str) throws Throwable {
		str = Security.getDecodeString(str);
		if (str.equals("NULL")) {
			str = null;
		}
		return str;
	}

	/**
	 * Milliseconds since the epoch, or "NULL"; convertStringToDate reverses it.
	 */
	private String convertDateToString(Date date) {
		String str;
		if (date == null) {
			str = "NULL";
		} else {
			str = String.valueOf(date.getTime());
		}
		return str;
	}

	private Date convertStringToDate(String str) {
		if (str.equals("NULL")) {
			return null;
		}
		return new Date(Long.parseLong(str));
	}

	/**
	 * Rebuilds the groups, then locates the bookmark first by source and then by text. The text
	 * path opens the groups around the target before reparsing so it becomes visible. On success
	 * both cursor ends are set to the bookmark position; on any failure the cursor goes to 0 and
	 * false is returned.
	 */
	public boolean searchBookmarkPos(String bookmark) {
		groupTagInfo = new GroupTagInfo(groupFunction);
		groupTagInfo = makeGroupTagInfo();
		if (htmlParser.checkBookmarkInfo(bookmark) == false) {
			executeParser();
			cursorPos[0] = 0;
			cursorPos[1] = cursorPos[0];
			return false;
		}
		HtmlPage target = htmlParser.checkBookmarkSrc((HtmlPage) page, groupTagInfo, bookmark);
		if (target == null) {
			target = htmlParser.checkBookmarkText((HtmlPage) page, bookmark);
			if (target == null) {
				executeParser();
				cursorPos[0] = 0;
				cursorPos[1] = cursorPos[0];
				return false;
			}
			htmlParser.makeGroupInfo(groupTagInfo, target);
			executeParser();
			cursorPos[0] = htmlParser.evalBookmark(bookmark);
			if (cursorPos[0] < 0) {
				cursorPos[0] = 0;
				cursorPos[1] = cursorPos[0];
				return false;
			}
			cursorPos[1] = cursorPos[0];
			return true;
		}
		executeParser();
		cursorPos[0] = htmlParser.evalBookmark(bookmark, target);
		if (cursorPos[0] < 0) {
			cursorPos[0] = 0;
			cursorPos[1] = cursorPos[0];
			return false;
		}
		cursorPos[1] = cursorPos[0];

		return true;
	}

	/**
	 * Chooses the cursor in priority order: a pending in-page link, then a pending node, then the
	 * start of the target frame. Returns whether a position was found. All pending state is
	 * cleared afterwards, so each action's hints apply once.
	 */
	public boolean checkCursorPosition() {
		boolean answer = false;
		if (inPageLink != null) {
			if (inPageLink.equals("")) {
				cursorPos[0] = bkupPos;
				cursorPos[1] = bkupPos;
				answer = true;
			} else {
				KgsAnchorPos anchorPos = htmlParser.getAnchorPos();
				DomNode frame = targetFrameInfo.getFrame(targetFrameIndex);
				// A missing anchor puts the cursor at 0 and reports no position.
				cursorPos[0] = anchorPos.getPos(frame, inPageLink);
				if (cursorPos[0] < 0) {
					cursorPos[0] = 0;
				} else {
					answer = true;
				}
				cursorPos[1] = cursorPos[0];
			}
		} else if (cursorPosNode != null) {
			// The three searches below run one after another, so a later match overrides an
			// earlier one: a group match beats a form match, which beats a clickable match.
			cursorPos[0] = 0;
			cursorPos[1] = 0;
			ArrayList<ClickAbleInfo> clickAbleInfo = htmlParser.getClickAbleInfo();
			for (ClickAbleInfo info : clickAbleInfo) {
				if (info.attrib == cursorPosNode) {
					cursorPos[0] = info.from;
					cursorPos[1] = info.from;
					answer = true;
					break;
				}
			}
			ArrayList<FormTagInfo> formTagInfo = htmlParser.getFormTagList();
			for (FormTagInfo info : formTagInfo) {
				if (info.form == cursorPosNode) {
					cursorPos[0] = info.from;
					cursorPos[1] = info.from;
					answer = true;
					break;
				}
			}
			for (GroupInfo info : groupTagInfo.info) {
				if (info.node == cursorPosNode) {
					cursorPos[0] = info.from;
					cursorPos[1] = info.from;
					answer = true;
					break;
				}
			}
		} else {
			// Example: with no pending hints and targetFrameIndex 0 the cursor goes to the top
			// frame's start, or to 0 when that frame has no position.
			cursorPos[0] = targetFrameInfo.getPos(targetFrameIndex);
			if (cursorPos[0] < 0) {
				cursorPos[0] = 0;
			} else {
				answer = true;
			}
			cursorPos[1] = cursorPos[0];
		}
		inPageLink = null;
		cursorPosNode = null;
		bkupPos = 0;
		targetFrameIndex = 0;
		return answer;
	}

	/**
	 * One navigation step run through the driver, as stored in backOrForward.
	 */
	private interface BackOrForward {
		public void executeBackOrForward();
	}

	/**
	 * One click action for a ClickAbleInfo, returning a CLICKRESULT code.
	 */
	public interface Tag_onClick {
		public int onClick(Shell parent, ClickAbleInfo info);
	}
}
