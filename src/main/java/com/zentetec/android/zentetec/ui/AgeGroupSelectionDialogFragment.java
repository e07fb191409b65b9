/*
 * Shows a list of age groups read from the age-group content URI and reports the one the user
 * taps. onCreate builds the adapter and its click handler, and onCreateView attaches that adapter
 * to a vertical RecyclerView. Each onResume restarts loader 0, whose cursor is turned row by row
 * into AgeGroup objects and pushed into the adapter. A tap hands the item to the Callbacks found
 * in onAttach, taken from the host activity or else the parent fragment, and then dismisses the
 * dialog.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.AgeGroup;
import com.zentetec.android.zentetec.widget.RecyclerArrayAdapter;
import com.zentetec.android.zentetec.widget.RecyclerArrayViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Age group selection dialog.
 */
public class AgeGroupSelectionDialogFragment extends DialogFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onAttach from the activity or parent fragment and cleared in onDetach, so the click
     * handler can reach the host only while the dialog is attached.
     */
    private Callbacks mCallbacks;
    private AgeGroupAdapter mAdapter;

    public interface Callbacks {
        void onAgeGroupSelected(AgeGroup ageGroup);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made once per fragment instance, before any view exists, so onCreateView
        // and later load results all use the same object.
        mAdapter = new AgeGroupAdapter();
        mAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener<AgeGroup>() {
            @Override
            public void onItemClick(AgeGroup item, int position) {
                // The choice is reported first and the dialog dismissed second, so the host
                // receives the selection before the dialog goes away.
                mCallbacks.onAgeGroupSelected(item);
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_age_group_selection, container, false);
        final RecyclerView list = (RecyclerView) view.findViewById(R.id.age_group_selection_recycler);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mAdapter);
        list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops any earlier query, so the list is read again from the provider each
        // time the dialog resumes.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection is passed and rows are sorted ascending by age_group_sequence, so the list
        // order follows that column.
        return new CursorLoader(getActivity(), AgeGroup.CONTENT_URI, AgeGroupQuery.PROJECTION, null,
                null, "age_group_sequence");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final List<AgeGroup> items = new ArrayList<>();
        // moveToFirst is false for an empty cursor, so a null or empty result leaves the adapter
        // holding the items it already had.
        if (data != null && data.moveToFirst()) {
            do {
                items.add(AgeGroupQuery.fromCursor(data));
            } while (data.moveToNext());
            mAdapter.updateItems(items);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is checked first, and the parent fragment is used only when the activity
        // does not implement Callbacks.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else if (getParentFragment() != null &&
                getParentFragment() instanceof Callbacks) {
            mCallbacks = (Callbacks) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Age group query to implement our own from cursor.
     */
    private static class AgeGroupQuery {
        /**
         * The column order here fixes the indices below: id is 0, name is 1 and sequence is 2.
         * Adding or reordering columns means changing both.
         */
        static String[] PROJECTION = {
                "age_group_id",
                "age_group_name",
                "age_group_sequence",
        };

        static final int AGE_GROUP_ID = 0;
        static final int NAME = 1;
        static final int SEQUENCE = 2;

        /**
         * Reads whichever row the cursor currently points at; the caller is responsible for
         * positioning it.
         */
        private static AgeGroup fromCursor(Cursor cursor) {
            AgeGroup ageGroup = new AgeGroup();
            ageGroup.ageGroupId = cursor.getLong(AGE_GROUP_ID);
            ageGroup.name = cursor.getString(NAME);
            ageGroup.sequence = cursor.getInt(SEQUENCE);
            return ageGroup;
        }
    }

    private static class AgeGroupView extends RecyclerArrayViewHolder<AgeGroup> {

        private TextView ageGroup;

        AgeGroupView(View itemView) {
            super(itemView);
            ageGroup = (TextView) itemView.findViewById(R.id.item_age_group_age_group);
        }

        @Override
        public void onBindViewHolder(AgeGroup item, int position,
                RecyclerArrayAdapter<AgeGroup, ?> adapter) {
            // Only the name is displayed; the id and sequence stay on the item for the selection
            // callback.
            ageGroup.setText(item.name);
        }
    }

    private static class AgeGroupAdapter extends RecyclerArrayAdapter<AgeGroup, AgeGroupView> {

        @Override
        public AgeGroupView onCreateViewHolder(ViewGroup parent, int viewType,
                LayoutInflater inflater) {
            return new AgeGroupView(inflater.inflate(R.layout.item_age_group, parent,
                    /* attachToRoot */ false));
        }
    }
}
