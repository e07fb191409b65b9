/*
 * Shows one or more web pages in a swipeable pager, with a page-number spinner and previous/next
 * arrows that stay in step with the pager, plus an optional share action. The values bundled by
 * newInstance are read back in onCreate, and onCreateView builds the spinner entries and the pager
 * from the URL array. Arrow clicks, spinner picks and page swipes each move the other control and
 * then refresh the arrows. The spinner and page-change handlers detach their counterpart's
 * listener while they move it, so the two controls don't call back into each other. The share
 * text, with sponsor lines, is built when the options menu is created, and a page view is reported
 * on each resume when requested.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.SponsorPlacement;
import com.zentetec.android.zentetec.util.CompatibilityHelper;
import com.zentetec.android.zentetec.util.SpinnerManager;

import java.util.List;

public class WebViewFragment extends Fragment implements SpinnerManager.OnSpinnerChangedListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Keys for the argument bundle; newInstance writes them and onCreate reads them back.
     */
    public static final String ARG_TITLE = "title";
    public static final String ARG_URL_ARRAY = "url_array";
    public static final String ARG_SHARE_URL = "share_url";
    public static final String ARG_REPORT_SCREEN = "report_screen";

    private String mTitle;
    private String[] mUrls;
    private String mShareUrl;
    private boolean mReportScreen;
    private ViewPager mPager;
    /**
     * Equals mUrls.length once onCreate runs; it decides whether the page control is hidden and
     * where the last page is.
     */
    private int mTotalPages;
    private SpinnerManager mPageManager;
    private View mBtnPrevPage;
    private View mBtnNextPage;

    /**
     * The values go into the arguments bundle rather than fields, so they are still there when the
     * framework recreates the fragment.
     */
    public static WebViewFragment newInstance(String title, String[] urls, String shareUrl, boolean reportScreen) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putStringArray(ARG_URL_ARRAY, urls);
        args.putString(ARG_SHARE_URL, shareUrl);
        args.putBoolean(ARG_REPORT_SCREEN, reportScreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must come from newInstance,
        // and a null URL array would fail on mUrls.length below.
        Bundle arguments = getArguments();
        mTitle = arguments.getString(ARG_TITLE);
        mUrls = arguments.getStringArray(ARG_URL_ARRAY);
        mShareUrl = arguments.getString(ARG_SHARE_URL);
        mReportScreen = arguments.getBoolean(ARG_REPORT_SCREEN);
        mTotalPages = mUrls.length;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        // With zero or one URL the spinner and both arrows are hidden together.
        if (mTotalPages < 2) {
            view.findViewById(R.id.page_control).setVisibility(View.GONE);
        }

        mBtnPrevPage = view.findViewById(R.id.btn_prev_page);
        mBtnNextPage = view.findViewById(R.id.btn_next_page);
        mBtnPrevPage.setOnClickListener(this);
        mBtnNextPage.setOnClickListener(this);

        Spinner spinner = (Spinner) view.findViewById(R.id.page_spinner);
        // Example: three URLs give the labels "  1", "  2", "  3" and the values "1", "2", "3", so
        // spinner position i maps straight to pager item i.
        String[] pageNums = new String[mTotalPages];
        String[] pageNumValues = new String[mTotalPages];
        for (int i = 0; i < mTotalPages; i++) {
            pageNums[i] = "  " + (i + 1);
            pageNumValues[i] = Integer.toString(i + 1);
        }
        mPageManager = new SpinnerManager(spinner, R.layout.spinner_page, pageNums, pageNumValues, null);
        mPageManager.setOnSpinnerChangedListener(this);

        WebPageAdapter adapter = new WebPageAdapter(getActivity(), mUrls);
        mPager = (ViewPager) view.findViewById(R.id.webview_pager);
        mPager.setAdapter(adapter);
        mPager.addOnPageChangeListener(this);

        // The adapter is set first, so the current item is 0 and the previous arrow starts hidden;
        // with a single page both arrows hide, because 0 also equals mTotalPages - 1.
        updateArrowButtons();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prev_page:
                int cur = mPager.getCurrentItem();
                // The cur > 0 guard keeps the pager from being asked for a negative item.
                if (cur > 0) mPager.setCurrentItem(cur - 1);
                updateArrowButtons();
                break;
            case R.id.btn_next_page:
                cur = mPager.getCurrentItem();
                if (cur < mTotalPages) mPager.setCurrentItem(cur + 1);
                updateArrowButtons();
                break;
        }
    }

    @Override
    public void onSpinnerChanged(Spinner spinner, int position, String positionValue) {
        // Detaching the page listener keeps onPageSelected from writing the same position back
        // into the spinner. Because that callback is skipped, the arrows are refreshed by hand
        // afterwards.
        mPager.removeOnPageChangeListener(this);
        mPager.setCurrentItem(position);
        mPager.addOnPageChangeListener(this);
        updateArrowButtons();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors onSpinnerChanged: the spinner listener is cleared while its selection is set, so
        // onSpinnerChanged does not move the pager again.
        mPageManager.clearOnSpinnerChangedListener();
        mPageManager.setSelectedPosition(position);
        mPageManager.setOnSpinnerChangedListener(this);
        updateArrowButtons();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The previous arrow hides on the first page and the next arrow on the last; for example, with
     * 4 pages, item 3 hides next. INVISIBLE rather than GONE keeps the arrows' space in the
     * layout.
     */
    public void updateArrowButtons() {
        int currentItem = mPager.getCurrentItem();
        mBtnPrevPage.setVisibility(currentItem == 0 ? View.INVISIBLE : View.VISIBLE);
        mBtnNextPage.setVisibility(currentItem == mTotalPages - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.webview, menu);
        MenuItem item = menu.findItem(R.id.action_share);

        // A null or empty share URL hides the share item, and then no intent is built and no
        // sponsor impressions are reported.
        if (!TextUtils.isEmpty(mShareUrl)) {
            ShareActionProvider shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
            // The intent is built once, here, so SHARE sponsor impressions are counted each time
            // the menu is created rather than each time something is shared.
            shareProvider.setShareIntent(getShareIntent());
            shareProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    ((USAHMobileCoachApplication) getActivity().getApplication()).getAnalytics().trackEvent("share", "share:" + mTitle, null);
                    return false;
                }
            });

        } else {
            item.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only fragments created with reportScreen true log a "media" page view, and they do so on
        // every resume.
        if (mReportScreen) {
            ((USAHMobileCoachApplication) getActivity().getApplication()).getAnalytics().trackPage(getActivity(), "media", mTitle, null);
        }
    }

    private Intent getShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // The title and URL, on separate lines, are put into the share_text_content string; each
        // SHARE sponsor's detail is then appended on its own line.
        StringBuilder content = new StringBuilder(getString(R.string.share_text_content, mTitle + " \n" + mShareUrl));

        SponsorProvider provider = new SponsorProvider();
        List<SponsorPlacement> sponsorPlacements = provider.getSponsorPlacements(getContext(), SponsorPlacement.Placement.SHARE);
        for (SponsorPlacement sponsorPlacement : sponsorPlacements) {
            content.append("\n").append(sponsorPlacement.sponsor.detail);
        }
        provider.reportSponsorImpressions(getActivity(), SponsorPlacement.Placement.SHARE);

        intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        return intent;
    }

    /**
     * Pager adapter that creates one page view per URL on demand.
     */
    public static class WebPageAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private String[] mUrls;

        public WebPageAdapter(Context context, String[] urls) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mUrls = urls;
        }

        @Override
        public int getCount() {
            return mUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its root view: instantiateItem returns that view, and
            // destroyItem removes it from the container.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching and is added to the container explicitly
            // further down.
            View view = mInflater.inflate(R.layout.item_web_view, container, false);
            final WebView webView = (WebView) view.findViewById(R.id.web_view);
            final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);

            // Configure the web view
            WebSettings settings = webView.getSettings();
            // A wide viewport with overview mode fits the page to the screen width; pinch zoom is
            // built in, but the on-screen zoom buttons are turned off through the helper.
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setBuiltInZoomControls(true);
            CompatibilityHelper.setDisplayZoomControls(settings, false);

            // Show/hide the loading indicator
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The spinner shows again for every navigation inside the page, not only the
                    // first load.
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // On a load error a toast is shown and the whole WebView is hidden, leaving
                    // that pager page blank.
                    Toast.makeText(mContext, R.string.webview_error, Toast.LENGTH_SHORT).show();
                    view.setVisibility(View.GONE);
                }
            });

            // Loading starts as soon as the pager instantiates the page, so pages it creates off
            // screen load before they are shown.
            webView.loadUrl(mUrls[position]);
            container.addView(view);
            return view;
        }

    }

}
