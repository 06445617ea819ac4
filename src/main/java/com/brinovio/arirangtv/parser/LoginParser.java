/*
 * Sends the login ID and password as URL-encoded query parameters to the login URL, maps the XML
 * reply to one of BrinovioAPI's login codes, and sets the shared login flag. It returns -1 for a
 * non-200 reply, for any exception, or when no verdict is reached.
 */
package com.brinovio.arirangtv.parser;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginParser {
	public static final String TAG = LoginParser.class.getSimpleName();
	
	public int run(String loginID, String password) {
		int ret = -1;
		
		try {
			StringBuilder path = new StringBuilder(BrinovioAPI.INSTANCE.getLoginUrl());
			// String.valueOf turns a null ID or password into the text "null" before it is
			// encoded.
			path.append("?User_ID=").append(URLEncoder.encode(String.valueOf(loginID), "UTF-8"))
				.append("&User_PWD=").append(URLEncoder.encode(String.valueOf(password), "UTF-8"));
			URL url = new URL(path.toString());
			URLConnection connection = url.openConnection();
			
			if(((HttpURLConnection)connection).getResponseCode() == HttpURLConnection.HTTP_OK) {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(connection.getInputStream(), "utf-8");

		        int parserEvent = parser.getEventType();
		        String tag = "";
		        // [0]: Result text, [1]: ErrorCategory text
		        String loginPara[] = new String[2];
		        
		        for(int i=0; i<loginPara.length; i++)
		        	loginPara[i] = ""; 
		        
		        while(parserEvent != XmlPullParser.END_DOCUMENT) {
		        	if(parserEvent == XmlPullParser.START_TAG) {
		        		tag = parser.getName();
		        	} else if(parserEvent == XmlPullParser.TEXT) {
		        		// tag holds the most recent start or end tag name, so whitespace after
		        		// </Result> is also appended; "True" followed by a newline and indent
		        		// reads as "True\n  " until the trim below.
		        		if(tag.equals("Result"))
		        			loginPara[0] += parser.getText();
		        		else if(tag.equals("ErrorCategory")) 
		        			loginPara[1] += parser.getText();
		        	} else if(parserEvent == XmlPullParser.END_TAG) { 
		        		tag = parser.getName();
		        		
		        		// The verdict is made only at the closing Authentication tag, and the
		        		// break ends the event loop right after it.
		        		if(tag.equals("Authentication")) {
		        			for(int i=0; i<loginPara.length; i++)
		        				loginPara[i] = loginPara[i].trim();
		        			
		        			if(loginPara[0].equals("True")) { 
		        				ret = BrinovioAPI.LOGIN_OK;
		        				BrinovioAPI.INSTANCE.setLogin(true);
		        			} else {
		        				// A category other than "ID" or "Password" leaves ret at -1 but
		        				// still clears the login flag.
		        				if(loginPara[1].equals("ID"))
		        					ret = BrinovioAPI.LOGIN_ERR_ID; 
		        				else if(loginPara[1].equals("Password"))
		        					ret = BrinovioAPI.LOGIN_ERR_PASS; 
		        				
		        				BrinovioAPI.INSTANCE.setLogin(false);
		        			}
		        			
		        			break;
		        		}
		        	}
		        	parserEvent = parser.next();
		        }
			} else {
				Logger.error(TAG, "err");
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.error(TAG, "err");
			// Any failure reports -1, the same code used for a reply that gives no verdict.
			ret = -1;
		}
		
		return ret;
	}
}
