/*
 * Normalises line breaks to one chosen style and joins strings without doubling a break or tab at
 * the seam. Each constructor builds three converters in LineFeedCode order, and init picks both
 * the converter and the LFCode string by the same ordinal, so the enum, LFCodeList and the
 * converter list must stay aligned.
 */
package kgs.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KgsCheckLfCode {
	public interface ConvertCode {
		public String convertCode(String before);
	}
	
	enum LineFeedCode {
		CRLF,
		CR,
		LF,
		/**
		 * Counts the real codes and sizes the converter list; passing MAX to the constructor
		 * throws ArrayIndexOutOfBoundsException in init.
		 */
		MAX
	};

	public final static LineFeedCode defaultCode = LineFeedCode.CRLF;
	private final static String CRLF = "\r\n";
	private final static String CR = "\r";
	private final static String LF = "\n";
	private final static String []LFCodeList = {CRLF,
										   CR, LF};
	public String LFCode;
	public int LFCodeSize;
	
	private LineFeedCode useCode;
	public final List<ConvertCode> cnvert;
	private ConvertCode executeConvert;
	KgsCheckLfCode() {
		List<ConvertCode> list = new ArrayList<ConvertCode>(LineFeedCode.MAX.ordinal());
		// CRLF is first collapsed to CR so it is not doubled: "a\r\nb\nc" becomes "a\rb\nc", then
		// "a\r\nb\r\nc".
		list.add(new ConvertCode() {
			public String convertCode(String before) {
				String buff = before.replaceAll(CRLF, CR);
				String after = buff.replaceAll(CR + "|" + LF, CRLF);
				return after;
			}
		});
		list.add(new ConvertCode() {
			public String convertCode(String before) {
				String buff = before.replaceAll(CRLF, CR);
				String after = buff.replaceAll(LF, CR);
				return after;
			}
		});
		list.add(new ConvertCode() {
			public String convertCode(String before) {
				String buff = before.replaceAll(CRLF, LF);
				String after = buff.replaceAll(CR, LF);
				return after;
			}
		});
		cnvert = Collections.unmodifiableList(list);
		init(defaultCode);
	}
	
	KgsCheckLfCode(LineFeedCode code) {
		List<ConvertCode> list = new ArrayList<ConvertCode>(LineFeedCode.MAX.ordinal());
		list.add(new ConvertCode() {
			public String convertCode(String before) {
				String buff = before.replaceAll(CRLF, CR);
				String after = buff.replaceAll(CR + "|" + LF, CRLF);
				return after;
			}
		});
		list.add(new ConvertCode() {
			public String convertCode(String before) {
				String buff = before.replaceAll(CRLF, CR);
				String after = buff.replaceAll(LF, CR);
				return after;
			}
		});
		list.add(new ConvertCode() {
			public String convertCode(String before) {
				String buff = before.replaceAll(CRLF, LF);
				String after = buff.replaceAll(CR, LF);
				return after;
			}
		});
		cnvert = Collections.unmodifiableList(list);
		init(code);
	}
	
	private void init(LineFeedCode code) {
		useCode = code;
		LFCode = LFCodeList[useCode.ordinal()];
		LFCodeSize = LFCode.length();
		executeConvert = cnvert.get(useCode.ordinal());
	}
	
	public String convertLFCode(String before) {
		return executeConvert.convertCode(before);
	}

	/**
	 * If dest starts with the break and src already ends with it, the duplicate is dropped, e.g.
	 * "a\r\n" + "\r\nb" gives "a\r\nb". A leading tab in dest is dropped when src ends with the
	 * break or a tab, so "a\t" + "\tb" gives "a\tb".
	 */
	public String addString(String src, String dest) {
		String text;
		
		text = src + dest;
		if (dest.indexOf(LFCode) == 0) {
			if (src.length() >= LFCodeSize && src.lastIndexOf(LFCode) == src.length() - LFCodeSize) {
				text = src + dest.substring(LFCodeSize);
			}
		}
		else if (dest.indexOf("\t") == 0) {
			if (src.length() >= 1
					&& (src.endsWith(LFCode)
					|| src.lastIndexOf("\t") == src.length() - 1)) {
				text = src + dest.substring(1);
		
			}
		}
		return text;
	}
	
}
