/*
 * Registers with the shared ServiceManager under a fixed tag. The listener is dropped in onPause
 * and restored in onResume, where results missed in between are requested. registerUser checks the
 * form and submits the task. The returned status codes show or dismiss a progress dialog, finish
 * the activity on success, or show a network dialog or toast on failure. The network dialog's
 * retry resubmits from the current field values; closing it ends the activity.
 */
package com.zentetec.android.zentetec.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.service.ServiceManager;
import com.zentetec.android.zentetec.service.ServiceTask;
import com.zentetec.android.zentetec.service.ZenteTecService;

/**
 * Collects name, email and password, then submits a register_coach task to ZenteTecService under
 * the "registration" tag. The activity finishes with RESULT_OK on success.
 */
public class RegistrationActivity extends FragmentActivity implements
        View.OnClickListener, ServiceManager.ServiceResultListener, NetworkErrorDialogFragment.NetworkErrorDialogCallbacks {

    /**
     * Shared singleton, so a task submitted here outlives this activity instance.
     */
    private ServiceManager mServiceManager;
    private EditText mEditEmail;
    private EditText mEditFirst;
    private EditText mEditLast;
    private EditText mEditPassword;
    private EditText mEditRepeatPassword;
    private ProgressDialog mProgress;


    private static final String DIALOG_NETWORK_ERROR = "network_error";
    /**
     * Every register, unregister, submit and dispatch call uses this tag, so results route back to
     * this activity.
     */
    private static final String SERVICE_CLIENT_TAG = "registration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Leaving without a successful registration, for example with Back, reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mServiceManager = ServiceManager.getInstance();
        // Registered here as well as in onResume.
        mServiceManager.registerListener(SERVICE_CLIENT_TAG, this);

        mEditFirst = (EditText) findViewById(R.id.registration_edit_first_name);
        mEditLast = (EditText) findViewById(R.id.registration_edit_last_name);
        mEditEmail = (EditText) findViewById(R.id.registration_edit_email);
        mEditPassword = (EditText) findViewById(R.id.registration_edit_password);
        mEditRepeatPassword = (EditText) findViewById(R.id.registration_edit_repeat_password);

        findViewById(R.id.registration_btn_register).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        // Unregistered while paused, so results are not delivered to a paused activity.
        mServiceManager.unregisterListener(SERVICE_CLIENT_TAG);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mServiceManager.registerListener(SERVICE_CLIENT_TAG, this);
        // The listener is re-registered first, so any results this call dispatches reach it.
        mServiceManager.dispatchMissedResults(SERVICE_CLIENT_TAG);
    }

    @Override
    protected void onDestroy() {
        // A recreated activity shows its own dialog while the task still runs.
        if (mProgress != null) mProgress.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registration_btn_register:
                registerUser();
                break;
        }
    }

    public void registerUser() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before validation, so it is also hidden when the method returns
        // early.
        imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
        String firstName = mEditFirst.getText().toString().trim();
        String lastName = mEditLast.getText().toString().trim();
        String email = mEditEmail.getText().toString().trim();
        // Passwords are trimmed too. Example: "secret " and "secret" count as equal, and "secret"
        // is what gets sent.
        String password = mEditPassword.getText().toString().trim();
        String repeatPassword = mEditRepeatPassword.getText().toString().trim();

        // Empty required fields end the method with no message; only a password mismatch is
        // reported.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) return;
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(repeatPassword)) return;
        if (!password.equals(repeatPassword)) {
            Toast.makeText(this, R.string.registration_error_password_mismatch, Toast.LENGTH_SHORT).show();
            return;
        }

        ServiceTask task = new ServiceTask(ZenteTecService.class);
        task.setAction("register_coach");
        Bundle extras = task.getExtras();
        extras.putString("first_name", firstName);
        extras.putString("last_name", lastName);
        extras.putString("email", email);
        extras.putString("password", password);

        // Results for this task come back through onServiceResult under the same tag.
        mServiceManager.submitTask(this, SERVICE_CLIENT_TAG, task);
    }

    @Override
    public void onServiceResult(ServiceTask task, int resultCode, Bundle data) {
        // A running task shows the dialog; success and failure dismiss it. Other codes are
        // ignored.
        switch (resultCode) {
            // show progress
            case ServiceManager.STATUS_RUNNING:
                // A new dialog is built on each RUNNING status, and mProgress always refers to the
                // latest one.
                mProgress = new ProgressDialog(this, R.style.AppTheme_AlertDialog);
                mProgress.setMessage(getString(R.string.registration_progress));
                mProgress.setCancelable(false);
                mProgress.show();
                break;

            // done
            case ServiceManager.STATUS_SUCCESS:
                // mProgress can be null when no RUNNING status reached this instance.
                if (mProgress != null) mProgress.dismiss();
                ((USAHMobileCoachApplication)(getApplication())).getAnalytics()
                        .trackEvent("user_registered", 
                                "user_registered", null);
                // done registration, everything's fine
                setResult(RESULT_OK);
                finish();
                break;

            // failed
            case ServiceManager.STATUS_FAILURE:
                if (mProgress != null) mProgress.dismiss();
                // The error code is taken from the task's latest result, not from data.
                int errorCode = task.getMostRecentResult().getErrorCode();
                // No connection offers the network dialog with retry. An unknown error shows the
                // server message, or a generic text when it is empty. Other codes show nothing.
                switch (errorCode) {
                    case ServiceManager.ERROR_CODE_NO_CONNECTION:
                        NetworkErrorDialogFragment dlg = new NetworkErrorDialogFragment();
                        // The dialog answers through onNetworkDialogRetry or
                        // onNetworkDialogClosed.
                        dlg.show(getSupportFragmentManager(), DIALOG_NETWORK_ERROR);
                        break;

                    case ServiceManager.ERROR_CODE_UNKNOWN_ERROR:
                        String msg = task.getMostRecentResult().getMessage();
                        Toast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.registration_error) : msg,
                                Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onNetworkDialogClosed(boolean cancel) {
        // The activity finishes whatever the cancel flag says, and the result stays
        // RESULT_CANCELED.
        finish();
    }

    @Override
    public void onNetworkDialogRetry() {
        // Retry reruns the whole form check and submits a new task with the current field values.
        registerUser();
    }
}
