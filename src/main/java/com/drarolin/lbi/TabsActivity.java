/*
 * Hosts tabs in a pager under a toolbar: it inflates the tabs layout, sets up the toolbar, and
 * keeps a pager whose page changes update the current fragment and the toolbar title. The toolbar
 * back button routes to the normal back handling.
 */
package com.drarolin.lbi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.drarolin.lbi.base.BaseFragment;
import com.drarolin.lbi.base.ReactNativeViewsActivity;
import com.drarolin.lbi.views.CustomViewPager;

import java.util.Arrays;
import java.util.List;

public class TabsActivity extends ReactNativeViewsActivity {

    /**
     * Fragment of the selected page; null until the first onPageSelected call, so the title is not
     * changed by this class before then.
     */
    Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById lookups below, since they search this layout.
        setContentView(R.layout.activity_tabs);

        setupToolbar();

        final List<Fragment> fragments =
                Arrays.asList(
                );

        CustomViewPager viewPager = findViewById(R.id.tabsActivityPager);
        viewPager.disableScroll(true);

        // Setup Nav
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position indexes the same list whose size set the offscreen limit, so pages map
                // one to one onto fragments; the title is then refreshed from the new fragment.
                currentFragment = fragments.get(position);
                setToolbarTitleStr();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Setup Back button
        getBackBtn().setOnClickListener(v -> onBackPressed());
    }

    private void setToolbarTitleStr() {

        // Only BaseFragment instances carry a title; any other fragment, or null, leaves the
        // toolbar text unchanged.
        if (currentFragment instanceof BaseFragment) {
            getToolbarTitle().setText(((BaseFragment)currentFragment).getTitle());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
