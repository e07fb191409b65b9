/*
 * Shows skills as tabs, one tab per section name read from the skills content provider, and builds
 * a category list fragment for each tab. Lifecycle setup starts the loader. The loader callbacks
 * turn the cursor into a list of names for updateTabs, and the parent class then asks
 * fragmentForSection for each tab's content.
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
import com.zentetec.android.zentetec.model.Skill;

import java.util.ArrayList;
import java.util.List;

public class SkillSectionsFragment extends MediaSectionsFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getActivity().setTitle(getString(R.string.skills_title));
		// restartLoader, unlike initLoader, throws away any earlier loader and its data, so the
		// sections are queried again each time the activity is created.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onResume(){
		super.onResume();

		((USAHMobileCoachApplication)getActivity().getApplication()).getAnalytics().trackPage(getActivity(), "drills", "drills", null);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The projection has a single column, so onLoadFinished reads index 0. Sorting by _id
		// keeps the tabs in table order.
		return new CursorLoader(
			getActivity(),
			Skill.SECTIONS_URI,
			new String[] { "section_name" },
			null,
			null,
			"_id");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		List<String> sections = new ArrayList<String>();
		
		// A null or empty cursor gives an empty list, and updateTabs is still called with it.
		if (data != null && data.moveToFirst()) {
			do {
				sections.add(data.getString(0));
			} while (data.moveToNext());
		}

		updateTabs(sections);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	@Override
	protected Fragment fragmentForSection(String section) {
		// Each tab's list reads Skill.CATEGORIES_URI with section_name named as the section
		// column. Category names serve as both the row titles and the sort order.
		MediaDescription description = new MediaDescription();
		description.section = section;
		description.contentUri = Skill.CATEGORIES_URI;
		description.sectionColumn = "section_name";
		description.categoryTitleColumn = "category_name";
		description.sortField = "category_name";
		
		return MediaCategoryListFragment.newInstance(description);
	}

}
