/*
 * Lists articles from the article content URI, newest first, and reports the tapped article's
 * title and URL to the host activity. A CursorLoader fills ArticleAdapter, which binds each row's
 * title and a relative publication date and can rebuild an Article for any position. Two-pane mode
 * is set through the newInstance arguments. In that mode the list uses single choice, and after
 * every load it selects the last activated row or row 0, which also fires the callback so the
 * detail pane gets content. The host activity must implement Callbacks, or attaching fails.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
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
import com.zentetec.android.zentetec.model.Article;

import java.util.Date;

/**
 * Article list fragment.
 */
public class ArticleListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String ARGS_TWO_PANE_MODE = "two_pane_mode";

    private static final int QUERY_ARTICLES = 1;

    private boolean mTwoPane;
    private Callbacks mCallbacks;
    private ArticleAdapter mAdapter;
    /**
     * Holds the last row selected in two-pane mode. It stays INVALID_POSITION (-1) until the first
     * selection, so the first load falls back to row 0.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    interface ArticleQuery {
        /**
         * The index constants below match this order. _id at 0 has no constant, but CursorAdapter
         * requires that column.
         */
        String[] PROJECTION = {
                "_id",
                "article_title",
                "content_url",
                "pub_date",
        };

        int ARTICLE_TITLE = 1;
        int CONTENT_URL = 2;
        int PUB_DATE = 3;
    }

    public static class ArticleAdapter extends CursorAdapter {

        public static class ViewHolder {
            TextView title;
            TextView pubDate;
        }

        private int mSelectedPosition;
        private LayoutInflater mInflater;

        public ArticleAdapter(Context context) {
            // Starts with no cursor and without automatic requery; changeCursor in the load
            // callbacks supplies and replaces the cursor.
            super(context, null, false);
            mSelectedPosition = ListView.INVALID_POSITION;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Moves the shared cursor to the given position; bindView passes the cursor's own
         * position, so the cursor ends where it started. Returns null when there is no cursor or
         * the position is out of range, for example -1 or the row count.
         */
        public Article getArticle(int position) {
            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                Article article = new Article();
                article.title = cursor.getString(ArticleQuery.ARTICLE_TITLE);
                article.contentUrl = cursor.getString(ArticleQuery.CONTENT_URL);
                // pub_date is read as epoch milliseconds.
                article.pubDate = new Date(cursor.getLong(ArticleQuery.PUB_DATE));
                return article;
            }
            return null;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            Article article = getArticle(cursor.getPosition());
            // Using DAY_IN_MILLIS as the minimum resolution means the date is described in whole
            // days relative to now rather than in hours or minutes.
            String pubDate = DateUtils
                    .getRelativeTimeSpanString(article.pubDate.getTime(),
                            System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
            viewHolder.title.setText(article.title);
            viewHolder.pubDate.setText(pubDate);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_article, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.item_article_title);
            viewHolder.pubDate = (TextView) view.findViewById(R.id.item_article_pub_date);
            // The holder is stored on the row so that bindView reuses the TextViews already found
            // when rows are recycled.
            view.setTag(viewHolder);
            return view;
        }

        /**
         * Only a change of position triggers notifyDataSetChanged and a redraw; repeating the same
         * position does nothing.
         */
        public void setSelectedItem(int position) {
            if (mSelectedPosition == position) {
                return;
            }
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface Callbacks {
        void onExternalObjectSelected(String title, String url);
    }

    public static ArticleListFragment newInstance(boolean twoPane) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARGS_TWO_PANE_MODE, twoPane);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the argument is missing, the fragment falls back to single-pane behaviour.
        mTwoPane = getArguments().getBoolean(ARGS_TWO_PANE_MODE, false);
        mAdapter = new ArticleAdapter(getActivity());
        setListAdapter(mAdapter);
        getActivity().setTitle(R.string.articles_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list, container, false);
        view.findViewById(R.id.type_selector_layout).setVisibility(View.GONE);
        view.findViewById(R.id.filter).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mTwoPane) {
            // Single choice lets setItemChecked highlight one row in two-pane mode. It is set here
            // because the ListView exists only after the view is created.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        getLoaderManager().initLoader(QUERY_ARTICLES, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((USAHMobileCoachApplication) getActivity().getApplication()).getAnalytics()
                .trackPage(getActivity(), "articles", "articles", null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // Throwing here exposes a host without Callbacks at attach time instead of on the first
        // tap.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        setSelectedItem(position);
    }

    /**
     * In two-pane mode this highlights and records the row, or unchecks the previous row when
     * given INVALID_POSITION. In both modes a valid position then reports the article. For
     * example, with position 2 the adapter marks 2, the list scrolls to and checks 2,
     * mActivatedPosition becomes 2, and row 2's title and URL go to the host.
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

        if (mCallbacks != null && position != ListView.INVALID_POSITION) {
            Article article = mAdapter.getArticle(position);
            if (article != null) {
                mCallbacks.onExternalObjectSelected(article.title, article.contentUrl);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only QUERY_ARTICLES is handled; any other id yields no loader.
        if (id != QUERY_ARTICLES) {
            return null;
        }
        return new CursorLoader(getActivity(), Article.CONTENT_URI, ArticleQuery.PROJECTION,
                null, null, "pub_date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case QUERY_ARTICLES:
                // changeCursor closes the previously held cursor while installing the new one.
                mAdapter.changeCursor(cursor);
                if (mTwoPane) {
                    // Selection is posted so that it runs after the list has taken in the new
                    // cursor. In two-pane mode the first load selects row 0, and later loads
                    // reselect the saved row.
                    new Handler().post(new Runnable() {
                        public void run() {
                            if (mActivatedPosition < 0) {
                                mActivatedPosition = 0;
                            }
                            setSelectedItem(mActivatedPosition);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case QUERY_ARTICLES:
                // Removes the cursor from the adapter when the loader resets, so the adapter stops
                // reading the old data.
                mAdapter.changeCursor(null);
                break;
        }
    }
}
