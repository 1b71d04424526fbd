/*
 * Builds a two-tab screen whose tabs and swipeable pages are driven by one ViewPager, fed by
 * SampleFragmentPagerAdapter. onCreate inflates the layout and finds the toolbar, the two floating
 * buttons and the progress bar. It then links the TabLayout to the pager and puts an icon on each
 * tab. Swiping moves the tabs through a page-change listener, and tapping a tab moves the pager.
 * On each selection a listener retitles the collapsing toolbar and shows or hides the buttons and
 * the progress bar for that page.
 */
package company.juandedios.wifibssid.Activitys;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import company.juandedios.wifibssid.R;

public class Network extends AppCompatActivity {
    FragmentManager fm;
    FloatingActionButton fabButtonDevices;
    FloatingActionButton fabButtonStop;
    CollapsingToolbarLayout collapsingToolbar;
    ProgressBar progress;
    final int[] ICONS = new int[]{
            R.mipmap.ic_network,
            R.mipmap.ic_ping
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both buttons start hidden and the title starts as the network string, so the screen
        // matches the first page before any tab selection reaches the listener below.
        fabButtonDevices = findViewById(R.id.fabButton_devices);
        fabButtonDevices.hide();
        fabButtonStop = findViewById(R.id.fabButton_stop);
        fabButtonStop.hide();
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle(getApplicationContext().getString(R.string.network));
        progress = findViewById(R.id.progress);

        final ViewPager viewPager = findViewById(R.id.pagerlight);
        // Create an adapter that knows which fragment should be shown on each page
        SampleFragmentPagerAdapter adapterViewPager = new SampleFragmentPagerAdapter(getSupportFragmentManager(), Network.this);
        viewPager.setAdapter(adapterViewPager);

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = findViewById(R.id.slidinglight);

        tabLayout.setVisibility(View.VISIBLE);
        // setupWithViewPager builds one tab per adapter page and takes each tab's text from the
        // adapter's getPageTitle, so the tab labels come from its tabTitles array.
        tabLayout.setupWithViewPager(viewPager);
        // ICONS must not be longer than the adapter's page count, because getTabAt returns null
        // past the last tab.
        for (int i = 0; i < ICONS.length; i++)
            tabLayout.getTabAt(i).setIcon(ICONS[i]);


        // Keeps the tab indicator in step when the user swipes between pages instead of tapping
        // tabs.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Moves the pager itself, so a tap always changes the page, and then sets the
                // header for that page. Tab 0 shows the network title with both buttons and the
                // progress bar hidden. Tab 1 shows the ping title and only the stop button.
                viewPager.setCurrentItem(tab.getPosition());
                if(tab.getPosition() == 0){
                    collapsingToolbar.setTitle(getApplicationContext().getString(R.string.network));
                    fabButtonStop.hide();
                    fabButtonDevices.hide();
                    progress.setVisibility(View.INVISIBLE);
                }else if(tab.getPosition() == 1){
                    collapsingToolbar.setTitle(getApplicationContext().getString(R.string.ping));
                    fabButtonDevices.hide();
                    fabButtonStop.show();
                    progress.setVisibility(View.INVISIBLE);
                }else if(tab.getPosition() == 2){
                    collapsingToolbar.setTitle(getApplicationContext().getString(R.string.devices));
                    fabButtonStop.hide();
                    fabButtonDevices.show();
                    progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }
}
