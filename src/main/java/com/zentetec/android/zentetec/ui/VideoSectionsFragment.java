/*
 * Shows the video sections as tabs. A CursorLoader reads section names ordered by section_id,
 * onLoadFinished collects them into a list and passes it to updateTabs, and the base class asks
 * fragmentForSection for each tab's content. Each tab lists the categories of its section, sorted
 * by name. Each resume also records a page view with the application's analytics.
 */
package com.zentetec.android.zentetec.ui;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.MediaDescription;
import com.zentetec.android.zentetec.model.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoSectionsFragment extends MediaSectionsFragment
    implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(getString(R.string.videos_title));

        // Restarting rather than initialising the loader requeries the sections each time the
        // activity is created.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        USAHMobileCoachApplication app = (USAHMobileCoachApplication) getActivity().getApplication();
        app.getAnalytics().trackPage(getActivity(),"videos","videos",null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), Video.SECTIONS_URI,
            new String[]{"section_name"}, null, null, "section_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<String> sections = new ArrayList<>();

        // An empty or null cursor yields an empty list, so updateTabs still runs and receives no
        // sections.
        if (data != null && data.moveToFirst()) {
            do {
                sections.add(data.getString(0));
            } while (data.moveToNext());
        }

        updateTabs(sections);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {}

    @Override
    protected Fragment fragmentForSection(String section) {
        // Describes the category query for one tab: rows of Video.CATEGORIES_URI whose
        // section_name matches this section, titled and sorted by category_name.
        MediaDescription desc = new MediaDescription();

        desc.section = section;
        desc.contentUri = Video.CATEGORIES_URI;
        desc.sectionColumn = "section_name";
        desc.categoryTitleColumn = "category_name";
        desc.sortField = "category_name";

        return MediaCategoryListFragment.newInstance(desc);
    }
}
