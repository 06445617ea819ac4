/*
 * Base for content fragments: the default getBackPress returns null, which makes the hosting
 * activity open the drawer on back.
 */
package com.brinovio.arirangtv;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    protected  View mLayout;

    public interface OnBackPressedFragment {
        boolean OnBack();
    }

    public interface MenuUpdate {
        void updateMenuId(int menuId, int subMenuIndex);
    }

    public BaseFragment.OnBackPressedFragment getBackPress() {
        return null;
    }
}
