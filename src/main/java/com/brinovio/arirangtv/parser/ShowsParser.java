/*
 * Fetches XML feeds for programs and their videos and maps them onto the app's data objects: a
 * list of shows for a code, one program's info, a paged playlist of videos, and one video's
 * details. Every method opens an HTTP connection, reads the body only on a 200 response, and walks
 * it with a pull parser, copying the text of known elements into fields. Failures are logged, and
 * the object or list built so far is returned, so callers get empty or partly filled results
 * rather than exceptions. Only the playlist method keeps state between calls: a current and a last
 * page that the accessor and reset methods expose.
 */
package com.brinovio.arirangtv.parser;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.CommonDetailData;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.program.ProgramData;
import com.brinovio.arirangtv.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Programs Parser
 */
public class ShowsParser {

	public static final String TAG = ShowsParser.class.getSimpleName();
	/**
	 * Element names in the show-list feed, matched ignoring case; Show_List wraps each item.
	 */
	private static final String TAG_SHOW_ITEM = "Show_List";
	private static final String TAG_SHOW_TIME = "Show_Schedule";
	private static final String TAG_SHOW_TITLE = "Show_Name";
	private static final String TAG_SHOW_IMAGE = "Show_Img";
	private static final String TAG_SHOW_DETAIL_URL = "Show_Detail";
	
	/**
	 * -1 means the playlist's page count is unknown until a response supplies TotalPage.
	 */
	private int mLastPlayListPage = -1;
	/**
	 * Page number appended to the playlist URL on the next call. It is shared by every URL passed
	 * in, so moving to another playlist needs resetPlayListPageCount first.
	 */
	private int mCurrentPlayListPage = 1;

	/**
	 * Parses the show list for the given code.
	 */
	public ArrayList<CommonListData> showListParser(String code) {
        // The code is appended directly to the program-list base URL; the items built here get no
        // type value, unlike the search results.
        ArrayList<CommonListData> result = new ArrayList<CommonListData>();

                try {
                URL showListUrl = new URL(
                        BrinovioAPI.INSTANCE.getProgramListUrl() + code);
                URLConnection urlConnection = showListUrl.openConnection();
                HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;

                // A non-200 response is only logged, so an empty list is returned.
                if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    XmlPullParserFactory factory = XmlPullParserFactory
                            .newInstance();
                    XmlPullParser xpp = factory.newPullParser();
                    xpp.setInput(urlConnection.getInputStream(), "utf-8");

                    int eventType = xpp.getEventType();
                    // Fields met before the first Show_List element land in this placeholder,
                    // which is never added to the result.
                    CommonListData listData = new CommonListData();

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {

                            case XmlPullParser.START_DOCUMENT:
                                break;

                            case XmlPullParser.START_TAG:
                                String TagName = xpp.getName();
                                if (TagName.equalsIgnoreCase(TAG_SHOW_ITEM)) {
                                    listData = new CommonListData();
                                } else if (TagName.equalsIgnoreCase(TAG_SHOW_TIME)) {
                                    // An empty element gives "".
                                    listData.date = xpp.nextText().trim();
                                } else if (TagName.equalsIgnoreCase(TAG_SHOW_TITLE)) {
                                    listData.title = xpp.nextText().trim();
                                } else if (TagName.equalsIgnoreCase(TAG_SHOW_IMAGE)) {
                                    listData.thumbnail = xpp.nextText().trim();
                                } else if (TagName
                                        .equalsIgnoreCase(TAG_SHOW_DETAIL_URL)) {
                                    listData.detailUrl = xpp.nextText().trim();
                                }
                                break;

                            case XmlPullParser.TEXT:
                                break;

                            case XmlPullParser.END_TAG:
                                if (xpp.getName().equalsIgnoreCase(
                                        TAG_SHOW_ITEM)) {
                                    // An item joins the list only at its closing Show_List tag, so
                                    // an item cut off by a parse error is dropped.
                                    result.add(listData);
                                }
                                break;
                        }
                        eventType = xpp.next();
                    }
                } else {
                    Logger.error(TAG, "err");
                }
            } catch (Exception e) {
            // Items completed before the failure are still returned, since execution falls through
            // to the return below.
            e.printStackTrace();
            Logger.error(TAG, "err");
        }
		return result;
	}

	/**
	 * program info parser
	 */
	public ProgramData programParser(String url){
        // A single program is read: the result is filled from whichever matching elements appear,
        // and a repeated element overwrites the earlier value. Fields whose elements are absent
        // keep ProgramData's defaults.
        ProgramData result = new ProgramData();

                try {
                URL programUrl = new URL(url);
                URLConnection urlConnection = programUrl.openConnection();
                HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;

                if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    XmlPullParserFactory factory = XmlPullParserFactory
                            .newInstance();
                    XmlPullParser xpp = factory.newPullParser();
                    xpp.setInput(urlConnection.getInputStream(), "utf-8");

                    int eventType = xpp.getEventType();

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {

                            case XmlPullParser.START_DOCUMENT:
                                break;

                            case XmlPullParser.START_TAG:
                                String TagName = xpp.getName();
                                // The Program wrapper element itself fills no field; only its
                                // listed child elements are copied.
                                if (!TagName.equalsIgnoreCase("Program")) {
                                     if (TagName.equalsIgnoreCase("prog_code")) {
                                        result.id = xpp.nextText().trim();
                                    } else if (TagName.equalsIgnoreCase("show_name")) {
                                        result.name = xpp.nextText().trim();
                                    } else if (TagName.equalsIgnoreCase("prog_schedule")) {
                                        result.date = xpp.nextText().trim();
                                    } else if (TagName.equalsIgnoreCase("prog_top_img")) {
                                        result.topImage = xpp.nextText().trim();
                                    } else if (TagName.equalsIgnoreCase("prog_playlist")) {
                                        result.playListUrl = xpp.nextText().trim();
                                    } else if (TagName.equalsIgnoreCase("prog_about_url")) {
                                        result.aboutUrl = xpp.nextText().trim();
                                    } else if (TagName.equalsIgnoreCase("prog_message_url")) {
                                        result.messageUrl = xpp.nextText().trim();
                                    }
                                }
                                break;

                            case XmlPullParser.TEXT:
                                break;

                            case XmlPullParser.END_TAG:
                                break;
                        }
                        eventType = xpp.next();
                    }
                } else {
                    Logger.error(TAG, "err");
                }
            } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "err");
        }
		return result;
	}

	/**
	 * Returns one playlist page per call and advances the page counter once a page parses fully.
	 * The page number is appended straight to the URL, e.g. a URL ending in "page=" with current
	 * page 3 requests "page=3".
	 */
	public ArrayList<CommonListData> programPlayListParser(String url) {
        ArrayList<CommonListData> result = new ArrayList<CommonListData>();

        // Fetches while the last page is unknown or not yet passed; with TotalPage 2, the third
        // call returns an empty list without a request.
        if (mLastPlayListPage == -1 || mLastPlayListPage >= mCurrentPlayListPage) {

        try {
            URL playListUrl = new URL(url + mCurrentPlayListPage);
            URLConnection urlConnection = playListUrl.openConnection();
            HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;

            // Returning before the increment makes the next call retry the same page.
            if (httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "err");
                return result;
            }

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(urlConnection.getInputStream(), "utf-8");

            int eventType = xpp.getEventType();
            CommonListData listData = new CommonListData();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String TagName = xpp.getName();
                        if (TagName.equalsIgnoreCase("Playlist")) {
                            listData = new CommonListData();
                        } else if (TagName.equalsIgnoreCase("vod_date")) {
                            listData.date = xpp.nextText().trim();
                        } else if (TagName.equalsIgnoreCase("vod_title")) {
                            listData.title = xpp.nextText().trim();
                        } else if (TagName.equalsIgnoreCase("vod_img")) {
                            listData.thumbnail = xpp.nextText().trim();
                        } else if (TagName.equalsIgnoreCase("vod_playurl")) {
                            listData.detailUrl = xpp.nextText().trim();
                        } else if (TagName.equalsIgnoreCase("vod_duration")) {
                            // Keeps a duration element with nested markup as an empty string
                            // rather than abandoning the page.
                            try {
                                listData.duration = xpp.nextText().trim();
                            } catch (Exception e) {
                                listData.duration = "";
                            }
                        } else if (TagName.equalsIgnoreCase("TotalPage")) {
                            // A non-numeric TotalPage throws into the catch below, returning the
                            // items so far and leaving the page counter unchanged.
                            mLastPlayListPage = Integer.parseInt(xpp.nextText().trim());
                        } else if (TagName.equalsIgnoreCase("VODCategory")) {
                            // "Code_1" in any letter case maps to videoType 1; anything else maps
                            // to 2.
                            listData.videoType = xpp.nextText().trim().equalsIgnoreCase("Code_1") ? 1 : 2;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        break;

                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equalsIgnoreCase("Playlist")) {
                            result.add(listData);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "err");
            return result;
        }
            // Only reached after the whole document was parsed.
            mCurrentPlayListPage++;
        }
        return result;
	}

    public int getCurrentPlayListPage(){
        return mCurrentPlayListPage;
    }

    public int getLastPlayListPage(){
        return mLastPlayListPage;
    }

    /**
     * Restores page 1 with an unknown last page, so the next call fetches again.
     */
    public void resetPlayListPageCount() {
        mCurrentPlayListPage = 1;
        mLastPlayListPage = -1;
    }

    /**
     * False before any page has loaded, since -1 is below every current page, and false again once
     * the last page has been fetched.
     */
    public boolean hasPlayListMoreData() {
        return mLastPlayListPage >= mCurrentPlayListPage;
    }

	/**
	 * Reads one video's detail feed. On success, the show_vod value is prefixed with the VOD root
	 * URL and the request URL is stored as detailUrl. A non-200 response or a failure returns the
	 * partly filled object with neither of those two steps applied.
	 */
	public CommonDetailData detailParser(String url) {
        CommonDetailData result = new CommonDetailData();
                try {
                URL showDetailUrl = new URL(url);
                URLConnection urlConnection = showDetailUrl.openConnection();
                HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;

                if (httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.error(TAG, "err");
                    return result;
                }

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(urlConnection.getInputStream(), "utf-8");

                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {

                        case XmlPullParser.START_DOCUMENT:
                            break;

                        case XmlPullParser.START_TAG:
                            String TagName = xpp.getName();
                            if (TagName.equalsIgnoreCase("vod_key")) {
                                result.key = xpp.nextText().trim();
                            } else if (TagName.equalsIgnoreCase("prog_code")) {
                                result.programCode = xpp.nextText().trim();
                            } else if (TagName.equalsIgnoreCase("vod_date")) {
                                result.date = xpp.nextText().trim();
                            } else if (TagName.equalsIgnoreCase("vod_title")) {
                                result.title = xpp.nextText().trim();
                            } else if (TagName.equalsIgnoreCase("vod_img")) {
                                result.thumbnail = xpp.nextText().trim();
                            } else if (TagName.equalsIgnoreCase("show_vod")) {
                                result.videoUrl = xpp.nextText().trim();
                            } else if (TagName.equalsIgnoreCase("show_webview")) {
                                result.webViewUrl = xpp.nextText().trim();
                            } else if (TagName.equalsIgnoreCase("show_share")) {
                                result.shareUrl = xpp.nextText().trim();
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
            return result;
        }
        // videoUrl holds the path from the feed until this point; e.g. a root of "R" and a feed
        // value of "v/1.mp4" give "Rv/1.mp4".
        result.videoUrl = BrinovioAPI.INSTANCE.getVODRootUrl() + result.videoUrl;
        result.detailUrl = url;
        Logger.debug(TAG, "detail key : " + result.key);
		return result;
	}

}
