/*
 * Holds app-wide configuration in one enum instance: page and feed URLs, social links, popup and
 * banner settings, news and TV category lists, the login flag and the login result codes. Values
 * are written through setters and read through getters, with no checks. A getter therefore returns
 * null, or false for flags, until its setter has run. WebViewFragment reads isLogin to decide
 * whether to append the stored user ID, and compares LoginParser results against the LOGIN_ codes.
 */
package com.brinovio.arirangtv.data;

import java.util.ArrayList;

public enum BrinovioAPI {
    /**
     * The single enum constant makes one shared instance for the whole process.
     */
    INSTANCE;

    public static final String TAG = BrinovioAPI.class.getSimpleName();

    /**
     * WebViewFragment treats any value other than these three as a network error.
     */
    public static final int LOGIN_OK = 200;
    public static final int LOGIN_ERR_ID = 201;
    public static final int LOGIN_ERR_PASS = 202;

    private String mHomeUrl;
    private String mAboutUrl;
    private String mLoginUrl;
    private String mNewsListUrl;
    private String mProgramListUrl;
    private String mScheduleUrl;

    private String mVODRootUrl;

    private String versionCode;
    private String newsSearchUrl;
    private String showSearchUrl;
    private String signupUrl;
    private String termsUrl;
    private String privacyUrl;
    private String noticeUrl;
    private String lastNotiDate;
    /**
     * Stays false until setLogin(true) is called.
     */
    private boolean isLogin = false;

    private String mOnAirUrl;

    private String facebookUrl;
    private String twitterUrl;
    private String googleUrl;
    private String instaUrl;
    private String youtubeUrl;

    private String mBannerUrl;

    /**
     * The main popup and banner URLs are kept apart from the mPopup_ and mBanner_ fields; nothing
     * here links them.
     */
    private String mMainPopupURL = null;
    private String mMain_BannerURL = null;

    private String mPopup_Img_URL = null;
    private String mPopup_Link_URL = null;
    private boolean mPopup_On = false;
    private String mPopup_LinkStatus = null;

    private String mBanner_Img_URL = null;
    private String mBanner_Link_URL = null;
    private boolean mBanner_On = false;
    private String mBanner_LinkStatus = null;

    private String mAplus = null;
    private String mNaverTV = null;

    /**
     * Both lists only grow: the add methods append, and nothing here removes entries, so adding
     * the same categories twice duplicates them.
     */
    private ArrayList<CategoryData> mNewsCategory = new ArrayList<CategoryData>();
    private ArrayList<CategoryData> mTVCategory = new ArrayList<CategoryData>();

    public String getNewsListUrl() {
        return mNewsListUrl;
    }

    public void setNewsListUrl(String newsListUrl) {
        this.mNewsListUrl = newsListUrl;
    }

    public String getProgramListUrl() {
        return mProgramListUrl;
    }

    public void setProgramListUrl(String programListUrl) {
        this.mProgramListUrl = programListUrl;
    }

    public String getScheduleUrl() {
        return mScheduleUrl;
    }

    public void setScheduleUrl(String scheduleUrl) {
        this.mScheduleUrl = scheduleUrl;
    }

    public void setOnAirUrl(String url) { mOnAirUrl = url; }
    public String getOnAirUrl() { return mOnAirUrl; }

    /**
     * Appends without checking for an existing entry with the same name or code.
     */
    public void addNewsCategory(CategoryData newsCategoyData)
    {
        mNewsCategory.add(newsCategoyData);
    }

    /**
     * Returns the shared list itself, so changes made by a caller affect every later reader.
     */
    public ArrayList<CategoryData> getNewsCategory()
    {
        return mNewsCategory;
    }

    public void addTVCategory(CategoryData tvCategoyData)
    {
        mTVCategory.add(tvCategoyData);
    }

    public ArrayList<CategoryData> getTVCategory()
    {
        return mTVCategory;
    }

    public void setVODRootUrl(String url) { mVODRootUrl = url; }
    public String getVODRootUrl() { return mVODRootUrl; }

    public String getHomeUrl() {
        return mHomeUrl;
    }
    public void setHomeUrl(String homeUrl) {
        this.mHomeUrl = homeUrl;
    }
    public String getAboutUrl() {
        return mAboutUrl;
    }
    public void setAboutUrl(String aboutUrl) {
        this.mAboutUrl = aboutUrl;
    }
    public String getLoginUrl() {
        return mLoginUrl;
    }
    public void setLoginUrl(String loginUrl) {
        this.mLoginUrl = loginUrl;
    }
    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getNewsSearchUrl() {
        return newsSearchUrl;
    }
    public void setNewsSearchUrl(String url) {this.newsSearchUrl = url;}

    public String getShowSearchUrl() {
        return showSearchUrl;
    }
    public void setShowSearchUrl(String url) {this.showSearchUrl = url;}

    public String getSignupUrl() {
        return signupUrl;
    }
    public void setSignupUrl(String url) {this.signupUrl = url;}

    public String getTermsUrl() {
        return termsUrl;
    }
    public void setTermsUrl(String url) {this.termsUrl = url;}

    public String getPrivacyUrl() {
        return privacyUrl;
    }
    public void setPrivacyUrl(String url) {this.privacyUrl = url;}

    public String getNoticeUrl() {
        return noticeUrl;
    }
    public void setNoticeUrl(String url) {this.noticeUrl = url;}

    public String getFacebookUrl() {
        return facebookUrl;
    }
    public void setFacebookUrl(String url) {this.facebookUrl = url;}

    public String getTwitterUrl() {
        return twitterUrl;
    }
    public void setTwitterUrl(String url) {this.twitterUrl = url;}

    public String getGoogleUrl() {
        return googleUrl;
    }
    public void setGoogleUrl(String url) {this.googleUrl = url;}

    public String getInstaUrl() {
        return instaUrl;
    }
    public void setInstaUrl(String url) {this.instaUrl = url;}

    public String getYoutubeUrl() {
        return youtubeUrl;
    }
    public void setYoutubeUrl(String url) {this.youtubeUrl = url;}

    public String getLastNotiDate() {
        return lastNotiDate;
    }
    public void setLastNotiDate(String date) {this.lastNotiDate = date;}

    public boolean isLogin() {
        return isLogin;
    }
    /**
     * Written only through this setter; WebViewFragment's auto-login does not call it.
     */
    public void setLogin(boolean b) {this.isLogin = b;}

    public String getBannerUrl() {
        return mBannerUrl;
    }
    /**
     * Writes mBannerUrl, which is a different field from the one behind setBannerURL.
     */
    public void setBannerUrl(String url) {
        mBannerUrl = url;
    }

    /**
     * Returns a constant address instead of a configured field, so no setter changes it.
     */
    public String getNewUrl() {
        return "http://www.broadcaster.example/mobile/aplus/index.asp";
    }

    public void setPopupImgUrl(String url) { mPopup_Img_URL = url; }
    public String getPopupImgUrl() { return mPopup_Img_URL; }

    public void setPopupLinkUrl(String url) { mPopup_Link_URL = url; }
    public String getPopupLinkUrl() { return mPopup_Link_URL; }

    /**
     * Only "ON", in any letter case, turns the popup on. Any other string, such as "OFF" or "",
     * turns it off. A null value throws a NullPointerException.
     */
    public void setPopupOn(String value)
    {
        if(value.equalsIgnoreCase("ON"))
        {
            mPopup_On = true;
        }
        else
        {
            mPopup_On = false;
        }
    }

    public boolean getPopupOn() { return mPopup_On; }

    public void setPopupLinkStatus(String value) { mPopup_LinkStatus = value; }
    public String getPopupLinkStatus() { return mPopup_LinkStatus; }

    public void setBannerImgUrl(String url) { mBanner_Img_URL = url; }
    public String getBannerImgUrl() { return mBanner_Img_URL; }

    public void setBannerLinkUrl(String url) { mBanner_Link_URL = url; }
    public String getBannerLinkUrl() { return mBanner_Link_URL; }

    /**
     * Same rule as setPopupOn: only "ON", in any case, sets the flag true.
     */
    public void setBannerOn(String value)
    {
        if(value.equalsIgnoreCase("ON"))
        {
            mBanner_On = true;
        }
        else
        {
            mBanner_On = false;
        }
    }

    public boolean getBannerOn() { return mBanner_On; }

    public void setBannerLinkStatus(String value) { mBanner_LinkStatus = value; }
    public String getBannerLinkStatus() { return mBanner_LinkStatus; }

    public void setMainPopupURL(String value) { mMainPopupURL = value; }
    public String getMainPopupURL() { return mMainPopupURL; }

    /**
     * Writes mMain_BannerURL, not mBannerUrl. setBannerUrl and setBannerURL differ only in letter
     * case and store separate values.
     */
    public void setBannerURL(String value) { mMain_BannerURL = value; }
    public String getBannerURL() { return mMain_BannerURL; }

    public void setAplus(String value) { mAplus = value; }
    public String getAplus() { return mAplus; }

    public void setNaverTV(String value) { mNaverTV = value; }
    public String getNaverTV() { return mNaverTV; }

}
