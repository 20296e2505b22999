/*
 * Converts strings between a page's character set and what is shown or sent, with one shared mode,
 * cnvert, choosing between passing text through and re-decoding it. searchCharSet sets that mode
 * for a page and returns a charset, and setCharSet supplies the charset that getNodeValue and
 * sendConvert use. Both conversion tables are indexed by the mode, so DISABLE_CONVERT and
 * ENABLE_CONVERT must stay 0 and 1.
 */
package kgs.sdk;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebResponse;
import com.gargoylesoftware.htmlunit.html.DomNode;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.w3c.dom.Node;

/**
 * 画面表示する文字列を変換する
 *
 */
public class ConvertString {
	private String charSet;
	private int  cnvert;

	public static final int DISABLE_CONVERT = 0;		//変換しない
	public static final int ENABLE_CONVERT  = 1;		//表示用にする場合に変換

	public final int HTML = 0;							//画面表示時のCHERSET変換
	public final int DOWNLOAD = 1;						//ダウンロード時のCHERSET変換

	/**
	 * コンストラクタ
	 */
	ConvertString(){
		charSet = "ISO-8859-1";
		cnvert  = DISABLE_CONVERT;
	}
	/**
	 * charSetの設定
	 * */
	public void setCharSet(String charSet){
		this.charSet = charSet;
	}

	/**
	 * 指定属性の値をが取得
	 * @param attrib 	ノードインスタンス
	 * @param name		属性名
	 * @return			属性値 null以外を返す
	 */
	 public String getDomNodeValue(DomNode attrib, String name) {
		Node node  = attrib.getAttributes().getNamedItem(name);
		// A missing attribute gives an empty string, so callers never get null here.
		if (node == null) return "";
		return getNodeValue(node);
	}
	/**
	 * 指定属性の値を整数で取得
	 * @param attrib 	ノードインスタンス
	 * @param name		属性名
	 * @return			属性値 異常時0が返る
	 */
	 public int getDomNodeValueToInteger(DomNode attrib, String name) {
		int ret ;
		try{
			Node node  = attrib.getAttributes().getNamedItem(name);
			// A missing attribute reaches getNodeValue as null and throws; that, like a
			// non-numeric value, is caught and gives 0.
			String str = getNodeValue(node);
			ret = Integer.parseInt(str);
		}catch(Throwable e ){ ret = 0; }
		return ret;
	}

	/**
	 * 該当するNODEの値をCHERSETに変換する
	 * @param node 		ＤＯＭオブジェクト
	 * @return			変換した文字列
	 */
	public String getNodeValue(Node node)
	{
		// NUL characters are removed after conversion.
		return dispCharSet[cnvert].convert(node.getNodeValue(),charSet).replaceAll("\0","");
	}
	/**
	 * 指定した文字列を表示用のCHERSETに変換する
	 * @param buf 		元文字列
	 * @param charset 	変換先charset
	 * @return			変換した文字列
	 */
	public String dispConvert(String buf,String charset)
	{
		return dispCharSet[cnvert].convert(buf,charset);
	}
	/**
	 * サーバーに送信するcharsetに変換する
	 * @param src 		元文字列
	 * @return			変換した文字列
	 */
	public String sendConvert(String src)
	{
		// Sending uses the reverse of the display conversion: text is encoded in charSet and its
		// bytes are carried as ISO-8859-1 characters, one char per byte.
		return sendCharSet[cnvert].convert(src,charSet);

	}
	/**
	 * 画面表示文字列変換のオブジェクト
	 *
	 */

	private static ConvertCharSet dispCharSet[] = {
			new ConvertCharSet(){public String convert(String buf,String charSet){return buf;}},
			new ConvertCharSet(){
				public String convert(String buf,String charSet){
					String answer ;
					try {
						// Each char of a string read as ISO-8859-1 holds one original byte, so
						// getBytes recovers those bytes, which are then decoded in charSet; an
						// unknown charset leaves buf unchanged.
						answer = new String(buf.getBytes("ISO-8859-1"),charSet );
					}
					catch(Throwable e) { answer = buf; }
					return answer;
					}
			},
	};
	/**
	 * サーバーに送信するcharSetに変換するオブジェクト
	 *
	 */
	private static ConvertCharSet sendCharSet[] = {
			new ConvertCharSet(){public String convert(String buf,String charSet){return buf;}},
			new ConvertCharSet(){public String convert(String buf,String charSet){
				try {
					buf = new String(buf.getBytes(charSet),"ISO-8859-1" );}
				catch(Throwable e){}
				return buf;
				}
			},
	};
	/**
	 * charSet変換のインターフェース
	 *
	 */
	private interface ConvertCharSet{
		public String convert(String buf,String charSet);
	}

	/**
	 * ContentTypeから文字コードを検索する
	 */
	public String searchCharSet(Page page,int type ) {
		WebResponse res = page.getWebResponse();
		String charset = res.getContentCharsetOrNull();
		// A declared charset other than ISO-8859-1 is used as is, with no conversion; a missing or
		// ISO-8859-1 one falls through to detection.
		if((charset != null)&&(!charset.equals("ISO-8859-1")))
		{
			cnvert  = DISABLE_CONVERT;
		}
		else
		{
			if(type==DOWNLOAD)
			{
				// Downloads skip detection and take the response charset with conversion enabled.
				charset = res.getContentCharset();
				cnvert = ENABLE_CONVERT;
				return charset;
			}
			//METAのcharsetから判定
			String src = res.getContentAsString("ISO-8859-1") ;
			// Each piece after splitting on "meta" starts just past one meta tag name, and its
			// text up to the first > is searched for charset=.
			String metaList[] = src.toLowerCase().split("meta");
			for(int i = 1; i < metaList.length; i++)
			{
				String meta = metaList[i].trim().split(">")[0];
				if(meta.indexOf("charset=") >=0 )
				{
					String buf = meta.split("charset=")[1];
					// For charset="utf-8" the split gives an empty first token, so index 1 is
					// taken; for charset=shift_jis" index 0 is taken. The result is lowercase
					// because the source was lowered.
					if(buf.indexOf("\"")==0)
					{
						charset = buf.split(";|\"")[1];
					}
					else
					{
						charset = buf.split(";|\"")[0];
					}
					cnvert  = DISABLE_CONVERT;
					return charset;
				}
			}
			try {
				//レスポンスの文字コードをチェック
				String resCheset = res.getContentCharset();
				// Without a meta charset, the raw bytes are sniffed; if the result differs from
				// the response charset, conversion is enabled only when the page text survives a
				// round trip through the response charset.
				charset = serchCharSet(src.getBytes("ISO-8859-1"));
				if(charset.equals(resCheset)){
					cnvert  = DISABLE_CONVERT;
				}else{
					String pageText = ((HtmlPage)page).asText();
					byte[] buf = pageText.getBytes(resCheset);
					String text = new String(buf,resCheset);
					if(pageText.equals(text)){
						cnvert = ENABLE_CONVERT;
					}else{
						cnvert  = DISABLE_CONVERT;
					}
				}
			}
			catch (UnsupportedEncodingException e){
				// An unsupported encoding name gives ISO-8859-1 as the result.
				charset = "ISO-8859-1";
			}
		}
		return charset;
	}
	/**
	 * charsetより文字コードを検索
	 * @param btArray 検索元データ
	 * @return charset
	 */
	private String serchCharSet(byte[] btArray) {
		try {
			//UTF-8?
			byte[] bt = new String(btArray,"UTF8").getBytes("UTF8");
			if( Arrays.equals(bt, btArray) ){ return "UTF-8"; }
		}
		catch (UnsupportedEncodingException e){}
		//Shift_JIS?
		try {
			byte[] bt = new String(btArray,"SHIFT_JIS").getBytes("SHIFT_JIS");
			if( Arrays.equals(bt, btArray) ){ return "SHIFT_JIS"; }
		}
		catch (UnsupportedEncodingException e){}
		//EUC-JP?
		try {
			byte[] bt = new String(btArray,"EUC-JP").getBytes("EUC-JP");
			if( Arrays.equals(bt, btArray) ){ return "EUC-JP"; }
		}
		catch (UnsupportedEncodingException e){}
		//ISO-2022-JP?
		try {
			byte[] bt = new String(btArray,"ISO-2022-JP").getBytes("ISO-2022-JP");
			if( Arrays.equals(bt, btArray) ){ return "ISO-2022-JP"; }
		}
		catch (UnsupportedEncodingException e){}
		//ASCII?
		return "ISO-8859-1";
	}
}
