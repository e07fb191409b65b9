/*
 * Base for screens that show a row of fixed tabs over a swipeable pager, one page per section
 * name. Subclasses supply each page's fragment through fragmentForSection. They call updateTabs
 * with the section list once the view exists. The adapter turns each list entry into a tab title
 * and, when asked, into a child fragment. After a new adapter is installed, the pager's current
 * tab is selected again on a later pass of the message loop.
 */
package com.zentetec.android.zentetec.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zentetec.android.zentetec.R;

import java.util.List;

public abstract class MediaSectionsFragment extends Fragment {

    private ViewPager mViewPager;
    private TabLayout mTabs;

    public MediaSectionsFragment() {
        // Required empty public constructor
    }

    /**
     * Pages are hosted by the parent's child fragment manager, so they belong to the parent
     * fragment. Example: sections ["A", "B"] give two tabs titled A then B, and position 1 asks
     * the parent for the fragment for "B".
     */
    public static class SectionPagerAdapter extends FragmentPagerAdapter {

        private MediaSectionsFragment mParent;
        private List<String> mSections;

        public SectionPagerAdapter(MediaSectionsFragment parent, List<String> sections) {
            super(parent.getChildFragmentManager());
            mParent = parent;
            mSections = sections;
        }

        @Override
        public int getCount() {
            return mSections.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mSections.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mParent.fragmentForSection(mSections.get(position));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_media_sections, container, false);
        mViewPager = (ViewPager) root.findViewById(R.id.view_pager);
        mTabs = (TabLayout) root.findViewById(R.id.tab_layout);
        mTabs.setTabMode(TabLayout.MODE_FIXED);
        // Unselected tab text uses the fixed translucent color string, and the selected tab uses
        // the app's color resource.
        mTabs.setTabTextColors(Color.parseColor("#99666666"), getResources().getColor(R.color.usah_blue));
        return root;
    }

    abstract protected Fragment fragmentForSection(String section);

    /**
     * Needs onCreateView to have run first, since both views are assigned there. Each call
     * installs a fresh adapter for the given list and rebinds the tabs to it.
     */
    public void updateTabs(List<String> sections) {
        mViewPager.setAdapter(new SectionPagerAdapter(this, sections));
        mTabs.setupWithViewPager(mViewPager);
        restoreSelectedTab();
    }

    private void restoreSelectedTab() {
        // Post to the handler so that this runs after the pager has been set up, and we will be
        // able to select the tab.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // An empty section list gives no tabs, so there is nothing to select.
                if (mTabs.getTabCount() > 0) {
                    mTabs.getTabAt(mViewPager.getCurrentItem()).select();
                }
            }
        });
    }

}
