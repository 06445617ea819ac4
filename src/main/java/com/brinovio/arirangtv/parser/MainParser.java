/*
 * Downloads XML over HTTP and walks it with a pull parser, copying the text of recognised elements
 * into the shared BrinovioAPI instance. run reads the gateway document, which supplies the other
 * endpoint addresses (news list, VOD root, banner, popup and more). It also hands the NewsCategory
 * and ShowCategory subtrees to two helpers that rebuild the category lists. popupViewRun and
 * bannerRun each read a small document of four fields. NewsParser builds its requests from the
 * news list and VOD root values that run stores, so run needs to have completed before them.
 */
package com.brinovio.arirangtv.parser;

import android.content.Context;
import android.util.Log;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.CategoryData;
import com.brinovio.arirangtv.util.Logger;
import com.brinovio.arirangtv.util.SharedPrefManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fetches XML documents with XmlPullParser and copies element text into the BrinovioAPI singleton.
 * Every method returns false on a non-200 status or any exception, and values already stored
 * before the failure stay in place.
 */
public class MainParser {
	public static final String TAG = MainParser.class.getSimpleName();
	
	/**
	 * Element names that run compares case-insensitively against each start tag; run's other
	 * element names are inline literals.
	 */
	private static final String TAG_ONAIR_URL		= "android_hls";
	private static final String TAG_NEWS_CATEGORY	= "NewsCategory";
	private static final String TAG_SHOW_CATEGORY	= "ShowCategory";
	private static final String TAG_NEWS_LIST_URL	= "NewsList";
	private static final String TAG_PROGRAM_LIST_URL=  "ShowList";
	private static final String TAG_SCHEDULE_URL	= "Schedule";
	private static final String TAG_ABOUT_URL		= "AboutUrl";
	private static final String TAG_VOD_URL			= "android_vod";
	private static final String TAG_HOME_URL		= "MainContents";
	private static final String TAG_BANNER_URL		= "Main_Banner";

	/**
	 * Reads the popup document at sourceString and stores its four values in the popup fields of
	 * BrinovioAPI; the Context argument is not read.
	 */
	public boolean popupViewRun(String sourceString, Context mContext) {
		try {
			URL url = new URL(sourceString);
			URLConnection urlConnection = url.openConnection();
			// A URL whose connection is not HTTP makes this cast throw ClassCastException, which
			// the catch turns into false; getResponseCode below is what actually sends the
			// request.
			HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
			if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.error(TAG, "err");
				return false;
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			// The body is always decoded as utf-8, whatever charset the response declares.
			xpp.setInput(httpURLConnection.getInputStream(), "utf-8");


			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String tagName = xpp.getName();
						if(tagName.equalsIgnoreCase("service_chk")){
							// next() moves to the element's first content event and getText()
							// returns it untrimmed, so surrounding whitespace or line breaks stay
							// in the stored value; if an element name repeats, each later
							// occurrence overwrites the earlier value.
							xpp.next();
							BrinovioAPI.INSTANCE.setPopupOn(xpp.getText());
						}else if(tagName.equalsIgnoreCase("image_url")){
							xpp.next();
							BrinovioAPI.INSTANCE.setPopupImgUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("link_url_android")){
							xpp.next();
							BrinovioAPI.INSTANCE.setPopupLinkUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("link_status")){
							xpp.next();
							BrinovioAPI.INSTANCE.setPopupLinkStatus(xpp.getText());
						}
					// START_TAG falls through into this case, whose break ends the switch; TEXT
					// and other events match neither case and are skipped.
					case XmlPullParser.END_TAG:
						break;
				}
				// After a value has been read the parser sits on that text, so this call steps to
				// the element's END_TAG.
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "err");
			return false;
		}
		Log.e("TvApp", "MainParser run end");
		return true;
	}
	/**
	 * Same walk as popupViewRun over the same four element names, but the values go into the
	 * banner fields of BrinovioAPI instead.
	 */
	public boolean bannerRun(String sourceString, Context mContext) {
		try {
			URL url = new URL(sourceString);
			URLConnection urlConnection = url.openConnection();

			HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
			if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.error(TAG, "err");
				return false;
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(httpURLConnection.getInputStream(), "utf-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String tagName = xpp.getName();
						if(tagName.equalsIgnoreCase("service_chk")){
							xpp.next();
							BrinovioAPI.INSTANCE.setBannerOn(xpp.getText());
						}else if(tagName.equalsIgnoreCase("image_url")){
							xpp.next();
							BrinovioAPI.INSTANCE.setBannerImgUrl(xpp.getText());
						}else if(tagName.equalsIgnoreCase("link_url_android")){
							xpp.next();
							BrinovioAPI.INSTANCE.setBannerLinkUrl(xpp.getText());
						}else if(tagName.equalsIgnoreCase("link_status")){
							xpp.next();
							BrinovioAPI.INSTANCE.setBannerLinkStatus(xpp.getText());
						}
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "err");
			return false;
		}
		Log.e("TvApp", "MainParser run end");
		return true;
	}

	public boolean run(Context mContext) {

		try {
			// The gateway address can be pointed elsewhere with -Dbrinovio.gateway=<url>.
			URL url = new URL(System.getProperty("brinovio.gateway", "https://img.broadcaster.example/api/gateurl_tv_pad.xml"));
			URLConnection urlConnection = url.openConnection();
			
			HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
			// This call sends the request; the parser below reads the body of this first
			// connection.
			if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.error(TAG, "err");
				return false;
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(httpURLConnection.getInputStream(), "utf-8");

			// the raw gateway XML is fetched a second time and cached as text
			StringBuilder sb = new StringBuilder();
			// This second read finishes before any parsing starts. The cached text is therefore
			// saved even if the parse later fails, and a failure here returns false before any
			// BrinovioAPI field changes.
			InputStreamReader inputStreamReader = new InputStreamReader(url.openStream());
			BufferedReader br = new BufferedReader(inputStreamReader);
			String line;
			while((line = br.readLine()) != null) {
				if(line.length() >= 0){
					// Each line is followed by one space, so line breaks become spaces: "<a>" then
					// "<b/>" is cached as "<a> <b/> ". This reader decodes with the platform
					// default charset, while the parser is told utf-8.
					sb.append(line + " ");
				}
			};

			Log.e("TvApp", "MainParser run start");
			SharedPrefManager.getInstance(mContext).setMainParserXML(sb.toString());

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String tagName = xpp.getName();
						// Matching ignores case, so "ANDROID_HLS" and "android_hls" both set the
						// on-air URL.
						if(tagName.equalsIgnoreCase(TAG_ONAIR_URL)){
							xpp.next();
							BrinovioAPI.INSTANCE.setOnAirUrl(xpp.getText());
						}else if(tagName.equalsIgnoreCase(TAG_NEWS_CATEGORY)){
							// nextTag() skips whitespace to the first child element;
							// non-whitespace text there throws, and run then returns false.
							xpp.nextTag();
							// The helper returns with the parser one event past </NewsCategory>,
							// and the next() at the end of this loop advances once more, so that
							// event is never examined by this switch; the same holds for
							// ShowCategory.
							this.newsCategoryParsing(xpp);
						}else if(tagName.equalsIgnoreCase(TAG_SHOW_CATEGORY)){
							xpp.nextTag();
							this.showCategoryParsing(xpp);
						}else if(tagName.equalsIgnoreCase(TAG_NEWS_LIST_URL)){
							xpp.next();
							BrinovioAPI.INSTANCE.setNewsListUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase(TAG_PROGRAM_LIST_URL)){
							xpp.next();
							BrinovioAPI.INSTANCE.setProgramListUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase(TAG_SCHEDULE_URL)){
							xpp.next();
							BrinovioAPI.INSTANCE.setScheduleUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase(TAG_ABOUT_URL)){
							xpp.next();
							BrinovioAPI.INSTANCE.setAboutUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase(TAG_VOD_URL)){
							xpp.next();
							BrinovioAPI.INSTANCE.setVODRootUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase(TAG_HOME_URL)){
							xpp.next();
							BrinovioAPI.INSTANCE.setHomeUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase(TAG_BANNER_URL)){
							xpp.next();
							BrinovioAPI.INSTANCE.setBannerUrl(xpp.getText());
							Log.v("100", "BannerUrl: " + BrinovioAPI.INSTANCE.getBannerUrl());
						}
						else if(tagName.equalsIgnoreCase("Login_Auth")){
							xpp.next();
							BrinovioAPI.INSTANCE.setLoginUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("NewsSearch")){
							xpp.next();
							BrinovioAPI.INSTANCE.setNewsSearchUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("ShowSearch")){
							xpp.next();
							BrinovioAPI.INSTANCE.setShowSearchUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("SignUP_URL")){
							xpp.next();
							BrinovioAPI.INSTANCE.setSignupUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("TermsofUse")){
							xpp.next();
							BrinovioAPI.INSTANCE.setTermsUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("Privacy")){
							xpp.next();
							BrinovioAPI.INSTANCE.setPrivacyUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("NoticeUrl")){
							xpp.next();
							BrinovioAPI.INSTANCE.setNoticeUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("facebook")){
							xpp.next();
							BrinovioAPI.INSTANCE.setFacebookUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("twitter")){
							xpp.next();
							BrinovioAPI.INSTANCE.setTwitterUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("google")){
							xpp.next();
							BrinovioAPI.INSTANCE.setGoogleUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("youtube")){
							xpp.next();
							BrinovioAPI.INSTANCE.setYoutubeUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("instagram")){
							xpp.next();
							BrinovioAPI.INSTANCE.setInstaUrl(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("LastNoticeDate")){
							xpp.next();
							BrinovioAPI.INSTANCE.setLastNotiDate(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("AndroidVersionCode")){
							xpp.next();
							BrinovioAPI.INSTANCE.setVersionCode(xpp.getText());
						}else if(tagName.equalsIgnoreCase("main_popup")){		//팝업 url
							xpp.next();
							BrinovioAPI.INSTANCE.setMainPopupURL(xpp.getText());
						}else if(tagName.equalsIgnoreCase("main_banner2019")){		//배너 url
							xpp.next();
							BrinovioAPI.INSTANCE.setBannerURL(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("aplus")){
							xpp.next();
							BrinovioAPI.INSTANCE.setAplus(xpp.getText());
						}
						else if(tagName.equalsIgnoreCase("navertv")){
							xpp.next();
							BrinovioAPI.INSTANCE.setNaverTV(xpp.getText());
						}

					case XmlPullParser.END_TAG:
						break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "err");
			return false;
		}
		Log.e("TvApp", "MainParser run end");
		
		return true;
	}
	
	/**
	 * Expects each direct child of NewsCategory to wrap one inner element whose name becomes the
	 * category code and whose text becomes the display name. Example:
	 * <Cat><pol>Politics</pol></Cat> adds CategoryData("Politics", "pol"). On entry the parser
	 * must sit on the first child's start tag.
	 */
	private void newsCategoryParsing(XmlPullParser xpp) throws XmlPullParserException, IOException{
		// The list is emptied first, so each run replaces the categories instead of appending; an
		// exception partway leaves only the entries added before it.
		BrinovioAPI.INSTANCE.getNewsCategory().clear();
		String tagName = xpp.getName();
		int eventType = xpp.getEventType();
		// The stop test is case-sensitive, unlike run's matching, so the loop ends only at an
		// END_TAG spelled exactly NewsCategory, or at the document end.
		while(eventType != XmlPullParser.END_DOCUMENT && !(tagName.equals(TAG_NEWS_CATEGORY))){
			switch(eventType){
				case XmlPullParser.START_TAG:
					// Steps from the wrapper (<Cat>) to its inner element (<pol>), whose name is
					// kept as the code; then next() moves to that element's text.
					xpp.nextTag();
					tagName = xpp.getName();
					eventType = xpp.next();
					// An empty inner element yields END_TAG here instead of TEXT, so nothing is
					// added for it.
					if(eventType == XmlPullParser.TEXT){
						String categoryName = xpp.getText();
						if(!categoryName.isEmpty()){
							BrinovioAPI.INSTANCE.addNewsCategory(new CategoryData(categoryName, tagName));
							Logger.debug(TAG, "News Category : " + categoryName + " = " +tagName);
						}
					}
					break;
				// Recording each closing tag's name is what lets the loop condition see
				// </NewsCategory> and stop.
				case XmlPullParser.END_TAG:
					tagName = xpp.getName();		
					break;
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Same walk as newsCategoryParsing, but over ShowCategory and into the TV category list, which
	 * is cleared first.
	 */
	private void showCategoryParsing(XmlPullParser xpp) throws XmlPullParserException, IOException{
		BrinovioAPI.INSTANCE.getTVCategory().clear();
		String tagName = xpp.getName();
		int eventType = xpp.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT && !(tagName.equals(TAG_SHOW_CATEGORY))){
			switch(eventType){
				case XmlPullParser.START_TAG:
					xpp.nextTag();
					tagName = xpp.getName();
					eventType = xpp.next();
					if(eventType == XmlPullParser.TEXT){
						String categoryName = xpp.getText();
						if(!categoryName.isEmpty()){
							BrinovioAPI.INSTANCE.addTVCategory(new CategoryData(categoryName, tagName));
							Log.e("TvApp", "TAG_SHOW_CATEGORY = " + categoryName);
							Logger.debug(TAG, "TV Category : " + categoryName + " = " +tagName);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xpp.getName();	
					break;
			}
			eventType = xpp.next();
		}
	}
}
