/*
 * Shows the coaching tool entries as a list under a parallax photo header, with a sponsor view in
 * the footer, and opens the matching page when a row is tapped. onCreate builds the rows once and
 * wraps them in the adapter. onCreateView attaches that adapter to the list. onItemClick maps the
 * tapped row back to its item and asks the MainActivity navigator to load that item's page.
 * Sponsor placements feed the videos row title and the footer view, and impressions are reported
 * for both.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.SponsorPlacement;

import java.util.ArrayList;
import java.util.List;

public class CoachingToolsFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ParallaxListView mList;
    private CoachingToolsItemAdapter mAdapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and its rows are built here rather than in onCreateView, so they are created
        // once per fragment instance and reused if the view is recreated. getItems calls getString
        // and getContext, which need the fragment attached, as it is by onCreate.
        mAdapter = new CoachingToolsItemAdapter(getActivity(), getItems());
    }

    /**
     * Rows are added in display order, and a row's index here is its adapter position: Search is 0
     * and Videos is 4.
     */
    private ArrayList<CoachingToolsItem> getItems() {
        ArrayList<CoachingToolsItem> items = new ArrayList<>();
        items.add(new CoachingToolsItem(getString(R.string.drawer_search), R.drawable.icon_search, Navigator.PAGE_SEARCH));
        items.add(new CoachingToolsItem(getString(R.string.drawer_favorites), R.drawable.icon_star, Navigator.PAGE_FAVORITES));
        items.add(new CoachingToolsItem(getString(R.string.drawer_practice), R.drawable.icon_practice_plans, Navigator.PAGE_PRACTICES));
        items.add(new CoachingToolsItem(getString(R.string.drawer_skills), R.drawable.icon_skills, Navigator.PAGE_SKILLS));
        String videosTitle = getString(R.string.drawer_videos);
        SponsorProvider sponsorProvider = new SponsorProvider();
        List<SponsorPlacement> sponsorPlacements = sponsorProvider.getSponsorPlacements(getContext(), SponsorPlacement.Placement.VIDEOS);
        // With at least one videos placement, the first placement's detail is appended after " - "
        // and an impression is reported. With none, the plain title is used and nothing is
        // reported. This runs once from onCreate, not on every resume.
        if (!sponsorPlacements.isEmpty()) {
            videosTitle += " - " + sponsorPlacements.get(0).sponsor.detail;
            sponsorProvider.reportSponsorImpressions(getActivity(), SponsorPlacement.Placement.VIDEOS);
        }
        items.add(new CoachingToolsItem(videosTitle, R.drawable.icon_videos, Navigator.PAGE_VIDEOS));
        items.add(new CoachingToolsItem(getString(R.string.drawer_manuals), R.drawable.icon_manuals, Navigator.PAGE_MANUALS));
        items.add(new CoachingToolsItem(getString(R.string.drawer_articles), R.drawable.icon_articles, Navigator.PAGE_ARTICLES));

        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_coaching_tools, container, false);

        mList = (ParallaxListView) v.findViewById(android.R.id.list);
        // The header is inflated against mList for its layout params but left unattached, because
        // addParallaxedHeaderView adds it to the list itself.
        View header = inflater.inflate(R.layout.header_photo_gallery, mList, false);
        TextView headerTitle = (TextView) header.findViewById(R.id.header_photo_gallery_title);
        headerTitle.setText(R.string.coaching_tools_subtitle);
        // The header becomes a list header, so it adds to getHeaderViewsCount, which onItemClick
        // subtracts to reach adapter positions.
        mList.addParallaxedHeaderView(header, null, false);

        mList.setFooterDividersEnabled(false);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        ViewGroup footer = (ViewGroup) v.findViewById(R.id.coaching_tools_footer);
        // The footer view is created once per view, while its impression is reported in onResume.
        footer.addView(new SponsorProvider().createView(getActivity(), SponsorPlacement.Placement.COACHING_TOOLS));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.home_panel_coaching_tools_title);

        // replace rather than add, so running this again for the same container swaps in a new
        // gallery instead of stacking a second one.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.navigation_photo_container, PhotoGalleryFragment.newInstance(R.drawable.panel_coaching_tools))
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        USAHMobileCoachApplication application = (USAHMobileCoachApplication) getActivity().getApplication();
        // The page view and the footer sponsor impression are counted on every resume, so
        // returning to this screen counts again.
        application.getAnalytics().trackPage(getActivity(), "coaching_tools", "coaching_tools", null);
        (new SponsorProvider()).reportSponsorImpressions(getActivity(), SponsorPlacement.Placement.COACHING_TOOLS);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows. With one header, tapping the first tool at list
        // position 1 gives adjustedPosition 0, which is Search.
        int adjustedPosition = position - mList.getHeaderViewsCount();

        // The hosting activity must be a MainActivity, since only it supplies the navigator used
        // below.
        MainActivity activity = ((MainActivity) getActivity());
        CoachingToolsItem item = (CoachingToolsItem) mAdapter.getItem(adjustedPosition);

        activity.navigator().loadNavigationPage(item.page);
    }

    /**
     * One row: its label, the drawable shown as its icon and the navigation page constant passed
     * to loadNavigationPage.
     */
    private static class CoachingToolsItem {
        String title;
        int iconResourceId;
        int page;

        private CoachingToolsItem(String title, int iconResourceId, int page) {
            this.title = title;
            this.iconResourceId = iconResourceId;
            this.page = page;
        }
    }

    /**
     * Serves a fixed list of rows, and each item id equals its position.
     */
    private static class CoachingToolsItemAdapter extends BaseAdapter {
        private ArrayList<CoachingToolsItem> mItems;
        private LayoutInflater mInflater;
        private int mColor;

        private CoachingToolsItemAdapter(Context context, ArrayList<CoachingToolsItem> items) {
            mInflater = LayoutInflater.from(context);
            mItems = items;
            // The color is read once here and applied as a tint to every row icon in getView.
            mColor = context.getResources().getColor(R.color.usah_blue);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the icon, tint and title below are set on every call, whatever
            // the reused view showed before.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_navigation_drawer, parent, false);
            }

            CoachingToolsItem item = mItems.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.item_navigation_drawer_icon);
            icon.setImageResource(item.iconResourceId);
            icon.setColorFilter(mColor);

            TextView title = (TextView) convertView.findViewById(R.id.item_navigation_drawer_title);
            // Only the displayed label is upper-cased, using the default locale; the stored title
            // keeps its case.
            title.setText(item.title.toUpperCase());

            return convertView;
        }
    }
}
