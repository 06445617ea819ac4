/*
 * Runs all startup loading off the main thread in one AsyncTask: the gateway run decides success,
 * and the popup and banner steps follow only after it succeeds. The boolean result comes back on
 * the main thread, which either moves on to the main activity or shows the error dialog.
 */
package com.brinovio.arirangtv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.parser.MainParser;
import com.brinovio.arirangtv.util.BrinovioUtil;

/**
 * Launcher: loads the gateway document, then the popup and banner settings, and opens the main
 * screen. A failed gateway shows the network error, whose OK ends the app.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                MainParser mainParser = new MainParser();
                // A failed gateway run stops here, so the popup and banner steps never run before
                // the addresses they read have been loaded.
                if (!mainParser.run(SplashActivity.this)) {
                    return false;
                }
                // The results of these two steps are not checked; the task reports true once the
                // gateway run has succeeded.
                mainParser.popupViewRun(BrinovioAPI.INSTANCE.getMainPopupURL(), SplashActivity.this);
                mainParser.bannerRun(BrinovioAPI.INSTANCE.getBannerURL(), SplashActivity.this);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                if (loaded) {
                    startActivity(new Intent(SplashActivity.this, BrinovioTVActivity.class));
                    // Finishing removes the splash from the back stack, so Back from the main
                    // screen does not return here.
                    finish();
                } else {
                    BrinovioUtil.showNetworkErrDialog(SplashActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            }
        }.execute();
    }
}
