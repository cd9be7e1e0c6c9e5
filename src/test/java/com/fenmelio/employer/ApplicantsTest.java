/*
 * Drives a posted job's detail screen and its candidates tab against the stub server. The tests
 * check the job fields, the status-tab counts and filters, the name search, saving a status and a
 * rating, and composing an email to ticked applicants. Each test starts from jobWithApplicants,
 * which signs up a premium account, posts a job through the app and has two applicants apply on
 * the stub. It keeps their Application records in the alice and chen fields, so a test can set
 * statuses before the screen loads and read the saved values afterwards. Rows come from the
 * imported rows helper on the candidates RecyclerView, and names() turns them into the visible
 * order of names.
 */
package com.fenmelio.employer;

import static com.fenmelio.employer.JobPostTest.rows;
import static com.fenmelio.employer.JobPostTest.settle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.employer.activity.HomeActivity;
import com.fenmelio.employer.activity.JobDetailActivity;
import com.fenmelio.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A posted job's detail screen and its applicants. */
public class ApplicantsTest extends AppTestBase {
    /**
     * Records returned by StubServer.apply for the two applicants, reassigned by jobWithApplicants
     * in every test; the tests read status and rating from them after the app saves.
     */
    private StubServer.Application alice, chen;

    @Test
    public void jobDetailShowsTheJobAndItsApplicants() {
        // Both statuses are empty, so neither applicant is counted in the short-list, interview or
        // offer tabs.
        JobDetailActivity detail = jobWithApplicants("", "");
        // Eleven fields are compared in one joined string; the last two are the application count
        // and the all-applicants tab count, both 2 for the two applicants.
        assertEquals("Android Developer|Information Technology|Part Time|Android Developer|3-5 years|Above $100,000|"
                        + "New York|Android, SQL|Rita Tester|2|2",
                String.join("|", text(detail, R.id.tvJobTitle), text(detail, R.id.tvCategory), text(detail, R.id.tvJobType),
                        text(detail, R.id.tvDesignation), text(detail, R.id.tvExpReq), text(detail, R.id.tvSalaryRange),
                        text(detail, R.id.tvLocation), text(detail, R.id.tvSkills), text(detail, R.id.tvRecruiter),
                        text(detail, R.id.tvApplication), text(detail, R.id.tvTotal1)));
        assertEquals(asList("Alice Walker", "Chen Wei"), names(detail));
        // The first row's tvCandidateEmail view is expected to hold Alice's phone number.
        assertText("+1 212 555 0141", rows(list(detail)).get(0), R.id.tvCandidateEmail);
        // With an empty status the row shows the select_status prompt rather than a status name.
        assertText(detail.getString(R.string.select_status), rows(list(detail)).get(0), R.id.tvStatus);
    }

    @Test
    public void statusTabsAndNameSearchFilterTheApplicants() {
        // Alice short-listed and Chen at interview give the counts 1, 1 and 0 across the three
        // status tabs, with 2 in the all tab.
        JobDetailActivity detail = jobWithApplicants("short_list", "interview");
        assertEquals("1|1|0|2", String.join("|", text(detail, R.id.tvShortList), text(detail, R.id.tvInterview),
                text(detail, R.id.tvOffer), text(detail, R.id.tvTotal1)));
        click(detail, R.id.tvShortList);
        assertEquals(asList("Alice Walker"), names(detail));
        click(detail, R.id.tvInterview);
        assertEquals(asList("Chen Wei"), names(detail));
        click(detail, R.id.tvOffer);
        // No applicant has an offer, so the list is empty and the no-data text shows.
        assertEquals(asList(), names(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvNoData).getVisibility());
        // tvTotal1 works as the all tab and brings both applicants back.
        click(detail, R.id.tvTotal1);
        assertEquals(asList("Alice Walker", "Chen Wei"), names(detail));

        // The name search matches a prefix of the full name, ignoring case and the chosen tab.
        click(detail, R.id.tvInterview);
        search(detail, "AL");
        assertEquals(asList("Alice Walker"), names(detail));
        // "wei" begins Chen's surname but not his full name "Chen Wei", so nothing matches and the
        // no-data text shows again.
        search(detail, "wei");
        assertEquals(asList(), names(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void statusAndRatingAreSavedAndTheListReloads() {
        JobDetailActivity detail = jobWithApplicants("", "");
        // Opens the status chooser for Alice, who is in row 0.
        rows(list(detail)).get(0).findViewById(R.id.tvStatus).performClick();
        AlertDialog statuses = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser is the interview status, as both the stub record and the row text
        // show afterwards.
        shadowOf(statuses).clickOnItem(1);
        waitForDialog("The application status has been updated.");
        clickOk();
        // The row and tab count below are read from the reloaded list, after settle.
        settle();
        assertEquals("interview", alice.status);
        assertText("Interview", rows(list(detail)).get(0), R.id.tvStatus);
        // The interview tab count rises from 0 to 1.
        assertText("1", detail, R.id.tvInterview);

        // Chen is in row 1, so the rating goes to him.
        RatingBar bar = rows(list(detail)).get(1).findViewById(R.id.ratingbar);
        // An ACTION_UP at (1, 1) on the row's bar opens the rating dialog; the value is then set
        // on the dialog's own bar, not on the row's.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rbRatings)).setRating(4f);
        rating.findViewById(R.id.tvSubmit).performClick();
        waitForDialog("Your rating has been saved.");
        clickOk();
        settle();
        // The stub keeps the rating as the string "4.0", and the reloaded row's bar shows 4 stars.
        assertEquals("4.0", chen.rating);
        assertEquals(4f, ((RatingBar) rows(list(detail)).get(1).findViewById(R.id.ratingbar)).getRating(), 0f);
    }

    @Test
    public void emailGoesToTheSelectedApplicants() {
        JobDetailActivity detail = jobWithApplicants("", "");
        // Send email puts the list into selection mode, in which each row's checkbox is visible.
        click(detail, R.id.tvSendEmail);
        for (int i = 0; i < 2; i++) {
            View box = rows(list(detail)).get(i).findViewById(R.id.cbEmail);
            assertEquals(View.VISIBLE, box.getVisibility());
            box.performClick();
        }
        // OK gathers the ticked rows and opens the compose dialog with their addresses joined by
        // commas in row order.
        click(detail, R.id.tvOk);
        Dialog compose = ShadowDialog.getLatestDialog();
        assertEquals("alice.walker@mail.example,chen.wei@mail.example", text(compose, R.id.etSelectEmail));
        ((EditText) compose.findViewById(R.id.etSubject)).setText("Interview invitation");
        ((EditText) compose.findViewById(R.id.etMessage)).setText("Please pick a time.");
        compose.findViewById(R.id.tvSend).performClick();
        waitForDialog("The email has been sent.");
        // The most recent mail in the stub's list is the one just sent.
        StubServer.Mail mail = StubServer.mails().get(StubServer.mails().size() - 1);
        assertEquals("applicants|Interview invitation|Please pick a time.", mail.kind + "|" + mail.subject + "|" + mail.message);
        assertEquals(asList("alice.walker@mail.example", "chen.wei@mail.example"), mail.to);
    }

    @Test
    public void eachRowShowsItsOwnTickAndANewSelectionStartsWithNone() {
        JobDetailActivity detail = jobWithApplicants("", "");
        click(detail, R.id.tvSendEmail);
        // Ticks Alice's box in row 0.
        rows(list(detail)).get(0).findViewById(R.id.cbEmail).performClick();
        // Chen, alone after a search, is bound in the row that showed Alice's tick.
        search(detail, "chen");
        // A clear box here shows that the tick belongs to the applicant, not to the reused row
        // view.
        assertFalse(((CheckBox) rows(list(detail)).get(0).findViewById(R.id.cbEmail)).isChecked());
        // Back to the all tab, and Cancel ends that selection.
        click(detail, R.id.tvTotal1);
        click(detail, R.id.tvCancel);

        // A new selection must start empty, so Alice's earlier tick is not carried over.
        click(detail, R.id.tvSendEmail);
        assertFalse(((CheckBox) rows(list(detail)).get(0).findViewById(R.id.cbEmail)).isChecked());
        // Only Chen is ticked, so only his address reaches the compose dialog.
        rows(list(detail)).get(1).findViewById(R.id.cbEmail).performClick();
        click(detail, R.id.tvOk);
        assertEquals("chen.wei@mail.example", text(ShadowDialog.getLatestDialog(), R.id.etSelectEmail));
    }

    @Test
    public void emailNeedsASelectionASubjectAndAMessage() {
        JobDetailActivity detail = jobWithApplicants("", "");
        click(detail, R.id.tvSendEmail);
        // With nothing ticked, OK shows the one_candidate_error dialog instead of the compose
        // dialog.
        click(detail, R.id.tvOk);
        assertEquals(detail.getString(R.string.one_candidate_error), dialogMessage());
        clickOk();
        rows(list(detail)).get(1).findViewById(R.id.cbEmail).performClick();
        click(detail, R.id.tvOk);
        Dialog compose = ShadowDialog.getLatestDialog();
        assertEquals("chen.wei@mail.example", text(compose, R.id.etSelectEmail));
        // Sending with both subject and message empty reports the subject error first.
        compose.findViewById(R.id.tvSend).performClick();
        assertEquals(detail.getString(R.string.write_email_error), dialogMessage());
        clickOk();
        ((EditText) compose.findViewById(R.id.etSubject)).setText("Interview invitation");
        // With a subject but no message the message error shows and the compose dialog stays open.
        compose.findViewById(R.id.tvSend).performClick();
        assertEquals(detail.getString(R.string.write_message_error), dialogMessage());
        assertTrue(compose.isShowing());
        // No mail reached the stub in any of the refused attempts.
        assertTrue(StubServer.mails().isEmpty());
    }

    /** Posts a job through the app, Alice (21) and Chen (23) apply with these statuses, then Job detail's candidates. */
    private JobDetailActivity jobWithApplicants(String aliceStatus, String chenStatus) {
        HomeActivity home = premiumHome();
        // JobPostTest.postJob posts the job through the app's own screens; its id ties both
        // applications to this job.
        String jobId = JobPostTest.postJob(home).id;
        // Candidate ids 21 and 23 are the ones the tests later read back as Alice Walker and Chen
        // Wei.
        alice = StubServer.apply(jobId, "21");
        chen = StubServer.apply(jobId, "23");
        // The statuses are written onto the stub records before the detail screen opens, so its
        // first load already sees them.
        alice.status = aliceStatus;
        chen.status = chenStatus;
        JobDetailActivity detail = JobPostTest.openJob(home);
        // Switches to the candidates tab, where the list, the status tabs and the search are read.
        click(detail, R.id.tvCandidates);
        return detail;
    }

    private static RecyclerView list(JobDetailActivity detail) {
        return detail.findViewById(R.id.rvCandidates);
    }

    /**
     * Names in row order, as the RecyclerView shows them.
     */
    private static List<String> names(JobDetailActivity detail) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list(detail))) {
            names.add(text(row, R.id.tvCandidateName));
        }
        return names;
    }

    private static void search(JobDetailActivity detail, String name) {
        EditText field = detail.findViewById(R.id.etSearch);
        // The search runs on the editor's search action, as a keyboard's search key would send it,
        // after the text is set.
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Dialog overload of text(), reading a TextView out of a dialog's own view tree.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Row-level counterpart of AppTestBase.assertText, reading from a view instead of an activity.
     */
    private static void assertText(String expected, View view, int id) {
        assertEquals(expected, text(view, id));
    }
}
