/*
 * Collects an email and password and submits a login_coach task to the shared ServiceManager,
 * finishing with RESULT_OK when the service reports success. onServiceResult shows a progress
 * dialog that cannot be cancelled while the task runs, and dismisses it when the task ends. On
 * failure it shows a toast for an unknown error or a network error dialog, whose retry calls login
 * again and whose close finishes the activity. The forgot-password button opens a web view at the
 * client's reset URL.
 */
package com.zentetec.android.zentetec.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.ZenteTecClient;
import com.zentetec.android.zentetec.service.ServiceManager;
import com.zentetec.android.zentetec.service.ServiceTask;
import com.zentetec.android.zentetec.service.ZenteTecService;

/**
 * Activity that lets a coach log in to the USA Hockey service
 *
 */

public class LoginActivity extends FragmentActivity implements View.OnClickListener,
        ServiceManager.ServiceResultListener, NetworkErrorDialogFragment.NetworkErrorDialogCallbacks
{
    /**
     * The same tag is used to register the listener and to submit the task, so the results come
     * back to this activity.
     */
    private static final String SERVICE_CLIENT_TAG = "login";

    private static final String DIALOG_NETWORK_ERROR = "network_error";

    private ServiceManager mServiceManager;
    private EditText mEditEmail;
    private EditText mEditPassword;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Callers get RESULT_CANCELED unless the login succeeds, for example when the user presses
        // back or closes the network dialog.
        setResult(RESULT_CANCELED);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // register for service listeners
        mServiceManager = ServiceManager.getInstance();
        mServiceManager.registerListener(SERVICE_CLIENT_TAG, this);

        mEditEmail = (EditText)findViewById(R.id.login_edit_email);
        mEditPassword = (EditText)findViewById(R.id.login_edit_password);

        // grab the buttons for click listeners
        findViewById(R.id.login_btn_login).setOnClickListener(this);
        findViewById(R.id.login_btn_forgot_password).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view)
    {
        switch (view.getId())
        {
            case R.id.login_btn_login:
                login();
                break;

            case R.id.login_btn_forgot_password:
                forgotPasswordButtonPressed();
                break;
        }
    }

    private void forgotPasswordButtonPressed()
    {
        Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
        // The URL goes in as a one-element array under url_array.
        intent.putExtra("url_array", new String[] { ZenteTecClient.URL_FORGOT_PASSWORD() });
        intent.putExtra("title", getString(R.string.login_btn_forgot_password));
        startActivity(intent);
    }

    public void login()
    {
        // hide the keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the progress dialog appears.
        imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);

        // Both fields are trimmed. An input of only spaces becomes empty, and then no task is
        // submitted and no message is shown.
        final String email = mEditEmail.getText().toString().trim();
        final String password = mEditPassword.getText().toString().trim();

        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password))
        {
            ServiceTask task = new ServiceTask(ZenteTecService.class);
            task.setAction("login_coach");
            Bundle extras = task.getExtras();
            extras.putString("email", email);
            extras.putString("password", password);
            mServiceManager.submitTask(this, SERVICE_CLIENT_TAG, task);
        }
    }

    @Override
    public void onServiceResult(final ServiceTask task, final int resultCode, final Bundle data) {
        switch (resultCode) {
            // task started
            case ServiceManager.STATUS_RUNNING:
                // A new dialog is created for each running status, and the user cannot dismiss it
                // while waiting.
                mProgress = new ProgressDialog(this, R.style.AppTheme_AlertDialog);
                mProgress.setMessage(getString(R.string.login_progress));
                mProgress.setCancelable(false);
                mProgress.show();
                break;

            // task finished
            case ServiceManager.STATUS_SUCCESS:
                // Null-checked in case a result arrives without a running status before it.
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                setResult(RESULT_OK);
                finish();
                break;

            // task failed
            case ServiceManager.STATUS_FAILURE:
                if (mProgress != null) {
                    mProgress.dismiss();
                }

                final int errorCode = task.getMostRecentResult().getErrorCode();
                // Error codes not listed here only dismiss the progress dialog, with no message.
                switch (errorCode) {

                    // login rejected
                    case ServiceManager.ERROR_CODE_UNKNOWN_ERROR:
                        Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT).show();
                        break;

                    // network error
                    case ServiceManager.ERROR_CODE_NO_CONNECTION:
                        new NetworkErrorDialogFragment().show(getSupportFragmentManager(), DIALOG_NETWORK_ERROR);
                        break;
                }
                break;
        }
    }

    @Override
    public void onNetworkDialogClosed(final boolean cancelled) {
        // Finishes whether the dialog was cancelled or not, so the result stays RESULT_CANCELED.
        finish();
    }

    @Override
    public void onNetworkDialogRetry() {
        // Resubmits using the current text in both fields.
        login();
    }
}
