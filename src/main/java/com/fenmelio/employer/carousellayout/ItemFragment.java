/*
 * Shows the details of one membership plan as a card in the carousel. newInstance stores the page
 * index, starting scale and whole plan list in the fragment's arguments, and onCreateView reads
 * them back, inflates the card and fills its text views from the plan at that index. It then
 * applies the starting scale to the card's root, which CarouselPagerAdapter changes later while
 * the pager is swiped. onCreate records the screen size from the host activity's display.
 */
package com.fenmelio.employer.carousellayout;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenmelio.employer.R;
import com.fenmelio.employer.activity.MembershipPlan;
import com.fenmelio.employer.model.MembershipPlanData;

import java.util.ArrayList;

/**
 * A fragment showing the details of one membership plan.
 */
public class ItemFragment extends Fragment {

    private static final String POSITION = "position";
    private static final String SCALE = "scale";
    private static final String PLANS = "plans";

    /**
     * The plans, read back from the arguments Bundle, so a fragment the system rebuilds still has
     * them.
     */
    private ArrayList<MembershipPlanData> plans = new ArrayList<>();
    private int screenHeight;
    private int screenWidth;

    /**
     * The position, the scale and the plans go into the arguments.
     */
    public static Fragment newInstance(MembershipPlan context, int pos,
                                       float scale, ArrayList<MembershipPlanData> membershipPlanDatas) {
        Bundle b = new Bundle();
        b.putInt(POSITION, pos);
        b.putFloat(SCALE, scale);
        // The list goes in as a Serializable, so each plan in it must be serializable when the
        // arguments are saved.
        b.putSerializable(PLANS, membershipPlanDatas);

        // Creates the fragment through its public no-argument constructor and attaches the Bundle
        // as its arguments.
        return Fragment.instantiate(context, ItemFragment.class.getName(), b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get screen height and width
        getWidthAndHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no parent to attach to, no view is built at all.
        if (container == null) {
            return null;
        }
        // pos must be a valid index into plans, otherwise get() throws.
        int pos = getArguments().getInt(POSITION);
        float scale = getArguments().getFloat(SCALE);
        // The cast relies on newInstance having stored an ArrayList of MembershipPlanData under
        // PLANS.
        plans = (ArrayList<MembershipPlanData>) getArguments().getSerializable(PLANS);

        LinearLayout l = (LinearLayout)
                inflater.inflate(R.layout.row_membership, container, false);

        TextView planType = l.findViewById(R.id.tvPlanType);
        TextView price = l.findViewById(R.id.tvPrice);
        TextView validity = l.findViewById(R.id.tvValidity);
        TextView jobPost = l.findViewById(R.id.tvjobPost);
        TextView search = l.findViewById(R.id.tvSearch);
        TextView active = l.findViewById(R.id.tvActive);
        TextView resume = l.findViewById(R.id.tvResume);


        CarouselLinearLayout root = l.findViewById(R.id.root_container);

        planType.setText(plans.get(pos).getSlug());
        // The amount is shown after a dollar sign exactly as returned, with no number formatting.
        price.setText("$" + plans.get(pos).getAmount());
        // Label, two spaces, then the period and its unit; for example, a type_value of 12 and a
        // type of month read as the label followed by "  12 month".
        validity.setText(getResources().getString(R.string.validFor) + "  " + plans.get(pos).getType_value() + " " + plans.get(pos).getType());
        jobPost.setText(getResources().getString(R.string.job_post_post) + "  " + plans.get(pos).getJob_post());
        // An empty resume-download value shows the resume_download_no string instead of the label
        // followed by nothing.
        if (!plans.get(pos).getResume_download().equals(""))
            resume.setText(getResources().getString(R.string.resume_post) + "  " + plans.get(pos).getResume_download());
        else
            resume.setText(getResources().getString(R.string.resume_download_no));

        // Only the exact string "1" counts as yes; any other value, "0" included, takes the no
        // branch.
        if (plans.get(pos).getAccessCandidateSearching().equals("1")) {
            search.setText(getResources().getString(R.string.access_searching_yes));
        } else
            search.setText(getResources().getString(R.string.access_searching_no));


        // GONE rather than INVISIBLE, so an inactive plan's card leaves no blank line where the
        // badge would be.
        if (plans.get(pos).getIs_active().equals("1")) {
            active.setText(getResources().getString(R.string.currently_active));
            active.setVisibility(View.VISIBLE);
        } else
            active.setVisibility(View.GONE);


        // Applies the scale chosen in getItem, so each page opens at its resting size before any
        // swipe.
        root.setScaleBoth(scale);

        return l;
    }

    private void getWidthAndHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Needs the fragment to be attached to its activity, which holds by the time onCreate
        // runs.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

}
