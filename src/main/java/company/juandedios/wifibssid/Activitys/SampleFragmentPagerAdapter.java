/*
 * Supplies the Network screen's pager with two pages: a network-parameter fragment at position 0
 * and a ping fragment at position 1, with fixed English tab titles. FragmentPagerAdapter calls
 * getItem only when it has no fragment for a position yet, and keeps the created fragments in the
 * fragment manager.
 */
package company.juandedios.wifibssid.Activitys;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import company.juandedios.wifibssid.Fragment.Fragment_Network_Parameter;
import company.juandedios.wifibssid.Fragment.Fragment_Network_Ping;

class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[] { "Network", "Ping" };
    private Context context;
    private int position;
    public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
    @Override
    public Fragment getItem(int position) {
        if (position < 6) {
            switch (position) {
                case 0:
                    return Fragment_Network_Parameter.newInstance();
                case 1:
                    return Fragment_Network_Ping.newInstance();
            }
        }
        return null;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be below getCount, that is 0 or 1, or the array access throws.
        return tabTitles[position];
    }
}
