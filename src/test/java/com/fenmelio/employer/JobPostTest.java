/*
 * Robolectric tests that drive the employer app's job screens against StubServer, each starting
 * from premiumHome() and walking Create job, Manage jobs, Job detail and Add skills through their
 * real views, pickers and dialogs. Each test then checks both what the screens show and what the
 * stub stored under EMAIL. The static helpers chain along that path: openCreate and manage click a
 * Home card, take the started activity and settle(); fill runs fills() in MESSAGES order; postJob
 * and openJob build on those. settle() reads the Volley singleton's set of pending requests by
 * reflection, so every step waits for the app's network round trips before anything is inspected.
 * HomeActivity.TOKEN is static state that tests overwrite with "stale" so the stub refuses
 * requests.
 */
package com.fenmelio.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.fenmelio.employer.activity.AddSkillsActivity;
import com.fenmelio.employer.activity.CreateJobActivity;
import com.fenmelio.employer.activity.HomeActivity;
import com.fenmelio.employer.activity.JobDetailActivity;
import com.fenmelio.employer.activity.LoginActivity;
import com.fenmelio.employer.activity.ManageJobActivity;
import com.fenmelio.employer.networkcall.VolleySingleton;
import com.fenmelio.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/** Creating, managing, editing and deleting jobs, and the expired token on saving a job. Its static helpers serve ApplicantsTest too. */
public class JobPostTest extends AppTestBase {
    /**
     * The account whose stored jobs every assertion reads; the picker test restores
     * HomeActivity.TOKEN from this account's stub token, so the premiumHome session is this
     * account's.
     */
    static final String EMAIL = RITA;
    /** The form's checks in validate() order; fills(cj)[i] fills the field MESSAGES[i] asks for. */
    static final int[] MESSAGES = {R.string.title_error, R.string.cat_error, R.string.des_error,
            R.string.job_type_error, R.string.designation_error, R.string.skills_error, R.string.exp_error,
            R.string.annual_salary_error, R.string.job_location_error, R.string.job_expire_error, R.string.logo_error,
            R.string.company_name_error, R.string.contact_person_error, R.string.contact_person_number_error,
            R.string.company_profile_error};
    /**
     * Thirty days after class load, as yyyy-MM-dd; both the form's expiry field and the stub's
     * expire_time are compared against this one string.
     */
    static final String EXPIRY;

    static {
        Calendar c = Calendar.getInstance();
        // Calendar carries day overflow into the month and year, so adding 30 near a month's end
        // still gives a valid date.
        c.add(Calendar.DAY_OF_MONTH, 30);
        // Locale.ENGLISH keeps the digits ASCII whatever the JVM's default locale, so the string
        // matches what the app writes.
        EXPIRY = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    @Test
    public void createJobSavesThePickedValuesAndListsTheJob() {
        HomeActivity home = premiumHome();
        CreateJobActivity form = openCreate(home);
        fill(form);
        AutoCompleteTextView places = form.findViewById(R.id.etJobLocation);
        // Location suggestions arrive asynchronously, so this polls until the adapter has at least
        // one item; each item is a map carrying a "description".
        waitFor("place suggestions", () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        assertEquals("New York, NY, USA", ((Map<?, ?>) places.getAdapter().getItem(0)).get("description"));
        // The form shows the picked labels, while the stub stores ids.
        assertEquals("Information Technology|Part Time|Android Developer|Android,SQL|3-5 years|Above $100,000|" + EXPIRY,
                String.join("|", text(form, R.id.etJobCategory), text(form, R.id.etJobType), text(form, R.id.etDesignation),
                        text(form, R.id.etSkills), text(form, R.id.etExperience), text(form, R.id.etAnnualSalary),
                        text(form, R.id.etJobExpire)));

        click(form, R.id.tvUpdate);
        waitForDialog("The job has been posted.");
        clickOk();
        assertTrue(form.isFinishing());
        List<StubServer.Job> jobs = StubServer.jobs(EMAIL);
        assertEquals(1, jobs.size());
        // The stored ids here are each picked row's index plus one: category 0 gives 1, type 1
        // gives 2, experience 2 gives 3, salary 3 gives 4.
        assertEquals("Android Developer|1|2|2|2,3|3|4|New York|" + EXPIRY + "|Rita Tester",
                fields(jobs.get(0), "title", "category_id", "work_type", "designation", "skill", "exp", "salary",
                        "job_city", "expire_time", "contact_name"));
        // The logo step ticks cbProfileLogo instead of choosing an image, so no logo is uploaded
        // and the stored value stays empty.
        assertEquals("", jobs.get(0).logo);

        // rows() lays the list out first, because a RecyclerView creates no child rows until it is
        // measured and laid out.
        List<View> rows = rows(manage(home).findViewById(R.id.rvList));
        assertEquals(1, rows.size());
        assertEquals("Android Developer", ((TextView) rows.get(0).findViewById(R.id.tvJobTitle)).getText().toString());
    }

    @Test
    public void createJobReportsTheFirstMissingFieldInFormOrder() {
        CreateJobActivity form = openCreate(premiumHome());
        // Emptied first so the company-name check fails in its own turn, at MESSAGES index 11,
        // whatever the form starts with.
        type(form, R.id.etCompanyName, "");
        Runnable[] fills = fills(form);
        // On pass i, fields 0 to i-1 are filled, so validate() stops at field i and its message
        // must be MESSAGES[i]; filling it then moves the next pass on by one.
        for (int i = 0; i < MESSAGES.length; i++) {
            click(form, R.id.tvUpdate);
            assertEquals(form.getString(MESSAGES[i]), dialogMessage());
            clickOk();
            fills[i].run();
        }
        // With every required field filled, the website's format check is the last thing left to
        // fail.
        type(form, R.id.etCompanyWebsite, "not a site");
        click(form, R.id.tvUpdate);
        assertEquals(form.getString(R.string.url_error), dialogMessage());
        // No failed save may reach the server.
        assertTrue(StubServer.jobs(EMAIL).isEmpty());
    }

    @Test
    public void manageJobsListsTheAccountsJobsAndOpensOne() {
        HomeActivity home = premiumHome();
        ManageJobActivity empty = manage(home);
        // An account with no jobs shows the retry view instead of rows.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvRetry).getVisibility());
        StubServer.Job job = postJob(home);

        ManageJobActivity list = manage(home);
        List<View> rows = rows(list.findViewById(R.id.rvList));
        assertEquals(1, rows.size());
        assertEquals("New York", ((TextView) rows.get(0).findViewById(R.id.tvLocation)).getText().toString());
        rows.get(0).performClick();
        JobDetailActivity detail = next(list, JobDetailActivity.class);
        // The row's click carries the job's server id in the "JOBID" extra.
        assertEquals(job.id, detail.getIntent().getStringExtra("JOBID"));
        // Job detail loads the job over the network, so its title is only set once the requests
        // settle.
        settle();
        assertText("Android Developer", detail, R.id.tvJobTitle);
    }

    @Test
    public void editJobIsPrefilledAndUpdatesTheJob() {
        HomeActivity home = premiumHome();
        StubServer.Job job = postJob(home);
        JobDetailActivity detail = openJob(home);
        click(detail, R.id.tvEditJob);
        CreateJobActivity form = next(detail, CreateJobActivity.class);
        settle();
        // In edit mode the save button reads update_job.
        assertText(form.getString(R.string.update_job), form, R.id.tvUpdate);
        // The prefilled fields show labels mapped back from the stored ids, and the location shows
        // the stored city only.
        assertEquals("Android Developer|Information Technology|Android,SQL|Above $100,000|New York|" + EXPIRY,
                String.join("|", text(form, R.id.etJobTitle), text(form, R.id.etJobCategory), text(form, R.id.etSkills),
                        text(form, R.id.etAnnualSalary), text(form, R.id.etJobLocation), text(form, R.id.etJobExpire)));

        type(form, R.id.etJobTitle, "Senior Android Developer");
        // Salary index 2 should be stored as id 3, following the same index-plus-one pattern.
        pick(form, R.id.etAnnualSalary, 2);
        click(form, R.id.tvUpdate);
        waitForDialog("The job has been updated.");
        clickOk();
        assertEquals(1, StubServer.jobs(EMAIL).size());
        assertEquals("Senior Android Developer|1|3|2,3|Rita Tester",
                fields(StubServer.jobs(EMAIL).get(0), "title", "category_id", "salary", "skill", "contact_name"));
        // The same id shows the job was updated in place rather than posted again.
        assertEquals(job.id, StubServer.jobs(EMAIL).get(0).id);
    }

    @Test
    public void deleteJobRemovesItFromTheServerAndManageJobs() {
        HomeActivity home = premiumHome();
        postJob(home);
        JobDetailActivity detail = openJob(home);
        click(detail, R.id.tvDeleteJob);
        waitForDialog("The job has been deleted.");
        clickOk();
        // The delete dialog's OK closes the detail screen.
        assertTrue(detail.isFinishing());
        assertTrue(StubServer.jobs(EMAIL).isEmpty());
        ManageJobActivity list = manage(home);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvRetry).getVisibility());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rvList)).getAdapter().getItemCount());
    }

    @Test
    public void staleTokenOnSaveAsksToSignInAgain() {
        CreateJobActivity form = openCreate(premiumHome());
        fill(form);
        // A token the stub does not know makes the save request come back as an authorization
        // failure.
        HomeActivity.TOKEN = "stale";
        click(form, R.id.tvUpdate);
        waitForDialog(form.getString(R.string.login_again));
        clickOk();
        next(form, LoginActivity.class);
        // The sign-in-again path clears the static token.
        assertEquals("", HomeActivity.TOKEN);
        assertTrue(StubServer.jobs(EMAIL).isEmpty());
    }

    @Test
    public void pickersWaitForTheirListsAndOkKeepsTheHighlightedRow() {
        HomeActivity home = premiumHome();
        // With the lists' requests refused (a stale session), a picker opens nothing.
        HomeActivity.TOKEN = "stale";
        CreateJobActivity refused = openCreate(home);
        for (int field : new int[]{R.id.etJobCategory, R.id.etJobType, R.id.etExperience, R.id.etAnnualSalary}) {
            click(refused, field);
        }
        // Runs any fragment commits the clicks queued, so a picker that had been shown would be
        // found by tag.
        refused.getFragmentManager().executePendingTransactions();
        assertNull(refused.getFragmentManager().findFragmentByTag("Data"));

        // Restores a valid token so the next form's list requests succeed.
        HomeActivity.TOKEN = StubServer.account(EMAIL).token;
        CreateJobActivity form = openCreate(home);
        // Experience row 2 is "3-5 years"; picking category afterwards shows that one picker's
        // choice does not reset another's.
        pick(form, R.id.etExperience, 2);
        pick(form, R.id.etJobCategory, 1);
        // Reopened, the experience picker highlights "3-5 years"; OK without a tap keeps it.
        pick(form, R.id.etExperience, -1);
        assertText("3-5 years", form, R.id.etExperience);
        assertText("Sales and Marketing", form, R.id.etJobCategory);
    }

    @Test
    public void aPickerShownWhenTheFormIsRebuiltStillPicks() {
        HomeActivity home = premiumHome();
        click(home, R.id.cvCreateJob);
        ActivityController<CreateJobActivity> form = nextController(home, CreateJobActivity.class);
        settle();
        click(form.get(), R.id.etExperience);
        // recreate() destroys and rebuilds the activity, so the open picker is restored by the
        // framework and must write into the new activity's field.
        form.recreate();
        settle();
        // Row 3 of the experience list is "5+ years".
        choose(form.get(), 3);
        assertText("5+ years", form.get(), R.id.etExperience);
    }

    @Test
    public void addSkillsAddsOnlyPickedSkillsAndTakesRemovedOnesBack() {
        CreateJobActivity form = openCreate(premiumHome());
        click(form, R.id.etSkills);
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        // Robolectric records the started intent instead of starting the activity, so the skills
        // screen is built from that intent.
        AddSkillsActivity skills = Robolectric.buildActivity(AddSkillsActivity.class, request).setup().get();
        settle();
        RecyclerView chosen = skills.findViewById(R.id.rvCoverLetter);
        // Row 1 is Android, as in addSkills.
        pick(skills, R.id.etSkill, 1);
        click(skills, R.id.tvAddSkill);
        // Typed text is no pick, and neither is OK in the picker without a tap.
        type(skills, R.id.etSkill, "Android");
        click(skills, R.id.tvAddSkill);
        // Neither typed text nor an empty OK added a second skill.
        assertEquals(1, chosen.getAdapter().getItemCount());
        type(skills, R.id.etSkill, "");
        pick(skills, R.id.etSkill, -1);
        assertText("", skills, R.id.etSkill);

        // Four more leave three skills to pick; the fifth chosen one, removed, can be picked again.
        for (int i = 0; i < 4; i++) {
            pick(skills, R.id.etSkill, 0);
            click(skills, R.id.tvAddSkill);
        }
        // Row 4 is the fifth chosen skill; its cross removes it and puts it back among the
        // choices.
        row(chosen, 4).findViewById(R.id.ivCross).performClick();
        pick(skills, R.id.etSkill, 3);
        assertText("Sales", skills, R.id.etSkill);
        click(skills, R.id.tvSave);
        // The result joins the remaining chosen skills with commas in the order they were added.
        assertEquals("Android,Java,SQL,Python", shadowOf(skills).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void takePhotoHandsTheCameraAContentUriAndTheShotBecomesTheLogo() throws Exception {
        CreateJobActivity form = openCreate(premiumHome());
        // With the permission already granted, the click goes straight to the source chooser
        // instead of a permission request.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(form, R.id.etCompanyLogo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The provider's root is the top of external storage, where the camera writes the shot.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        // A real 60 by 80 JPEG is written, so the app can decode the file the camera would have
        // produced.
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The shot is read from the EXTRA_OUTPUT file, so the result intent can be empty.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertText(form.getString(R.string.image_select), form, R.id.etCompanyLogo);
    }

    // ---- helpers, shared with ApplicantsTest ----

    /** Home -> Create job, once its lists have arrived. */
    static CreateJobActivity openCreate(HomeActivity home) {
        click(home, R.id.cvCreateJob);
        CreateJobActivity form = next(home, CreateJobActivity.class);
        settle();
        return form;
    }

    /** Posts the job of fills() through Create job and returns it from the stub. */
    static StubServer.Job postJob(HomeActivity home) {
        CreateJobActivity form = openCreate(home);
        fill(form);
        click(form, R.id.tvUpdate);
        waitForDialog("The job has been posted.");
        clickOk();
        // get(0) assumes the account had no jobs before this post, as each caller's fresh account
        // does.
        return StubServer.jobs(EMAIL).get(0);
    }

    /** Home -> Manage jobs -> the first row: Job detail, loaded. */
    static JobDetailActivity openJob(HomeActivity home) {
        ManageJobActivity list = manage(home);
        rows(list.findViewById(R.id.rvList)).get(0).performClick();
        JobDetailActivity detail = next(list, JobDetailActivity.class);
        settle();
        return detail;
    }

    static ManageJobActivity manage(HomeActivity home) {
        click(home, R.id.cvManageJob);
        ManageJobActivity list = next(home, ManageJobActivity.class);
        settle();
        return list;
    }

    static void fill(CreateJobActivity form) {
        for (Runnable step : fills(form)) {
            step.run();
        }
    }

    /** How each field of MESSAGES is filled, through the form's own pickers. */
    static Runnable[] fills(CreateJobActivity form) {
        // Entry i fills the field that MESSAGES[i] reports, so the order here must follow
        // validate()'s order.
        return new Runnable[]{
                () -> type(form, R.id.etJobTitle, "Android Developer"),
                () -> pick(form, R.id.etJobCategory, 0),
                () -> type(form, R.id.etJobDescription, "Build our Android apps."),
                () -> pick(form, R.id.etJobType, 1),
                () -> pick(form, R.id.etDesignation, 1),
                () -> addSkills(form),
                () -> pick(form, R.id.etExperience, 2),
                () -> pick(form, R.id.etAnnualSalary, 3),
                () -> type(form, R.id.etJobLocation, "New York"),
                () -> {
                    click(form, R.id.etJobExpire);
                    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                    String[] ymd = EXPIRY.split("-");
                    // DatePickerDialog months are zero-based, so the month from EXPIRY is reduced
                    // by one.
                    picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    // Runs the main-looper work posted by the positive button, so the chosen date
                    // reaches etJobExpire before the next step.
                    shadowOf(Looper.getMainLooper()).idle();
                },
                () -> click(form, R.id.cbProfileLogo),
                () -> type(form, R.id.etCompanyName, "Rita Ltd"),
                () -> type(form, R.id.etContactPerson, "Rita Tester"),
                () -> type(form, R.id.etContactNumber, "+1 212 555 0100"),
                () -> type(form, R.id.etCompanyProfile, "We build apps."),
        };
    }

    /** Skills -> AddSkillsActivity: picks Android, then SQL, saves, and hands the result back. */
    static void addSkills(CreateJobActivity form) {
        click(form, R.id.etSkills);
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        AddSkillsActivity skills = Robolectric.buildActivity(AddSkillsActivity.class, request).setup().get();
        settle();
        // Picking row 1 twice adds Android and then SQL, since a chosen skill leaves the list and
        // the next row moves up.
        for (int i = 0; i < 2; i++) {
            pick(skills, R.id.etSkill, 1);
            click(skills, R.id.tvAddSkill);
        }
        click(skills, R.id.tvSave);
        ShadowActivity result = shadowOf(skills);
        // Robolectric does not hand one activity's result to another, so it is delivered to the
        // form by hand with the skills screen's code and intent.
        shadowOf(form).receiveResult(request, result.getResultCode(), result.getResultIntent());
    }

    /** Lays the list out and returns its row views. */
    static List<View> rows(RecyclerView list) {
        // Exact measure specs of 480 by 4000 give the list room to create all its rows at once;
        // only rows that fit in that height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String fields(StubServer.Job job, String... names) {
        List<String> values = new ArrayList<>();
        for (String name : names) {
            // A name the job lacks gives null, which String.join writes as "null".
            values.add(job.fields.get(name));
        }
        return String.join("|", values);
    }

    /** Waits until every request in the app's Volley queue has been answered and handled. */
    static void settle() {
        // waitFor polls until the condition holds.
        waitFor("the app's requests", () -> pendingRequests() == 0);
    }

    private static int pendingRequests() {
        try {
            // The singleton and its queue are private, so reflection reads them.
            Field instance = VolleySingleton.class.getDeclaredField("mInstance");
            Field queue = VolleySingleton.class.getDeclaredField("mRequestQueue");
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            instance.setAccessible(true);
            queue.setAccessible(true);
            current.setAccessible(true);
            Object singleton = instance.get(null);
            // Before the app has made any request there is no singleton, and so nothing is
            // pending.
            if (singleton == null) {
                return 0;
            }
            Set<?> requests = (Set<?>) current.get(queue.get(singleton));
            // Volley adds and removes requests in this set while synchronized on it, so the size
            // is read under the same lock.
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test with the reflection error as its cause.
            throw new AssertionError(e);
        }
    }
}
