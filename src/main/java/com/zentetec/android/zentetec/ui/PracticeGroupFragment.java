/*
 * Shows the user's recent and pinned practices in one list, below a fixed header that holds two
 * browse rows, and shows a search box whose results appear in a child fragment. Two loaders query
 * the same joined content URI, and onLoadFinished turns each cursor into Practice objects that the
 * adapter joins with recents first and favorites after. ListView positions count the header view,
 * so setSelectedItem subtracts the header count before asking the adapter for a practice and
 * reporting it through Callbacks. The host activity must implement Callbacks, which onAttach
 * checks. In two-pane mode the checked row is kept in mActivatedPosition and a row is selected
 * again after each load.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.ContentPinner;
import com.zentetec.android.zentetec.model.MediaCategory;
import com.zentetec.android.zentetec.model.Practice;
import com.zentetec.android.zentetec.model.UserPinnedContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ListFragment} that lists the user's recent and favorite practices.
 * This {@link ListFragment} can operate in two modes. The first mode has the
 * <code>ListView</code> permanently in <code>CHOICE_MODE_SINGLE</code>. The
 * second mode has it in <code>CHOICE_MODE_NONE</code> and will not allow an
 * item to be activated.
 */
public class PracticeGroupFragment extends ListFragment
    implements LoaderManager.LoaderCallbacks<Cursor>,
    SearchView.OnQueryTextListener {

  /**
   * Bundle key for the two-pane flag, which onCreate reads with a default of false when the key is
   * absent.
   */
  private static final String ARGS_TWO_PANE_MODE = "two_pane_mode";
  /**
   * Appended to the recents sort order as an SQL LIMIT, so the recents section holds at most three
   * rows.
   */
  private static final int MAX_RECENTS = 3;

  /**
   * Loader ids; onLoadFinished switches on these to decide which adapter list a finished cursor
   * fills.
   */
  private static final int QUERY_RECENTS = 1;
  private static final int QUERY_FAVORITES = 2;

  private boolean mTwoPane;
  private Callbacks mCallbacks;
  private PracticeGroupAdapter mAdapter;
  private MenuItem mSearchItem;
  private ViewGroup mHeaderLayout;
  private View mSearchResultsContainer;
  /**
   * Counted in ListView positions, header included; it stays at INVALID_POSITION (-1) until a row
   * is chosen, and the post-load runnable treats any negative value as "use the first practice".
   */
  private int mActivatedPosition = AdapterView.INVALID_POSITION;

  /**
   * The flag goes into the arguments Bundle rather than a constructor so the framework can restore
   * it when it recreates the fragment.
   */
  public static PracticeGroupFragment newInstance(boolean twoPane) {
    PracticeGroupFragment fragment = new PracticeGroupFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARGS_TWO_PANE_MODE, twoPane);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      mTwoPane = getArguments().getBoolean(ARGS_TWO_PANE_MODE, false);
    }

    // The adapter is built before any view exists so the loaders started in onActivityCreated have
    // somewhere to deliver; both lists start empty, so getCount is 0 until a load finishes.
    mAdapter = new PracticeGroupAdapter(getActivity());
    setListAdapter(mAdapter);
    getActivity().setTitle(R.string.practices_title);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    final View view = inflater.inflate(
        R.layout.fragment_media_group,
        container,
        false);

    final ListView listView = (ListView) view.findViewById(android.R.id.list);
    // Inflated with the ListView as parent so layout params resolve, but not attached, because
    // addHeaderView attaches it below.
    mHeaderLayout = (ViewGroup) inflater.inflate(
        R.layout.header_browse_layout,
        listView,
        false);
    // Passing false for isSelectable keeps taps on the header from being handled as list items;
    // the browse rows inside it carry their own click listeners instead.
    listView.addHeaderView(mHeaderLayout, null, false);
    addBrowseHeader(R.string.my_practice_plans, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // mCallbacks is set in onAttach and cleared in onDetach.
        mCallbacks.onBrowseCoachPracticesPressed();
      }
    });
    addBrowseHeader(R.string.browse_all, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mCallbacks.onBrowsePracticesPressed();
      }
    });

    mSearchResultsContainer = view.findViewById(R.id.media_group_search_results_container);
    return view;
  }

  /**
   * Must run after mHeaderLayout is assigned; each call appends one row, so rows appear in call
   * order.
   */
  private void addBrowseHeader(int textResId, View.OnClickListener listener) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View headerView = inflater.inflate(R.layout.header_browse, mHeaderLayout, false);
    headerView.findViewById(R.id.browse).setOnClickListener(listener);
    ((TextView)headerView.findViewById(R.id.browse_label)).setText(textResId);
    mHeaderLayout.addView(headerView);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Without this the options menu callbacks never run, and mSearchItem stays unset.
    setHasOptionsMenu(true);

    if (mTwoPane) {
      getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    // restartLoader discards any earlier loader with the same id and queries again, so every
    // activity creation starts with fresh data for both sections.
    getLoaderManager().restartLoader(QUERY_RECENTS, null, this);
    getLoaderManager().restartLoader(QUERY_FAVORITES, null, this);
  }

  @Override
  public void onPause() {
    // Closes the keyboard that the search view may have opened, using the window token of the
    // search item's action view.
    final InputMethodManager inputMethodManager = (InputMethodManager)
        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(
        MenuItemCompat.getActionView(mSearchItem).getWindowToken(),
        0);
    super.onPause();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    final FragmentActivity activity = getActivity();
    // Throwing here makes a host without the interface fail at attach time instead of on the first
    // click.
    if (!(activity instanceof Callbacks)) {
      throw new IllegalStateException(
          "Activity must implement fragment's callbacks.");
    }
    mCallbacks = (Callbacks) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = null;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.media_group, menu);
    // Kept for configureSearchAction and for onPause, which both read the action view from it.
    mSearchItem = menu.findItem(R.id.action_search);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Runs on every menu preparation, so the listeners below are set again each time.
    configureSearchAction();
  }

  private void configureSearchAction() {
    final SearchView searchView = (SearchView)
        MenuItemCompat.getActionView(mSearchItem);
    if (searchView != null) {
      // Capitalises the first letter of each word the user types.
      searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
      searchView.setOnQueryTextListener(this);

      MenuItemCompat.setOnActionExpandListener(mSearchItem,
          new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
              return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
              // Collapsing passes null, which TextUtils.isEmpty counts as empty, so the results
              // container is hidden.
              onQueryTextChange(null);
              return true;
            }
          });
    }
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Submitting is handled the same as typing, so results already match the text.
    return onQueryTextChange(query);
  }

  @Override
  public boolean onQueryTextChange(String query) {
    // For "yo" the child fragment gets the query and the container is shown; for "" or null the
    // container is hidden and the child fragment is not told.
    if (!TextUtils.isEmpty(query)) {
      getSearchResults().updateSearchQuery(query);
      mSearchResultsContainer.setVisibility(View.VISIBLE);
    } else {
      mSearchResultsContainer.setVisibility(View.GONE);
    }
    // Returning true marks the event handled, so SearchView takes no default action.
    return true;
  }

  /**
   * Finds the results fragment by its container id, creating one on first use.
   */
  private PracticeListFragment getSearchResults() {
    PracticeListFragment fragment = (PracticeListFragment)
        getChildFragmentManager().findFragmentById(
            R.id.media_group_search_results_container);

    if (fragment == null) {
      // Built with an empty MediaCategory and two false flags, then placed in the container,
      // replacing whatever is there.
      fragment = PracticeListFragment.newInstance(new MediaCategory(), false, false);
      getChildFragmentManager()
          .beginTransaction()
          .replace(R.id.media_group_search_results_container, fragment)
          .commit();
    }

    return fragment;
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    setSelectedItem(position);
  }

  /**
   * The position is in ListView terms, so it includes the header view.
   */
  public void setSelectedItem(int position) {
    if (mTwoPane) {
      mAdapter.setSelectedItem(position);
      if (position == AdapterView.INVALID_POSITION) {
        // INVALID_POSITION cannot be checked, so the previously activated row is unchecked
        // instead.
        getListView().setItemChecked(mActivatedPosition, false);
      } else {
        getListView().setSelection(position);
        getListView().setItemChecked(position, true);
      }

      // Remembered so a later load can select the same row again and a later clear knows which row
      // to uncheck.
      mActivatedPosition = position;
    }

    // With one header view, position 1 gives 0 (the first practice), while the header at 0 and
    // INVALID_POSITION give negative values and are not reported.
    final int realPosition = position - getListView().getHeaderViewsCount();
    if (mCallbacks != null && realPosition >= 0) {
      // The adapter returns null for a position past the end of both lists.
      final Practice practice = (Practice) mAdapter.getItem(realPosition);
      mCallbacks.onPracticeSelected(practice);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    switch (id) {
      case QUERY_RECENTS: {
        // Recents are practices with a valid access timestamp.
        return new CursorLoader(getActivity(), Practice.CONTENT_JOIN_USER_URI, PracticeQuery.PROJECTION,
            "access_timestamp>0", null,
            "access_timestamp DESC LIMIT " + MAX_RECENTS);
      }
      case QUERY_FAVORITES: {
        // Matches the pinned status, as getView reads it; favorites are sorted by title.
        final String[] selectionArguments = new String[]{
            Integer.toString(UserPinnedContent.PIN_STATUS_PINNED)
        };
        // The pinned status code is passed as a bound argument for the "?" placeholder.
        return new CursorLoader(getActivity(), Practice.CONTENT_JOIN_USER_URI, PracticeQuery.PROJECTION,
            "pin_status=?", selectionArguments,
            "practice_title");
      }
    }
    // An unknown loader id gives no loader.
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    final List<Practice> practices = new ArrayList<>();
    // moveToFirst is false on an empty cursor, so an empty list is passed on and still replaces
    // the old rows in that section.
    if (cursor != null && cursor.moveToFirst()) {
      do {
        practices.add(inflatePracticeFromCursor(cursor));
      } while (cursor.moveToNext());
    }

    switch (cursorLoader.getId()) {
      case QUERY_RECENTS:
        // Each loader replaces only its own section; the other section keeps its last list.
        mAdapter.setRecents(practices);
        break;
      case QUERY_FAVORITES:
        mAdapter.setFavorites(practices);
        break;
    }

    if (mTwoPane) {
      // On two-pane layouts, select the activated item (the first one
      // by default) to show in the right-hand column.
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          // The runnable runs after this method returns, when the view may already be gone, and
          // getListView needs the view.
          if (getView() == null) {
            return;
          }
          final int headerCount = getListView().getHeaderViewsCount();
          // With one header view, no prior choice becomes position 1, the first practice.
          if (mActivatedPosition < 0) {
            mActivatedPosition = headerCount;
          }
          final Practice practice = (Practice) mAdapter.getItem(mActivatedPosition - headerCount);
          // Nothing is selected when the lists are empty (null practice) or when the practice has
          // a non-zero coachId.
          if (practice != null && practice.coachId == 0) {
            // This also calls onPracticeSelected, so the second pane is filled after each load.
            setSelectedItem(mActivatedPosition);
          }
        }
      });
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> cursorLoader) {
    // Do nothing.
  }

  /**
   * Reads columns by the fixed indices in PracticeQuery, which must match the PROJECTION order the
   * loaders request.
   */
  private Practice inflatePracticeFromCursor(Cursor cursor) {
    Practice practice = new Practice();

    practice.practiceId = cursor.getLong(PracticeQuery.PRACTICE_ID);
    practice.coachId = cursor.getLong(PracticeQuery.COACH_ID);
    practice.title = cursor.getString(PracticeQuery.PRACTICE_TITLE);
    practice.contentUrl = cursor.getString(PracticeQuery.CONTENT_URL);
    practice.shareUrl = cursor.getString(PracticeQuery.SHARE_URL);
    practice.totalPages = cursor.getInt(PracticeQuery.TOTAL_PAGES);
    practice.categoryId = cursor.getLong(PracticeQuery.CATEGORY_ID);
    practice.category = cursor.getString(PracticeQuery.CATEGORY_NAME);
    practice.pinStatus = cursor.getInt(PracticeQuery.PIN_STATUS);
    // Derived from the status code: only pinned counts, and pending does not.
    practice.pinned = practice.pinStatus == UserPinnedContent.PIN_STATUS_PINNED;

    return practice;
  }

  /**
   * Joins two lists: positions 0 to r-1 are recents and r to r+f-1 are favorites, so a practice
   * that is both recent and pinned appears twice.
   */
  public static class PracticeGroupAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Practice> mRecents;
    private List<Practice> mFavorites;
    private int mSelectedPosition = AdapterView.INVALID_POSITION;

    public PracticeGroupAdapter(Context context) {
      mInflater = LayoutInflater.from(context);
      mRecents = new ArrayList<>();
      mFavorites = new ArrayList<>();
    }

    /**
     * The list is stored as given and not copied; onLoadFinished builds a new list for every load.
     */
    public void setRecents(List<Practice> recents) {
      mRecents = recents;
      notifyDataSetChanged();
    }

    public void setFavorites(List<Practice> favorites) {
      mFavorites = favorites;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return mRecents.size() + mFavorites.size();
    }

    @Override
    public Object getItem(int position) {
      // With 3 recents and 2 favorites, position 4 becomes 1 and gives the second favorite, while
      // position 5 becomes 2 and gives null.
      if (position < mRecents.size()) {
        return mRecents.get(position);
      } else {
        position -= mRecents.size();
        if (mFavorites.size() > position) {
          return mFavorites.get(position);
        } else {
          return null;
        }
      }
    }

    @Override
    public long getItemId(int position) {
      final Practice practice = (Practice) getItem(position);
      return practice.practiceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
      final ViewHolder viewHolder;
      // A recycled row carries the ViewHolder set as its tag when it was first inflated below.
      if (convertView != null) {
        viewHolder = (ViewHolder) convertView.getTag();
      } else {
        convertView = mInflater.inflate(R.layout.item_practice, viewGroup, false);
        viewHolder = new ViewHolder();
        viewHolder.title = (TextView) convertView.findViewById(R.id.item_practice_title);
        viewHolder.category = (TextView) convertView.findViewById(R.id.item_practice_category);
        viewHolder.header = (TextView) convertView.findViewById(R.id.item_practice_header);
        viewHolder.btnPin = (ImageView) convertView.findViewById(R.id.item_practice_pin);
        viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.item_practice_progress);
        convertView.setTag(viewHolder);
      }

      final Practice practice = (Practice) getItem(position);
      viewHolder.title.setText(practice.title);
      viewHolder.category.setText(practice.category);

      // While pending, a spinner replaces the star; INVISIBLE keeps the star's space so the row
      // layout does not shift.
      switch (practice.pinStatus) {
        case UserPinnedContent.PIN_STATUS_PENDING: {
          viewHolder.progress.setVisibility(View.VISIBLE);
          viewHolder.btnPin.setVisibility(View.INVISIBLE);
          break;
        }
        case UserPinnedContent.PIN_STATUS_PINNED: {
          viewHolder.progress.setVisibility(View.GONE);
          viewHolder.btnPin.setVisibility(View.VISIBLE);
          viewHolder.btnPin.setImageResource(R.drawable.icon_star_fill);
          break;
        }
        default: {
          viewHolder.progress.setVisibility(View.GONE);
          viewHolder.btnPin.setVisibility(View.VISIBLE);
          viewHolder.btnPin.setImageResource(R.drawable.icon_star);
          break;
        }
      }

      // The id rides on the view tag so the listener reads the practice currently bound to this
      // recycled row.
      viewHolder.btnPin.setTag(practice.practiceId);
      viewHolder.btnPin.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          final long practiceId = (Long) view.getTag();
          final ContentPinner pinner = new ContentPinner(
              view.getContext(),
              UserPinnedContent.PIN_CONTENT_TYPE_PRACTICE,
              practiceId);

          // Toggles the pin: a pinned practice is marked unpinned and then sent, otherwise it is
          // marked pending and then sent.
          if (pinner.isPinned()) {
            pinner.markPinUnpinned();
            pinner.submitUnpinToService();
          } else {
            pinner.markPinPending();
            pinner.submitPinToService();
          }
        }
      });

      // Reset first because a recycled row may still show the header from an earlier position.
      viewHolder.header.setVisibility(View.GONE);
      viewHolder.header.setOnClickListener(null);

      // With 3 recents, position 0 shows "recents" and position 3 shows "favorites"; with no
      // recents, position 0 is the first favorite and shows "favorites", and the second branch is
      // not reached.
      if (position == 0) {
        viewHolder.header.setVisibility(View.VISIBLE);
        viewHolder.header.setText(mRecents.isEmpty() ? R.string.favorites : R.string.recents);
      } else if (position == mRecents.size()) {
        viewHolder.header.setVisibility(View.VISIBLE);
        viewHolder.header.setText(R.string.favorites);
      }

      return convertView;
    }

    public static class ViewHolder {
      TextView title;
      TextView category;
      TextView header;
      ImageView btnPin;
      ProgressBar progress;
    }

    /**
     * Returns early on an unchanged position to avoid a needless list refresh.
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
   * Column 0, "_id", is requested but never read here; each index constant below is that column's
   * position in PROJECTION, so reordering the array means updating the constants too.
   */
  interface PracticeQuery {
    String[] PROJECTION = {
        "_id",
        "practice_id",
        "coach_id",
        "practice_title",
        "content_url",
        "share_url",
        "category_id",
        "category_name",
        "total_pages",
        "pin_status"
    };

    int PRACTICE_ID = 1;
    int COACH_ID = 2;
    int PRACTICE_TITLE = 3;
    int CONTENT_URL = 4;
    int SHARE_URL = 5;
    int CATEGORY_ID = 6;
    int CATEGORY_NAME = 7;
    int TOTAL_PAGES = 8;
    int PIN_STATUS = 9;
  }

  /**
   * Implemented by the host activity, as onAttach requires.
   */
  public interface Callbacks {
    void onBrowsePracticesPressed();

    void onBrowseCoachPracticesPressed();

    void onPracticeSelected(Practice practice);
  }
}
