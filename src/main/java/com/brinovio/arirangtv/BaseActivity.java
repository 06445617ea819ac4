/*
 * Base for the app's activities: it opens the on-air or search screen from the options menu for
 * every subclass and offers helpers that change the title, logo, navigation icon and home click
 * area inside a custom toolbar. Every helper works on mToolbar, which a subclass must assign after
 * setting its layout, and each one does nothing while it is still null. The helpers find views by
 * fixed ids, so the toolbar layout has to contain those views.
 */
package com.brinovio.arirangtv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovio.arirangtv.common.SearchActivity;
import com.brinovio.arirangtv.onair.OnAirActivity;

public class BaseActivity extends ActionBarActivity {
    /**
     * Custom toolbar assigned by subclasses; while it is null, no helper below has any effect.
     */
    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two items handled here; any other id falls through to the
        // framework's handling.
        int id = item.getItemId();

        boolean ret;

        if (id == R.id.action_onair) {
            Intent intent = new Intent(this, OnAirActivity.class);
            startActivity(intent);
            ret = true;
        } else if(id == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    protected void setTopbarTitle(String title) {
        if(mToolbar != null) {
            ((TextView)mToolbar.findViewById(R.id.tv_topbar_title)).setText(title);
        }
    }

    protected void setTopbarLogo(int iconResourceId) {
        if(mToolbar != null) {
            ((ImageView)mToolbar.findViewById(R.id.iv_topbar_logo)).setImageResource(iconResourceId);
        }
    }

    protected void setTopbarNavi(int iconResourceId) {
        if(mToolbar != null) {
            ((ImageView)mToolbar.findViewById(R.id.iv_topbar_navi)).setImageResource(iconResourceId);
        }
    }

    protected void setTopBarHomeClickListener(View.OnClickListener clickListener) {
        if(mToolbar != null) {
            mToolbar.findViewById(R.id.ll_topbar_home).setOnClickListener(clickListener);
        }
    }


    protected void setTopbarLogovisable() {
        if(mToolbar != null) {
            mToolbar.findViewById(R.id.iv_topbar_logo).setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden logo gives up its space in the toolbar.
     */
    protected void setTopbarLogoHide() {
        if(mToolbar != null) {
            mToolbar.findViewById(R.id.iv_topbar_logo).setVisibility(View.GONE);
        }
    }

}
