/*
 * Shows a settings list whose first entries depend on whether a coach session is logged in. Each
 * entry is a SettingItem whose label reaches the screen through toString in an ArrayAdapter, and
 * onListItemClick dispatches a tap to that item's onItemSelected. The list is rebuilt on every
 * onResume, so returning from login or registration shows the current session state. Logout passes
 * through a confirmation dialog: the positive-button callback runs the client logout on a
 * background thread and then rebuilds the list.
 */
package com.zentetec.android.zentetec.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.zentetec.android.zentetec.BuildConfig;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.client.CoachSession;
import com.zentetec.android.zentetec.client.ZenteTecClient;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends ListFragment implements AlertDialogFragment.Callbacks {
    /**
     * Fragment tag under which the logout confirmation dialog is shown.
     */
    private static final String DIALOG_LOGOUT_CONFIRMATION = "logout_confirmation";

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getActivity().setTitle(R.string.settings_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadItems();
        // Assumes the host's application object is the app's own Application subclass; each resume
        // records a settings page view in its analytics.
        USAHMobileCoachApplication application = (USAHMobileCoachApplication) getActivity().getApplication();
        application.getAnalytics().trackPage(getActivity(), "settings", "settings", null);
    }

    private void loadItems() {
        List<SettingItem> items = new ArrayList<>();
        if (CoachSession.getInstance(getContext()).isLoggedIn()) {
            // The logout label appends the stored coach email to the localized logout text.
            items.add(new SettingItem(getString(R.string.settings_logout) + " " + CoachSession.getInstance(getActivity()).getCoachEmail()) {
                @Override
                public void onItemSelected() {
                    showLogoutConfirmationDialog();
                }
            });
        } else {
            items.add(new SettingItem(getString(R.string.settings_login)) {

                @Override
                public void onItemSelected() {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            });
            items.add(new SettingItem(getString(R.string.settings_register)) {

                @Override
                public void onItemSelected() {
                    Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                    startActivity(intent);
                }
            });
        }
        items.add(new SettingItem(getString(R.string.settings_feedback)) {
            @Override
            public void onItemSelected() {
                // Device and OS details go at the end of the mail body for support.
                final String bugMessage = "\n\n--------\nMobile Coach v" + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")\nAndroid " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n" + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")\n--------\n\n";
                // If no app can handle the mailto intent, safeStartActivity absorbs the exception
                // and the tap does nothing.
                launchEmailComposer(
                        "support@helpdesk.example",
                        "Mobile Coach (Android) Customer Support",
                        bugMessage);
            }
        });
        items.add(new SettingItem(getString(R.string.settings_faq)) {
            @Override
            public void onItemSelected() {
                // Opens the FAQ page in the host's detail area, so the host activity must be
                // MainActivity.
                WebViewFragment frag = WebViewFragment.newInstance(getString(R.string.settings_faq),
                        new String[]{"https://docs.example/faq.htm"},
                        null, false);
                ((MainActivity) getActivity()).appWindow().showDetailFragment(frag);
            }
        });
        items.add(new SettingItem(getString(R.string.settings_notifications)) {
            @Override
            public void onItemSelected() {
                Intent intent = new Intent();
                // Three cases follow: API 26 and up uses the public package extra; Lollipop
                // through N_MR1 pass the package and uid under "app_package" and "app_uid"; older
                // systems open the app's details page through a package: URI.
                if  (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) { // O and up
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop to N_MR1
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", getContext().getPackageName());
                    intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
                } else {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                }
                getContext().startActivity(intent);
            }
        });

        // ArrayAdapter fills the item_settings TextView with each item's toString, which is why
        // SettingItem returns its label there.
        ArrayAdapter<SettingItem> adapter = new ArrayAdapter<SettingItem>(getActivity(), R.layout.item_settings, R.id.item_settings, items);
        getListView().setAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Items are read back from the adapter, so the click position maps to the same list built
        // in loadItems.
        SettingItem item = (SettingItem) l.getAdapter().getItem(position);
        item.onItemSelected();
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the choice to email apps. The result is false when
     * no app can handle it.
     */
    private boolean launchEmailComposer(String toAddress, String subject, String body) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse("mailto:" + toAddress))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        return safeStartActivity(intent);
    }

    private boolean safeStartActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * The dialog is shown through the child fragment manager. This fragment implements
     * AlertDialogFragment.Callbacks, and the positive button leads to onPositiveButtonPressed and
     * logout.
     */
    private void showLogoutConfirmationDialog() {
        new AlertDialogFragment.Builder()
                .setTitle(getString(R.string.settings_logout_dialog_title))
                .setMessage(getString(R.string.settings_logout_dialog_msg))
                .setPositiveButton(getString(R.string.settings_logout_dialog_btn_logout))
                .setNegativeButton(getString(R.string.settings_logout_dialog_btn_cancel))
                .show(getChildFragmentManager(), DIALOG_LOGOUT_CONFIRMATION);
    }

    @Override
    public void onPositiveButtonPressed(AlertDialogFragment dialog) {
        logoutCoach();
    }

    private void logoutCoach() {
        // The client call runs off the main thread. onPostExecute then rebuilds the list on the
        // main thread so it matches the session after logout, unless the list's view is gone by
        // then; onResume rebuilds it when the screen is shown again.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ZenteTecClient usahClient = new ZenteTecClient(getContext());
                usahClient.logoutUser();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (getView() != null) {
                    loadItems();
                }
            }
        }.execute();
    }

    @Override
    public void onNegativeButtonPressed(AlertDialogFragment dialog) {
        // Do nothing
    }

    /**
     * List entry pairing a display label with the action run when it is tapped; each concrete
     * entry is an anonymous subclass in loadItems.
     */
    static abstract class SettingItem {
        String label;

        SettingItem(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        public abstract void onItemSelected();
    }

}
