/*
 * Shows a web page in a fragment, adds the stored user ID to the URL when the page asks for one,
 * and turns JavaScript alerts and confirms into native dialogs. onCreate reads the URL and decides
 * from its ending whether an ID is needed. onCreateView sets up the WebView clients and then loads
 * the URL as is, loads it with the logged-in ID, or runs an auto-login first. A login started from
 * the page comes back through onActivityResult, which reloads with the returned ID. OnBack walks
 * the WebView history before letting the host handle the back press.
 */
package com.brinovio.arirangtv.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.brinovio.arirangtv.BaseFragment;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.SharedManager;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.parser.LoginParser;
import com.brinovio.arirangtv.program.ProgramData;
import com.brinovio.arirangtv.util.BrinovioUtil;
import com.brinovio.arirangtv.util.Logger;
import com.brinovio.arirangtv.util.Setting;

public class WebViewFragment extends BaseFragment implements BaseFragment.OnBackPressedFragment {
    public static final String TAG = "WebViewFragment";
    /**
     * The same key is read from the arguments and from the saved-state bundle in onCreate.
     */
    private static final String ARG_URL = "url";

    private WebView mWebView;
    /**
     * Starts empty, so mUrl + mUserId equals mUrl until a login supplies an ID. onPageFinished
     * compares pages against this concatenation.
     */
    private String mUserId = "";

    private String mUrl;
    private WebViewClient mWebViewClient;
    private ProgramData mProgramData;

    private NetworkImageView titleImgView;
    private ProgressBar mLoading;
    /**
     * True when the URL ends with "User_ID=", so the ID is appended directly as that parameter's
     * value.
     */
    private boolean isNeedUserId;

    public WebViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param url url of screen.
     * @return A new instance of fragment WebViewFragment.
     */
    public static WebViewFragment newInstance(String url, ProgramData programData) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        // The ProgramData goes into an instance field, not the Bundle. A fragment rebuilt through
        // the empty constructor therefore has a null mProgramData, and its header is left
        // unfilled.
        fragment.setProgramData(programData);
        fragment.setArguments(args);
        return fragment;
    }

    public void setProgramData(ProgramData programData) {
        mProgramData = programData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments take precedence. The saved state is read only when the fragment has no
        // arguments.
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
        } else if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString(ARG_URL);
        }

        // For example, a URL ending in "User_ID=" and an ID of abc later give a URL ending in
        // "User_ID=abc".
        isNeedUserId = mUrl.endsWith("User_ID=");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mLayout = inflater.inflate(R.layout.fragment_web_view, container, false);
        mLoading = (ProgressBar) mLayout.findViewById(R.id.pb_loading);

        mWebView = (WebView) mLayout.findViewById(R.id.wv_content);

        // Kept in a field and attached to the WebView further down in this method.
        mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug(TAG, "Url : " + url);
                boolean result = false;

                // The page asks for a message-writing login through this pseudo URL. Returning
                // true keeps the WebView from loading it, and REQUEST_LOGIN is matched in
                // onActivityResult.
                if (url.equalsIgnoreCase("http://tvmessage_write/")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, LoginActivity.REQUEST_LOGIN);
                    result = true;
                } else {
                    // Any other URL goes to the default handler, which lets the WebView load it
                    // itself.
                    result = super.shouldOverrideUrlLoading(view, url);
                }

                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner is shown at every page start and hidden in onPageFinished.
                mLoading.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // When the finished page is the entry URL plus the current ID (case ignored),
                // history is cleared. Back then cannot return to pages loaded before it, such as
                // the ID-less page shown before a login reload.
                if (url.equalsIgnoreCase(mUrl + mUserId)) {
                    mWebView.clearHistory();
                }
                mLoading.setVisibility(View.GONE);

                if (mProgramData != null) {
                    // The header view is looked up, and a new layout listener is added, on every
                    // page finish.
                    titleImgView = (NetworkImageView) mLayout.findViewById(R.id.iv_program);

                    if (mProgramData.topImage != null) {
                        // Guards against the callback arriving with no activity attached. The
                        // application context is cast to SharedManager to get the shared image
                        // loader.
                        if (getActivity() != null && getActivity().getApplicationContext() != null) {
                            titleImgView.setImageUrl(mProgramData.topImage,
                                    ((SharedManager) getActivity().getApplicationContext()).getImageLoader());
                            // Resizing waits for a layout pass in which the view has been measured
                            // and the downloaded bitmap is present.
                            titleImgView.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            // The listener stays registered until both sizes are
                                            // non-zero and a BitmapDrawable with a bitmap is set.
                                            // It is removed only inside that branch.
                                            if (titleImgView.getWidth() != 0 && titleImgView.getHeight() != 0) {
                                                if (titleImgView.getLayoutParams() != null && titleImgView.getDrawable() != null && titleImgView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) titleImgView.getDrawable()).getBitmap() != null) {
                                                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleImgView.getLayoutParams();
                                                    BitmapDrawable bd = (BitmapDrawable) titleImgView.getDrawable();
                                                    // Example: view width 1080 and bitmap 540x300 give a
                                                    // ratio of 2.0, so the height becomes 600 and the
                                                    // image keeps its aspect ratio.
                                                    float widthRatio = (float) titleImgView.getWidth() / (float) bd.getBitmap().getWidth();

                                                    // Layout params are rewritten only when the stored
                                                    // height differs from the measured one, which avoids
                                                    // a needless relayout.
                                                    if (lp.height != titleImgView.getHeight()) {
                                                        lp.height = (int) (bd.getBitmap().getHeight() * widthRatio);
                                                        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                                        titleImgView.setLayoutParams(lp);
                                                    }
                                                    titleImgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                }
                                            }
                                        }
                                    });
                            ((TextView) mLayout.findViewById(R.id.tv_program_title)).setText(mProgramData.name);
                            ((TextView) mLayout.findViewById(R.id.tv_program_date)).setText(mProgramData.date);
                        }
                    }
                }

                super.onPageFinished(view, url);
            }
        };

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the default JavaScript alert. Calling result.confirm() lets the page's
                // script continue, and returning true tells the WebView the alert was handled.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                dialog.dismiss();
                            }
                        })
                        .show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Button actions follow the labels, not the dialog slots. The negative slot shows
                // ok and confirms; the positive slot shows cancel and cancels. So confirm() in the
                // page returns true for ok.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                                dialog.dismiss();

                            }
                        }).show();

                return true;
            }
        };

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        // The page scripts and the alert and confirm hooks above rely on JavaScript being on.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Pages without an ID load as is. When logged in, the stored ID is appended. Otherwise
        // autoLogin decides what to load if auto-login is on, and if it is off the page loads
        // without an ID.
        if (isNeedUserId) {
            if (BrinovioAPI.INSTANCE.isLogin()) {
                mUserId = Setting.INSTANCE.getId();
                mWebView.loadUrl(mUrl + mUserId);
            } else {
                if (Setting.INSTANCE.isAutoLogin()) {
                    autoLogin();
                } else {
                    mWebView.loadUrl(mUrl);
                }
            }
        } else {
            mWebView.loadUrl(mUrl);
        }

        return mLayout;
    }

    /**
     * Reads the stored credentials. An empty ID loads the plain URL; otherwise LoginParser runs
     * off the main thread and its result code picks the next step.
     */
    private void autoLogin() {
        final String id = Setting.INSTANCE.getId();
        final String pass = Setting.INSTANCE.getPass();

        if (id.equals("")) {
            mWebView.loadUrl(mUrl);
        } else {
            AsyncTask<String, Void, Integer> loginTask = new AsyncTask<String, Void, Integer>() {

                @Override
                protected Integer doInBackground(String... params) {
                    // params[0] is the ID and params[1] the password, matching the array passed at
                    // execute.
                    return new LoginParser().run(params[0], params[1]);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    switch (result) {
                        // Only mUserId is updated here; BrinovioAPI's login flag is left as it
                        // was.
                        case BrinovioAPI.LOGIN_OK:
                            mUserId = id;
                            mWebView.loadUrl(mUrl + mUserId);
                            break;
                        // A rejected ID or password turns auto-login off, so later openings go
                        // straight to the ID-less URL. This branch loads no page.
                        case BrinovioAPI.LOGIN_ERR_ID:
                        case BrinovioAPI.LOGIN_ERR_PASS:
                            Setting.INSTANCE.setAutoLogin(false);
                            break;
                        default:
                            // Any other code, including a network failure, shows a toast and
                            // leaves auto-login on.
                            BrinovioUtil.showToast(getActivity(), R.string.network_error_msg);
                            break;
                    }
                }
            };

            // From Honeycomb on, plain execute runs tasks one at a time, so the thread-pool
            // executor is used to avoid waiting behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {id, pass});
            } else {
                loginTask.execute(new String[] {id, pass});
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login started in shouldOverrideUrlLoading triggers a
        // reload.
        if (requestCode == LoginActivity.REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            // With no data, the previous mUserId, possibly empty, is reused for the reload.
            if (data != null) {
                mUserId = data.getStringExtra(LoginActivity.EXTRA_ID);
            }
            mWebView.loadUrl(mUrl + mUserId);
        }
    }

    @Override
    public OnBackPressedFragment getBackPress() {
        // Returns this fragment so the host routes back presses to OnBack.
        return WebViewFragment.this;
    }

    @Override
    public boolean OnBack() {
        // True lets the host handle back. False means the WebView consumed the press by going back
        // one page.
        boolean result = true;

        if (mWebView.canGoBack()) {
            mWebView.goBack();
            result = false;
        }

        return result;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Scrolls back to the top each time the fragment is shown again.
            mLayout.findViewById(R.id.wv_program).setScrollY(0);
        }
        super.onHiddenChanged(hidden);
    }
}
