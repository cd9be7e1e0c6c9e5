/*
 * Covers the More screen's information pages, the payment history list and its detail screen, and
 * the membership plan carousel against the stub server. Each test either starts from a fresh
 * account via newAccount, or signs up first so that a plan can be granted on the stub before
 * logIn, so the dashboard and later screens load with that plan. Each screen is reached by
 * clicking on the one before and following the started activity with next, or with nextController
 * where the screen's lifecycle must be driven.
 */
package com.fenmelio.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenmelio.employer.activity.HomeActivity;
import com.fenmelio.employer.activity.MembershipPlan;
import com.fenmelio.employer.activity.PaymentDetailActivity;
import com.fenmelio.employer.activity.PaymentListActivity;
import com.fenmelio.employer.activity.SettingActivity;
import com.fenmelio.employer.activity.WebViewActivity;
import com.fenmelio.employer.carousellayout.ItemFragment;
import com.fenmelio.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Information pages, payment history and detail, membership plans. */
public class BrowseJobsTest extends AppTestBase {
    /**
     * Same address as RITA, so the sign-up here and the StubServer lookups refer to one account.
     */
    private static final String EMAIL = RITA;

    @Test
    public void eachInformationPageLoadsItsTitleAndTextAndBlogOpensTheBlog() {
        HomeActivity home = newAccount("Rita", EMAIL);
        click(home, R.id.llMore);
        SettingActivity setting = next(home, SettingActivity.class);
        // Each entry holds the view to click, the expected page title and the expected start of
        // the page text.
        Object[][] pages = {
                {R.id.tvAbout, "About Us", "We connect employers with the people they are looking for."},
                {R.id.tvPrivacy, "Privacy Policy", "We keep your account details private"},
                {R.id.tvTerms, "Terms and Conditions", "By posting a job you confirm"},
                {R.id.tvWorks, "How It Works", "Choose a plan, post your jobs"},
                {R.id.tvCareerTool, "Career Tools", "Templates for job descriptions"},
                {R.id.tvCareerResources, "Career Resources", "Guides on hiring, salaries"},
                {R.id.tvFaq, "FAQ", "How do I post a job? Buy a plan"},
        };
        // Every page opens its own WebViewActivity from the same settings screen; the title is
        // waited for because it arrives after the screen is shown.
        for (Object[] page : pages) {
            click(setting, (Integer) page[0]);
            WebViewActivity web = next(setting, WebViewActivity.class);
            waitFor(page[1] + " page", () -> page[1].equals(text(web, R.id.tvTitle)));
            String detail = text(web, R.id.tvPageDetail);
            // Only a prefix of the text is checked, and a failure message names the page and the
            // text found.
            assertTrue(page[1] + ": " + detail, detail.startsWith((String) page[2]));
            assertEquals(View.VISIBLE, web.findViewById(R.id.svWeb).getVisibility());
        }
        // The blog entry loads an address into the WebView instead of loading page text.
        click(setting, R.id.tvBlog);
        WebViewActivity blog = next(setting, WebViewActivity.class);
        WebView webView = blog.findViewById(R.id.wvWebView);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("https://www.employer-portal.example/blog", shadowOf(webView).getLastLoadedUrl());
        assertText(blog.getString(R.string.our_blog), blog, R.id.tvTitle);
    }

    @Test
    public void paymentHistoryListsThePaymentAndARowOpensItsDetail() {
        signUp("Rita", EMAIL, PASSWORD);
        // The plan is granted before logIn so that the stub holds the Payment whose transaction id
        // the row must show.
        StubServer.Payment paid = StubServer.grantPlan(EMAIL, "premium");
        HomeActivity home = logIn(EMAIL, PASSWORD);
        click(home, R.id.llPaymentHistory);
        PaymentListActivity list = next(home, PaymentListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvList);
        // The list fills after the screen shows; exactly one row is expected for the one grant.
        waitFor("payments", () -> rv.getAdapter().getItemCount() == 1);
        View row = row(rv, 0);
        // The row shows the txn_id label, a space, then the id.
        String txn = list.getString(R.string.txn_id) + " " + paid.transactionId;
        assertEquals("Premium", text(row, R.id.tvPlanName));
        assertEquals("$99", text(row, R.id.tvAmount));
        assertEquals(txn, text(row, R.id.tvTransId));
        // tvRetry stays hidden while there are payments.
        assertEquals(View.GONE, list.findViewById(R.id.tvRetry).getVisibility());

        // The detail screen must repeat the row's plan, amount, transaction id and date.
        row.performClick();
        PaymentDetailActivity detail = next(list, PaymentDetailActivity.class);
        assertText("Premium", detail, R.id.tvPlanName);
        assertText("$99", detail, R.id.tvAmount);
        assertText(txn, detail, R.id.tvTransId);
        // The date is compared with the row's own text rather than a fixed value, so the test does
        // not depend on when the grant was made.
        assertText(text(row, R.id.tvDate), detail, R.id.tvDate);
    }

    @Test
    public void paymentHistoryWithoutPaymentsShowsTheEmptyText() {
        HomeActivity home = newAccount("Rita", EMAIL);
        click(home, R.id.llPaymentHistory);
        PaymentListActivity list = next(home, PaymentListActivity.class);
        // With no payments tvRetry becomes visible as the empty text, and the list is hidden.
        waitFor("empty text", () -> list.findViewById(R.id.tvRetry).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.rvList).getVisibility());
        assertTrue(StubServer.account(EMAIL).payments.isEmpty());
    }

    @Test
    public void membershipPlansShowTheServerPlansWithTheCurrentOneActive() {
        signUp("Rita", EMAIL, PASSWORD);
        // talent-search is the middle one of the three plans the pager shows.
        StubServer.grantPlan(EMAIL, "talent-search");
        HomeActivity home = logIn(EMAIL, PASSWORD);
        click(home, R.id.cvUpgratePlan);
        MembershipPlan plans = next(home, MembershipPlan.class);
        ViewPager pager = plans.findViewById(R.id.pager);
        // The pager's adapter is only set once the plans have arrived.
        waitFor("plans", () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // Measuring and laying out at 480x800 makes the pager create its page fragments.
        pager.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        String[] slugs = {"basic", "talent-search", "premium"};
        for (int i = 0; i < slugs.length; i++) {
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
            // pages are found by tag without going through the adapter.
            Fragment page = plans.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            View view = page.getView();
            assertEquals(slugs[i], text(view, R.id.tvPlanType));
            TextView active = view.findViewById(R.id.tvActive);
            // Only the account's current plan shows the active label; the plan slug is the failure
            // message.
            boolean current = slugs[i].equals(StubServer.account(EMAIL).planSlug);
            assertEquals(slugs[i], current ? View.VISIBLE : View.GONE, active.getVisibility());
            if (current) {
                assertEquals(plans.getString(R.string.currently_active), active.getText().toString());
                // $29 is checked for the current plan only, talent-search here.
                assertEquals("$29", text(view, R.id.tvPrice));
            }
        }
    }

    @Test
    public void planPagesRebuiltFromSavedStateStillShowTheirPlans() {
        HomeActivity home = newAccount("Rita", EMAIL);
        click(home, R.id.cvUpgratePlan);
        // The controller is kept so the screen can be paused, saved and stopped below.
        ActivityController<MembershipPlan> plans = nextController(home, MembershipPlan.class);
        ViewPager pager = plans.get().findViewById(R.id.pager);
        waitFor("plans", () -> pager.getAdapter() != null);
        // Measuring makes the pager create its pages, so they are in the saved state.
        pager.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        Bundle state = new Bundle();
        // Lifecycle order matters: pause, then save into the bundle, then stop.
        plans.pause().saveInstanceState(state).stop();

        // As after the process was gone: the pages come back from the saved state alone, and a
        // page made since holds no plans.
        ItemFragment.newInstance(plans.get(), 0, 1f, new ArrayList<>());
        // The restored screen is built from the same intent and the saved bundle, and no reply is
        // waited for before reading page 0.
        MembershipPlan restored = Robolectric.buildActivity(MembershipPlan.class, plans.get().getIntent()).setup(state).get();
        Fragment page = restored.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Page 0 must show the basic plan straight from the saved state.
        assertEquals("basic", text(page.getView(), R.id.tvPlanType));
    }
}
