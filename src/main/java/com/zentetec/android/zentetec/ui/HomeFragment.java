/*
 * Builds the home screen as a vertical list of four tappable panels, with a header, a settings
 * footer and a sponsor section. onCreate builds the panel, header and footer adapters once, and
 * onCreateView combines them in a SectionedRecyclerAdapter each time the view is created. Each
 * panel carries its title, detail, background and icon resources, optional sponsor placements and
 * a listener that asks MainActivity's navigator to load a page. A tap on a panel's background
 * finds its panel through the view tag set when the row is bound. While the fragment is resumed
 * the action bar is hidden, and onPause shows it again.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.SponsorPlacement;
import com.zentetec.android.zentetec.util.ImageCache;
import com.zentetec.android.zentetec.util.UIUtils;
import com.zentetec.android.zentetec.widget.RecyclerArrayAdapter;
import com.zentetec.android.zentetec.widget.RecyclerArrayViewHolder;
import com.zentetec.android.zentetec.widget.SectionedRecyclerAdapter;
import com.zentetec.android.zentetec.widget.SingleViewRecyclerAdapter;

import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Filled once in onCreate and held for the fragment's lifetime, so every view built by
     * onCreateView shows the same panel list.
     */
    private RecyclerArrayAdapter<HomePanel, HomePanelView> adapter;
    private SingleViewRecyclerAdapter header;
    private SingleViewRecyclerAdapter footer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new HomePanelAdapter();
        header = new SingleViewRecyclerAdapter(R.layout.header_home) {
            @Override
            protected void onBindView(View view) {
            }
        };
        // The footer's only behaviour is a settings button that opens the settings page through
        // the host activity's navigator.
        footer = new SingleViewRecyclerAdapter(R.layout.footer_home) {
            @Override
            protected void onBindView(View view) {
                Button button = view.findViewById(R.id.footer_home_btn_settings);
                // setCompoundDrawables draws a drawable at its current bounds, so they are set by
                // hand to a square of 32 dp converted to pixels by UIUtils.dpToPx.
                Drawable settings = ContextCompat.getDrawable(HomeFragment.this.getContext(), R.drawable.ic_settings);
                int sz = UIUtils.dpToPx(HomeFragment.this.getContext(), 32);
                settings.setBounds(new Rect(0, 0, sz, sz));
                button.setCompoundDrawables(settings, null, null, null);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Settings page
                        ((MainActivity) HomeFragment.this.getActivity()).navigator().loadNavigationPage(Navigator.PAGE_SETTINGS);
                    }
                });
            }
        };

        // One provider serves the sponsor placement lookups for all the panels built below.
        SponsorProvider sponsorProvider = new SponsorProvider();

        // The array order is the order in which the panels are shown.
        adapter.updateItems(new HomePanel[] {

                new HomePanel(
                        R.string.home_panel_coaching_tools_title,
                        R.string.home_panel_coaching_tools_detail,
                        R.drawable.panel_coaching_tools,
                        R.drawable.ic_tools,
                        sponsorProvider.getSponsorPlacements(getContext(), SponsorPlacement.Placement.COACHING_TOOLS),
                        new HomePanel.OnHomePanelSelectedListener() {
                            @Override
                            public void onHomePanelSelected(HomePanel homePanel) {
                                // The activity is looked up when the click happens, not when the
                                // panel is built, so the listener works with whichever activity
                                // hosts the fragment at that moment.
                                final MainActivity activity = (MainActivity) getActivity();
                                activity.navigator().loadNavigationPage(Navigator.PAGE_COACHING_TOOLS);
                            }
                        }
                ),

                new HomePanel(
                        R.string.home_panel_plan_title,
                        R.string.home_panel_plan_detail,
                        R.drawable.panel_plan,
                        R.drawable.ic_plan,
                        sponsorProvider.getSponsorPlacements(getContext(), SponsorPlacement.Placement.PLAN_BUILDER),
                        new HomePanel.OnHomePanelSelectedListener() {
                            @Override
                            public void onHomePanelSelected(HomePanel homePanel) {
                                final MainActivity activity = (MainActivity) getActivity();
                                activity.navigator().loadNavigationPage(Navigator.PAGE_PLANNING_TOOLS);
                            }
                        }
                ),

                new HomePanel(
                        R.string.home_panel_whiteboard_title,
                        R.string.home_panel_whiteboard_detail,
                        R.drawable.panel_whiteboard,
                        R.drawable.ic_whiteboard,
                        null,
                        new HomePanel.OnHomePanelSelectedListener() {
                            @Override
                            public void onHomePanelSelected(HomePanel homePanel) {
                                final MainActivity activity = (MainActivity) getActivity();
                                activity.navigator().loadNavigationPage(Navigator.PAGE_WHITEBOARD);
                            }
                        }
                ),

                new HomePanel(
                        R.string.home_panel_activity_tracker_title,
                        R.string.home_panel_activity_tracker_detail,
                        R.drawable.panel_activity_tracker,
                        R.drawable.ic_analyze,
                        sponsorProvider.getSponsorPlacements(getContext(), SponsorPlacement.Placement.ACTIVITY_TRACKER),
                        new HomePanel.OnHomePanelSelectedListener() {
                            @Override
                            public void onHomePanelSelected(HomePanel homePanel) {
                                final MainActivity activity = (MainActivity) getActivity();
                                activity.navigator().loadNavigationPage(Navigator.PAGE_ACTIVITY_TRACKER);
                            }
                        }
                )
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_home, container, false);
        final RecyclerView recycler = (RecyclerView) v.findViewById(R.id.home_recycler);
        // Tells the RecyclerView that changes to its items do not change its own size, so it can
        // skip relaying itself out.
        recycler.setHasFixedSize(true);
        final LinearLayoutManager linearLayout = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(linearLayout);

        // A new sponsor adapter for the home placement is created on every view creation, while
        // the header, panel and footer adapters are reused.
        recycler.setAdapter(new SectionedRecyclerAdapter(header, adapter, footer,
                new SponsorProvider().createAdapter(getActivity(), SponsorPlacement.Placement.HOME)));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set title for activity
        getActivity().setTitle(R.string.app_name);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume, and shown again in onPause so other pages get their action bar
        // back.
        hideActionBar();

        // Send page view event
        ((USAHMobileCoachApplication) getActivity().getApplication()).getAnalytics().trackPage(getActivity(), "home", "home", null);

        // Report home sponsor impressions.
        new SponsorProvider().reportSponsorImpressions(getActivity(), SponsorPlacement.Placement.HOME);
    }

    @Override
    public void onPause() {
        // The bar is restored for whatever page comes next, but not when the activity is
        // finishing.
        if (!getActivity().isFinishing()) {
            showActionBar();
        }
        super.onPause();
    }

    /**
     * getSupportActionBar returns null when the activity has no action bar, and then this method
     * does nothing.
     */
    private void hideActionBar() {
        final ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void showActionBar() {
        final ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Only inflates rows. The binding is done by HomePanelView through the RecyclerArrayViewHolder
     * base.
     */
    private static class HomePanelAdapter extends RecyclerArrayAdapter<HomePanel, HomePanelView> {

        @Override
        public HomePanelView onCreateViewHolder(ViewGroup parent, int viewType, LayoutInflater layoutInflater) {
            return new HomePanelView(layoutInflater.inflate(R.layout.item_home_panel, parent, false));
        }
    }

    private static class HomePanelView extends RecyclerArrayViewHolder<HomePanel> {

        private final TextView title;
        private final TextView detail;
        private final View sponsorView;
        private final TextView sponsorText;
        private final ImageView sponsorImage;
        private final ImageView background;

        HomePanelView(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.item_home_panel_title);
            detail = (TextView) itemView.findViewById(R.id.item_home_panel_detail);
            sponsorView = itemView.findViewById(R.id.item_home_panel_sponsor);
            sponsorText = (TextView) itemView.findViewById(R.id.item_home_panel_sponsor_title);
            sponsorImage = (ImageView) itemView.findViewById(R.id.item_home_panel_sponsor_image);

            background = (ImageView) itemView.findViewById(R.id.item_home_panel_background);
            // One listener per holder, set when the holder is created. The panel it acts on is
            // read from the tag that onBindViewHolder replaces on each bind, so a recycled row
            // always dispatches to the panel it currently shows.
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final HomePanel home = (HomePanel) v.getTag();
                    home.listener.onHomePanelSelected(home);
                }
            });
        }

        @Override
        public void onBindViewHolder(HomePanel item, int position, RecyclerArrayAdapter<HomePanel, ?> adapter) {
            title.setText(item.title);
            final Drawable icon = prepareIcon(item);
            // The icon sits to the left of the title.
            title.setCompoundDrawables(icon, null, null, null);

            detail.setText(item.detail);
            background.setImageResource(item.background);
            background.setTag(item);
            // A null or empty list hides the whole sponsor block, as for the whiteboard panel,
            // which passes null. Otherwise only the first placement in the list is shown.
            if (item.sponsorPlacements != null && !item.sponsorPlacements.isEmpty()) {
                sponsorView.setVisibility(View.VISIBLE);
                final SponsorPlacement placement = item.sponsorPlacements.get(0);
                sponsorText.setText(placement.sponsor.detail);
                // With no image URL the sponsor text still shows, and the image is set to GONE so
                // it takes no space.
                if (!TextUtils.isEmpty(placement.sponsor.imageUrl)) {
                    sponsorImage.setVisibility(View.VISIBLE);
                    ImageCache.fetchImage(placement.sponsor.imageUrl, sponsorImage);
                } else {
                    sponsorImage.setVisibility(View.GONE);
                }
            } else {
                sponsorView.setVisibility(View.GONE);
            }
        }

        /**
         * Loads the panel's icon resource, tints it opaque white (ARGB 0xFFFFFFFF) for display
         * over the background image, and gives it the same 32 dp square bounds as the footer's
         * settings icon, because setCompoundDrawables draws at the drawable's bounds.
         */
        private Drawable prepareIcon(HomePanel home) {
            final Context context = title.getContext();
            Drawable icon = ContextCompat.getDrawable(context, home.icon);
            DrawableCompat.setTint(icon, 0xFFFFFFFF);
            final int sz = UIUtils.dpToPx(context, 32);
            icon.setBounds(new Rect(0, 0, sz, sz));
            return icon;
        }
    }

    /**
     * A plain holder of resource IDs plus optional sponsor data. Its fields are package-private
     * and read directly by HomePanelView.
     */
    private static class HomePanel {
        int title;
        int detail;
        int background;
        int icon;
        /**
         * May be null. The binder treats null the same as an empty list.
         */
        List<SponsorPlacement> sponsorPlacements;
        OnHomePanelSelectedListener listener;

        private HomePanel(int title, int detail, int background, int icon, List<SponsorPlacement> sponsorPlacements, OnHomePanelSelectedListener listener) {
            this.title = title;
            this.detail = detail;
            this.background = background;
            this.icon = icon;
            this.sponsorPlacements = sponsorPlacements;
            this.listener = listener;
        }

        /**
         * Called with the panel whose background was tapped.
         */
        public interface OnHomePanelSelectedListener {
            void onHomePanelSelected(HomePanel homePanel);
        }

    }
}
