/*
 * Runs a four-page tutorial in a ViewPager, with a row of indicator views that follows the current
 * page. onViewCreated first finds the views and builds the indicator helper, then attaches the
 * page adapter. Page changes reach this fragment as the pager's listener, and it forwards each
 * selected position to PageIndicatorManager, which moves the selected state between the children
 * of the indicator group. The close button is shown only when the host activity is LoginActivity;
 * tapping it removes the fragment and calls ShaderPreferencesUtils.saveFirstTime().
 */
package eu.syrario.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.syrario.android.R;
import eu.syrario.android.ui.activities.LoginActivity;
import eu.syrario.android.utils.ShaderPreferencesUtils;

public class TutorialFragment extends Fragment
        implements ViewPager.OnPageChangeListener {

    /**
     * Keeps one child of the indicator group selected at a time. mLastSelected remembers that
     * child, so the next call can clear it before selecting another.
     */
    private static final class PageIndicatorManager {
        private ViewGroup mIndicator;
        private View mLastSelected;

        public PageIndicatorManager(ViewGroup indicator) {
            mIndicator = indicator;
            init();
        }

        private void init() {
            // mLastSelected is still null on the first call, so this only selects child 0.
            setPosition(0);
            mLastSelected = mIndicator.getChildAt(0);
        }

        public void setPosition(int position) {
            if (mLastSelected != null) mLastSelected.setSelected(false);
            // The position is used directly as a child index, so the indicator layout needs at
            // least one child per page. A missing child returns null and fails here.
            mIndicator.getChildAt(position).setSelected(true);
            mLastSelected = mIndicator.getChildAt(position);
        }
    }

    /**
     * Creates each page on demand as a TutorialItemFragment for its index.
     */
    private static final class TutorialAdapter extends FragmentPagerAdapter {

        /**
         * Each index below this count reaches the item fragment's title and description arrays and
         * the indicator's children, so all three need at least this many entries.
         */
        private static final int FRAGMENT_PAGER_COUNT = 4;

        public TutorialAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return FRAGMENT_PAGER_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialItemFragment.newInstance(position);
        }
    }

    private PageIndicatorManager mManager;

    private ViewPager mViewPager;
    private ViewGroup mPageIndicator;

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent is passed, so the layout is inflated without layout params from a
        // container.
        return inflater.inflate(R.layout.fragment_tutorial, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initComponents sets mViewPager and mManager, and the adapter setup
        // and onPageSelected both depend on them.
        initComponents(view);
        initComponentsWithData();
    }

    private void initComponents(View view) {
        // For any other host the button is gone. The listener below is still attached, but it
        // cannot be reached while the button is hidden.
        if (!(getActivity() instanceof LoginActivity))
            view.findViewById(R.id.tutorial_close_btn).setVisibility(View.GONE);
        view.findViewById(R.id.tutorial_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment removes itself from the manager that holds it and then records that
                // the tutorial was seen.
                getFragmentManager().beginTransaction().remove(TutorialFragment.this).commit();
                ShaderPreferencesUtils.saveFirstTime();
            }
        });

        mViewPager = (ViewPager) view.findViewById(R.id.tutorial_pager);
        mViewPager.setOnPageChangeListener(this);

        mPageIndicator = (ViewGroup) view.findViewById(R.id.tutorial_page_indicator);
        mManager = new PageIndicatorManager(mPageIndicator);

    }

    private void initComponentsWithData() {

        // The child fragment manager nests the pages inside this fragment, so they go away when it
        // is removed.
        final TutorialAdapter adapter = new TutorialAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only a completed selection moves the indicator. The scroll callbacks above do nothing.
        mManager.setPosition(position);
    }
}
