/*
 * Downloads the home-screen XML feed from the URL given by BrinovioAPI and fills one HomeData with
 * a headline, a news list and three video lists. run walks the pull-parser events, and when it
 * sees a recognised section start tag it steps to that section's first child tag and passes the
 * same parser to a section reader. Each reader consumes events until it meets a tag carrying its
 * section's name, and then the top loop carries on. A non-200 reply or any exception returns the
 * HomeData as filled so far, which may be empty.
 */
package com.brinovio.arirangtv.parser;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.home.HomeData;
import com.brinovio.arirangtv.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HomeParser {
	public static final String TAG = HomeParser.class.getSimpleName();
	
	public HomeData run() {
		HomeData homeData = new HomeData();
		
		try {
			URL url = new URL(BrinovioAPI.INSTANCE.getHomeUrl());
			URLConnection connection = url.openConnection();
			// Only a 200 reply is parsed; the cast needs an HTTP(S) URL, and a ClassCastException
			// from any other scheme lands in the catch below.
			if(((HttpURLConnection)connection).getResponseCode() == HttpURLConnection.HTTP_OK) {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(connection.getInputStream(), "utf-8");

		        int parserEvent = parser.getEventType();
		        
		        while(parserEvent != XmlPullParser.END_DOCUMENT) {
		            switch(parserEvent) {
		                case XmlPullParser.START_TAG:
		                    String tag = parser.getName();
		                    if(tag.equalsIgnoreCase("Headline")) {
		                        // nextTag moves off the section's own start tag, skipping
		                        // whitespace; without it the reader would start with name equal to
		                        // its stop tag and return at once with nothing read.
		                        parser.nextTag();
		                        homeData.mHeadlineData = getHeadline(parser);
		                    } else if(tag.equalsIgnoreCase("Top_Stories")) {
		                        parser.nextTag();
		                        homeData.mNewsData = getNewsData(parser);
		                    } else if(tag.equalsIgnoreCase("Latest_Full")) {
		                        parser.nextTag();
		                        homeData.mLatestFullData = getVODList(parser, tag);
		                    } else if(tag.equalsIgnoreCase("Clips")) {
		                    	parser.nextTag();
		                    	homeData.mClipsData = getVODList(parser, tag);
		                    } else if(tag.equalsIgnoreCase("Most_Popular")) {
		                    	parser.nextTag();
		                    	homeData.mMostPopularData = getVODList(parser, tag);
		                    }
		                    break;
		            }
		            
		            // Runs after every event, including the ones the readers leave the parser on,
		            // so the loop always advances.
		            parserEvent = parser.next();
		        }
			} else {
				Logger.error(TAG, "err");
				return homeData;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.error(TAG, "err");
			return homeData;
		}
		
		Logger.debug(TAG, "Home Parser Ok");
		
		return homeData;
	}
	
	/**
	 * Reads one headline's fields until the current tag name is exactly "Headline"
	 * (case-sensitive, unlike the caller's check), normally at its end tag. Most fields step once
	 * with next and take that event's text, so an empty element such as <news_title/> gives the
	 * END_TAG's getText, which is null.
	 */
	private CommonListData getHeadline(XmlPullParser parser) throws XmlPullParserException,IOException {
		CommonListData headLineData = new CommonListData();
		 
        String name = parser.getName(); 
        int eventType = parser.getEventType();         
  
        while ((eventType != XmlPullParser.END_DOCUMENT) && !(name.equals("Headline"))) { 
            switch (eventType) { 
            case XmlPullParser.START_TAG:
                name = parser.getName(); 
                if (name.equalsIgnoreCase("news_time")) {
                	parser.next();
                	headLineData.date = parser.getText();
                } else if(name.equalsIgnoreCase("news_title")) {
                	parser.next();
                	headLineData.title = parser.getText();
                } else if(name.equalsIgnoreCase("news_contents")) {
                	// nextText gathers all text up to the closing tag and the result is trimmed,
                	// while the other fields are stored exactly as they appear.
                	headLineData.script = parser.nextText().trim();
                } else if(name.equalsIgnoreCase("news_img")) {
                	parser.next();
                	headLineData.thumbnail = parser.getText(); 
                } else if(name.equalsIgnoreCase("news_playurl")) {
                	parser.next();
                	headLineData.detailUrl = parser.getText(); 
                }
                break; 
            // End-tag names are recorded so that the loop condition can see the closing Headline
            // tag and stop.
            case XmlPullParser.END_TAG:
                name = parser.getName(); 
                break; 
            } 
            eventType = parser.next(); 
        } 
		
		return headLineData;
	}
	
	/**
	 * Builds one CommonListData per News_List element, stopping at a tag named exactly
	 * "Top_Stories". An empty section returns an empty list, never null.
	 */
	private ArrayList<CommonListData> getNewsData(XmlPullParser parser) throws XmlPullParserException,IOException {
		ArrayList<CommonListData> newsData = new ArrayList<CommonListData>();
		 
        String name = parser.getName(); 
        int eventType = parser.getEventType();         
        // Gives field tags that appear before any News_List an object to write into; that object
        // is never added to the list.
        CommonListData item = new CommonListData();
        
        while ((eventType != XmlPullParser.END_DOCUMENT) && !(name.equals("Top_Stories"))) { 
            switch (eventType) { 
            case XmlPullParser.START_TAG:
                name = parser.getName(); 
                if (name.equalsIgnoreCase("News_List")) {
                	item = new CommonListData();
                } else if (name.equalsIgnoreCase("news_time")) {
                	parser.next();
                	item.date = parser.getText();
                } else if(name.equalsIgnoreCase("news_title")) {
                	parser.next();
                	item.title = parser.getText();
                } else if(name.equalsIgnoreCase("news_img")) {
                	parser.next();
                	item.thumbnail = parser.getText(); 
                } else if(name.equalsIgnoreCase("news_playurl")) {
                	parser.next();
                	item.detailUrl = parser.getText(); 
                }
                break; 
            case XmlPullParser.END_TAG:
                name = parser.getName(); 
                if(name.equalsIgnoreCase("News_List")) {
                	// Items are added only when their News_List closes, so two complete
                	// <News_List> blocks give a list of size 2, and a block cut off by
                	// END_DOCUMENT is dropped.
                	newsData.add(item);
                }
                break; 
            } 
            eventType = parser.next(); 
        } 
		
		return newsData;
	}
	
	/**
	 * Follows the same pattern as getNewsData but with Vod_List items, and stopTag lets this one
	 * method serve the Latest_Full, Clips and Most_Popular sections.
	 */
	private ArrayList<CommonListData> getVODList(XmlPullParser parser, String stopTag) throws XmlPullParserException,IOException {
		ArrayList<CommonListData> vodData = new ArrayList<CommonListData>();
		 
        String name = parser.getName(); 
        int eventType = parser.getEventType();         
        CommonListData item = new CommonListData();
        
        while ((eventType != XmlPullParser.END_DOCUMENT) && !(name.equals(stopTag))) { 
            switch (eventType) { 
            case XmlPullParser.START_TAG:
                name = parser.getName(); 
                if (name.equalsIgnoreCase("Vod_List")) {
                	item = new CommonListData();
                } else if (name.equalsIgnoreCase("vod_date")) {
                	parser.next();
                	item.date = parser.getText();
                } else if(name.equalsIgnoreCase("program_title")) {
                	// program_title fills name, while title comes from show_name or vod_title.
                	parser.next();
                	item.name = parser.getText();
                } else if(name.equalsIgnoreCase("show_name")) {
                	parser.next();
                	item.title = parser.getText();
                } else if(name.equalsIgnoreCase("show_img")) {
                	parser.next();
                	item.thumbnail = parser.getText(); 
                } else if(name.equalsIgnoreCase("vod_title")) {
                	// show_name and vod_title both write title, and show_img and vod_img both
                	// write thumbnail, so the later tag in each item wins; show_name "A" followed
                	// by vod_title "B" leaves title "B".
                	parser.next();
                	item.title = parser.getText();
                } else if(name.equalsIgnoreCase("vod_img")) {
                	parser.next();
                	item.thumbnail = parser.getText(); 
                } else if(name.equalsIgnoreCase("vod_playurl")) {
                	parser.next();
                	item.detailUrl = parser.getText(); 
                }
                break; 
            case XmlPullParser.END_TAG:
                name = parser.getName(); 
                if(name.equalsIgnoreCase("Vod_List")) {
                	vodData.add(item);
                }
                break; 
            } 
            eventType = parser.next(); 
        } 
		
		return vodData;
	}
}
