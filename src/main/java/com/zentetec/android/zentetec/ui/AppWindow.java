/*
 * Sets up the main activity's window and routes fragment transactions to the containers of
 * whichever layout was inflated. The constructor inflates the main layout and installs the toolbar
 * as the action bar, hidden at first. It then detects two-pane mode by whether the detail
 * container exists, locking landscape for two-pane and portrait otherwise. The show and push
 * methods use that flag to choose the container, the transition and whether to use the back stack.
 */
package com.zentetec.android.zentetec.ui;

import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zentetec.android.zentetec.R;

public class AppWindow {

    private AppCompatActivity mActivity;

    /**
     * Assigned only in the constructor, so it always reflects the layout inflated there.
     */
    private boolean mTwoPane;

    public AppWindow(AppCompatActivity activity) {
        mActivity = activity;
        activity.setContentView(R.layout.activity_main);
        mActivity.setSupportActionBar((Toolbar) mActivity.findViewById(R.id.toolbar));
        // The action bar starts hidden; callers reveal it with showActionBar(true).
        showActionBar(false);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // A two-pane layout is recognised only by containing main_detail_container, and every
        // routing method below branches on this result.
        mTwoPane = (mActivity.findViewById(R.id.main_detail_container) != null);
        if (mTwoPane) {
            lockLandscapeOrientation();
        } else {
            lockPortraitOrientation();
        }
    }

    public void showTabletWhiteboardContainer(boolean visible) {
        if (visible) {
            mActivity.setTitle(R.string.whiteboard_title);
        }
        // Passing true shows the whiteboard alone and hides the list, divider and detail; false
        // reverses all four. The title is set only when showing, so hiding leaves the whiteboard
        // title in place until something else changes it.
        mActivity.findViewById(R.id.main_whiteboard_container).setVisibility(visible ? View.VISIBLE : View.GONE);
        mActivity.findViewById(R.id.main_list_container).setVisibility(visible ? View.GONE : View.VISIBLE);
        mActivity.findViewById(R.id.main_divider).setVisibility(visible ? View.GONE: View.VISIBLE);
        mActivity.findViewById(R.id.main_detail_container).setVisibility(visible ? View.GONE: View.VISIBLE);
    }

    public void showActionBar(boolean visible) {
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    public void lockPortraitOrientation() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void lockLandscapeOrientation() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public boolean isTwoPane() {
        return mTwoPane;
    }

    public void showFragment(Fragment fragment) {
        // Replaces the single container's content with no back-stack entry, so Back does not
        // return to the previous fragment. commitAllowingStateLoss lets this run after state is
        // saved, at the risk that the change is lost on restore.
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    public void showMasterFragment(Fragment fragment) {
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_list_container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitAllowingStateLoss();
    }

    public void showDetailFragment(Fragment fragment) {
        // In two-pane mode the detail pane is swapped in place with no back-stack entry. In
        // single-pane mode the detail covers the whole container and is added to the back stack,
        // so Back returns to the list.
        if (mTwoPane) {
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.main_detail_container, fragment)
                    .commit();
        } else {
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Both branches add a back-stack entry. In two-pane mode the new fragment stacks on the list
     * pane and leaves the detail pane untouched.
     */
    public void pushFragment(Fragment fragment) {
        if (mTwoPane) {
            replaceFragment(fragment, R.id.main_list_container);
        } else {
            replaceFragment(fragment, R.id.container);
        }
    }

    private void replaceFragment(Fragment fragment, int containerId) {
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }
}
