/*
 * Shows a tabbed picker of session categories and returns the chosen ones to the caller. onCreate
 * reads the previous selection and the filter type from the intent extras. setupTabs then builds
 * one page per parent category, each a multiple-choice list of that parent's child categories with
 * select-all and select-none buttons. Rows chosen before are checked again by matching strings
 * made of parent name, separator and child name against the incoming list. The search action
 * collects every checked row in that same string form and reset returns an empty list; both finish
 * with RESULT_OK and send the filter type back.
 */
package com.allerio.android.activities.sessions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;
import com.allerio.android.R;
import com.allerio.android.activities.base.GenieViewPagerActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.adapters.entity.CategoryFilterAdapter;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.access.GenieConnectDatabase;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;

public class SessionFilterActivity extends GenieViewPagerActivity {
    public static final String FILTER_CATEGORIES_EXTRA = "filter_categories_extra";
    public static final String FILTER_TYPE_EXTRA = "filter_type_extra";
    /**
     * Joins a tab title and a row name into one selection key, so parent "Track" and child
     * "Mobile" give "Track%%Mobile"; selectRows and onSearchClick must build keys the same way for
     * saved selections to round-trip.
     */
    public static final String TITLE_DATA_SEPARATOR = "%%";

    private GenieConnectDatabase mDb;
    /**
     * Selection keys passed in by the caller; stays null when the intent carries no extras or no
     * such list.
     */
    private ArrayList<String> mFilterList;
    private String mFilterType;
    private ViewPagerAdapter mViewAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mIndicator;
    private LayoutInflater mInflater;

    /**
     * Builds the page for one parent category, or returns null when the parent has no children or
     * the filter type is not sessions. The list tag is set to the parent name so onSearchClick can
     * rebuild the keys later.
     */
    private View addFilterPage(final String tag) {
        View page = null;
        final Cursor c = getParentCategoryChildren(tag);

        if (c != null && c.getCount() >= 1) {
            Log.debug("^ FILTERS: " + " '"+tag+"' .Results " +  c.getCount());

            page = mInflater.inflate(R.layout.category_filter_list, null, false);
            final ListView list = (ListView) page.findViewById(R.id.list);
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            list.setItemsCanFocus(false);

            List<String> arrayList = new ArrayList<String>();
            // Copies each child name into the adapter's backing list in cursor order; that order
            // defines the row positions that selectRows and onSearchClick index into.
            while (!c.isAfterLast()) {
                String s = c.getString(c.getColumnIndex("name"));
                Log.debug("^ FILTERS:  Add category: " + s);
                arrayList.add(s);
                c.moveToNext();
            }

            CategoryFilterAdapter adapter = new CategoryFilterAdapter(this, android.R.layout.simple_list_item_multiple_choice, arrayList);
            list.setAdapter(adapter);
            list.setTag(tag);
            
            // Must run after setAdapter, since it reads rows back through the list to compare
            // keys.
            selectRows(tag, list, mFilterList);

            final Button bSelectAll = (Button) page.findViewById(R.id.btn_select_all);
            final Button bSelectNone = (Button) page.findViewById(R.id.btn_select_none);

            bSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    final int size = list.getAdapter().getCount();

                    for (int i = 0; i < size; i++) {
                        list.setItemChecked(i, true);
                    }
                }
            });

            bSelectNone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    final int size = list.getAdapter().getCount();

                    for (int i = 0; i < size; i++) {
                        list.setItemChecked(i, false);
                    }
                }
            });

            // The names were already copied out, so the cursor is closed on both branches before
            // the page is returned.
            close(c);
        } else {
            close(c);
        }

        return page;
    }

    private EasyCursor getParentCategories() {
        // Any filter type other than sessions yields null, which leaves the pager with no tabs.
        return "sessions".equals(mFilterType) ? mDb.getCategories().getSessionCategoryParents() : null;
    }

    private Cursor getParentCategoryChildren(String parent) {
        return "sessions".equals(mFilterType) ? mDb.getCategories().getSessionCategoryChildren(parent) : null;
    }

    private void notifyViewAdaptorChanged() {
        // Setting the adapter again makes the pager pick up pages added after onCreate first
        // attached it; the indicator is then hidden or shown as the adapter decides.
        mViewPager.setAdapter(mViewAdapter);
        mViewAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();

        if (mViewAdapter.shouldHideIndicator()) {
            mIndicator.setVisibility(View.GONE);
        } else {
            mIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_viewpagerindicator);
        getActionbarCommon().setTitle(this.getString(R.string.title_filter));

        final Bundle b = this.getIntent().getExtras();

        if(b != null) {
            mFilterList = b.getStringArrayList(FILTER_CATEGORIES_EXTRA);
            mFilterType = b.getString(FILTER_TYPE_EXTRA);
        }

        // Defaults to sessions when the extra is absent, so the category queries still run.
        if(mFilterType == null) {
            mFilterType = "sessions";
        }

        mDb = getDatabase();

        mViewAdapter = new ViewPagerAdapter();
        mViewPager = getViewPager();
        mIndicator = getTabPageIndicator();
        mViewPager.setAdapter(mViewAdapter);

        mIndicator.setViewPager(getViewPager());
        mIndicator.notifyDataSetChanged();

        // The inflater must exist before populateUI, because addFilterPage inflates each tab
        // through it.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.debug("^ FILTER - Opened filter page for '" + mFilterType +"'" 
        		+ " Filter list size=" + (mFilterList == null ? "null" : mFilterList.size()));

        setupButtons();
        populateUI();
    }

    /**
     * Clears all filters by returning an empty key list, still with RESULT_OK.
     */
    public void onResetClick(View v) {
        final ArrayList<String> resultArray = new ArrayList<String>();
        
        setResultAndFinish(resultArray);
    }
    
    @Override
    public void onSearchClick(View v) {
        final ArrayList<String> resultArray = new ArrayList<String>();

        final int size = mViewAdapter.getCount();

        // Walks every tab and every row, adding one key per checked row; a tab with nothing
        // checked adds nothing.
        for(int i=0; i < size; i++){
            final
            View tabContentView = mViewAdapter.getItem(i);
            final ListView list = (ListView)tabContentView.findViewById(R.id.list);
            String tabTitle = (String) list.getTag();

            final int len = list.getCount();
            final SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int j = 0; j < len; j++)
                if (checked.get(j)) {
                    String item = tabTitle + TITLE_DATA_SEPARATOR + list.getItemAtPosition(j).toString();
                    resultArray.add(item);
                }
        }

        setResultAndFinish(resultArray);
    }

    private void populateUI() {
        setupTabs();
    }
    
    private void setResultAndFinish(ArrayList<String> result) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putStringArrayList(FILTER_CATEGORIES_EXTRA, result);
        b.putString(FILTER_TYPE_EXTRA, mFilterType);
        intent.putExtras(b);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setupButtons() {
        getBottomActionbar().setVisibility(true);
        getBottomActionbar().showActionResetWithText(true);
        getBottomActionbar().showActionSearchWithText(true);
    }

    protected void setupTabs() {
        // Cleared first so a repeated call replaces the tabs rather than appending to them.
        mViewAdapter.clear();

        final EasyCursor cParents = getParentCategories();

        // Only session filters have parent categories
        if (cParents != null) {
            while (!cParents.isAfterLast()) {

                String name = cParents.optString("name");
                mViewAdapter.addView(addFilterPage(name), name);
                cParents.moveToNext();
            }
        }

        close(cParents);
        notifyViewAdaptorChanged();
    }

    private static void selectRows(String tag, ListView list, List<String> stateList){
        // A null or empty saved list leaves every row unchecked.
        if(stateList != null && stateList.size() >= 1) {

            final int len = list.getCount();
            for (int i = 0; i < len; i++) {
                String item = tag + TITLE_DATA_SEPARATOR + list.getItemAtPosition(i).toString();
                Log.debug("^ FILTER: Checking for '"+item+"'");

                // Only exact key matches are checked; a child name saved under a different parent
                // tab does not match.
                if (stateList.contains(item)){
                    list.setItemChecked(i, true);
                }
            }
        }
    }
}
