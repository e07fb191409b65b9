/*
 * Form for a Player, with text fields for names and team and spinners for gender and age group,
 * saved through a ServiceTask. onCreate unwraps the optional player argument, sets the title and
 * registers with ServiceManager; onResume restarts the age group loader, whose result fills the
 * age group spinner, then re-registers and calls dispatchMissedResults for the same tag. The save
 * menu item checks the first name, copies the fields into mPlayer and submits a create_player or
 * update_player task. onServiceResult shows a progress dialog while the task is running; on
 * success it shows a toast and goes back, and on failure it reports the error by its code.
 */
package com.zentetec.android.zentetec.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.CoachSession;
import com.zentetec.android.zentetec.model.AgeGroup;
import com.zentetec.android.zentetec.model.Player;
import com.zentetec.android.zentetec.service.ServiceManager;
import com.zentetec.android.zentetec.service.ServiceTask;
import com.zentetec.android.zentetec.service.ZenteTecService;
import com.zentetec.android.zentetec.util.SpinnerManager;

import java.util.HashMap;

import org.parceler.Parcels;

/**
 * Creates a player, or edits one that arrives with a positive id, and saves through
 * ZenteTecService.
 */
public class ATPlayerEditFragment extends Fragment implements ServiceManager.ServiceResultListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key shared by newInstance and onCreate for the wrapped Player.
     */
    public static final String ARG_AT_PLAYER = "at_player";

    /**
     * Every registerListener, unregisterListener, submitTask and dispatchMissedResults call uses
     * this tag, and results reach this fragment only while it is registered under it.
     */
    private static final String SERVICE_CLIENT_TAG = "at_player_edit";
    /**
     * Tag of the network error dialog shown in the child fragment manager.
     */
    private static final String DIALOG_NETWORK_ERROR = "network_error";

    private ServiceManager mServiceManager;

    private Player mPlayer;

    private SpinnerManager mAgeGroupManager;
    private SpinnerManager mGenderManager;

    private EditText mEditFirst;
    private EditText mEditLast;
    private EditText mEditTeamName;

    /**
     * Created on STATUS_RUNNING and dismissed on success or failure.
     */
    private ProgressDialog mProgress;

    public static ATPlayerEditFragment newInstance(Player player) {
        ATPlayerEditFragment fragment = new ATPlayerEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_AT_PLAYER, Parcels.wrap(player));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments mPlayer stays null, and the form is treated as a new player.
        if (args != null) {
            mPlayer = Parcels.unwrap(args.getParcelable(ARG_AT_PLAYER));
        }

        if (isEditingPlayer()) {
            getActivity().setTitle(R.string.at_player_edit_title_edit);
        } else {
            getActivity().setTitle(R.string.at_player_edit_title_new);
        }

        mServiceManager = ServiceManager.getInstance();
        // Registered here and again in onResume, since onPause unregisters it.
        mServiceManager.registerListener(SERVICE_CLIENT_TAG, this);
    }

    private boolean isEditingPlayer() {
        // A player with an id of zero or below counts as new, so the save sends create_player.
        return mPlayer != null && mPlayer.playerId > 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_at_player_edit, container, false);

        mEditFirst = (EditText) rootView.findViewById(R.id.at_player_edit_first);
        mEditLast = (EditText) rootView.findViewById(R.id.at_player_edit_last);
        mEditTeamName = (EditText) rootView.findViewById(R.id.at_player_edit_team_name);

        Spinner ageGroup = (Spinner) rootView.findViewById(R.id.at_player_spinner_age_group);

        // Starts with no items; onLoadFinished fills it once the age group query returns.
        mAgeGroupManager = new SpinnerManager(
                ageGroup,
                android.R.layout.simple_spinner_dropdown_item,
                new String[0],
                new String[0],
                null
        );

        Spinner gender = (Spinner) rootView.findViewById(R.id.at_player_spinner_gender);

        // Labels are localized strings, while the values "Female" and "Male" are what
        // Player.gender stores and what setSelectionFromValue matches.
        mGenderManager = new SpinnerManager(
                gender,
                android.R.layout.simple_spinner_dropdown_item,
                new String[]{
                        getString(R.string.at_player_gender_female),
                        getString(R.string.at_player_gender_male)
                },
                new String[]{"Female", "Male"},
                null
        );

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Age group is not selected here because its spinner has no items yet; onLoadFinished
        // selects it after loading.
        if (isEditingPlayer()) {
            mEditFirst.setText(mPlayer.firstName);
            mEditLast.setText(mPlayer.lastName);
            mEditTeamName.setText(mPlayer.teamName);
            mGenderManager.setSelectionFromValue(mPlayer.gender);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        // Unregistering while paused stops results from reaching this fragment until onResume
        // registers it again.
        dismissKeyboard();
        mServiceManager.unregisterListener(SERVICE_CLIENT_TAG);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The age group list is queried again on every resume.
        getLoaderManager().restartLoader(0, null, this);

        mServiceManager.registerListener(SERVICE_CLIENT_TAG, this);
        mServiceManager.dispatchMissedResults(SERVICE_CLIENT_TAG);
    }

    /**
     * AGE GROUP LOADER METHODS
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All age groups, ordered by their sequence column.
        return new CursorLoader(getActivity(), AgeGroup.CONTENT_URI, AgeGroupQuery.PROJECTION, null, null,
                "age_group_sequence");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null && data.moveToFirst()) {
            // Both arrays are sized to the row count and filled at the cursor position, so label i
            // and value i come from the same row; an empty cursor leaves the spinner as it was.
            String[] labels = new String[data.getCount()];
            String[] values = new String[data.getCount()];

            do {
                labels[data.getPosition()] = data.getString(AgeGroupQuery.NAME);
                values[data.getPosition()] = data.getString(AgeGroupQuery.AGE_GROUP_ID);
            } while (data.moveToNext());

            mAgeGroupManager.updateSpinner(labels, values, true);

            // Selection is matched against the age_group_id strings loaded above.
            if (mPlayer != null) {
                mAgeGroupManager.setSelectionFromValue(Long.toString(mPlayer.ageGroupId));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the first name field's window token, so the view must already exist.
        imm.hideSoftInputFromWindow(mEditFirst.getWindowToken(), 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.at_player_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_save == item.getItemId()) {
            onSavePressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * CALLBACKS
     */

    private void onSavePressed() {
        if (!isFormValid()) {
            return;
        }

        savePlayer();
    }

    /**
     * HELPERS
     */

    public boolean isFormValid() {
        String firstName = mEditFirst.getText().toString();

        return !TextUtils.isEmpty(firstName);
    }

    private void savePlayer() {
        // A new player gets the coach id from CoachSession; an edited player keeps its own id and
        // coach.
        if (!isEditingPlayer()) {
            mPlayer = new Player();
            mPlayer.coachId= CoachSession.getInstance(getContext()).getCoachId();
        }

        mPlayer.firstName = mEditFirst.getText().toString();
        mPlayer.lastName = mEditLast.getText().toString();
        // The selected value is an age_group_id string from the loader, parsed back to a long.
        mPlayer.ageGroupId = Long.parseLong(mAgeGroupManager.getSelectedValue());
        mPlayer.gender = mGenderManager.getSelectedValue();
        mPlayer.teamName = mEditTeamName.getText().toString();

        ServiceTask task = new ServiceTask(ZenteTecService.class);

        // Checked on the current mPlayer, so a freshly made Player is sent with create_player only
        // while its id is not positive.
        if (isEditingPlayer()) {
            task.setAction("update_player");
        } else {
            task.setAction("create_player");
        }
        Bundle input = task.getExtras();

        // The player is wrapped with Parceler and put into the task extras under "player".
        input.putParcelable("player", Parcels.wrap(mPlayer));

        mServiceManager.submitTask(getContext(), SERVICE_CLIENT_TAG, task);
    }

    /**
     * SERVICE METHODS
     */

    @Override
    public void onServiceResult(ServiceTask task, int resultCode, Bundle resultData) {
        switch (resultCode) {
            // success
            case ServiceManager.STATUS_SUCCESS: {
                if (mProgress != null) {
                    mProgress.dismiss();
                }

                // Only a newly created player is tracked, with the selected age group's label as a
                // parameter.
                if (!isEditingPlayer()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("age_group", mAgeGroupManager.getSelectedLabel());

                    ((USAHMobileCoachApplication) getActivity().getApplication())
                            .getAnalytics().trackEvent(
                                    "activity_tracker",
                                    "at_player_created",
                                    params);
                }

                Toast.makeText(getActivity(), R.string.at_player_save_success, Toast.LENGTH_SHORT)
                        .show();
                // Back navigation leaves the form once the save succeeds.
                getActivity().onBackPressed();
                break;
            }
            // loading
            case ServiceManager.STATUS_RUNNING: {
                // Not cancelable, so the form cannot be used until a success or failure result
                // dismisses the dialog.
                mProgress = new ProgressDialog(getContext(), R.style.AppTheme_AlertDialog);
                mProgress.setMessage(getString(R.string.at_player_edit_progress));
                mProgress.setCancelable(false);
                mProgress.show();
                break;
            }
            // failure
            case ServiceManager.STATUS_FAILURE: {
                if (mProgress != null) {
                    mProgress.dismiss();
                }

                ServiceTask.ServiceResult result = task.getMostRecentResult();

                // No connection shows the network error dialog and an unknown error shows a toast.
                // Any other error code only dismisses the progress dialog.
                switch (result.getErrorCode()) {
                    case ServiceManager.ERROR_CODE_NO_CONNECTION:
                        new NetworkErrorDialogFragment().show(getChildFragmentManager(), DIALOG_NETWORK_ERROR);
                        break;
                    case ServiceManager.ERROR_CODE_UNKNOWN_ERROR:
                        Toast.makeText(getContext(), R.string.at_player_edit_error, Toast.LENGTH_SHORT)
                                .show();
                }

                break;
            }
        }
    }

    /**
     * Column indexes follow PROJECTION order; "_id" at index 0 is not read by onLoadFinished.
     */
    interface AgeGroupQuery {
        String[] PROJECTION = new String[]{
                "_id",
                "age_group_id",
                "age_group_name"
        };

        int AGE_GROUP_ID = 1;
        int NAME = 2;
    }
}
