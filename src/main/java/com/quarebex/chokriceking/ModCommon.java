/*
 * Static helpers that turn numeric strings into formatted figures, colours and percentages,
 * measure time since an epoch-seconds stamp, clean and reformat strings, download text over HTTP,
 * and read the recipe feed. The feed is parsed by plain keyword searches, not an XML parser.
 * getWebXML2RecipeClsArray calls getWebHTML_XMLRecipe, which calls getWebHTML. It then locates
 * each record with getPosIndexFromStr and pulls each tag's text with getHTMLCleanerByLawKeyword,
 * which passes it through strCleanField into a ClsRecipe. No mutable state is shared. Most methods
 * catch every exception and return a fallback such as STR_NotAVA, "", null or a default.
 */
package com.quarebex.chokriceking;

import android.text.Html;
import android.text.Spanned;

import com.google.api.translate.Language;
import com.google.api.translate.Translate;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;
import org.htmlcleaner.TagNode;

public class ModCommon {
	// FORMAT
	public static final String FORMAT_DateTime="yyyy-MM-dd h:mmaa";
	public static final String FORMAT_Date="yyyy-MM-dd";
	//ENCODING
	public static final String ENCODING_UTF8="utf-8";
	public static final String ENCODING_BIG5="big5";
	//Date Readable Format
	public static final int DATEREADABLEFormat_Normal=0;
	public static final int DATEREADABLEFormat_1Month=1;
	public static final int DATEREADABLEFormat_Years=2;
	//STOCK_MISC
	public static final String STR_NotAVA="NA";
	//URL
	public static final String URLGoogIndex="http://www.google.com/finance/info?infotype=infoquoteall&q=";
	public static final String URLGoogPortfolio="http://finance.google.com/finance/feeds/default/portfolios";
	public static final String URLGoogPrefix="/finance/info?infotype=infoquoteall&q=";
	public static final String URLGoogSuffix="";
	public static final String URLM18DayPrefix="/js/daily/quote/";
	public static final String URLM18DaySuffix="_d.js?t=";
	public static final String URLM18RealIndex="http://money18.on.cc/js/real/index/HSI_r.js?t=";
	public static final String URLM18RealPrefix="/js/real/quote/";
	public static final String URLM18RealSuffix="_r.js?t=";
	public static final String URLM18Timestamp="http://money18.on.cc/js/m18-lib.js";
	public static final String URLStockChartPrefix="http://ichart.finance.yahoo.com/z?q=c&z=s&a=vm&s=";
	public static final String URLStockChartSuffix="&p=m50,m150&t=1y&l=off";
	public static final String URLStockNewsHKPrefix="http://hk.finance.yahoo.com/dnh?n=20&s=";
	public static final String URLStockNewsUSPrefix="http://download.finance.yahoo.com/dnh?n=20&s=";
	// The recipe feed's folder; the system property names another one (the stand-in in stubs/)
	public static final String URLRecipeFeed="https://files.example/recipes/";
	/**
	 * System property read by both recipe download methods; its value, or URLRecipeFeed, gets a
	 * file name appended directly, so it must end with a slash.
	 */
	public static final String PROP_RecipeFeed="chokriceking.feed";
	//WEB
	public static final int WEB_Timeout_Connect=6;				// default as 6s
	public static final int WEB_Timeout_Read=3;				// default as 3s
	
	/**
	 * Maps a signed change to an opaque ARGB colour: red tints for negatives, green tints
	 * otherwise, fading to white as the change nears zero. Example: percentage "3", base 10,
	 * adjust 0, contrast 100..255 gives 30% of base, then 100+155*70/100=208.5, truncated to 208,
	 * so the result is 0xFFD0FFD0. A larger change pushes the channel toward contrastMin, giving a
	 * stronger colour.
	 */
	public static int calRGBToWhite(String percentage, int base, int adjustPertVal, int contrastMin, int contrastMax) {
    	float pertWhite=0,tmpPert=0;
    	int RGB=0;
    	try{
    		// Text that does not parse, including null, counts as zero change and so comes out
    		// white.
    		tmpPert=Float.parseFloat(percentage) - adjustPertVal;
    	}catch(Exception e){
    		tmpPert=0;
    	}

    	if (tmpPert!=0) {
    		pertWhite = 100 * Math.abs(tmpPert)/base;
    		// Clamping keeps the channel within contrastMin..contrastMax. A change beyond base
    		// gives contrastMin.
    		if (pertWhite>100) pertWhite=100;
    		if (pertWhite<0) pertWhite=0;
    		pertWhite=contrastMin + (contrastMax - contrastMin) * (100 - pertWhite) / 100;
    	} else {
    		pertWhite=255;		// white
    	}
			
		if (tmpPert<0){
			// 255<<24 overflows into the int sign bit; the bit pattern is still alpha 0xFF.
			RGB=(255 << 24) + (255 << 16) + ((int)pertWhite << 8) + (int)pertWhite;	// RRGGBB, RED -> WHITE
		} else {
			RGB=(255 << 24) + ((int)pertWhite << 16) + (255 << 8) + (int)pertWhite;	// RRGGBB, WHITE -> GREEN
		}
    	return RGB;
    }	
	/**
	 * Same scale as calRGBToWhite, but the blue channel follows the tint, and zero change gives
	 * yellow (255,255,100) instead of white.
	 */
	public static int calRGBToYellow(String percentage, int base, int adjustPertVal, int contrastMin, int contrastMax) {
    	float pertWhite=0,pertBlue=0,tmpPert=0;
    	// This default survives only when parsing throws, because the catch assigns nothing.
    	int RGB=0xFF969696;		// grey when the percentage is not numeric
    	try{
    		tmpPert=Float.parseFloat(percentage) - adjustPertVal;
    		if (tmpPert!=0) {
    			pertWhite = 100 * Math.abs(tmpPert)/base;
    			if (pertWhite>100) pertWhite=100;
    			if (pertWhite<0) pertWhite=0;
    			pertWhite=contrastMin + (contrastMax - contrastMin) * (100 - pertWhite) / 100;
    			pertBlue=pertWhite;
    		} else {
    			pertWhite=255;		// yellow, 255(R)+255(G)+100(B)
    			pertBlue=100;
    		}
			
    		if (tmpPert<0){
    			RGB=(255 << 24) + (255 << 16) + ((int)pertWhite << 8) + (int)pertBlue;		// RRGGBB, red shades
    		} else {
    			RGB=(255 << 24) + ((int)pertWhite << 16) + (255 << 8) + (int)pertBlue;		// RRGGBB, green shades
    		}
    	}catch(Exception e){
    	}
    	return RGB;
    }	
	/**
	 * Returns where the current price sits in the low..high range as a percentage string. Example:
	 * 15 in 10..20 gives "50.0". The result can fall outside 0..100 when the price is outside the
	 * range.
	 */
	public static String calPos(String currPrice, String hiPrice, String loPrice) {
    	String tmpPos=STR_NotAVA;
    	float curr, hi, lo;
    	try{
    		curr=Float.parseFloat(currPrice);
    		hi=Float.parseFloat(hiPrice);
    		lo=Float.parseFloat(loPrice);
    		// A flat or inverted range (hi<=lo) leaves "NA" rather than dividing by zero or a
    		// negative.
    		if (hi-lo > 0) {
    			tmpPos=Float.toString( (curr - lo)/(hi-lo) * 100 );
    		}
    	}catch(Exception e){
    		tmpPos=STR_NotAVA;
    	}
    	return tmpPos;
    }	

    /**
     * Converts a 0..100 percentage, such as calPos output, to an x pixel on a bar starting at
     * thermoLeft. Example: "50" with width 200 and left 10 gives 110. Values off either end snap
     * to boundWidth outside the bar.
     */
    public static int calPosPixel(String strPrice, int thermoWidth, int thermoLeft, int boundWidth) {
    	float tmp;
    	try{
    		tmp=Float.parseFloat(strPrice);
    		tmp=thermoWidth * (tmp / 100) + thermoLeft;
    		if (tmp < thermoLeft) {
    			tmp=thermoLeft - boundWidth;
    		}else{
    			if (tmp > thermoLeft + thermoWidth) {
    				tmp=thermoLeft + thermoWidth + boundWidth;
    			}
    		}
    	}catch(Exception e){
    		// Unparsable input, such as "NA" from calPos, is drawn just left of the bar, the same
    		// as a below-range value.
    		tmp=thermoLeft - boundWidth;
    	}
    	return (int) tmp;
    }	
	/**
	 * Cost of a holding: price times shares plus fee, rounded to a whole number. Example:
	 * 2.5*1000+50 gives "2550".
	 */
	public static String calPrincipal(String buyPrice, String numOfShare, String fee) {
		float fBuy,fShare,fFee;
		String tmp=STR_NotAVA;
    	try{
    		fBuy=Float.parseFloat(buyPrice);
    		fShare=Float.parseFloat(numOfShare);
    		fFee=Float.parseFloat(fee);
    		tmp=String.format("%.0f", fBuy*fShare+fFee);
    	}catch(Exception e){
    		tmp=STR_NotAVA;
    	}
    	return tmp;
    }	
	/**
	 * Profit after fees, rounded to a whole number. Example: sell 3, buy 2.5, 1000 shares, fee 100
	 * gives (0.5*1000)-100 = "400".
	 */
	public static String calProfit(String sellPrice, String buyPrice, String numOfShare, String fee) {
		float fSell,fBuy,fShare,fFee;
		String tmp=STR_NotAVA;
    	try{
    		fSell=Float.parseFloat(sellPrice);
    		fBuy=Float.parseFloat(buyPrice);
    		fShare=Float.parseFloat(numOfShare);
    		fFee=Float.parseFloat(fee);
    		// A zero cost (buy price or share count zero) returns "NA"; this keeps calProfit
    		// consistent with calProfitPert, which divides by that cost.
    		if (fBuy*fShare !=0) {
    			tmp=String.format("%.0f", (fSell-fBuy)*fShare-fFee);
    		}
    	}catch(Exception e){
    		tmp=STR_NotAVA;
    	}
    	return tmp;
    }	
	/**
	 * Profit after fees as a percentage of cost, one decimal. Using the calProfit example:
	 * 400/2500*100 gives "16.0".
	 */
	public static String calProfitPert(String sellPrice, String buyPrice, String numOfShare, String fee) {
		float fSell,fBuy,fShare,fFee;
		String tmp=STR_NotAVA;
    	try{
    		fSell=Float.parseFloat(sellPrice);
    		fBuy=Float.parseFloat(buyPrice);
    		fShare=Float.parseFloat(numOfShare);
    		fFee=Float.parseFloat(fee);
    		if (fBuy*fShare !=0) {
    			tmp=String.format("%.1f", ((fSell-fBuy)*fShare-fFee) / (fBuy*fShare) *100);
    	    }
    	}catch(Exception e){
    		tmp=STR_NotAVA;
    	}
    	return tmp;
    }	
	/**
	 * Total return percentage from current value and profit. The denominator value-(profit-fee)
	 * recovers the cost. Example: value 2900, profit 500, fee 100 gives 400/2500*100 = "16.0".
	 */
	public static String calTtlProfitPert(String currValue, String profit, String fee) {
		float fValue,fProfit,fFee;
		String tmp=STR_NotAVA;
    	try{
    		fValue=Float.parseFloat(currValue);
    		fProfit=Float.parseFloat(profit);
    		fFee=Float.parseFloat(fee);
    		if (fProfit+fValue !=0) {
    			tmp=String.format("%.1f", (fProfit-fFee) / (fValue-(fProfit-fFee)) *100);
    	    }
    	}catch(Exception e){
    		tmp=STR_NotAVA;
    	}
    	return tmp;
    }	
	/**
	 * Normalises a change such as "1.234%" to "+1.2%". Negatives keep their own minus sign, zero
	 * becomes "0.0%", and null or text gives "NA".
	 */
	public static String calChangePert(String change) {
		float fChg;
		String tmp=STR_NotAVA;
    	try{
    		fChg=Float.parseFloat(change.replace("%",""));
   			tmp=String.format("%.1f", fChg);
   			if (fChg>0){
   				tmp="+"+tmp;
   			}
   			tmp+="%";
    	}catch(Exception e){
    		tmp=STR_NotAVA;
    	}
    	return tmp;
	}
	
	/**
	 * Traded value (volume times price) as a share of market capitalisation, scaled by 10000.
	 * Example: cap "1B" is 1.0E9 and volume "2M" is 2000000.0. At price 10 that gives
	 * 2e7/1e9*10000 = "200". A zero cap gives "".
	 */
	public static String calVolumePert(String inMktCap, String inVolume, String inCurrPrice) {
		float fMktCap,fVolume,fCurrPrice;
		String tmp="";
		String mktCap=strReplaceBillionNMillion(inMktCap);
		String volume=strReplaceBillionNMillion(inVolume);
    	try{
    		fMktCap=Float.parseFloat(mktCap);
    		fVolume=Float.parseFloat(volume);
    		fCurrPrice=Float.parseFloat(inCurrPrice);
    			// percentage, scaled by another 100
    			if (fMktCap !=0){
    				tmp=String.format("%.0f", fVolume * fCurrPrice / fMktCap * 100 * 100 );
    			}
    	}catch(Exception e){
    		// On parse failure, returns the raw inputs as "volume(cap)" for display instead of
    		// "NA".
    		tmp=inVolume+"("+inMktCap+")";
    	}
    	return tmp;
	}
	/**
	 * Null, blank and "0" give true. Other integers give false. Anything Integer.parseInt rejects,
	 * such as "0.0" or "abc", also gives false.
	 */
	public static boolean isBlankorZero(String tmpSource) {
		boolean result=true;
		if (tmpSource!=null) {
			try{
				if (tmpSource.trim().equals("")) {
					result=true;
				}else if (Integer.parseInt(tmpSource)==0){
					result=true;
				}else{
					result=false;
				}
			}catch(Exception e){
				result=false;
			}
		}
		return result;
	}

	/**
	 * Uses Float.parseFloat, so forms like "1e3" and "NaN" count as numeric. Null makes parseFloat
	 * throw, which gives false.
	 */
	public static boolean isNumeric(String tmpSource) {
    	boolean tmpResult=false;
    	
    	try{
    		Float.parseFloat(tmpSource);
    		tmpResult=true;
    	}catch(Exception e){
    		tmpResult=false;
    	}
    	return tmpResult;
    }
	/**
	 * The regex admits only signed decimal digit runs, and && makes parseFloat run only after it
	 * matches. Positive values alone are valid, so "0" and "-5" fail.
	 */
	public static boolean isValidStockShare(String share) {
		boolean isValid=false;
		if ( share.matches("((-|\\+)?[0-9]+(\\.[0-9]+)?)+") && Float.parseFloat(share)>0 ) {
			isValid=true;
    	}
    	return isValid;
	}
	
	/**
	 * The body is empty, so every logMsg call in this class produces no output.
	 */
	public static void logMsg(String msg) {
	}		

	/**
	 * Describes how long ago timeSEC (epoch seconds) was, using the largest whole unit. Months are
	 * 30 days and years 365 days. Example: a 90000-second difference gives "1d" or "1 day".
	 */
	public static String getDateDifferentinReadableFormat(String timeSEC, int level, boolean isShortForm) {
			String strDiff=null;
			try{
				// Set before parsing, so a bad timeSEC or a future time gives "" rather than null.
				strDiff="";
				Date date = new java.util.Date();
				long secCurr = date.getTime()/1000;

				long secSource = Long.parseLong(timeSEC);
				long diff = secCurr - secSource;
				if (diff>0)  {								//if diff = negative, give up
					long diffMin = diff / 60;
					long diffHour = diff / 3600; 
					long diffDay = diff / 86400; 
					long diffWeek = diff / 604800; 
					long diffMonth = diff / 2592000; 
					long diffYear = diff / 31536000; 
					// Years are reported only at the Years level. At other levels, 400 days falls
					// through to months and shows "13m".
					if (diffYear > 0 && level==DATEREADABLEFormat_Years) {
						strDiff=String.valueOf(diffYear)+(isShortForm ? "y" : " yr");
					} else if (diffMonth > 0) {
						// At the 1Month level, anything past one month shows as blank.
						if (diffMonth > 1 && level==DATEREADABLEFormat_1Month)
							strDiff="";
						else
							strDiff=String.valueOf(diffMonth) +(isShortForm ? "m" : " mth");
					} else if (diffWeek > 0) {
						strDiff=String.valueOf(diffWeek) + (isShortForm ? "w" : " wk");
					} else if (diffDay > 0) {
						strDiff=String.valueOf(diffDay) +(isShortForm ? "d" : " day");
					} else if (diffHour > 0) {
						strDiff=String.valueOf(diffHour) +(isShortForm ? "h" : " hr");
					} else if (diffMin >= 0) {
						strDiff=String.valueOf(diffMin) +(isShortForm ? "min" : " min");
					}
				}
			}catch(Exception e){
			}
			return strDiff;
		}	
	/**
	 * Whole days since timeSEC in epoch seconds. Example: 172800 seconds back gives 2. Future,
	 * unparsable or null input gives 0.
	 */
	public static int getDateDifferentinDay(String timeSEC) {
		int diffDay=0;
		try{
			Date date = new java.util.Date();
			long secCurr = date.getTime()/1000;

			long secSource = Long.parseLong(timeSEC);
			long diff = secCurr - secSource;
			if (diff>0)  {								//if diff = negative, give up
				diffDay = (int) diff / (60*60*24); 
			}
			
		}catch(Exception e){
		}
		return diffDay;
	}
	/**
	 * Current time shifted by plusMilliSEC; a negative value moves it into the past.
	 */
	public static Date getDate(long plusMilliSEC) {
		Date date = new java.util.Date();
		try{
			long newMS = date.getTime() + plusMilliSEC;
			date.setTime(newMS);
		}catch(Exception e){
		}
		return date;
	}
	/**
	 * Uses HtmlCleaner to find elements carrying the attribute value, searching recursively and
	 * case-sensitively. Returns the cleaned text of the first match, or "" when none match.
	 */
	private static String getHTMLCleanerNodeByAttValue(TagNode node, String tagField, String tagValue)	{
			TagNode[] tmpNodes = node.getElementsByAttValue(tagField, tagValue, true, true);     
	        TagNode tmp_node;
	        String tmpResult = "";
	        if(tmpNodes != null && tmpNodes.length > 0) {
	        	tmp_node = tmpNodes[0];
	        	tmpResult= strCleanField(String.valueOf(tmp_node.getText()));
	        }
	    	return tmpResult;
	    }	
	/**
	 * Extracts text by position. It starts at startPos and jumps past uniOccur occurrences of
	 * uniqueKeyword, then past nextOccur occurrences of nextKey. It then takes everything up to
	 * the next endKey. Example: "<a>x</a><a>y</a>" with "<a>" twice and end "</a>" gives "y". Any
	 * missing key gives "", and a null htmlStr also gives "".
	 */
	public static String getHTMLCleanerByLawKeyword(int startPos, String htmlStr, String uniqueKeyword, int uniOccur, String nextKey, int nextOccur, String endKey)	{
			int tmpPosS=startPos, tmpPosE;
			StringBuffer sb = new StringBuffer();

			if (htmlStr!=null){
				for (int i=0; i<uniOccur; i++)
					{
					tmpPosS=htmlStr.indexOf(uniqueKeyword, tmpPosS);
					if (tmpPosS<0){
						return "";
					}
					// Moving past the keyword means the next search and the extracted text both
					// begin after it.
					tmpPosS=tmpPosS + uniqueKeyword.length();		// go to next occurence
				} // for
				for (int j=0; j<nextOccur; j++)
				{
				tmpPosS=htmlStr.indexOf(nextKey, tmpPosS);		// next point
				if (tmpPosS<0){
					return "";
				}
				tmpPosS=tmpPosS + nextKey.length();		// current pos + end point position
				} // for
				tmpPosE=htmlStr.indexOf(endKey, tmpPosS);		// next point
				if (tmpPosE<0){
					return "";
				}
				// The extracted text runs from the end of the last key to the start of endKey,
				// excluding both keys.
				sb.append(htmlStr, tmpPosS, tmpPosE);
			}
	    	return strCleanField(sb.toString());
	    }
	/**
	 * Runs the same walk as getHTMLCleanerByLawKeyword but returns the index where the text would
	 * begin, or -1. endKey is only checked to exist after that index.
	 */
	public static int getPosIndexFromStr(int startPos, String htmlStr, String uniqueKeyword, int uniOccur, String nextKey, int nextOccur, String endKey)	{
			int tmpPosS=startPos, tmpPosE;
			int result=-1;
			if (htmlStr!=null){
				for (int i=0; i<uniOccur; i++)
					{
					tmpPosS=htmlStr.indexOf(uniqueKeyword, tmpPosS);
					if (tmpPosS<0){
						return -1;
					}
					tmpPosS=tmpPosS + uniqueKeyword.length();		// go to next occurence
				} // for
				for (int j=0; j<nextOccur; j++)
				{
				tmpPosS=htmlStr.indexOf(nextKey, tmpPosS);		// next point
				if (tmpPosS<0){
					return -1;
				}
				tmpPosS=tmpPosS + nextKey.length();		// current pos + end point position
				} // for
				tmpPosE=htmlStr.indexOf(endKey, tmpPosS);		// next point
				if (tmpPosE<0){
					return -1;
				}
				result=tmpPosS;
			}
	    	return result;
	    }

	/**
	 * Downloads a URL and decodes the whole body in the given charset. Returns null on any
	 * failure: a bad URL, a timeout, an I/O error or an unknown encoding. The timeouts are in
	 * seconds.
	 */
	public static String getWebHTML(String urlpath, String encoding, int connectTO, int readTO) {
    	URL myURL; 
    	String myString=null;
    	InputStream is=null;
    	try {
			myURL = new URL(urlpath);
			logMsg("[getWebHTML]getWebArray url:" + urlpath);
			
			URLConnection ucon = myURL.openConnection();
			
			ucon.setConnectTimeout(connectTO*1000);
		    ucon.setReadTimeout(readTO*1000);

			logMsg("[getWebHTML] b4 getInputStream");
			is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			logMsg("[getWebHTML] b4 decode");
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			logMsg("[getWebHTML] b4 read buffer");
			int current = 0;
			// Bytes are read one at a time into a growable buffer. The buffered stream keeps this
			// from being one system call per byte.
			while((current = bis.read()) != -1){
			    baf.append((byte)current);
			}
			byte[] httpByte = baf.toByteArray();
			myString = new String(httpByte, encoding);
			logMsg("[getWebHTML] done baf append");
		} catch (Exception e){
			logMsg("[getWebHTML] onononononoononon exceptionnnn: " + e.getMessage() );
		} finally {
			// Closing the stream also releases the connection, whether the read ended or failed.
			try { if (is != null) is.close(); } catch (Exception e) {}
		}
		logMsg("[getWebHTML] " + myString);
	    return myString;
    } 
	/**
	 * Splits a downloaded body into lines on "\n", then each line on delimiter. delimiter is a
	 * regular expression because String.split is used. Each row has 24 slots, and unused slots
	 * stay null.
	 */
	public static String[][] getWebHTML2Array(String urlpath, String delimiter, String encoding) {
    	// Returned as is, with a single null cell, when the download or split throws; this
    	// includes a null body.
    	String[][] stocks = new String[1][1];
    	
		try {
    		String html = getWebHTML(urlpath, encoding, WEB_Timeout_Connect, WEB_Timeout_Read);

				String[] lines = new String[html.split("\\n").length];
				int row, col;

				stocks=new String[html.split("\\n").length][24];
				lines=html.split("\\n");		// array -> separate each line
		    	for (row=0; row<lines.length; row++){
		    		String[] cols=lines[row].split(delimiter);		// array -> separate each value of the stock
		    		for (col=0; col<cols.length; col++){
		    			stocks[row][col]=cols[col];
		    		}
		    	}
			
		} catch (Exception e){
		}
    	return stocks;
    } 
	
	/**
	 * Fetches the update file with 1-second timeouts, shorter than the full recipe fetch.
	 */
	private static String getWebHTML_XMLRecipeUpdate() {
		return getWebHTML(System.getProperty(PROP_RecipeFeed, URLRecipeFeed) + "recipe_update.xml", ENCODING_BIG5, 1, 1);					
    } 
	private static String getWebHTML_XMLRecipe() {
		return getWebHTML(System.getProperty(PROP_RecipeFeed, URLRecipeFeed) + "recipe.xml", ENCODING_BIG5, WEB_Timeout_Connect, WEB_Timeout_Read);					
    } 

	/**
	 * Passes its arguments unchanged to ChokRiceKing.updateProgressValue.
	 */
	public static void updateProgressValueFromModCommon(int value, String msg, int rangeStart, int rangeEnd, int loopNum, int loopI) {
		ChokRiceKing.updateProgressValue(value, msg, rangeStart, rangeEnd, loopNum, loopI);
	}

    /**
     * Downloads the recipe feed and builds one ClsRecipe per record, up to the <TotalRcd> count.
     * The <Updated> text is appended to the caller's lastUpdate. A failed download or a count that
     * is missing, non-numeric or zero gives an empty list.
     */
    public static ArrayList<ClsRecipe> getWebXML2RecipeClsArray(StringBuilder lastUpdate) {
        ArrayList<ClsRecipe> arr = new ArrayList<ClsRecipe>();
        
    	ChokRiceKing.updateProgressValue(10, "", 0, 0, 0, 0); 

        String tHTML=getWebHTML_XMLRecipe();
        if (tHTML!=null) {
	        // An empty nextKey with nextOccur 0 skips the second search stage, so only the keyword
	        // and end tag matter.
	        String tNumRcd = getHTMLCleanerByLawKeyword(0, tHTML, "<TotalRcd>", 1, "", 0, "</TotalRcd>");
	        lastUpdate.append(getHTMLCleanerByLawKeyword(0, tHTML, "<Updated>", 1, "", 0, "</Updated>"));
			logMsg("rcd: " + tNumRcd);
        
	        if (strToInt(tNumRcd, 0)>0){
	        	int startPos=0;
	        	for (int i=0; i < strToInt(tNumRcd, 0); i++){
	        		ChokRiceKing.updateProgressValue(0, "Updating info...", 10, 30, strToInt(tNumRcd, 0), i); 
	        		ClsRecipe o1=new ClsRecipe();
	        		// startPos lands just after the next "<record>" following the previous one, so
	        		// each pass advances one record. Each field is then searched from there, and a
	        		// tag absent from a record is taken from a later one.
	        		startPos=getPosIndexFromStr(startPos, tHTML, "<record>", 1, "", 0, "<id>");
					o1.setID( getHTMLCleanerByLawKeyword(startPos, tHTML, "<id>", 1, "", 0, "</id>") );
					o1.setName( getHTMLCleanerByLawKeyword(startPos, tHTML, "<name>", 1, "", 0, "</name>") );
					o1.setCategory( getHTMLCleanerByLawKeyword(startPos, tHTML, "<category>", 1, "", 0, "</category>") );
					o1.setMethodType( getHTMLCleanerByLawKeyword(startPos, tHTML, "<methodtype>", 1, "", 0, "</methodtype>") );
					o1.setCuisine( getHTMLCleanerByLawKeyword(startPos, tHTML, "<cuisine>", 1, "", 0, "</cuisine>") );
					o1.setIngredientType( getHTMLCleanerByLawKeyword(startPos, tHTML, "<ingredienttype>", 1, "", 0, "</ingredienttype>") );
					o1.setDifficulty( getHTMLCleanerByLawKeyword(startPos, tHTML, "<difficulty>", 1, "", 0, "</difficulty>") );
					o1.setTime( getHTMLCleanerByLawKeyword(startPos, tHTML, "<time>", 1, "", 0, "</time>") );
					o1.setFlavor(getHTMLCleanerByLawKeyword(startPos, tHTML, "<flavor>", 1, "", 0, "</flavor>"));
					o1.setIngredient( getHTMLCleanerByLawKeyword(startPos, tHTML, "<ingredient>", 1, "", 0, "</ingredient>") );
					o1.setMarinade( getHTMLCleanerByLawKeyword(startPos, tHTML, "<marinade>", 1, "", 0, "</marinade>") );
					o1.setSeasoning( getHTMLCleanerByLawKeyword(startPos, tHTML, "<seasoning>", 1, "", 0, "</seasoning>") );
					o1.setMethod( getHTMLCleanerByLawKeyword(startPos, tHTML, "<method>", 1, "", 0, "</method>") );
					o1.setTips( getHTMLCleanerByLawKeyword(startPos, tHTML, "<tips>", 1, "", 0, "</tips>") );
					o1.setSource( getHTMLCleanerByLawKeyword(startPos, tHTML, "<source>", 1, "", 0, "</source>") );
					o1.setLinkSrc( getHTMLCleanerByLawKeyword(startPos, tHTML, "<linksrc>", 1, "", 0, "</linksrc>") );
					o1.setLinkPhoto( getHTMLCleanerByLawKeyword(startPos, tHTML, "<linkphoto>", 1, "", 0, "</linkphoto>") );
					o1.setStartMth( getHTMLCleanerByLawKeyword(startPos, tHTML, "<start_month>", 1, "", 0, "</start_month>") );
					o1.setEndMth( getHTMLCleanerByLawKeyword(startPos, tHTML, "<end_month>", 1, "", 0, "</end_month>") );
					o1.setBias( getHTMLCleanerByLawKeyword(startPos, tHTML, "<bias>", 1, "", 0, "</bias>") );
					arr.add(o1);
	        	} //for
	        } //if
        } //if
    	return arr;
    }
    /**
     * Returns 1 when the update file's <Updated> text equals prefXMLVersion, 0 when it differs,
     * and -1 when the download failed. A missing tag compares as "".
     */
    public static int getWebXML2IsUpToDate(String prefXMLVersion) {
        int isUpToDate=-1;
        
        String tHTML=getWebHTML_XMLRecipeUpdate();
        if (tHTML!=null) {
	        String tNumRcd = getHTMLCleanerByLawKeyword(0, tHTML, "<TotalRcd>", 1, "", 0, "</TotalRcd>");
	        String tLastUpdated = getHTMLCleanerByLawKeyword(0, tHTML, "<Updated>", 1, "", 0, "</Updated>");
			logMsg("rcd: " + tNumRcd);
        
	        if (tLastUpdated.equals(prefXMLVersion)){
	        	isUpToDate=1;
	        } else {
	        	isUpToDate=0;
	        }
        }
        return isUpToDate;
    }
	
    /**
     * Counts non-overlapping matches: "aaaa" with "aa" gives 2. A null argument or an empty
     * searchFor gives 0, because the loop condition needs len>0.
     */
    public static int StrCountOccurence(String orig, String searchFor) {
        int result = 0;
        if (orig != null && searchFor != null) {
            for (int step, start = 0, len = searchFor.length(); len > 0; ) {
                if ((step = orig.indexOf(searchFor, start)) == -1) break;
                result++;
                start = step + len;
            }
        }
        return result;
    }
    	
    /**
     * Formats with exactly dp decimals, using the default locale's NumberFormat, which also adds
     * grouping. In a comma-grouping locale, "1234.5" with dp 2 gives "1,234.50". Unparsable input
     * returns nonNumberString.
     */
    public static String strFormatFloat(String orig, int dp, String nonNumberString){
		String tmpValue=nonNumberString;
		try{
			NumberFormat nf = NumberFormat.getInstance();
    		nf.setMaximumFractionDigits(dp);
    		nf.setMinimumFractionDigits(dp);
    		float val = Float.parseFloat(orig);
    		tmpValue=nf.format(val);
		}catch(Exception e){
		}
    	return tmpValue;
	}
    /**
     * When isApplyFormat is false, the dp limits are ignored and the plain float text is returned,
     * such as "1234.5".
     */
    public static String strFormatFloat(String orig, int dpMax, int dpMin, String nonNumberString, boolean isApplyFormat){
		String tmpValue=nonNumberString;
		try{
			NumberFormat nf = NumberFormat.getInstance();
    		nf.setMaximumFractionDigits(dpMax);
    		nf.setMinimumFractionDigits(dpMin);
    		float val = Float.parseFloat(orig);
    		if (isApplyFormat) {
    			tmpValue=nf.format(val);
    		} else {
    			tmpValue=String.valueOf(val);
    		}
		}catch(Exception e){
		}
    	return tmpValue;
	}
    /**
     * Returns orig unchanged, not reformatted, when it parses as a float.
     */
    public static String strFormatNumeric(String orig, String nonNumberString){
		String tmpValue=nonNumberString;
		try{
    		Float.parseFloat(orig);
    		tmpValue=orig;
		}catch(Exception e){
		}
    	return tmpValue;
	}
    /**
     * Pads a numeric code to five digits: "5" becomes "00005". Non-numeric codes pass through.
     */
    public static String strFormatSymbolDB2M18(String stockCode){
    	String currSymbol;		
    	try{
    		currSymbol=String.format("%05d",(Integer.parseInt(stockCode)));
    	} catch (Exception e){
    		currSymbol=stockCode;
    	}
    	return currSymbol;
	}
    /**
     * Prefixes "HKG:" and pads to four digits: "5" becomes "HKG:0005", while "12345" stays five
     * digits.
     */
    public static String strFormatSymbolDB2Goog(String stockCode){
    	String currSymbol;		
    	try{
    		currSymbol="HKG:"+String.format("%04d",(Integer.parseInt(stockCode)));
    	} catch (Exception e){
    		currSymbol=stockCode;
    	}
    	return currSymbol;
	}
	/**
	 * Reverses strFormatSymbolDB2Goog for exactly four digits: "HKG:0005" becomes "5". Anything
	 * else is returned unchanged.
	 */
	public static String strFormatSymbolGoog2DB(String stockCode){
		int numericLen=4;
    	String currSymbol;		
    	if (Pattern.matches("HKG:[0-9]{"+String.valueOf(numericLen)+"}", stockCode)){
    		// The substring offset 4 equals the length of "HKG:", which is also numericLen.
    		if (isNumeric(currSymbol=stockCode.substring(numericLen, stockCode.length()))){
    			currSymbol=(String.valueOf(Integer.parseInt(currSymbol)));
    		}
    	} else {
    		currSymbol=stockCode;	
    	}
    	return currSymbol;
	}
	/**
	 * outFormat is used as the pattern for parsing myDate. Returns null when parsing fails.
	 */
	public static Date strFormatDate(String myDate, String outFormat){
        DateFormat dateFormat=new SimpleDateFormat(outFormat);
        Date date=null;
        try{
        	date = dateFormat.parse(myDate);
        } catch (Exception e){
        }
        return date;
    }
	/**
	 * Reformats a date string from inFormat to outFormat. An empty string gives the current time
	 * in outFormat. A string that does not parse is returned as given, and null gives null,
	 * through the caught exception.
	 */
	public static String strFormatDateStr(String myDate, String inFormat, String outFormat){
        DateFormat dFOrig=new SimpleDateFormat(inFormat);
        dFOrig.setTimeZone(TimeZone.getDefault());

        DateFormat dFNew=new SimpleDateFormat(outFormat);
        dFNew.setTimeZone(TimeZone.getDefault());

        String outDate;
        if (!"".equals(myDate)) {
        	try{
        		Date rsDate = dFOrig.parse(myDate);
        		outDate = dFNew.format(rsDate);
        	} catch (Exception e) {
        		outDate = myDate;
        	}
        } else {
         	Date date = new java.util.Date();
 			outDate = dFNew.format(date);
        }
       	return outDate;
    }
	/**
	 * imonth is 1-based (1 is January); the deprecated Date constructor wants year-1900 and a
	 * 0-based month.
	 */
	public static String strFormatDateStr(int iyear, int imonth, int iday, String outFormat){
    	String outDate;
        DateFormat dateFormat=new SimpleDateFormat(outFormat);
        dateFormat.setTimeZone(TimeZone.getDefault());
        try{
        	Date date = new Date(iyear-1900,imonth-1,iday);
			outDate = dateFormat.format(date);
        } catch (Exception e) {
        	outDate ="";
        }
       	return outDate;
    }
	/**
	 * Makes versions comparable as strings by left-padding each dot-separated part to four digits.
	 * Example: "1.2.10" gives "000100020010". Parts longer than four keep only their last four
	 * characters.
	 */
	public static String strFormatAppVersion(String appVersion){
    	String tmpVersion="";
    	String[] sArr=appVersion.split("\\.");
    	// split drops trailing empty parts, so input made only of dots gives an empty array and is
    	// returned as is.
    	if (sArr.length<=0) {
    		tmpVersion=appVersion;
    	}else{
    		for (int i=0; i<sArr.length; i++) {
    			String tmp="0000"+sArr[i];
    			tmpVersion +=tmp.substring(tmp.length()-4,tmp.length());
    		}
    	}
    	return tmpVersion;
	}
	/**
	 * Strips markup and whitespace noise anywhere in the text, including literal "\chr(n)"
	 * sequences. It then removes at most one double quote at each end, then one single quote at
	 * each end. Example: " \"abc\"\n" gives "abc". Null gives "".
	 */
	public static String strCleanField(String tmpSource) {
		if (tmpSource==null) {
			tmpSource="";
		}
		tmpSource=tmpSource.trim().replace("&nbsp;", "").replace("<br>", "").replace("\\chr(9)", "").replace("\\chr(10)", "").replace("\\chr(13)", "").replace("\r", "").replace("\n", "").replace("\t", "");
    	if (tmpSource.length()>0 && tmpSource.charAt(0)=='"'){
    		tmpSource=tmpSource.substring(1, tmpSource.length());
    	}    		
    	if (tmpSource.length()>0 && tmpSource.charAt(tmpSource.length()-1)=='"'){
    		tmpSource=tmpSource.substring(0, tmpSource.length()-1);
    	}    		
    	if (tmpSource.length()>0 && tmpSource.charAt(0)=='\''){
    		tmpSource=tmpSource.substring(1, tmpSource.length());
    	}    		
    	if (tmpSource.length()>0 && tmpSource.charAt(tmpSource.length()-1)=='\''){
    		tmpSource=tmpSource.substring(0, tmpSource.length()-1);
    	}    		
    	
    	tmpSource=tmpSource.trim();
    	return tmpSource;
    }	
	/**
	 * Removes at most one trimChar from each end; "xxabx" with 'x' gives "xab".
	 */
	public static String strTrimField(String tmpSource, char trimChar) {
    	if (tmpSource.length()>0 && tmpSource.charAt(0)==trimChar){
    		tmpSource=tmpSource.substring(1, tmpSource.length());
    	}    		
    	if (tmpSource.length()>0 && tmpSource.charAt(tmpSource.length()-1)==trimChar){
    		tmpSource=tmpSource.substring(0, tmpSource.length()-1);
    	}    		
    	return tmpSource;
    }	
	/**
	 * Removes every occurrence of ClsDbAdapter.DB_Default and trims; null gives "".
	 */
	public static String strReplaceDBDefaultField(String tmpSource) {
    	if (tmpSource==null) {
    		tmpSource="";
    	} else {
    		tmpSource=tmpSource.replace(ClsDbAdapter.DB_Default, "");
    	}
    	tmpSource=tmpSource.trim();
    	return tmpSource;
    }	
	/**
	 * Shows "---" when the cleaned text is empty. Otherwise it returns the original text, not the
	 * cleaned one.
	 */
	public static String strReplaceEmpty(String tmpSource) {
			String tmpSource2="---";
			if (strCleanField(tmpSource).length()==0) {
				return tmpSource2;
	        } else {
	        	return tmpSource;
	        }
		}	
	public static String strReplaceSubstringAll(String orig, String searchFor, String replaceWith) {
		int index = 0;
		StringBuffer sb = new StringBuffer(orig);

		while(true){
		   index = sb.toString().indexOf(searchFor, index);
		   if (index == -1) break;
	
		   sb.replace(index, index+searchFor.length(), replaceWith);
		   // Skipping past the inserted text stops a replacement that contains searchFor from
		   // being matched again. Example: "a" replaced by "aa" in "a" gives "aa".
		   index += replaceWith.length();
		}
		return sb.toString();
	}	
	/**
	 * Replaces from the start of the last matched searchUniqueKeyword through the end of
	 * searchEndKey. Example: "a<b>x</b>c" with "<b>", "</b>" and "Y" gives "aYc". The whole result
	 * then goes through strCleanField. If any key is missing, orig is returned uncleaned.
	 */
	public static String strReplaceSubstring(String orig, String searchUniqueKeyword, int searchUniOccur, String searchNextKey, int searchNextOccur, String searchEndKey, String replaceWith) {
			int tmpPosS=0,tmpPosSlast=0, tmpPosE;

				if (orig!=null){
					for (int i=0; i<searchUniOccur; i++){
							tmpPosS=orig.indexOf(searchUniqueKeyword, tmpPosSlast);
							if (tmpPosS<0){
							return orig;
						}
						tmpPosSlast=tmpPosS + searchUniqueKeyword.length();		// go to next occurence
					} // for
					for (int j=0; j<searchNextOccur; j++){
						tmpPosSlast=orig.indexOf(searchNextKey, tmpPosSlast);		// next point
						if (tmpPosSlast<0){
							return orig;
						}
						tmpPosSlast=tmpPosSlast + searchNextKey.length();		// current pos + end point position
					} // for
					tmpPosE=orig.indexOf(searchEndKey, tmpPosSlast);		// next point
					if (tmpPosE<0){
						return orig;
					}
					StringBuffer sb = new StringBuffer(orig);
					sb.replace(tmpPosS, tmpPosE+searchEndKey.length(), replaceWith);
					orig=sb.toString();
				orig=strCleanField(orig);
			}
		return orig;
	}	
	/**
	 * Expands unit suffixes into a plain number string. The first two escaped characters scale by
	 * 100,000,000 and 10,000, and K, M and B scale by a thousand, a million and a billion. Every
	 * occurrence multiplies again. Example: "1.5M" gives "1500000.0". If the remainder does not
	 * parse, the original text is returned.
	 */
	public static String strReplaceBillionNMillion(String orig) {
		int index = 0;
		StringBuffer sb = new StringBuffer(orig);
		String searchFor="";
		String tmpValue=orig;
		long multipler=1;

		searchFor="\u5104";
		while(true){
			index = sb.toString().indexOf(searchFor, index);
			if (index == -1) break;
			multipler*=100000000;
			sb.replace(index, index+searchFor.length(), "");
			index += "".length();
		}
		searchFor="\u842c";
		while(true){
			index = sb.toString().indexOf(searchFor, index);
			if (index == -1) break;
			multipler*=10000;
			sb.replace(index, index+searchFor.length(), "");
			index += "".length();
		}
		searchFor="K";
		while(true){
			index = sb.toString().indexOf(searchFor, index);
			if (index == -1) break;
			multipler*=1000;
			sb.replace(index, index+searchFor.length(), "");
			index += "".length();
		}
		searchFor="M";
		while(true){
			index = sb.toString().indexOf(searchFor, index);
			if (index == -1) break;
			multipler*=1000000;
			sb.replace(index, index+searchFor.length(), "");
			index += "".length();
		}
		searchFor="B";
		while(true){
			index = sb.toString().indexOf(searchFor, index);
			if (index == -1) break;
			multipler*=1000000000;
			sb.replace(index, index+searchFor.length(), "");
			index += "".length();
		}
		try{
			float val = Float.parseFloat(sb.toString());
			// long multiplier times float gives a float, so very large results lose precision.
			tmpValue = String.valueOf(multipler * val);
		} catch (Exception e) {
			//just give original orig
		}
		
		return tmpValue;
	}	
	/**
	 * Builds coloured HTML for each message. With both languages set, each line is shown in the
	 * source colour followed by its translation in the target colour. Without them, or when
	 * translation throws, the whole message is shown in the source colour with XML_NEWLINE turned
	 * into <br>. The caller's msg array is modified in place.
	 */
	public static Spanned[] strTranslate(String[] msg, Language fromLang, Language toLang){
		String[][] msgLines= new String[msg.length][1];
		String[][] res= new String[msg.length][1];
		String delimiter="ZZZYYYZZZ";
		String[] translatedText;
		translatedText = new String[msg.length];
		Translate.setHttpReferrer("www.appmaker.example");
		String colorFromLang="<font color='#774411'>";
		String colorToLang="<font color='#114477'>";
		Spanned[] sp=new Spanned[msg.length];
		for (int i=0; i<msg.length; i++){
			translatedText[i]=colorFromLang + strReplaceSubstringAll(msg[i], ChokRiceKing.XML_NEWLINE,"<br>") + "</font>";
			if (fromLang != null && toLang != null){
				try {
					// Swapping XML_NEWLINE for a plain marker lets split cut the message into
					// lines, without regex metacharacters, so each line is translated as one array
					// element.
					msg[i]=strReplaceSubstringAll(msg[i], ChokRiceKing.XML_NEWLINE,delimiter);
					msgLines[i]=msg[i].split(delimiter);
		            res[i] = Translate.execute(msgLines[i], fromLang, toLang);
		            if (msgLines[i].length>0){
		            	String tmpStr="";
			            for (int j=0; j<msgLines[i].length; j++){
			            	tmpStr += colorFromLang + msgLines[i][j] + "</font><br>" + colorToLang + res[i][j] + "</font><br>";
			            }
			            // Drops the trailing "<br>" so the last translated line does not add an
			            // empty line.
			            translatedText[i] = tmpStr.substring(0, tmpStr.length()-"<br>".length());
		            }
				} catch (Exception e) {
				    e.printStackTrace();
				}
			}
			sp[i]=Html.fromHtml(translatedText[i]);
		}

		return sp;
	}

	/**
	 * Returns defVal for null or non-integer text; "12.5" gives defVal.
	 */
	public static int strToInt(String orig, int defVal){
		int tmp;
		try{
    		tmp=Integer.parseInt(orig);
    	}catch(Exception e){
    		tmp=defVal;
    	}
		return tmp;
	}
	/**
	 * Returns defVal for null or text Float.parseFloat rejects.
	 */
	public static float strToFloat(String orig, float defVal){
		float tmp;
		try{
    		tmp=Float.parseFloat(orig);
    	}catch(Exception e){
    		tmp=defVal;
    	}
		return tmp;
	}
	/**
	 * Draws one star per started unit of rating, because the loop runs while i<rating: "2.5" gives
	 * three stars. Text that does not parse gives an empty coloured font element.
	 */
	public static String strToHTML_Rating(String rating) {
    	float fRating;		
		String tmpColor="#EE9900";
		String tmpHTML="";
		try{
			fRating = Float.parseFloat(rating);
			for(int i=0; i<fRating; i++){
				tmpHTML+= "\u2605";		// filled star
			}
    	}catch(Exception e){
    		tmpHTML="";
    	}
		tmpHTML="<font color='"+tmpColor+"'>"+tmpHTML+"</font>";
    	return tmpHTML;
    }	
}
