/*
 * Holds pending dialog events as bit flags in one static int, with each event's text or answer
 * kept beside it. Each setter ORs in its flag and saves its value; a reader checks getEvent
 * against a flag, reads the matching getter, then clears the flag with clearEvent. All state is
 * static, so every caller shares one slot per event kind.
 */
package kgs.sdk;

public class ThreadEvent {

  private static int eventList = 0;

  /**
   * Each flag is a distinct power of two, so several can be pending at once in eventList.
   */
  public static int EVENT_DISP_CONFIRM = 1;
  public static int EVENT_DISP_ARERT = 2;
  public static int EVENT_MSG_BOX_RESULT = 4;
  public static int EVENT_DISP_PROMPT = 8;
  public static int EVENT_PROMPT_RESULT = 16;

  private static String confirmString;
  private static String arertString;
  private static boolean msgResult;

  private static String dialogMsg;
  private static String msgResultStr;

  public static void setEventPrompt(String msg) {
    eventList |= EVENT_DISP_PROMPT;
    dialogMsg = msg;
  }
  public static void setEventConfirm(String msg) {
    eventList |= EVENT_DISP_CONFIRM;
    confirmString = msg;
  }
  public static void setEventArert(String msg) {
    eventList |= EVENT_DISP_ARERT;
    arertString = msg;
  }
  public static void setEventMsgBoxResult(boolean result) {
    eventList |= EVENT_MSG_BOX_RESULT;
    msgResult = result;
  }
  public static void setEventPromptResult(String result) {
    eventList |= EVENT_PROMPT_RESULT;
    msgResultStr = result;
  }
  public static void clearEvent(int eventFlg) {
    // Passing several flags ORed together clears them all; other bits stay set.
    eventList &= ~eventFlg;
  }

  public static int getEvent() {
    return eventList;
  }
  public static String getEventConfirm() {
    return confirmString;
  }
  public static String getEventArert() {
    return arertString;
  }
  public static String getEventPrompt() {
    return dialogMsg;
  }
  public static String getEventPromptResult() {
    return msgResultStr;
  }
  public static boolean getEventMsgBoxResult() {
    return msgResult;
  }
}
