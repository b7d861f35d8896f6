/*
 * Supplies the three pages of the store selector: deliver now, deliver later and ship. All three
 * fragments are created once in the constructor, and getItem returns the same instance for a
 * position each time. Page titles come from string resources by position.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zennetra.Zennetra.R;

public class V4_StoreSelectorPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    /**
     * Page 0 fragment, made through its newInstance factory.
     */
    private DeliverNowStoresFragment mDeliverNowStoresFragment;
    private DeliveryLaterStoresFragment mDeliveryLaterStoresFragment;
    /**
     * Despite its name, this field holds the ShipStoresFragment shown as page 2.
     */
    private ShipStoresFragment mScheduleDeliveryStoresFragment;

    public V4_StoreSelectorPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        new DeliverNowStoresFragment();
        mDeliverNowStoresFragment = DeliverNowStoresFragment.newInstance();
        mDeliveryLaterStoresFragment = new DeliveryLaterStoresFragment();
        mScheduleDeliveryStoresFragment = new ShipStoresFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0, 1 and 2 map to the now, later and ship labels; any other position has no
        // title.
        switch (position) {
            case 0:
                return mContext.getString(R.string.v4_now_tab_label);
            case 1:
                return mContext.getString(R.string.v4_later_tab_label);
            case 2:
                return mContext.getString(R.string.v4_ship_tab_label);
            default:
                return null;
        }

    }


    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 and 1 returns the ship fragment, and getCount limits valid
        // positions to 0 through 2.
        if (position == 0) {
            return mDeliverNowStoresFragment;
        } else if (position == 1) {
            return  mDeliveryLaterStoresFragment;
        } else  {
            return mScheduleDeliveryStoresFragment;
        }
    }


    @Override
    public int getCount() {
        // Must stay equal to the number of pages handled by getItem and getPageTitle.
        return 3;
    }
}
