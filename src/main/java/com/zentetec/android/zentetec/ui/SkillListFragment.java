/*
 * Lists skills from the joined skill/user content URI, optionally limited to one category and to
 * rows whose title, category or keywords match some search text, ordered by skill id. One loader,
 * id 0, feeds a cursor to SkillAdapter, a sectioned cursor adapter that groups rows by category
 * name and reports section changes so a sticky header above the list shows the current section.
 * updateSearchQuery stores new search text and restarts the loader when attached, and
 * SkillGroupFragment uses it this way as its search results. Selections go to the host activity
 * through Callbacks, and two-pane mode keeps the chosen row checked.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.ContentPinner;
import com.zentetec.android.zentetec.model.Skill;
import com.zentetec.android.zentetec.model.UserPinnedContent;
import com.zentetec.android.zentetec.ui.view.SectionedCursorAdapter;
import com.zentetec.android.zentetec.util.SelectionBuilder;

public class SkillListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SectionedCursorAdapter.OnListSectionChangedListener<String> {
    /**
     * onCreate reads these arguments directly, so instances must be created with arguments, as
     * newInstance does.
     */
    private final static String ARGS_TWO_PANE_MODE = "two_pane_mode";
    private final static String ARGS_CATEGORY = "category";

    private int mActivatedPosition = AdapterView.INVALID_POSITION;

    private boolean mTwoPane;
    private String mCategory;
    /**
     * Search text applied by onCreateLoader; null or empty means no text filter.
     */
    private String mSearchQuery;
    private Callbacks mCallbacks;
    private SkillAdapter mAdapter;

    /**
     * Fixed header above the list that shows the section of the first visible rows; it is set in
     * onListSectionChanged.
     */
    private TextView mStickyHeader;

    public interface Callbacks {
        public void onSkillSelected(Skill item);
    }

    public static SkillListFragment newInstance(String category, boolean twoPane) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_TWO_PANE_MODE, twoPane);
        // A null category means all categories.
        args.putString(ARGS_CATEGORY, category);
        SkillListFragment fragment = new SkillListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTwoPane = getArguments().getBoolean(ARGS_TWO_PANE_MODE, false);
        mCategory = getArguments().getString(ARGS_CATEGORY);
        mAdapter = new SkillAdapter(getActivity());
        setListAdapter(mAdapter);
        getActivity().setTitle(R.string.skills_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list, container, false);
        mStickyHeader = (TextView) root.findViewById(R.id.plain_list_header);
        mStickyHeader.setVisibility(View.VISIBLE);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers this fragment to hear section changes as the list scrolls.
        mAdapter.setOnListSectionChangedListener(getListView(), this);

        if (mTwoPane) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // Loader 0 is the only loader, and updateSearchQuery restarts the same id to query again
        // with new text.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.refreshHeader(getListView());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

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
    public void onListItemClick(ListView listView, View view, int position, long id) {
        setSelectedItem(position);
    }

    @Override public void onListSectionChanged(int firstVisiblePosition, String sectionName) {
        // Empty section names are ignored, and the text is set only when it differs from what the
        // header already shows.
        if (!TextUtils.isEmpty(sectionName) && !sectionName.equals(mStickyHeader.getText())) {
            mStickyHeader.setText(sectionName);
        }
    }

    /**
     * Takes a ListView position. This list adds no header row, so the position goes to getSkill
     * unchanged. Nothing is reported for INVALID_POSITION or while detached.
     */
    public void setSelectedItem(int position) {
        if (mTwoPane) {
            mAdapter.setSelectedItem(position);

            if (position == AdapterView.INVALID_POSITION) {
                getListView().setItemChecked(mActivatedPosition, false);
            } else {
                getListView().setSelection(position);
                getListView().setItemChecked(position, true);
            }

            mActivatedPosition = position;
        }

        if (mCallbacks != null && position != AdapterView.INVALID_POSITION) {
            mCallbacks.onSkillSelected(mAdapter.getSkill(position));
        }
    }

    public void updateSearchQuery(String query) {
        mSearchQuery = query;
        // Before attachment only the query is stored; onActivityCreated then starts the loader,
        // and onCreateLoader reads mSearchQuery, so the first query is not lost.
        if (isAttachedToActivity()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * mCallbacks is non-null only between onAttach and onDetach.
     */
    private boolean isAttachedToActivity() {
        return mCallbacks != null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final SelectionBuilder builder = new SelectionBuilder();

        if (mCategory != null) {
            builder.where("category_name=?", mCategory);
        }

        if (!TextUtils.isEmpty(mSearchQuery)) {
            // Example: the query "java" becomes "%java%", bound once for each of the three LIKE
            // placeholders, so a match in the title, category or keywords admits the row.
            String pattern = "%" + mSearchQuery + "%";
            builder.where("skill_title LIKE ?" +
                    " OR category_name LIKE ?" +
                    " OR keywords LIKE ?", pattern, pattern, pattern);
        }

        return new CursorLoader(getActivity(), Skill.CONTENT_JOIN_USER_URI, SkillQuery.PROJECTION, builder.getSelection(), builder.getSelectionArgs(), "skill_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        mAdapter.changeCursor(data);

        if (mTwoPane) {
            new Handler().post(new Runnable() {
                @Override public void run() {
                    // Only a negative position is reset, to 0, which is the first skill row; other
                    // positions are kept as they are.
                    if (mActivatedPosition < 0) {
                        mActivatedPosition = 0;
                    }

                    setSelectedItem(mActivatedPosition);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's cursor when the loader's data is reset.
        mAdapter.changeCursor(null);
    }

    /**
     * Skill query projection and column indexes.
     */
    interface SkillQuery {
        String[] PROJECTION = {
                "_id",
                "skill_id",
                "skill_title",
                "content_url",
                "total_pages",
                "category_name",
                "pin_status",
        };
        /**
         * Indexes into PROJECTION. Here total_pages comes before category_name, so these values
         * differ from SkillGroupFragment's constants and must stay in step with this array.
         */
        int SKILL_ID    = 1;
        int SKILL_TITLE = 2;
        int CONTENT_URL = 3;
        int TOTAL_PAGES = 4;
        int CATEGORY    = 5;
        int PIN_STATUS  = 6;
    }

    public static class SkillAdapter extends SectionedCursorAdapter<String, String> {

        public SkillAdapter(Context context) {
            super(context, false);
        }

        /**
         * The category column is the value compared to decide sections.
         */
        @Override public String getSectionComparisonValue(Cursor cursor) {
            return cursor.getString(SkillQuery.CATEGORY);
        }

        /**
         * Moves the shared cursor to the position and copies that row into a new Skill; returns
         * null when there is no cursor or the cursor cannot reach the position.
         */
        public Skill getSkill(int position) {
            Cursor cursor = getCursor();
            if (cursor != null && cursor.moveToPosition(position)) {
                Skill skill = new Skill();
                skill.skillId = cursor.getLong(SkillQuery.SKILL_ID);
                skill.contentUrl = cursor.getString(SkillQuery.CONTENT_URL);
                skill.title = cursor.getString(SkillQuery.SKILL_TITLE);
                skill.totalPages = cursor.getInt(SkillQuery.TOTAL_PAGES);
                skill.pinStatus = cursor.getInt(SkillQuery.PIN_STATUS);
                skill.pinned = UserPinnedContent.PIN_STATUS_PINNED == skill.pinStatus;
                return skill;
            }
            return null;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor, boolean sectionChanged) {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.title.setText(cursor.getString(SkillQuery.SKILL_TITLE));

            // When the adapter shows section headers, the category on each row would repeat the
            // header, so it is hidden; otherwise each row shows its own category.
            if (isHeadersEnabled()) {
                holder.category.setVisibility(View.GONE);
            } else {
                holder.category.setVisibility(View.VISIBLE);
                holder.category.setText(cursor.getString(SkillQuery.CATEGORY));
            }


            int pinStatus = cursor.getInt(SkillQuery.PIN_STATUS);
            switch (pinStatus) {
                case UserPinnedContent.PIN_STATUS_PENDING:
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.btnPin.setVisibility(View.INVISIBLE);
                    break;
                case UserPinnedContent.PIN_STATUS_PINNED:
                    holder.progress.setVisibility(View.GONE);
                    holder.btnPin.setVisibility(View.VISIBLE);
                    holder.btnPin.setImageResource(R.drawable.icon_star_fill);
                    break;
                default:
                    holder.progress.setVisibility(View.GONE);
                    holder.btnPin.setVisibility(View.VISIBLE);
                    holder.btnPin.setImageResource(R.drawable.icon_star);
                    break;
            }

            // The id goes on the tag so the listener acts on the row's current skill after
            // recycling.
            holder.btnPin.setTag(cursor.getLong(SkillQuery.SKILL_ID));
            holder.btnPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long skillId = (long) v.getTag();
                    ContentPinner pinner = new ContentPinner(v.getContext(), UserPinnedContent.PIN_CONTENT_TYPE_SKILL, skillId);

                    // Pinned skills are unpinned at once. Others are marked pending (shown as a
                    // spinner) before the pin request.
                    if (pinner.isPinned()) {
                        pinner.markPinUnpinned();
                        pinner.submitUnpinToService();
                    } else {
                        pinner.markPinPending();
                        pinner.submitPinToService();
                    }
                }
            });

            // Only the first row of a section shows the category header; other rows hide it, which
            // also clears headers left on recycled views.
            if (sectionChanged) {
                holder.header.setText(cursor.getString(SkillQuery.CATEGORY));
                holder.header.setVisibility(View.VISIBLE);
            } else {
                holder.header.setVisibility(View.GONE);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent, LayoutInflater layoutInflater) {
            // Uses the same item layout as SkillGroupAdapter, and the ViewHolder tag set here is
            // what bindView reads.
            View view = layoutInflater.inflate(R.layout.item_skill, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.item_skill_title);
            holder.header = (TextView) view.findViewById(R.id.item_skill_header);
            holder.category = (TextView) view.findViewById(R.id.item_skill_category);
            holder.btnPin = (ImageView) view.findViewById(R.id.item_skill_pin);
            holder.progress = (ProgressBar) view.findViewById(R.id.item_skill_progress);

            view.setTag(holder);
            return view;
        }

        private int mSelectedPosition = AdapterView.INVALID_POSITION;

        /**
         * Redraws only when the position changes.
         */
        public void setSelectedItem(int position) {
            if (mSelectedPosition == position) {
                return;
            }

            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public String getSectionContent(Context context, Cursor cursor, String section) {
            return section;
        }

        public static class ViewHolder {
            TextView title;
            TextView header;
            TextView category;
            ImageView btnPin;
            ProgressBar progress;
        }
    }
}
