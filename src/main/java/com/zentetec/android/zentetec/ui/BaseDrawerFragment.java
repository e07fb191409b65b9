/*
 * Base fragment that connects an ActionBarDrawerToggle to a DrawerLayout and toolbar, and switches
 * the toggle between the drawer icon and a back arrow according to the activity's fragment back
 * stack. setUp relies on getActivity(), so it must be called while the fragment is attached. It
 * registers a back-stack listener that reruns updateDrawerIndicator after every change, and it
 * also runs that method once immediately.
 */
package com.zentetec.android.zentetec.ui;

import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zentetec.android.zentetec.R;

/**
 * Fragment that automatically handles the changing of the drawer indicator.
 */
public class BaseDrawerFragment extends Fragment {

    protected DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Kept for subclasses and for closeDrawers. It is null until setUp runs, which
        // closeDrawers checks for.
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // syncState is posted so that it runs after the drawer layout has restored its open or
        // closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Captured before any change, so the zero-entry branch below can restore the toggle's own
        // navigation behaviour.
        final View.OnClickListener originalToolbarListener = mDrawerToggle.getToolbarNavigationClickListener();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateDrawerIndicator(originalToolbarListener);
            }
        });
        updateDrawerIndicator(originalToolbarListener);
    }

    private void updateDrawerIndicator(final View.OnClickListener originalToolbarListener) {
        // While any back-stack entry exists, the navigation icon acts as Back; at zero entries the
        // drawer icon and the original listener return. For example, pushing one detail fragment
        // gives a count of 1 and shows the arrow, and popping it gives 0 and brings back the
        // drawer icon.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.setToolbarNavigationClickListener(originalToolbarListener);
        }
    }

    public void closeDrawers() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The check is needed because a configuration change can arrive before setUp has created
        // the toggle.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }
}
