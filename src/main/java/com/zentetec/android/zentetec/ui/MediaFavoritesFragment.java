/*
 * Shows the user's pinned practices, skills and videos as one sectioned list with sticky headers.
 * Three loaders, one per type, query the matching content URI for rows whose pin status is pinned.
 * Their cursors go to the three per-type adapters, which a CompositeAdapter stacks as practices,
 * skills, videos. A tap is mapped back to its section adapter and inner position and forwarded to
 * the host through Callbacks, which onAttach requires. A video marked for purchase starts a
 * purchase flow instead of opening, unless the inventory lists its key.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.UserPinnedContent;
import com.zentetec.android.zentetec.model.Video;
import com.zentetec.android.zentetec.util.SelectionBuilder;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment showing the list of current user favorites.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class MediaFavoritesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, Reloadable {
    /**
     * Loader ids; onCreateLoader, onLoadFinished and onLoaderReset switch on them to route each
     * cursor to its adapter.
     */
    private static final int QUERY_PRACTICES = 1;
    private static final int QUERY_SKILLS = 2;
    private static final int QUERY_VIDEOS = 3;

    private static final String ARGS_TWO_PANE_MODE = "two_pane_mode";

    private Callbacks mCallbacks;

    private PracticeListFragment.PracticeAdapter mPracticeAdapter;
    private SkillListFragment.SkillAdapter mSkillAdapter;
    private VideoListFragment.VideoAdapter mVideoAdapter;
    private CompositeAdapter mAdapter;
    /**
     * Purchase inventory, fetched once from the host in onCreate; it stays null if none was
     * obtained.
     */
    private InAppPurchaseHelper.UsahInventory mInventory;

    public MediaFavoritesFragment() {
    }

    public static MediaFavoritesFragment newInstance(boolean twoPane) {
        MediaFavoritesFragment fragment = new MediaFavoritesFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_TWO_PANE_MODE, twoPane);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The per-type adapters come from the individual list screens; skill and video headers are
        // turned off, and each addSection call gives its section a title.
        mPracticeAdapter = new PracticeListFragment.PracticeAdapter(getActivity(), true);
        mVideoAdapter = new VideoListFragment.VideoAdapter(getActivity());
        mVideoAdapter.setHeadersEnabled(false);
        mSkillAdapter = new SkillListFragment.SkillAdapter(getActivity());
        mSkillAdapter.setHeadersEnabled(false);

        // onAttach has already run by now, so the host is asked for the inventory here and the
        // video adapter receives it.
        if (mCallbacks != null) {
            mInventory = mCallbacks.onInventoryRequest();
            mVideoAdapter.setInventory(mInventory);
        }

        // Section order sets the list order and which adapter setSelectedItem finds for a given
        // position.
        mAdapter = new CompositeAdapter();
        mAdapter.addSection(mPracticeAdapter, getString(R.string.practices_title));
        mAdapter.addSection(mSkillAdapter, getString(R.string.skills_title));
        mAdapter.addSection(mVideoAdapter, getString(R.string.videos_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The root of this layout is the sticky-header list itself.
        StickyListHeadersListView list = (StickyListHeadersListView) inflater.inflate(R.layout.fragment_media_search, container, false);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedItem(position);
            }
        });

        return list;
    }

    @Override
    public void reload() {
        // Restarting all three discards cached results, so changes to pins show up; the host can
        // call this through Reloadable, since selectVideo passes this fragment to
        // onPurchaseInitiated.
        getLoaderManager().restartLoader(QUERY_PRACTICES, null, this);
        getLoaderManager().restartLoader(QUERY_SKILLS, null, this);
        getLoaderManager().restartLoader(QUERY_VIDEOS, null, this);
    }

    @Override
    public void onPause() {
        // clear title
        getActivity().setTitle(null);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.favorites_title);

        USAHMobileCoachApplication application = (USAHMobileCoachApplication) getActivity().getApplication();
        application.getAnalytics().trackPage(getActivity(), "favorites", "favorites", null);

        // reload the favorites
        reload();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * The composite reports which section adapter owns the list position and the position within
     * it; the instanceof chain then picks the matching select method, and an adapter of any other
     * type is ignored.
     */
    public void setSelectedItem(int position) {
        BaseAdapter adapter = mAdapter.getAdapter(position);
        int adjusted = mAdapter.getAdjustedPosition(position);
        if (adapter instanceof PracticeListFragment.PracticeAdapter) {
            selectPractice(adjusted);
        } else if (adapter instanceof SkillListFragment.SkillAdapter) {
            selectSkill(adjusted);
        } else if (adapter instanceof VideoListFragment.VideoAdapter) {
            selectVideo(adjusted);
        }
    }

    private void selectPractice(int position) {
        if (mCallbacks != null) {
            // A position of -1 is taken as no row and ignored; the same check appears in each
            // select method.
            if (position != -1) {
                Practice p = mPracticeAdapter.getPractice(position);
                mCallbacks.onPracticeSelected(p);
            }
        }
    }

    private void selectSkill(int position) {
        if (mCallbacks != null) {
            if (position != -1) {
                Skill skill = mSkillAdapter.getSkill(position);
                mCallbacks.onSkillSelected(skill);
            }
        }
    }

    private void selectVideo(int position) {
        if (mCallbacks != null) {
            if (position != -1) {
                Video v = mVideoAdapter.getVideo(position);
                String purchaseKey = v.purchaseKey;

                // Only videos marked for purchase are checked: with no inventory, or with the key
                // missing from the purchased SKUs, the host starts the purchase and the video is
                // not opened.
                if (v.isForPurchase) {
                    // check if this is purchased
                    if (mInventory == null || !mInventory.getPurchasedSkus().contains(purchaseKey)) {
                        // alert for purchase instead
                        mCallbacks.onPurchaseInitiated(purchaseKey, this);
                        return;
                    }
                }
                mCallbacks.onVideoSelected(v);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Any other id yields a null loader.
        Loader<Cursor> loader = null;
        switch (i) {
            case QUERY_PRACTICES:
                loader = practiceLoader();
                break;
            case QUERY_SKILLS:
                loader = skillLoader();
                break;
            case QUERY_VIDEOS:
                loader = videoLoader();
                break;
        }
        return loader;
    }

    private Loader<Cursor> practiceLoader() {
        SelectionBuilder builder = new SelectionBuilder();
        // The three queries share this filter, matching pin_status against the pinned constant
        // passed as a string argument, and differ only in URI, projection and sort column; each
        // projection comes from the screen whose adapter reads it.
        builder.where("pin_status=?", Integer.toString(UserPinnedContent.PIN_STATUS_PINNED));

        return new CursorLoader(getActivity(), Practice.CONTENT_JOIN_USER_URI,
                PracticeListFragment.PracticeQuery.PROJECTION,
                builder.getSelection(), builder.getSelectionArgs(), "practice_title");
    }

    private Loader<Cursor> skillLoader() {
        SelectionBuilder builder = new SelectionBuilder();
        builder.where("pin_status=?", Integer.toString(UserPinnedContent.PIN_STATUS_PINNED));

        return new CursorLoader(getActivity(), Skill.CONTENT_JOIN_USER_URI,
                SkillListFragment.SkillQuery.PROJECTION,
                builder.getSelection(), builder.getSelectionArgs(), "skill_title");
    }

    private Loader<Cursor> videoLoader() {
        SelectionBuilder builder = new SelectionBuilder();
        builder.where("pin_status=?", Integer.toString(UserPinnedContent.PIN_STATUS_PINNED));

        return new CursorLoader(getActivity(), Video.CONTENT_JOIN_USER_URI,
                VideoListFragment.VideoQuery.PROJECTION,
                builder.getSelection(), builder.getSelectionArgs(), "video_title");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case QUERY_PRACTICES:
                mPracticeAdapter.changeCursor(cursor);
                break;
            case QUERY_SKILLS:
                mSkillAdapter.changeCursor(cursor);
                break;
            case QUERY_VIDEOS:
                mVideoAdapter.changeCursor(cursor);
                break;
        }
        // The composite is refreshed after any section's cursor changes, so the combined list
        // shows the new section contents.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // On reset the affected section gets a null cursor, which empties it, before the composite
        // refreshes.
        switch (cursorLoader.getId()) {
            case QUERY_PRACTICES:
                mPracticeAdapter.changeCursor(null);
                break;
            case QUERY_SKILLS:
                mSkillAdapter.changeCursor(null);
                break;
            case QUERY_VIDEOS:
                mVideoAdapter.changeCursor(null);
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Implemented by the host; onInventoryRequest is asked once, during onCreate.
     */
    public interface Callbacks {
        void onPracticeSelected(Practice practice);

        void onSkillSelected(Skill skill);

        void onVideoSelected(Video video);

        void onPurchaseInitiated(String purchaseKey, Reloadable reloadable);

        InAppPurchaseHelper.UsahInventory onInventoryRequest();
    }
}
