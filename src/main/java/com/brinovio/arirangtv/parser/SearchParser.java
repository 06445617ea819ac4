/*
 * Runs paged keyword searches against two remote XML feeds, one for news and one for videos, and
 * turns each page into a list of CommonListData items. Both search methods share the search text
 * set through setSearchText. Each keeps its own current page, last page and total-record count. A
 * call builds the request URL from the API base URL plus the encoded text, fetches it over HTTP
 * and walks the XML with a pull parser. It advances its page counter only after a page has been
 * parsed without error. Callers page forward with repeated calls, check the has...MoreData
 * methods, and reset a counter before starting a new search.
 */
package com.brinovio.arirangtv.parser;

import android.net.Uri;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Search Parser
 */
public class SearchParser {

    public static final String TAG = SearchParser.class.getSimpleName();
    /**
     * -1 means the total page count is still unknown, which lets the first request go out; it is
     * replaced by the TotalPage value from a response.
     */
    private int mNewsLastPage = -1;
    private int mNewsCurrentPage = 1;
    /**
     * Kept as the raw TotalRecord text, not parsed to a number; it stays "0" until a response
     * carries that element.
     */
    private String mNewsTotalCount = "0";
    private int mVideoLastPage = -1;
    private int mVideoCurrentPage = 1;
    private String mVideoTotalCount = "0";
    private String mSearchText = "";

    public String getSearchText() {
        return mSearchText;
    }

    /**
     * Does not touch the page counters, so a new search needs resetNewsPageCount and
     * resetVideoPageCount as well, or it continues from the old search's page.
     */
    public void setSearchText(String text) {
        mSearchText = text;
    }

    /**
     * Returns one page of news results per call and then moves to the next page. It returns an
     * empty list for empty or null text, for a page past the last one, or for a non-200 response.
     * On a network or parse failure it returns the items completed so far and keeps the same page
     * for the next call.
     */
    public ArrayList<CommonListData> getNewsSearchList() {
        ArrayList<CommonListData> result = new ArrayList<CommonListData>();

        if (mSearchText == null || mSearchText.isEmpty()) {
            return result;
        }

        // Fetches while the page count is unknown or the current page is within it; e.g. with
        // TotalPage 3, calls fetch pages 1, 2 and 3, and a fourth call returns an empty list
        // without a request.
        if (mNewsLastPage == -1 || mNewsLastPage >= mNewsCurrentPage) {
            String baseUrl = BrinovioAPI.INSTANCE.getNewsSearchUrl();
            String requestUrl = baseUrl + Uri.encode(mSearchText);
            // Every "Page=" in the URL gets the current page number inserted after it, so page 2
            // yields "Page=2"; Uri.encode turns '=' in the search text into %3D, so only
            // occurrences in the base URL match.
            requestUrl = requestUrl.replace("Page=",
                    "Page=" + mNewsCurrentPage);
            try {
                URL newsListUrl = new URL(requestUrl);
                URLConnection urlConnection = newsListUrl.openConnection();
                HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;

                // Returning here skips the page increment, so the next call asks for the same page
                // again.
                if (httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.error(TAG, "search news err");
                    return result;
                }

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(urlConnection.getInputStream(), "utf-8");

                int eventType = xpp.getEventType();
                // Placeholder so that field tags seen before the first News_List element have an
                // object to write into; it is never added to the result.
                CommonListData listData = new CommonListData();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {

                        case XmlPullParser.START_DOCUMENT:
                            break;

                        case XmlPullParser.START_TAG:
                            String TagName = xpp.getName();
                            // Each News_List start tag begins a fresh item marked type 1; the item
                            // is added to the result only when the matching end tag arrives.
                            if (TagName.equalsIgnoreCase("News_List")) {
                                listData = new CommonListData();
                                listData.type = 1;
                            } else if (TagName.equalsIgnoreCase("news_time")) {
                                // Reads the element's text; an empty element gives "".
                                listData.date = xpp.nextText().trim();
                            } else if (TagName.equalsIgnoreCase("news_title")) {
                                listData.title = xpp.nextText().trim();
                            } else if (TagName.equalsIgnoreCase("news_img")) {
                                listData.thumbnail = xpp.nextText().trim();
                            } else if (TagName
                                    .equalsIgnoreCase("news_playurl")) {
                                listData.detailUrl = xpp.nextText().trim();
                            } else if (TagName
                                    .equalsIgnoreCase("news_duration")) {
                                // nextText throws if the element holds child elements; the catch
                                // keeps such a duration as an empty string instead of abandoning
                                // the whole page.
                                try {
                                    listData.duration = xpp.nextText().trim();
                                } catch (Exception e) {
                                    listData.duration = "";
                                }
                            } else if (TagName
                                    .equalsIgnoreCase("TotalPage")) {
                                // TotalPage sets the parser's last-page bound rather than an item
                                // field; a non-numeric value throws into the outer catch, so the
                                // page counter is not advanced.
                                mNewsLastPage = Integer.parseInt(xpp
                                        .nextText().trim());
                            } else if (TagName.equalsIgnoreCase("news_key")) {
                                listData.key = xpp.nextText().trim();
                            } else if (TagName
                                    .equalsIgnoreCase("TotalRecord")) {
                                mNewsTotalCount = xpp.nextText().trim();
                            }
                            break;

                        case XmlPullParser.TEXT:
                            break;

                        case XmlPullParser.END_TAG:
                            if (xpp.getName().equalsIgnoreCase(
                                    "News_List")) {
                                result.add(listData);
                            }
                            break;
                    }
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                // Items whose closing tag was reached before the failure are still returned to the
                // caller.
                e.printStackTrace();
                Logger.error(TAG, "search news err");
                return result;
            }
            // Reached only after the whole document was read, so a failed page is retried on the
            // next call.
            mNewsCurrentPage++;
        }
        return result;
    }

    public String getNewsTotalCount() {
        return mNewsTotalCount;
    }

    public int getNewsCurrentPage() {
        return mNewsCurrentPage;
    }

    public int getNewsLastPage() {
        return mNewsLastPage;
    }

    /**
     * Restores the unknown-page state so the next getNewsSearchList starts again from page 1.
     */
    public void resetNewsPageCount() {
        mNewsCurrentPage = 1;
        mNewsLastPage = -1;
        mNewsTotalCount = "0";
    }

    /**
     * False until a response has set the last page, since -1 is never at least 1; e.g. with last
     * page 2, one fetch leaves current at 2 (true) and a second leaves it at 3 (false).
     */
    public boolean hasNewsListMoreData() {
        return mNewsLastPage >= mNewsCurrentPage;
    }

    /**
     * Follows the same paging flow as the news search, but uses the show search URL, Playlist as
     * the item element, type 2 items, and its own counters.
     */
    public ArrayList<CommonListData> getVideoSearchList() {
        ArrayList<CommonListData> result = new ArrayList<CommonListData>();

        if (mSearchText == null || mSearchText.isEmpty()) {
            return result;
        }

        if (mVideoLastPage == -1 || mVideoLastPage >= mVideoCurrentPage) {
            String baseUrl = BrinovioAPI.INSTANCE.getShowSearchUrl();
            String requestUrl = baseUrl + Uri.encode(mSearchText);
            // Same Page= substitution as the news request, using the video page counter.
            requestUrl = requestUrl.replace("Page=", "Page=" + mVideoCurrentPage);

            try {
                URL videoListUrl = new URL(requestUrl);
                URLConnection urlConnection = videoListUrl.openConnection();
                HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;

                if (httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.error(TAG, "search video err");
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
                                listData.type = 2;
                            } else if (TagName.equalsIgnoreCase("vod_date")) {
                                listData.date = xpp.nextText().trim();
                            } else if (TagName.equalsIgnoreCase("vod_title")) {
                                listData.title = xpp.nextText().trim();
                            } else if (TagName.equalsIgnoreCase("vod_img")) {
                                listData.thumbnail = xpp.nextText().trim();
                            } else if (TagName
                                    .equalsIgnoreCase("vod_playurl")) {
                                listData.detailUrl = xpp.nextText().trim();
                            } else if (TagName
                                    .equalsIgnoreCase("vod_duration")) {
                                try {
                                    listData.duration = xpp.nextText().trim();
                                } catch (Exception e) {
                                    listData.duration = "";
                                }
                            } else if (TagName
                                    .equalsIgnoreCase("TotalPage")) {
                                mVideoLastPage = Integer.parseInt(xpp
                                        .nextText().trim());
                            } else if (TagName.equalsIgnoreCase("vod_key")) {
                                listData.key = xpp.nextText().trim();
                            } else if (TagName.equalsIgnoreCase("TotalRecord")) {
                                mVideoTotalCount = xpp.nextText().trim();
                            } else if (TagName
                                    .equalsIgnoreCase("VODCategory")) {
                                // VODCategory "Code_1" in any letter case gives videoType 1; any
                                // other text, including empty, gives 2.
                                listData.videoType = xpp.nextText().trim().equalsIgnoreCase("Code_1") ? 1
                                        : 2;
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
                Logger.error(TAG, "search video err");
                return result;
            }
            // Advanced only after a fully parsed page, so failures leave the video page unchanged.
            mVideoCurrentPage++;
        }
        return result;
    }

    public String getVideoTotalCount() {
        return mVideoTotalCount;
    }

    public int getVideoCurrentPage() {
        return mVideoCurrentPage;
    }

    public int getVideoLastPage() {
        return mVideoLastPage;
    }

    /**
     * Call before a new video search so paging restarts at page 1 with an unknown last page.
     */
    public void resetVideoPageCount() {
        mVideoCurrentPage = 1;
        mVideoLastPage = -1;
        mVideoTotalCount = "0";
    }

    /**
     * Applies the same rule as hasNewsListMoreData to the video counters.
     */
    public boolean hasVideoListMoreData() {
        return mVideoLastPage >= mVideoCurrentPage;
    }
}
