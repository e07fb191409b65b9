/*
 * Shows the current CoachSession coach's players in a list with a parallax photo header and a
 * sponsor footer, and lets the coach open a player's appearances, add a player or delete one. A
 * CursorLoader queries Player.CONTENT_URI filtered by the coach id and passes its cursor to
 * ATPlayerAdapter, and the loader is restarted on every onResume. Fetching and deleting players
 * are handed to ZenteTecService through startService intents, and nothing here waits for their
 * results: the list shows whatever the loader's query returns. A tap on "delete" in a row's popup
 * menu reaches the fragment through OnDeletePlayerListener.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.CoachSession;
import com.zentetec.android.zentetec.model.Player;
import com.zentetec.android.zentetec.model.SponsorPlacement;
import com.zentetec.android.zentetec.service.ZenteTecService;

import org.parceler.Parcels;

public class ATPlayerListFragment extends Fragment
        implements AdapterView.OnItemClickListener,
                   LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreate with no cursor; the loader supplies or replaces its cursor in
     * onLoadFinished and clears it in onLoaderReset.
     */
    private ATPlayerAdapter mAdapter;

    interface PlayerQuery {
        /**
         * The order of PROJECTION fixes the index constants below. _ID must stay at index 0
         * because CursorAdapter needs it, and each constant is its column's position, so inserting
         * or reordering a column means renumbering them.
         */
        String[] PROJECTION = {
                BaseColumns._ID,
                "player_coach_id",
                "player_id",
                "player_first",
                "player_last",
                "player_age_group_id",
                "player_gender",
                "player_team_name",
        };

        int COACH_ID = 1;
        int PLAYER_ID = 2;
        int FIRST_NAME = 3;
        int LAST_NAME = 4;
        int AGE_GROUP_ID = 5;
        int GENDER = 6;
        int TEAM_NAME = 7;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter starts empty. Its delete callback is routed back to this fragment, so the
        // static adapter needs no reference to the fragment.
        mAdapter = new ATPlayerAdapter(getActivity(), new OnDeletePlayerListener() {

            @Override
            public void onDeletePlayer(Player player) {
                deletePlayer(player);
            }
        });
    }

    /**
     * Deletion goes through ZenteTecService rather than the UI thread. The list updates when the
     * loader is restarted or its data changes.
     */
    private void deletePlayer(Player player) {
        Intent intent = new Intent(getActivity(), ZenteTecService.class);
        intent.setAction("delete_player");
        // Player is wrapped with Parceler so it can travel as an intent extra.
        intent.putExtra("player", Parcels.wrap(player));
        getActivity().startService(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_at_player_list,
                container, false);
        ParallaxListView listView = (ParallaxListView) rootView.findViewById(android.R.id.list);
        // The list is passed as parent only for layout params, since attach is false;
        // addParallaxedHeaderView adds the header below.
        View header = inflater.inflate(R.layout.header_photo_gallery, listView, false);
        ((TextView) header.findViewById(R.id.header_photo_gallery_title)).setText(R.string.activity_tracker_subtitle);

        // The header takes list position 0 ahead of the adapter's rows, which is why onItemClick
        // subtracts one before asking the adapter for a player.
        listView.addParallaxedHeaderView(header, null, false);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // The sponsor view for the ACTIVITY_TRACKER placement goes into the fixed footer
        // container, outside the scrolling list.
        SponsorProvider sp = new SponsorProvider();
        ViewGroup footer = (ViewGroup) rootView.findViewById(R.id.at_player_list_footer);
        footer.addView(sp.createView(getActivity(), SponsorPlacement.Placement.ACTIVITY_TRACKER));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu, which adds the add-player action.
        setHasOptionsMenu(true);

        // Start service to fetch the players.
        Intent intent = new Intent(getContext(), ZenteTecService.class);
        // The list is not refreshed from this call.
        intent.setAction("fetch_players");
        getActivity().startService(intent);

        // The child fragment manager keeps the photo gallery inside this fragment's layout.
        // replace means a second onActivityCreated swaps the gallery rather than stacking another.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(
                R.id.navigation_photo_container,
                PhotoGalleryFragment.newInstance(R.drawable.panel_activity_tracker)).commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.at_appearance_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add action is handled here; any other item falls through to the superclass.
        if (R.id.action_add == item.getItemId()) {
            // Go to page for adding new players.
            MainActivity activity = (MainActivity) getActivity();
            // Assumes the host activity is MainActivity; the cast throws otherwise.
            activity.appWindow().pushFragment(new ATPlayerEditFragment());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restart loader to reflect any changes.
        getLoaderManager().restartLoader(0, null, this);

        // Set page title.
        getActivity().setTitle(R.string.activity_tracker_title);

        // Track page view for analytics.
        USAHMobileCoachApplication app =
                (USAHMobileCoachApplication) getActivity().getApplication();
        app.getAnalytics().trackPage(getActivity(), "activity_tracker", "activity_tracker", null);

        // Impressions are reported on every resume, for the same placement as the footer view
        // built in onCreateView.
        new SponsorProvider().reportSponsorImpressions(getActivity(), SponsorPlacement.Placement.ACTIVITY_TRACKER);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns only rows whose player_coach_id equals the CoachSession coach id, sorted by
        // first name and then last name, with the columns of PlayerQuery.PROJECTION.
        return new CursorLoader(
                getActivity(),
                Player.CONTENT_URI,
                PlayerQuery.PROJECTION,
                "player_coach_id=?",
                new String[]{ Long.toString(CoachSession.getInstance(getContext()).getCoachId()) },
                "player_first, player_last");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor puts the new rows in place and closes the cursor it replaces.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter holds no reference to data the loader is releasing.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Subtracts one for the header at list position 0: tapping the first player (list position
        // 1) reads cursor row 0. A tap on the header gives -1, for which getPlayer returns null.
        Player p = mAdapter.getPlayer(position - 1);
        MainActivity activity = (MainActivity) getActivity();
        // Pushes the player's appearance list onto the app window, passing the activity's two-pane
        // flag.
        activity.appWindow().pushFragment(ATAppearanceListFragment.newInstance(p, activity.isTwoPane()));
    }

    /**
     * Callback interface for when an item of a player's popup menu is clicked.
     */
    private interface OnDeletePlayerListener {
        void onDeletePlayer(Player player);
    }

    /**
     * CursorAdapter for building the list of {@link Player} records.
     */
    public static class ATPlayerAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        /**
         * Supplied by the fragment and called from each row's popup menu.
         */
        private OnDeletePlayerListener mDeleteListener;

        /**
         * Starts with no cursor and with autoRequery off, so new data arrives only through
         * changeCursor.
         */
        private ATPlayerAdapter(Context context, OnDeletePlayerListener onDeletePlayerListener) {
            super(context, null, false);
            mInflater = LayoutInflater.from(context);
            mDeleteListener = onDeletePlayerListener;
        }

        /**
         * Builds a Player from the row at position by reading the PlayerQuery columns. It returns
         * null when there is no cursor or when position is outside 0..count-1, because
         * moveToPosition then fails. It moves the shared cursor, so a caller that relies on the
         * current position, like bindView, must pass that same position.
         */
        private Player getPlayer(int position) {
            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                Player p = new Player();
                p.coachId = cursor.getLong(PlayerQuery.COACH_ID);
                p.playerId = cursor.getLong(PlayerQuery.PLAYER_ID);
                p.firstName = cursor.getString(PlayerQuery.FIRST_NAME);
                p.lastName = cursor.getString(PlayerQuery.LAST_NAME);
                p.ageGroupId = cursor.getLong(PlayerQuery.AGE_GROUP_ID);
                p.gender = cursor.getString(PlayerQuery.GENDER);
                p.teamName = cursor.getString(PlayerQuery.TEAM_NAME);

                return p;
            }

            return null;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View rootView = mInflater.inflate(R.layout.item_at_player, parent, false);
            // The holder caches the three child views so bindView does not search the layout again
            // when a row view is recycled.
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) rootView.findViewById(R.id.item_at_player_name);
            holder.teamName = (TextView) rootView.findViewById(R.id.item_at_player_team_name);
            holder.btnMore = rootView.findViewById(R.id.item_at_player_btn_more);
            rootView.setTag(holder);

            return rootView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Re-reading the row through getPlayer at the cursor's own position leaves the cursor
            // where CursorAdapter put it.
            int position = cursor.getPosition();
            Player p = getPlayer(position);
            if (p != null) {
                holder.name.setText(String.format("%s %s", p.firstName, p.lastName));
                holder.teamName.setText(p.teamName);

                // The player goes on the button's tag, and the click handler reads that tag rather
                // than p. It therefore gets the row last bound to this view.
                holder.btnMore.setTag(p);
                holder.btnMore.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Player player = (Player) view.getTag();
                                // The menu, inflated from R.menu.at_player_item, is anchored to
                                // the button that was tapped.
                                final PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                                popupMenu.setOnMenuItemClickListener(
                                        new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem menuItem) {
                                                // Every item in this menu leads to deletion; the
                                                // item id is not checked.
                                                mDeleteListener.onDeletePlayer(player);
                                                return false;
                                            }
                                        });
                                popupMenu.inflate(R.menu.at_player_item);
                                popupMenu.show();
                            }
                        });
            }
        }

        /**
         * Stored in each row view's tag by newView and read back in bindView.
         */
        public static class ViewHolder {
            TextView name;
            TextView teamName;
            View btnMore;
        }
    }
}
