/*
 * Tests candidate search, the filter screen, candidate profiles with their favourite star, the
 * favourites list and certificate viewing against the stub server's four candidates. The search
 * and filter screens share public static fields on SearchCandidateActivity and FilterActivity. The
 * filter writes the criteria there on Done, and the search shows the filtered list after its
 * controller is resumed. So the tests pause the search while the filter is in front and resume it
 * afterwards, and clearSearchState resets those fields before each test. Lists are read row by row
 * through AppTestBase.row once the adapter reports its count.
 */
package com.fenmelio.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.employer.activity.CandidateProfileActivity;
import com.fenmelio.employer.activity.CertificateFullActivity;
import com.fenmelio.employer.activity.FavoriteActivity;
import com.fenmelio.employer.activity.FilterActivity;
import com.fenmelio.employer.activity.HomeActivity;
import com.fenmelio.employer.activity.SearchCandidateActivity;
import com.fenmelio.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Candidate search and filter, candidate profile and favourites, certificates. */
public class CandidateJobsTest extends AppTestBase {
    /**
     * Same account as RITA, which premiumHome signs up.
     */
    private static final String EMAIL = RITA;
    /**
     * The whole unfiltered result in the order the list shows it.
     */
    private static final List<String> ALL = Arrays.asList("Alice Walker", "Bruno Costa", "Chen Wei", "Dina Haddad");

    /** The search screen's filter statics outlive a test when its activity is not destroyed. */
    @Before
    public void clearSearchState() {
        // Text criteria and their ids are emptied so that a search made in this test starts
        // unfiltered.
        SearchCandidateActivity.KeyWord = SearchCandidateActivity.Location = SearchCandidateActivity.Skill = "";
        SearchCandidateActivity.Experience = SearchCandidateActivity.Salary = "";
        SearchCandidateActivity.ExpId = SearchCandidateActivity.SalaryID = "";
        SearchCandidateActivity.refresh = 0;
        FilterActivity.experiencePosition = FilterActivity.salaryPosition = -1;
    }

    /** Home -> Search, with the first reply shown; the controller drives pause/resume. */
    private static ActivityController<SearchCandidateActivity> search(HomeActivity home) {
        click(home, R.id.llSearch);
        Intent[] started = new Intent[1];
        // Unlike next(), this takes the first started intent of any type, so Home must start
        // nothing else before the search screen.
        waitFor("search to start", () -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        ActivityController<SearchCandidateActivity> search = Robolectric.buildActivity(SearchCandidateActivity.class, started[0]).setup();
        // Waits for all four names, so callers start from the full list.
        waitFor("candidates", () -> names(search.get()).equals(ALL));
        return search;
    }

    /** The texts of one view of every row of a list. */
    private static List<String> rows(Activity activity, int list, int field) {
        // Each row is fetched through row(), which lays the list out at 480x800 before looking up
        // the holder at that position.
        RecyclerView rv = activity.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(text(row(rv, i), field));
        }
        return out;
    }

    private static List<String> names(Activity activity) {
        return rows(activity, R.id.rvList, R.id.tvCandidateName);
    }

    private static int drawable(Activity activity, int id) {
        // The resource id the ImageView's drawable was made from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static CandidateProfileActivity profile(String candidateId, String fav) {
        // Opens the profile directly with the CADID and fav extras, without going through the
        // search.
        return open(CandidateProfileActivity.class, new Intent().putExtra("CADID", candidateId).putExtra("fav", fav));
    }

    /** Waits for the filter's lists from the server, then picks one entry of a list. */
    private static void pick(FilterActivity filter, int field, int position) throws Exception {
        // responseData is private and read by reflection; the lists count as loaded once it has a
        // salary key.
        java.lang.reflect.Field data = FilterActivity.class.getDeclaredField("responseData");
        data.setAccessible(true);
        waitFor("filter lists", () -> {
            try {
                return ((JSONObject) data.get(filter)).has("salary");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Qualified so that the base class helper runs, not this overload.
        AppTestBase.pick(filter, field, position);
    }

    @Test
    public void searchListsTheServerCandidates() {
        SearchCandidateActivity search = search(premiumHome()).get();
        assertEquals(Arrays.asList("alice.walker@mail.example", "bruno.costa@mail.example", "chen.wei@mail.example",
                "dina.haddad@mail.example"), rows(search, R.id.rvList, R.id.tvCandidateEmail));
        // tvSkill holds each phone number, and Dina, with none, shows the fallback text.
        assertEquals(Arrays.asList("+1 212 555 0141", "+44 20 7946 0321", "+1 416 555 0188", "Contact not available"),
                rows(search, R.id.rvList, R.id.tvSkill));
        assertEquals(View.GONE, search.findViewById(R.id.tvRetry).getVisibility());
    }

    @Test
    public void typingNarrowsTheListByFirstOrLastNameIgnoringCase() {
        SearchCandidateActivity search = search(premiumHome()).get();
        // type() only sets the text, and the list narrows as it changes; "CHEN" finds Chen Wei by
        // first name despite the case.
        type(search, R.id.etSearch, "CHEN");
        assertEquals(Collections.singletonList("Chen Wei"), names(search));
        type(search, R.id.etSearch, "walk");
        assertEquals(Collections.singletonList("Alice Walker"), names(search));
        // A single "a" keeps every name with an a anywhere in first or last name: Bruno Costa and
        // Dina Haddad stay, Chen Wei goes.
        type(search, R.id.etSearch, "a");
        assertEquals(Arrays.asList("Alice Walker", "Bruno Costa", "Dina Haddad"), names(search));
        type(search, R.id.etSearch, "zz");
        assertEquals(Collections.emptyList(), names(search));
        // ivClose clears the search and restores all four names.
        click(search, R.id.ivClose);
        assertEquals(ALL, names(search));
    }

    @Test
    public void filterDoneReloadsTheSearchWithTheCriteriaAndResetClearsThem() throws Exception {
        ActivityController<SearchCandidateActivity> controller = search(premiumHome());
        SearchCandidateActivity search = controller.get();
        click(search, R.id.ivFilter);
        FilterActivity filter = next(search, FilterActivity.class);
        // The search is paused while the filter is in front, as on a device, so the resume below
        // takes its normal resume path.
        controller.pause();
        // Position 3 in both lists is the last entry, and both become the id "4" asserted below.
        pick(filter, R.id.etSelectExp, 3);
        assertText("5+ years", filter, R.id.etSelectExp);
        pick(filter, R.id.etSelectSalary, 3);
        assertText("Above $100,000", filter, R.id.etSelectSalary);
        type(filter, R.id.etKeyword, "java");
        type(filter, R.id.etLocation, "Toronto");
        type(filter, R.id.etSkills, "Python");
        click(filter, R.id.tvDone);
        // Done finishes the filter after writing the criteria into the search screen's static
        // fields.
        assertTrue(filter.isFinishing());
        assertEquals(Arrays.asList("java", "Toronto", "Python", "4", "4"), Arrays.asList(SearchCandidateActivity.KeyWord,
                SearchCandidateActivity.Location, SearchCandidateActivity.Skill, SearchCandidateActivity.ExpId, SearchCandidateActivity.SalaryID));
        // Resuming runs the search with the criteria; only Chen Wei matches all of them on the
        // stub.
        controller.resume();
        waitFor("filtered search", () -> names(search).equals(Collections.singletonList("Chen Wei")));
        // The filter icon switches to its on state while criteria are set.
        assertEquals(R.drawable.ic_filter_on, drawable(search, R.id.ivFilter));

        // The filter reopens with the criteria; Reset clears them and Done searches without them.
        click(search, R.id.ivFilter);
        FilterActivity again = next(search, FilterActivity.class);
        // Paused again while the reopened filter is in front.
        controller.pause();
        assertText("5+ years", again, R.id.etSelectExp);
        assertText("java", again, R.id.etKeyword);
        // Reset empties every criterion field at once.
        click(again, R.id.tvReset);
        for (int id : new int[]{R.id.etKeyword, R.id.etLocation, R.id.etSelectExp, R.id.etSelectSalary, R.id.etSkills}) {
            assertText("", again, id);
        }
        click(again, R.id.tvDone);
        controller.resume();
        waitFor("unfiltered search", () -> names(search).equals(ALL));
        assertEquals(R.drawable.ic_filteroff, drawable(search, R.id.ivFilter));
        // Both ids are empty again after Done without criteria.
        assertEquals("", SearchCandidateActivity.ExpId + SearchCandidateActivity.SalaryID);
    }

    @Test
    public void filterPickersWaitForTheirListsKeepTheHighlightedRowAndSurviveARebuild() throws Exception {
        // Only signs in, so HomeActivity.TOKEN holds a valid session.
        premiumHome();
        // With the lists' request refused (a stale session), a picker opens nothing.
        String token = HomeActivity.TOKEN;
        HomeActivity.TOKEN = "stale";
        FilterActivity refused = open(FilterActivity.class);
        // The refused lists request shows the login_again dialog.
        waitForDialog(refused.getString(R.string.login_again));
        click(refused, R.id.etSelectExp);
        click(refused, R.id.etSelectSalary);
        refused.getFragmentManager().executePendingTransactions();
        // No "Data" fragment was added, so neither click opened a picker.
        assertNull(refused.getFragmentManager().findFragmentByTag("Data"));

        HomeActivity.TOKEN = token;
        // Built without an intent, with the valid token restored.
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class).setup();
        FilterActivity filter = controller.get();
        pick(filter, R.id.etSelectExp, 1);
        pick(filter, R.id.etSelectSalary, 0);
        // Reopened, the experience picker highlights "1-3 years"; OK without a tap keeps it.
        pick(filter, R.id.etSelectExp, -1);
        // Row -1 skips the tap so only OK is pressed, and the field keeps position 1, "1-3 years".
        assertText("1-3 years", filter, R.id.etSelectExp);

        // A picker that shows while the screen is rebuilt still picks.
        click(filter, R.id.etSelectSalary);
        // Rebuilt while the salary picker shows; choose then finds the "Data" fragment through the
        // new activity.
        controller.recreate();
        choose(controller.get(), 2);
        // Position 2 of the salary list is "$60,000 - $100,000".
        assertText("$60,000 - $100,000", controller.get(), R.id.etSelectSalary);
    }

    @Test
    public void candidateProfileShowsTheCandidateAndTheStarAddsAndRemovesTheFavourite() {
        SearchCandidateActivity search = search(premiumHome()).get();
        // Row 0 is Alice, candidate 21.
        row(search.findViewById(R.id.rvList), 0).performClick();
        CandidateProfileActivity profile = next(search, CandidateProfileActivity.class);
        assertEquals("21", profile.getIntent().getStringExtra("CADID"));
        // Name and gender appear in one view as "Name(Gender)".
        waitFor("profile", () -> text(profile, R.id.tvCadName).equals("Alice Walker(Female)"));
        assertText("alice.walker@mail.example", profile, R.id.tvCadGender);
        assertText("+1 212 555 0141", profile, R.id.tvCadNumber);
        assertText("New York", profile, R.id.tvCadLocation);
        assertEquals(Collections.singletonList("Columbia University"), rows(profile, R.id.rvEducation, R.id.tvUniversity));
        assertEquals(Collections.singletonList("Brightline Apps"), rows(profile, R.id.rvExperience, R.id.tvCompanyName));
        assertEquals(Collections.singletonList("June 2016 - March 2021"), rows(profile, R.id.rvExperience, R.id.tvYear));
        assertEquals(Arrays.asList("Java", "Android", "SQL"), rows(profile, R.id.rvSkills, R.id.tvSkillName));
        // Two documents, the same two the certificate test opens.
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.rvDocuments)).getAdapter().getItemCount());

        // The first star click adds the favourite and the second removes it; each waits for its
        // confirmation and clickOk dismisses it.
        click(profile, R.id.ivFav);
        waitForDialog(profile.getString(R.string.added_to_favorite_jobseeker_list));
        clickOk();
        assertEquals(Collections.singletonList("21"), StubServer.account(EMAIL).favourites);
        assertEquals(R.drawable.ic_favyes, drawable(profile, R.id.ivFav));

        click(profile, R.id.ivFav);
        waitForDialog(profile.getString(R.string.removed_from_favorite));
        clickOk();
        assertTrue(StubServer.account(EMAIL).favourites.isEmpty());
        assertEquals(R.drawable.ic_favno, drawable(profile, R.id.ivFav));
    }

    @Test
    public void favouritesListsThemDeleteRemovesOneAndARowOpensTheProfile() {
        // Alice (21) and Chen (23) are starred, in that order.
        FavoriteActivity favourites = favourites("21", "23");
        waitFor("favourites", () -> names(favourites).equals(Arrays.asList("Alice Walker", "Chen Wei")));

        // Deleting from row 0 removes Alice, on the stub as well as in the list.
        row(favourites.findViewById(R.id.rvList), 0).findViewById(R.id.ivDeleteJob).performClick();
        waitFor("list after delete", () -> names(favourites).equals(Collections.singletonList("Chen Wei")));
        assertEquals(Collections.singletonList("23"), StubServer.account(EMAIL).favourites);

        // Chen has moved up to row 0.
        row(favourites.findViewById(R.id.rvList), 0).performClick();
        CandidateProfileActivity profile = next(favourites, CandidateProfileActivity.class);
        waitFor("profile", () -> text(profile, R.id.tvCadName).equals("Chen Wei(Male)"));
        // Opened from favourites, the profile shows the star filled.
        assertEquals(R.drawable.ic_favyes, drawable(profile, R.id.ivFav));
    }

    @Test
    public void aFavouriteWithoutAPictureDoesNotShowTheOneBefore() {
        // Alice (21) has a picture and Dina (24) has none.
        FavoriteActivity favourites = favourites("21", "24");
        RecyclerView list = favourites.findViewById(R.id.rvList);
        waitFor("Alice's picture", () -> {
            // Picasso hands its results over in batches, a moment later on the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The class name check tells Picasso's loaded image apart from any other drawable set
            // in the view before it.
            return list.getAdapter().getItemCount() > 0 && picture(list) != null && picture(list).getClass().getSimpleName().equals("PicassoDrawable");
        });
        Drawable alice = picture(list);
        // Deleting Alice binds Dina, who has no picture, in the row that showed Alice's.
        row(list, 0).findViewById(R.id.ivDeleteJob).performClick();
        waitFor("list after delete", () -> names(favourites).equals(Collections.singletonList("Dina Haddad")));
        // Row 0 must hold a different drawable object now that Dina is bound there.
        assertNotSame(alice, picture(list));
    }

    /** A new account stars these candidates on their profiles, then Home -> Favourites. */
    private static FavoriteActivity favourites(String... ids) {
        HomeActivity home = newAccount("Rita", EMAIL);
        for (String id : ids) {
            // Each profile is opened directly and starred; the wait makes sure the stub has
            // recorded it before the next one.
            click(profile(id, "0"), R.id.ivFav);
            waitFor("favourite " + id, () -> StubServer.account(EMAIL).favourites.contains(id));
        }
        click(home, R.id.cvFavCandi);
        return next(home, FavoriteActivity.class);
    }

    private static Drawable picture(RecyclerView list) {
        // cvImg2 is the picture view of row 0.
        return ((ImageView) row(list, 0).findViewById(R.id.cvImg2)).getDrawable();
    }

    @Test
    public void anImageCertificateShowsInTheImageViewAndAPdfInTheWebView() {
        // newAccount only signs in; the profile is opened directly with Alice's id.
        newAccount("Rita", EMAIL);
        CandidateProfileActivity profile = profile("21", "0");
        RecyclerView documents = profile.findViewById(R.id.rvDocuments);
        // Both certificates must be listed before either row is clicked.
        waitFor("certificates", () -> documents.getAdapter().getItemCount() == 2);

        row(documents, 0).performClick();
        CertificateFullActivity image = next(profile, CertificateFullActivity.class);
        // The first document is an image, passed by file name in the Data extra and shown in
        // ivPreview.
        assertEquals("alice-android-cert.png", image.getIntent().getStringExtra("Data"));
        assertEquals(View.VISIBLE, image.findViewById(R.id.ivPreview).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.wvCertificate).getVisibility());

        row(documents, 1).performClick();
        CertificateFullActivity pdf = next(profile, CertificateFullActivity.class);
        WebView web = pdf.findViewById(R.id.wvCertificate);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, pdf.findViewById(R.id.ivPreview).getVisibility());
        // The WebView's last address ends with the PDF address encoded by Uri.encode, so the PDF
        // address travels inside another URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(
                Uri.encode("https://www.hiring-site.example/app/webroot/files/certificates/alice-degree.pdf")));
    }
}
