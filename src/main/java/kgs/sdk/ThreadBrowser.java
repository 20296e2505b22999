/*
 * Runs one HtmlUnit browser action on its own thread: loading a request, clicking an element, or
 * setting a page's focused element. A caller picks the action with a set*Request method, which
 * stores its inputs in fields and sets event, then starts the thread. run uses event as an index
 * into the handler array. Open and click report the new page, or a null page and the exception
 * message, through the BrowserResult callback; focus reports nothing.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebRequest;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

public class ThreadBrowser extends Thread {

  /**
   * Each value is also the index of its handler in the run array, so the two orders must stay
   * matched.
   */
  public static int EVENT_NONE = 0;
  public static int EVENT_OPEN = 1;
  public static int EVENT_CLICK = 2;
  public static int EVENT_FOCUS = 3;

  WebClient webClient;
  WebRequest webRequest;
  BrowserResult result;
  HtmlElement element;
  HtmlPage page;

  int event;

  public ThreadBrowser() {
    super();
    event = EVENT_NONE;
  }

  public void setOpenRequest(WebClient webClient, WebRequest webRequest, BrowserResult result) {
    event = EVENT_OPEN;
    this.webClient = webClient;
    this.webRequest = webRequest;
    this.result = result;
  }

  public void setClickRequest(HtmlElement element, BrowserResult result) {
    event = EVENT_CLICK;
    this.element = element;
    this.result = result;
  }

  public void setFocusRequest(HtmlPage page, HtmlElement element) {
    event = EVENT_FOCUS;
    this.page = page;
    this.element = element;
  }

  public interface BrowserResult {
    void setPage(Page page);
    void setErrMsg(String errMsg);
  }

  interface Execute {
    void execute();
  }

  // Handlers indexed by the EVENT_* value
  Execute run[] = {
    new Execute() {
      public void execute() {
      }
    },

    new Execute() {
      public void execute() {
        try {
          Page page = webClient.getPage(webRequest);
          result.setPage(page);
        } catch (Throwable e) {
          // Any Throwable lands here; the callback gets a null page first, then the message, which
          // itself may be null.
          String errMsg = e.getMessage();
          result.setPage(null);
          result.setErrMsg(errMsg);
        }
      }
    },

    new Execute() {
      public void execute() {
        try {
          Page page = element.click();
          result.setPage(page);
        } catch (Throwable e) {
          String errMsg = e.getMessage();
          result.setPage(null);
          result.setErrMsg(errMsg);
        }
      }
    },

    new Execute() {
      public void execute() {
        page.setFocusedElement(element);
      }
    },
  };

  public void run() {
    // With no request set, event stays EVENT_NONE and index 0 runs the empty handler.
    run[event].execute();
  }

}
