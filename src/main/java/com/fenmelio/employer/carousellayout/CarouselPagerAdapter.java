/*
 * Builds one membership-plan page per ViewPager position and rescales pages during a swipe,
 * shrinking the page being left while the incoming one grows. getItem gives the first page full
 * scale and every other page the small scale, then passes position, scale and plan list to
 * ItemFragment, which applies that start scale. onPageScrolled later finds the live page views by
 * the tag FragmentPagerAdapter gives its fragments, so the pager and this adapter must share the
 * fragment manager.
 */
package com.fenmelio.employer.carousellayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenmelio.employer.R;
import com.fenmelio.employer.activity.MembershipPlan;
import com.fenmelio.employer.model.MembershipPlanData;

import java.util.ArrayList;

/**
 * A Carousel Pager Adapter. This class uses a {@link FragmentPagerAdapter}
 * to cycle through an array of fragments.
 * <p><p/>
 * This class also handles the scaling while two fragments are being swiped.
 */
public class CarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public static final float BIG_SCALE = 1.0f;
    public static final float DIFF_SCALE = 0.3f;
    /**
     * 1.0 - 0.3 gives 0.7, the resting size of every page except the first.
     */
    public static final float SMALL_SCALE = BIG_SCALE - DIFF_SCALE;

    private MembershipPlan context;
    /**
     * Set by getItem just before it is passed on, so it only holds the scale of the page built
     * most recently.
     */
    private float scale;
    private FragmentManager fragmentManager;
    private ArrayList<MembershipPlanData> membershipPlanDatas = new ArrayList<>();

    public CarouselPagerAdapter(MembershipPlan context, FragmentManager fm, ArrayList<MembershipPlanData> membershipPlanDatas) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.membershipPlanDatas = membershipPlanDatas;
    }

    @Override
    public Fragment getItem(int position) {
        // make the first pager bigger than others
        try {
            if (position == context.FIRST_PAGE)
                scale = BIG_SCALE;
            else
                scale = SMALL_SCALE;

            position = position % MembershipPlan.COUNT;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ItemFragment.newInstance(context, position, scale, membershipPlanDatas);
    }

    @Override
    public int getCount() {
        return MembershipPlan.COUNT;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

        // only scale for offsets within [0, 1]
        if (!(positionOffset >= 0 && positionOffset <= 1)) {
            return;
        }
        // When the fragment at position + 1 has not been created yet, the lookup fails and this
        // catch leaves both pages at their current size.
        try {
            CarouselLinearLayout cur = getRootView(position);
            CarouselLinearLayout next = getRootView(position + 1);

            // Linear blend: at offset 0.5 this is 0.15, so both pages show at 0.85; at offset 1
            // they have traded sizes, 0.7 and 1.0.
            float scale = positionOffset * DIFF_SCALE;

            cur.setScaleBoth(BIG_SCALE - scale);
            next.setScaleBoth(SMALL_SCALE + scale);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSelected(int position) {
    }


    private CarouselLinearLayout getRootView(int position) {
        return (CarouselLinearLayout)
                fragmentManager.findFragmentByTag(getFragmentTag(position))
                        .getView().findViewById(R.id.root_container);
    }

    private String getFragmentTag(int position) {
        // Matches the name FragmentPagerAdapter gives each fragment it adds: pager view id, then
        // item id, which by default is the position.
        return "android:switcher:" + context.pager.getId() + ":" + position;
    }

}
