/*
 * Fetches news XML. listParser pages through the list endpoint built from the news list URL held
 * in BrinovioAPI, and detailParser reads a single article. Paging state lives in two fields that
 * listParser advances and the page accessors read. resetPlayListPageCount returns them to the
 * start, so the next listParser call requests page one again.
 */
package com.brinovio.arirangtv.parser;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.CommonDetailData;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsParser {
	public static final String TAG = NewsParser.class.getSimpleName();
	
	/**
	 * Element names are compared case-insensitively; News_List wraps one list entry.
	 */
	private static final String TAG_NEWS_ITEM			= "News_List";
	private static final String TAG_NEWS_TIME			= "news_time";
	private static final String TAG_NEWS_TITLE			= "news_title";
	private static final String TAG_NEWS_IMAGE			= "news_img";
	private static final String TAG_NEWS_VOD_URL		= "news_vod";
	private static final String TAG_NEWS_DETAIL_URL		= "news_playurl";
	private static final String TAG_NEWS_WEBVIEW_URL	= "news_webview";
	private static final String TAG_NEWS_DURATION	= "news_duration";
	
	/**
	 * -1 means the total page count is not yet known; it is replaced by the TotalPage value of the
	 * first page that contains one.
	 */
	private int mLastPlayListPage = -1;
	/**
	 * One-based number of the page the next listParser call will request.
	 */
	private int mCurrentPlayListPage = 1;
	
	public ArrayList<CommonListData> listParser(String key) {
		ArrayList<CommonListData> list = new ArrayList<CommonListData>(); 
		// Fetches only while the total is unknown or pages remain. Example: with TotalPage 3 and
		// current 4, nothing is requested and an empty list returns.
		if(mLastPlayListPage == -1 || mLastPlayListPage >= mCurrentPlayListPage){
			String sourceString = BrinovioAPI.INSTANCE.getNewsListUrl() + key;
			// Every occurrence of the exact text "Page=" gets the number appended:
			// "...?Page=&Key=x" on page 2 becomes "...?Page=2&Key=x".
			sourceString = sourceString.replace("Page=", "Page="+mCurrentPlayListPage);
			try {
				URL url = new URL(sourceString);
				URLConnection urlConnection = url.openConnection();
				
				HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
				if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Logger.error(TAG, "err");
					return list;
				}
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(urlConnection.getInputStream(), "utf-8");
				
				int eventType = xpp.getEventType();
				// Created before the loop, so fields met before the first News_List start go into
				// an object that is never added.
				CommonListData item = new CommonListData();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							String tagName = xpp.getName();			
							if (tagName.equalsIgnoreCase(TAG_NEWS_ITEM))
								item = new CommonListData();
							else if(tagName.equalsIgnoreCase(TAG_NEWS_TIME)){
								// An empty element gives "".
								item.date = xpp.nextText().trim();					
							}else if(tagName.equalsIgnoreCase(TAG_NEWS_TITLE)){
								item.title = xpp.nextText().trim();
							}else if(tagName.equalsIgnoreCase(TAG_NEWS_IMAGE)){
								item.thumbnail = xpp.nextText().trim();
							}else if(tagName.equalsIgnoreCase(TAG_NEWS_DETAIL_URL)){
								item.detailUrl = xpp.nextText().trim();
							}else if(tagName.equalsIgnoreCase(TAG_NEWS_DURATION)){
								// A failure while reading the duration sets it to "" and continues
								// with the page instead of abandoning it.
								try{
									item.duration = xpp.nextText().trim();
								}catch(Exception e){
									item.duration = "";
								}
							}else if(tagName.equalsIgnoreCase("TotalPage")){
								// A non-numeric value throws here; the catch then returns the
								// entries collected so far without advancing the page.
								mLastPlayListPage = Integer.parseInt(xpp.nextText().trim());								
							}else if(tagName.equalsIgnoreCase("news_key")) {
								item.key = xpp.nextText().trim();
							}
							break;
						case XmlPullParser.END_TAG:
							tagName = xpp.getName();						
							if(tagName.equalsIgnoreCase(TAG_NEWS_ITEM))
								list.add(item);
							break;
					}
					eventType = xpp.next();				
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "err");
				return list;
			}					
			// Reached only when the whole page parsed; the non-200 and exception returns skip it,
			// so the next call asks for the same page. If no TotalPage was seen, the last page
			// stays -1 and every call keeps fetching.
			mCurrentPlayListPage++;			
		}
		return list;
	}
	
	public int getCurrentPlayListPage(){
		return mCurrentPlayListPage;
	}

	public int getLastPlayListPage(){
		return mLastPlayListPage;
	}

	public void resetPlayListPageCount(){
		mCurrentPlayListPage = 1;
		mLastPlayListPage = -1;
	}

	/**
	 * Stays false while the total is unknown (-1). Example: TotalPage 3 after pages 1 and 2 leaves
	 * current 3, so true; after page 3, current is 4 and it is false.
	 */
	public boolean hasPlayListMoreData(){
		if(mLastPlayListPage >= mCurrentPlayListPage){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads one article; with a non-200 status or an exception, the fields read so far return
	 * without the URL and key post-processing below.
	 */
	public CommonDetailData detailParser(String sourceString) {
		CommonDetailData detailData = new CommonDetailData();		
		try {
			URL url = new URL(sourceString);
			URLConnection urlConnection = url.openConnection();
			
			HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
			if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.error(TAG, "err");
				return detailData;
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(urlConnection.getInputStream(), "utf-8");
			
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String tagName = xpp.getName();
						if (tagName.equalsIgnoreCase(TAG_NEWS_ITEM)){
							// wrapper element, carries no value itself
						}else if(tagName.equalsIgnoreCase(TAG_NEWS_TIME)){
							detailData.date = xpp.nextText().trim();	
						}else if(tagName.equalsIgnoreCase(TAG_NEWS_TITLE)){
							detailData.title = xpp.nextText().trim();
						}else if(tagName.equalsIgnoreCase(TAG_NEWS_IMAGE)){
							detailData.thumbnail = xpp.nextText().trim();
						}else if(tagName.equalsIgnoreCase(TAG_NEWS_VOD_URL)){
							detailData.videoUrl = xpp.nextText().trim();
						}else if(tagName.equalsIgnoreCase(TAG_NEWS_WEBVIEW_URL)){
							
							detailData.webViewUrl = xpp.nextText().trim();
																					
						}else if(tagName.equalsIgnoreCase("news_key")) {
							detailData.key = xpp.nextText().trim();
						}else if(tagName.equalsIgnoreCase("news_share")){
							detailData.shareUrl = xpp.nextText().trim();
						}
						
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "err");
			return detailData;
		}					
		
		// The document's video path is made absolute by prefixing the VOD root URL that
		// MainParser.run stored.
		detailData.videoUrl = BrinovioAPI.INSTANCE.getVODRootUrl() + detailData.videoUrl;
		detailData.detailUrl = sourceString;
		// the key is taken from the last query parameter of the detail URL
		int pos = detailData.detailUrl.lastIndexOf("=") + 1;
		// Overrides any news_key element with the text after the URL's last "=":
		// ".../detail?id=123" gives "123"; with no "=", lastIndexOf gives -1, pos is 0 and the
		// whole URL becomes the key.
		detailData.key = detailData.detailUrl.substring(pos,detailData.detailUrl.length());
		Logger.debug(TAG, "detail key : " + detailData.key);
		return detailData;
	}	 
}
