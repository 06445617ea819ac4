/*
 * Shows the broadcast schedule in a WebView loaded from BrinovioAPI's schedule URL, with
 * JavaScript enabled and a progress bar shown while a page loads. The WebViewClient filters link
 * taps. Schedule pages stay inside the WebView, program-detail links open ProgramActivity with the
 * link passed as program_url, and any other link is consumed without loading.
 */
package com.brinovio.arirangtv.schedule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brinovio.arirangtv.BaseFragment;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.program.ProgramActivity;
import com.brinovio.arirangtv.util.Logger;

public class ScheduleFragment extends BaseFragment {

    public static final String TAG = "ScheduleFragment";
    private ProgressBar mLoading;
    private WebView mWebView;
    private WebViewClient mWebViewClient;

    public static ScheduleFragment newInstance() {
        ScheduleFragment fragment = new ScheduleFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_schedule, container, false);
        mLoading = (ProgressBar)mLayout.findViewById(R.id.pb_loading);
        mWebView = (WebView)mLayout.findViewById(R.id.wv_schedule);
        mWebView.loadUrl(BrinovioAPI.INSTANCE.getScheduleUrl());

        mWebViewClient = new WebViewClient(){

            // Returning true stops the WebView from loading the URL; ret starts true, so only the
            // schedule-page prefix falls through to the default client, which returns false and
            // lets that page load in place.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = true;


                Logger.debug(TAG, "Url : " + url);


                if(url.startsWith("http://www.broadcaster.example/Mobile/TV/APP_TVSchedule.asp")){
                    ret = super.shouldOverrideUrlLoading(view, url);
                }else if(url.startsWith("http://cms.broadcaster.example/API/TV/Show_Detail.asp?Prog_Code=")){
                    //view for program detail
                    Intent  intent = new Intent(getActivity(), ProgramActivity.class);
                    // The full detail link, including its Prog_Code query value, is passed to
                    // ProgramActivity under the key program_url.
                    intent.putExtra("program_url", url);
                    startActivity(intent);
                }

                return ret;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at each page start and hidden again in onPageFinished, so the bar follows
                // the WebView's own loads.
                mLoading.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mLoading.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        };

        // Scripts on the loaded pages can run only with this setting on.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);

        return mLayout;
    }
}
