package com.brinovio.arirangtv.home;

import com.brinovio.arirangtv.data.CommonListData;

import java.util.ArrayList;

/**
 * Groups one headline item with four lists of items: news, latest full, clips and most popular.
 * Each field starts as null until it is assigned.
 */
public class HomeData {

	public CommonListData mHeadlineData = null;
	public ArrayList<CommonListData> mNewsData = null;
	public ArrayList<CommonListData> mLatestFullData = null;
	public ArrayList<CommonListData> mClipsData = null;
	public ArrayList<CommonListData> mMostPopularData = null;
	
}
