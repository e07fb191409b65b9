/*
 * Lists the app's manuals below a fixed rulebook row, reading them from Manual.CONTENT_URI sorted
 * by title through a CursorLoader into ManualAdapter. The rulebook is a header view at list
 * position 0, so taps on manuals are shifted back by one before being turned into Manual objects
 * for the host activity's Callbacks. In two-pane mode the list allows a single checked row and
 * opens the rulebook at start. The host must implement Callbacks; onAttach stores it and onDetach
 * clears it.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.Manual;

/**
 * Displays a list of manuals available in the app
 */
public class ManualListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument key for the two-pane flag written by newInstance and read in onCreate.
     */
    private static final String ARGS_TWO_PANE_MODE = "two_pane_mode";

    public interface Callbacks {
        void onManualSelected(Manual manual);
        void onExternalObjectSelected(String title, String url);
    }

    /**
     * Loader id; the loader callbacks act only for this id.
     */
    private static final int QUERY_MANUALS = 1;

    interface ManualQuery {
        /**
         * CursorAdapter requires the "_id" column, which stays at index 0 even though only columns
         * 1 to 3 are read.
         */
        String[] PROJECTION = {
                "_id",
                "manual_title",
                "content_url",
                "total_pages"
        };

        /**
         * These indexes must follow PROJECTION's order; reordering either one breaks getManual.
         */
        int MANUAL_TITLE = 1;
        int CONTENT_URL = 2;
        int TOTAL_PAGES = 3;
    }

    /**
     * Last checked row in two-pane mode, kept so that selecting INVALID_POSITION can uncheck it.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private Callbacks mCallbacks;
    private boolean mTwoPane;

    private ManualAdapter mAdapter;

    public static ManualListFragment newInstance(boolean isTwoPane) {
        final ManualListFragment fragment = new ManualListFragment();
        final Bundle args = new Bundle();
        args.putBoolean(ARGS_TWO_PANE_MODE, isTwoPane);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments would fail here, so the fragment is expected to be made through
        // newInstance.
        mTwoPane = getArguments().getBoolean(ARGS_TWO_PANE_MODE, false);
        mAdapter = new ManualAdapter(getActivity());
        setListAdapter(mAdapter);
        getActivity().setTitle(R.string.manuals_title);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View viewToReturn = inflater.inflate(R.layout.list, container, false);
        // The shared list layout's type selector and filter are hidden because this list has
        // neither.
        viewToReturn.findViewById(R.id.type_selector_layout).setVisibility(View.GONE);
        viewToReturn.findViewById(R.id.filter).setVisibility(View.GONE);

        final ListView listView = (ListView)viewToReturn.findViewById(android.R.id.list);
        final View rulesView = getRulesView(inflater, listView);
        rulesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRulebookSelected();
            }
        });
        // The header takes list position 0, which is why setSelectedItem subtracts one to reach a
        // cursor row.
        listView.addHeaderView(rulesView);

        return viewToReturn;

    }

    private void onRulebookSelected() {
        // The rulebook opens as an external object, one page whose URL is also used for sharing.
        mCallbacks.onExternalObjectSelected(getString(R.string.manuals_rulebook), "http://www.handbook.example");
    }

    private View getRulesView(LayoutInflater inflater, ListView listView) {
        // The manual row layout is reused with its section header made visible, so the rulebook
        // row looks like the first entry of a "rules" section.
        final View rulesView = inflater.inflate(R.layout.item_manual, listView, false);
        final TextView headerView = (TextView)rulesView.findViewById(R.id.item_manual_header);
        headerView.setText(R.string.manuals_category_rules);
        headerView.setVisibility(View.VISIBLE);

        final TextView titleView = (TextView)rulesView.findViewById(R.id.item_manual_title);
        titleView.setText(R.string.manuals_rulebook);

        return rulesView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In two-pane mode the rulebook is shown at start so the detail pane is never empty;
        // mCallbacks is already set by onAttach.
        if (mTwoPane) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            //initially select the rulebook for two-pane mode
            onRulebookSelected();
        }

        getLoaderManager().initLoader(QUERY_MANUALS, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((USAHMobileCoachApplication)getActivity().getApplication()).getAnalytics().trackPage(getActivity(), "manuals", "manuals", null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        final FragmentActivity activity = getActivity();
        // A host without Callbacks fails fast here instead of at the first tap.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that a tap after detach reaches setSelectedItem's null check instead of the
        // old activity.
        mCallbacks = null;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        setSelectedItem(position);
    }

    /**
     * In two-pane mode the row is checked and stored; the manual index is the list position minus
     * one, so position 3 gives cursor row 2, while position 0 (the header) and INVALID_POSITION
     * (-1, giving -2) send no callback.
     */
    public void setSelectedItem(int position) {
        if (mTwoPane) {
            mAdapter.setSelectedItem(position);
            if (position == ListView.INVALID_POSITION) {
                getListView().setItemChecked(mActivatedPosition, false);
            } else {
                getListView().setSelection(position);
                getListView().setItemChecked(position, true);
            }

            mActivatedPosition = position;
        }

        //list positions include the rulebook header
        final int manualPosition = position - 1;
        if(mCallbacks != null && manualPosition >= 0) {
            mCallbacks.onManualSelected(mAdapter.getManual(manualPosition));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(id != QUERY_MANUALS) {
            return null;
        }

        // No selection arguments, so every manual row is loaded, ordered by manual_title.
        return new CursorLoader(getActivity(), Manual.CONTENT_URI, ManualQuery.PROJECTION, null, null, "manual_title");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(loader.getId() == QUERY_MANUALS) {
            // changeCursor closes the previous cursor, if any.
            mAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(loader.getId() == QUERY_MANUALS) {
            // Drops the cursor when the loader is reset so the adapter holds no stale data.
            mAdapter.changeCursor(null);
        }
    }

    public static class ManualAdapter extends CursorAdapter {

        private LayoutInflater mInflater;
        private int mSelectedPosition = ListView.INVALID_POSITION;
        private boolean mHeadersEnabled;

        public ManualAdapter(Context context) {
            // Starts without a cursor until the loader delivers one; autoRequery is off because
            // the loader handles reloading.
            super(context, null, false);
            mInflater = LayoutInflater.from(context);
            mHeadersEnabled = true;
        }

        public void setHeadersEnabled(boolean enableHeaders) {
            mHeadersEnabled = enableHeaders;
        }

        /**
         * Returns null when there is no cursor or the position is out of range; otherwise a Manual
         * is built from the title, content URL and page count columns.
         */
        public Manual getManual(int position) {
            Manual manual = null;

            final Cursor curs = getCursor();
            if(curs != null && curs.moveToPosition(position)) {
                manual = new Manual();
                manual.title = curs.getString(ManualQuery.MANUAL_TITLE);
                manual.contentUrl = curs.getString(ManualQuery.CONTENT_URL);
                manual.totalPages = curs.getInt(ManualQuery.TOTAL_PAGES);
            }
            return manual;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            // getManual moves the cursor to the row it is already on, so the cursor position is
            // unchanged.
            final Manual manual = getManual(cursor.getPosition());
            holder.title.setText(manual.title);

            // Only the first manual row shows the "manuals" section label; the else branch hides
            // it on other rows because row views are recycled.
            if(mHeadersEnabled && cursor.getPosition() == 0) {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(R.string.manuals_category_manuals);
            }
            else {
                holder.header.setVisibility(View.GONE);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.item_manual, parent, false);

            final ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.item_manual_title);
            holder.header = (TextView) view.findViewById(R.id.item_manual_header);
            view.setTag(holder);
            return view;
        }

        public void setSelectedItem(int position) {
            // Reselecting the same position skips notifyDataSetChanged and the redraw it causes.
            if(mSelectedPosition == position) {
                return;
            }
            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        public static class ViewHolder {
            TextView title;
            TextView header;
        }
    }
}
