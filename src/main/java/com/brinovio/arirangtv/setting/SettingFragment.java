/*
 * Builds the settings screen: login state, the auto-login and Wi-Fi-only toggles stored in
 * Setting, an update button, a new-notice marker, and links to web pages, social pages and a
 * report email. onCreateView reads current values from Setting and BrinovioAPI to set up these
 * views. onClick turns most taps into an Intent that is started once after the switch. Login
 * instead starts LoginActivity for a result, so onActivityResult can refresh the login labels.
 * Opening the notice stores its date in Setting and tells the host activity, through MenuUpdate,
 * to hide the setting menu marker.
 */
package com.brinovio.arirangtv.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovio.arirangtv.BrinovioTVActivity;
import com.brinovio.arirangtv.BaseFragment;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.common.LoginActivity;
import com.brinovio.arirangtv.common.WebActivity;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.BrinovioTVMenu;
import com.brinovio.arirangtv.util.BrinovioUtil;
import com.brinovio.arirangtv.util.Setting;

public class SettingFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{

    public static final String TAG = "SettingFragment";

    private TextView mLoginState;
    private TextView mLoginUserId;
    private CheckBox mAutoLogin;
    private CheckBox mWifiOnly;
    private Button  mUpdateButton;
    private ImageView mNewNoticeIcon;
    /**
     * The host activity, used through the MenuUpdate interface; it is set in onCreate and called
     * when the notice is opened.
     */
    private MenuUpdate mMenuUpdate;

    /**
     * Counts taps on fl_eokman for the life of this fragment instance; it is never reset.
     */
    private int mEokManCount = 0;

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must be BrinovioTVActivity, or this cast throws. It is used to update
        // the menu when the notice is opened.
        mMenuUpdate = (BrinovioTVActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_setting, container, false);
        TextView mVersionView = (TextView)mLayout.findViewById(R.id.tv_version_name);
        // The same version literal is written into the report email by makeEmailText, so the two
        // must be changed together.
        mVersionView.setText("2.1.3");

        mLoginState = (TextView)mLayout.findViewById(R.id.tv_login);
        mLoginUserId = (TextView)mLayout.findViewById(R.id.tv_login_id);
        mAutoLogin = (CheckBox)mLayout.findViewById(R.id.cb_auto_login);
        mWifiOnly = (CheckBox)mLayout.findViewById(R.id.cb_wifi_only);
        mUpdateButton = (Button)mLayout.findViewById(R.id.bt_update);
        mNewNoticeIcon = (ImageView)mLayout.findViewById(R.id.iv_new);

        mLayout.findViewById(R.id.ll_login).setOnClickListener(this);
        mLayout.findViewById(R.id.ll_notice).setOnClickListener(this);
        mLayout.findViewById(R.id.tv_email).setOnClickListener(this);
        mLayout.findViewById(R.id.tv_about).setOnClickListener(this);
        mLayout.findViewById(R.id.tv_terms).setOnClickListener(this);
        mLayout.findViewById(R.id.tv_privacy).setOnClickListener(this);
        mLayout.findViewById(R.id.iv_facebook).setOnClickListener(this);
        mLayout.findViewById(R.id.iv_twitter).setOnClickListener(this);
        mLayout.findViewById(R.id.iv_insta).setOnClickListener(this);
        mLayout.findViewById(R.id.iv_youtube).setOnClickListener(this);
        mLayout.findViewById(R.id.iv_naver).setOnClickListener(this);
        mUpdateButton.setOnClickListener(this);
        mLayout.findViewById(R.id.fl_eokman).setOnClickListener(this);

        // Checked states are restored before the listeners are attached, so restoring them does
        // not call onCheckedChanged and write the same values back to Setting.
        mAutoLogin.setChecked(Setting.INSTANCE.isAutoLogin());
        mWifiOnly.setChecked(Setting.INSTANCE.isWifiOnly());
        mAutoLogin.setOnCheckedChangeListener(this);
        mWifiOnly.setOnCheckedChangeListener(this);

        updateLoginState();

        // 13 is the installed version code
        int     lastVersionCode = Integer.parseInt(BrinovioAPI.INSTANCE.getVersionCode());
        // The server value must be a plain integer, or parseInt throws NumberFormatException; for
        // example, a server value of 14 enables the button, while 13 or lower disables it.
        if(13 < lastVersionCode){
            mUpdateButton.setEnabled(true);
        }else {
            mUpdateButton.setEnabled(false);
        }

        // The marker stays visible only while Setting reports this server date as unread; a
        // non-numeric date makes parseLong throw.
        long    lastNoticeDate = Long.parseLong(BrinovioAPI.INSTANCE.getLastNotiDate());
        int     visible = View.VISIBLE;
        if(!Setting.INSTANCE.isUnReadNotice(lastNoticeDate)){
            visible = View.INVISIBLE;
        }
        mNewNoticeIcon.setVisibility(visible);

        return mLayout;
    }

    /**
     * Fills report_email_content with, in order, the device model, the Android release, the app
     * name with its version and code, and a network label. The label is Wifi when a Wi-Fi
     * connection is detected, and Data Connected otherwise.
     */
    private String makeEmailText(){
        StringBuilder   info = new StringBuilder();
        info.append("Android ").append(Build.VERSION.RELEASE);
        StringBuilder   appInfo = new StringBuilder();
        appInfo.append(getString(R.string.app_name)).append(" ")
                .append("2.1.3").append("(")
                .append(13).append(")");
        String  networkS = "Data Connected";
        if(BrinovioUtil.isWifiConnected(getActivity())){
            networkS = "Wifi";
        }

        String  emailText = getString(R.string.report_email_content, Build.MODEL, info, appInfo, networkS);

        return emailText;
    }

    /**
     * The stored user id is shown only while BrinovioAPI reports a login; otherwise the id view is
     * made INVISIBLE, so it still keeps its space in the layout.
     */
    private void updateLoginState(){
        if(BrinovioAPI.INSTANCE.isLogin()){
            mLoginState.setText(R.string.login_state_login);
            mLoginUserId.setVisibility(View.VISIBLE);
            mLoginUserId.setText(Setting.INSTANCE.getId());
        }else{
            mLoginState.setText(R.string.login_state_not_login);
            mLoginUserId.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login screen is opened with REQUEST_LOGIN, so the login labels refresh after returning
        // from it.
        if(requestCode == LoginActivity.REQUEST_LOGIN){
            updateLoginState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Stays null for cases that start nothing, such as fl_eokman or an id with no case, so the
        // final check skips startActivity.
        Intent  intent = null;

        switch(v.getId()){
            case R.id.ll_login:
                // The current login is cleared before the login screen opens. The return skips the
                // shared startActivity, so LoginActivity is started only once, for a result.
                Setting.INSTANCE.setLogout();
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, LoginActivity.REQUEST_LOGIN);
                return;

            case R.id.bt_update:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.brinovio.arirangtv.tablet"));
                break;

            case R.id.tv_email:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                // EXTRA_EMAIL takes an array of addresses; here it holds a single address taken
                // from resources.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.report_email_address)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_email_title));
                intent.putExtra(Intent.EXTRA_TEXT, makeEmailText());
                break;

            case R.id.tv_about:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "About");
                Log.v("100", "about: " + BrinovioAPI.INSTANCE.getAboutUrl());
                intent.putExtra("url", BrinovioAPI.INSTANCE.getAboutUrl());
                break;

            case R.id.tv_terms:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", getString(R.string.setting_terms));
                intent.putExtra("url", BrinovioAPI.INSTANCE.getTermsUrl());
                break;

            case R.id.tv_privacy:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", getString(R.string.setting_privacy));
                intent.putExtra("url", BrinovioAPI.INSTANCE.getPrivacyUrl());
                break;

            case R.id.ll_notice:
                // The newest notice date is stored first, so the unread check below sees the
                // updated Setting value before the notice page opens.
                long    lastNoticeDate = Long.parseLong(BrinovioAPI.INSTANCE.getLastNotiDate());
                Setting.INSTANCE.setNoticeDate(lastNoticeDate);
                int visible = View.VISIBLE;
                if(!Setting.INSTANCE.isUnReadNotice(lastNoticeDate)){
                    visible = View.INVISIBLE;
                }
                mNewNoticeIcon.setVisibility(visible);

                // Tells the host to set the setting menu entry's marker to GONE, so it matches the
                // icon hidden on this screen.
                mMenuUpdate.updateMenuId(BrinovioTVMenu.ID_SETTING, View.GONE);

                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "Notice");
                intent.putExtra("url", BrinovioAPI.INSTANCE.getNoticeUrl());
                break;

            case R.id.iv_youtube:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(BrinovioAPI.INSTANCE.getYoutubeUrl()));
                break;

            case R.id.iv_facebook:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(BrinovioAPI.INSTANCE.getFacebookUrl()));
                break;

            case R.id.iv_twitter:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(BrinovioAPI.INSTANCE.getTwitterUrl()));
                break;

            case R.id.iv_insta:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(BrinovioAPI.INSTANCE.getInstaUrl()));
                break;

            case R.id.iv_naver:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(BrinovioAPI.INSTANCE.getNaverTV()));
                break;

            case R.id.fl_eokman:
                // Because the counter only grows, every tap after the 20th shows the toast.
                mEokManCount++;
                Log.i("Jane_Doe", "SampleStudio");
                if(mEokManCount > 20) {
                    Toast.makeText(getActivity(), "Broadcaster TV App\nproduce by SampleStudio, Jane Doe", Toast.LENGTH_LONG).show();
                }
                break;
        }

        if(intent != null){
            startActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle writes its new state straight to Setting, and nothing else on the screen
        // changes.
        switch(buttonView.getId()){
            case R.id.cb_auto_login:
                Setting.INSTANCE.setAutoLogin(isChecked);
                break;

            case R.id.cb_wifi_only:
                Setting.INSTANCE.setWifiOnly(isChecked);
                break;
        }
    }
}
