/*
 * Builds a fragment with a drop-down section menu that lists the categories in mCategory and tells
 * a subclass which one was picked. onCreateView inflates the layout, initLayout looks up the views
 * and wires the toggle and hide listeners, then initCategoryList inflates one text row per
 * category into mSectionList, using the row's index as both its tag and its view id. A row tap or
 * a selectCategory call stores the index and data, calls onClickCategoryItem, then
 * updateSelectTitle recolors the rows by matching view ids against mSelectedCategoryIndex.
 * mCategory must be filled and mSelectedCategory set before onCreateView, because initCategoryList
 * throws on an empty list and updateSelectTitle reads mSelectedCategory.categoryName. Back presses
 * and hiding the fragment close the menu first.
 */
package com.brinovio.arirangtv.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.brinovio.arirangtv.BaseFragment;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.data.CategoryData;
import com.brinovio.arirangtv.view.FontableTextBoldView;
import com.brinovio.arirangtv.view.FontableTextView;

import java.util.ArrayList;

/**
 * This is the category list of the VOD menu provides a selection of which is
 * distinct from the sub-menus of the category that associated with VOD. The
 * sub-menu category by implementing the class can be a quickly implemented
 */
public abstract class CategoryListFragment extends BaseFragment implements
        BaseFragment.OnBackPressedFragment {

    protected static final String SUBMENU_INDEX = "submenuindex";

    /**
     * The category list data
     */
    protected ArrayList<CategoryData> mCategory = new ArrayList<CategoryData>();
    protected ListView mListView;
    protected RelativeLayout mSectionsButton;
    protected RelativeLayout mSectionMenu;
    protected ScrollView mSectionsScroll;
    protected LinearLayout mSectionList;
    protected ImageView mSectionArrow;
    protected View.OnClickListener mHideSectionMenuListener;
    protected FontableTextView mSelectCategoryTitle;

    /**
     * Position in mCategory of the current choice. updateSelectTitle also compares it with each
     * row's view id, so it must match the ids given in initCategoryList.
     */
    protected int mSelectedCategoryIndex;
    /**
     * Its categoryName fills the title, so it must be non-null whenever updateSelectTitle runs,
     * including the first call at the end of initCategoryList.
     */
    protected CategoryData mSelectedCategory;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment machinery.
        // mLayout is set here before initLayout and initCategoryList, because both read views from
        // it.
        mLayout = inflater.inflate(R.layout.fragment_category_list, container,
                false);

        // Must run first: initCategoryList adds rows to mSectionList and writes
        // mSelectCategoryTitle, and both are looked up in initLayout.
        initLayout();
        initCategoryList(inflater);

        return mLayout;
    }

    /**
     * Initializes the layout
     */
    protected void initLayout() {
        // Category
        mSelectCategoryTitle = (FontableTextView) mLayout
                .findViewById(R.id.tv_category_name);
        mSectionsButton = (RelativeLayout) mLayout
                .findViewById(R.id.rl_sections);
        mSectionArrow = (ImageView) mLayout.findViewById(R.id.iv_arrow);
        mSectionMenu = (RelativeLayout) mLayout
                .findViewById(R.id.rl_section_menu);
        mSectionsScroll = (ScrollView) mLayout.findViewById(R.id.sv_sections);
        mSectionList = (LinearLayout) mLayout
                .findViewById(R.id.ll_sections_list);
        mListView = (ListView) mLayout.findViewById(R.id.lv_list);

        // One listener is shared by the menu backdrop and the title, so tapping either closes the
        // menu.
        mHideSectionMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCategoryList();
            }
        };

        // Toggles the section menu
        mSectionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown is true only when the menu and all its ancestors are visible, so the
                // button opens the menu whenever any of them is hidden.
                if (mSectionMenu.isShown()) {
                    hideCategoryList();
                } else {
                    showCategoryList();
                }
            }
        });


        mSectionMenu.setOnClickListener(mHideSectionMenuListener);
        mSelectCategoryTitle.setOnClickListener(mHideSectionMenuListener);
    }

    /**
     * Initializes the category list
     *
     * @param inflater
     */
    protected void initCategoryList(LayoutInflater inflater) {
        // A null or empty list throws NullPointerException, so a subclass must fill mCategory
        // before onCreateView runs.
        if (mCategory == null || mCategory.size() == 0) {
            throw new NullPointerException("CatagoryData is Null");
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the boxed row index set in the loop below, and it is unboxed here to
                // pick the category.
                int id = (Integer) v.getTag();
                mSelectedCategoryIndex = id;
                mSelectedCategory = mCategory.get(id);
                onClickCategoryItem(mSelectedCategoryIndex, mSelectedCategory);
                // The subclass reacts first, then the title and row colors update, then the menu
                // closes.
                updateSelectTitle();
                hideCategoryList();
            }
        };

        for (int i = 0; i < mCategory.size(); i++) {
            CategoryData data = mCategory.get(i);
            FontableTextBoldView view = (FontableTextBoldView) inflater
                    .inflate(R.layout.item_category_menu, mSectionList, false);
            view.setText(data.categoryName);
            // Tag and id both equal the position. For example, the third category gets tag 2 and
            // id 2; the click handler reads the tag and updateSelectTitle finds rows by the id.
            view.setTag(Integer.valueOf(i));
            view.setId(i);
            view.setOnClickListener(listener);
            mSectionList.addView(view);
        }
        // Colors the rows for the initial selection.
        updateSelectTitle();
    }

    /**
     * Selects a category from code, like a row tap but without touching the menu's visibility. It
     * needs the views from initLayout, and an index outside mCategory throws from ArrayList.get.
     */
    public void selectCategory(int index) {
        mSelectedCategoryIndex = index;
        mSelectedCategory = mCategory.get(index);
        onClickCategoryItem(mSelectedCategoryIndex, mSelectedCategory);
        updateSelectTitle();
    }

    /**
     * Update the selected category item
     */
    protected void updateSelectTitle() {

        mSelectCategoryTitle.setText(mSelectedCategory.categoryName);
        // Finds each row by id i, which relies on the ids matching positions. With four rows and
        // index 1, row 1 turns red and rows 0, 2 and 3 turn white.
        for (int i = 0; i < mSectionList.getChildCount(); i++) {
            FontableTextBoldView view = (FontableTextBoldView) mSectionList
                    .findViewById(i);
            if (i == mSelectedCategoryIndex) {
                view.setTextColor(getResources().getColor(
                        R.color.main_color_red));
            } else {
                view.setTextColor(Color.WHITE);
            }
        }

    }

    /**
     * Show category list that associated with VOD
     */
    public void showCategoryList() {
        // The red background and up arrow mark the open state, and hideCategoryList restores the
        // closed look.
        mSectionsButton.setBackgroundResource(R.color.main_color_red);
        mSectionArrow.setImageResource(R.drawable.arrow_up);
        mSectionMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Hide category list that associated with VOD
     */
    public void hideCategoryList() {

        mSectionsButton.setBackgroundResource(R.color.main_menu_section);
        mSectionArrow.setImageResource(R.drawable.arrow_dropdown);
        mSectionMenu.setVisibility(View.GONE);
    }

    /**
     * Closes the category list if it is shown; otherwise lets the back press
     * through.
     */
    @Override
    public boolean OnBack() {
        // Returning false tells the caller the press was used up closing the menu.
        if (mSectionMenu.isShown()) {
            hideCategoryList();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public BaseFragment.OnBackPressedFragment getBackPress() {
        // Gives itself as the back-press handler, so OnBack answers back presses.
        return this;
    }

    @Override
    public void onHiddenChanged(boolean _hidden) {
        // Closes the menu when the fragment is hidden, so it is not still open when the fragment
        // is shown again.
        if (_hidden)
            hideCategoryList();

        super.onHiddenChanged(_hidden);
    }

    /**
     *
     * OnClick call this method of a specific category item after selecting the
     * category item in the list.
     *
     * @param index
     * @param data
     */
    protected abstract void onClickCategoryItem(int index, CategoryData data);
}
