/*
 * Drives the account screens end to end under Robolectric against StubServer. Each test creates an
 * account, moves between activities by clicking views and building the activity whose start intent
 * was recorded, then checks both the screen text and the record StubServer holds for EMAIL. State
 * carried across steps lives in StubServer and in the app's preferences. Dialog checks read the
 * shown message and press OK before the next click.
 */
package com.fenmelio.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fenmelio.employer.activity.CandidateProfileActivity;
import com.fenmelio.employer.activity.ChangePassWordActivity;
import com.fenmelio.employer.activity.ContactUsActivity;
import com.fenmelio.employer.activity.CreateJobActivity;
import com.fenmelio.employer.activity.EditProfileActivity;
import com.fenmelio.employer.activity.FavoriteActivity;
import com.fenmelio.employer.activity.HomeActivity;
import com.fenmelio.employer.activity.LoginActivity;
import com.fenmelio.employer.activity.ManageJobActivity;
import com.fenmelio.employer.activity.MembershipPlan;
import com.fenmelio.employer.activity.PaymentListActivity;
import com.fenmelio.employer.activity.ProfileActivity;
import com.fenmelio.employer.activity.SearchCandidateActivity;
import com.fenmelio.employer.activity.SettingActivity;
import com.fenmelio.employer.dialog.DialogSelectLocation;
import com.fenmelio.employer.model.UserData;
import com.fenmelio.employer.utils.Preference;
import com.fenmelio.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Dashboard, drawer and logout, own profile, edit profile, picture, password, contact us. */
public class AccountJobsTest extends AppTestBase {
    /**
     * This is both the address signed up with and the key for reading the account back from
     * StubServer, so the two uses must match.
     */
    private static final String EMAIL = "ada@firm.example";

    /** The class name of the next activity this one started, or null. */
    private static String started(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each start is seen
        // only once. A null after several gated clicks therefore means none of them started
        // anything.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void resume(ActivityController<? extends Activity> screen) {
        // Runs onPause then onResume on the same instance, which makes a screen fetch its data
        // again without building a new activity.
        screen.pause().resume();
    }

    /**
     * Closing the dialog here keeps loops that click again from finding an old dialog on top.
     */
    private static void assertDialogThenOk(String message) {
        assertEquals(message, dialogMessage());
        clickOk();
    }

    /** Home -> drawer Profile -> edit: the edit screen once the profile has loaded into it. */
    private static EditProfileActivity editProfile(HomeActivity home) {
        click(home, R.id.llProfile);
        ProfileActivity profile = next(home, ProfileActivity.class);
        click(profile, R.id.ivEdit);
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        // A non-empty first name marks that the loaded profile has reached the form, before any
        // field is typed over.
        waitFor("profile in the form", () -> !text(edit, R.id.etFirstName).isEmpty());
        return edit;
    }

    @Test
    public void dashboardShowsCountsAndPlanFromServer() {
        signUp("Ada", EMAIL, PASSWORD);
        StubServer.grantPlan(EMAIL, "premium");
        HomeActivity home = logIn(EMAIL, PASSWORD);
        waitFor("Premium plan", () -> text(home, R.id.tvPlanCount).equals("Premium"));
        assertText("0", home, R.id.tvJobCount);
        assertText("0", home, R.id.tvFavCount);

        // A favourite added on a candidate's profile is counted when the dashboard is reopened.
        CandidateProfileActivity candidate = open(CandidateProfileActivity.class,
                new Intent().putExtra("CADID", "21").putExtra("fav", "0"));
        // With the "fav" extra at "0", the click adds candidate 21 to the account's favourites.
        // The wait is on StubServer, not on the screen.
        click(candidate, R.id.ivFav);
        waitFor("favourite saved", () -> StubServer.account(EMAIL).favourites.contains("21"));
        // A newly built HomeActivity fetches the counts again, and it must also keep showing the
        // plan.
        ActivityController<HomeActivity> dashboard = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("favourite count", () -> text(dashboard.get(), R.id.tvFavCount).equals("1"));
        assertText("Premium", dashboard.get(), R.id.tvPlanCount);
    }

    @Test
    public void planGatesCreateJobAndSearch() {
        HomeActivity home = newAccount("Ada", EMAIL);
        String jobMsg = home.getString(R.string.purchase_plan_job_msg);
        String searchMsg = home.getString(R.string.purchase_plan_search_msg);
        waitFor("no plan", () -> text(home, R.id.tvPlanCount).equals("No plan"));
        click(home, R.id.cvCreateJob);
        assertDialogThenOk(jobMsg);
        click(home, R.id.llCreateJob);
        assertDialogThenOk(jobMsg);
        click(home, R.id.llSearch);
        assertDialogThenOk(searchMsg);
        assertNull(started(home));

        // Basic: job posts but no search, once the dashboard is opened again.
        StubServer.grantPlan(EMAIL, "basic");
        // The basic plan is granted after the first dashboard loaded, so a newly built one is used
        // to read it.
        ActivityController<HomeActivity> dashboard = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity basic = dashboard.get();
        waitFor("Basic plan", () -> text(basic, R.id.tvPlanCount).equals("Basic"));
        click(basic, R.id.cvCreateJob);
        assertEquals(CreateJobActivity.class.getName(), started(basic));
        click(basic, R.id.llCreateJob);
        assertEquals(CreateJobActivity.class.getName(), started(basic));
        click(basic, R.id.llSearch);
        assertDialogThenOk(searchMsg);
        assertNull(started(basic));

        // Premium: both, after the same dashboard resumes.
        StubServer.grantPlan(EMAIL, "premium");
        // Here the same instance is paused and resumed instead of rebuilt, so the Premium text
        // shows that resuming alone refreshes the plan.
        resume(dashboard);
        waitFor("Premium plan", () -> text(basic, R.id.tvPlanCount).equals("Premium"));
        click(basic, R.id.cvCreateJob);
        assertEquals(CreateJobActivity.class.getName(), started(basic));
        click(basic, R.id.llSearch);
        assertEquals(SearchCandidateActivity.class.getName(), started(basic));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        HomeActivity home = newAccount("Ada", EMAIL);
        // Each row pairs a clickable view id with the activity class it must start. Since started
        // pops the queue, a row that starts nothing fails with null instead of matching an earlier
        // row's intent.
        Object[][] entries = {
                {R.id.llProfile, ProfileActivity.class}, {R.id.llManageJob, ManageJobActivity.class},
                {R.id.llFavorite, FavoriteActivity.class}, {R.id.llPaymentHistory, PaymentListActivity.class},
                {R.id.llContactUs, ContactUsActivity.class}, {R.id.llMore, SettingActivity.class},
                {R.id.llChangePassword, ChangePassWordActivity.class}, {R.id.cvUpgratePlan, MembershipPlan.class}};
        for (Object[] entry : entries) {
            click(home, (Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), started(home));
        }
    }

    @Test
    public void logoutAsksThenClearsSessionAndOpensLogin() {
        HomeActivity home = newAccount("Ada", EMAIL);
        Preference prefs = Preference.getInstance(home);
        // The token saved at login equals the one StubServer issued, so the empty reads below show
        // a cleared value, not one that was never written.
        assertEquals(StubServer.account(EMAIL).token, prefs.getString("token"));
        click(home, R.id.llLogout);
        waitForDialog(home.getString(R.string.logout_msg));
        clickOk();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Checked with a mask because the intent may carry other flags too.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Besides the preferences, the static token on HomeActivity must also be emptied.
        assertEquals("", HomeActivity.TOKEN);
        assertEquals("", prefs.getString("token"));
        assertEquals("", prefs.getString("user_id"));
        assertEquals("", prefs.getString("userDetail"));
    }

    @Test
    public void profileShowsAccountAsServerHoldsIt() {
        HomeActivity home = newAccount("Ada", EMAIL);
        click(home, R.id.llProfile);
        ProfileActivity profile = next(home, ProfileActivity.class);
        // The profile screen gets the account as a serialized UserData extra from the dashboard.
        assertEquals(EMAIL, ((UserData) profile.getIntent().getSerializableExtra("USER_DATA")).getEmail_address());
        waitFor("profile", () -> !text(profile, R.id.tvEmail).isEmpty());
        assertText("Ada Tester", profile, R.id.tvName);
        assertText(EMAIL, profile, R.id.tvEmail);
        assertText("Ada Ltd", profile, R.id.tvCompanyName);
        // A new account has no location yet, so the field shows an empty string.
        assertText("", profile, R.id.tvLocation);
    }

    @Test
    public void editProfileSavesAndProfileShowsNewValues() {
        HomeActivity home = newAccount("Ada", EMAIL);
        click(home, R.id.llProfile);
        // The controller is kept so the same profile screen can be resumed after the edit.
        ActivityController<ProfileActivity> profile = nextController(home, ProfileActivity.class);
        waitFor("profile", () -> !text(profile.get(), R.id.tvEmail).isEmpty());
        click(profile.get(), R.id.ivEdit);
        EditProfileActivity edit = next(profile.get(), EditProfileActivity.class);
        waitFor("profile in the form", () -> !text(edit, R.id.etFirstName).isEmpty());
        assertText("Ada", edit, R.id.etFirstName);
        assertText("Tester", edit, R.id.etLastName);
        assertText("Ada Ltd", edit, R.id.etCompanyName);

        // The location comes from the server's list, in the selection dialog.
        click(edit, R.id.etLocation);
        // The selection dialog is looked up by its tag "Data" in the framework fragment manager
        // once the location list is shown.
        waitFor("location dialog", () -> edit.getFragmentManager().findFragmentByTag("Data") != null);
        DialogSelectLocation dialog = (DialogSelectLocation) edit.getFragmentManager().findFragmentByTag("Data");
        ListView rows = dialog.getDialog().findViewById(R.id.lvChooseCategory);
        // Five rows come from the server list, and row 1 reads London.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("London", rows.getAdapter().getItem(1));
        // Picking a row alone does not fill the field; the choice reaches etLocation only after
        // btnOk.
        rows.performItemClick(null, 1, 1);
        dialog.getDialog().findViewById(R.id.btnOk).performClick();
        assertText("London", edit, R.id.etLocation);

        type(edit, R.id.etFirstName, "Adele");
        type(edit, R.id.etPosition, "Head of hiring");
        type(edit, R.id.etNumber, "5550101");
        type(edit, R.id.etCompanyNumber, "5550199");
        type(edit, R.id.etWebsite, "www.adaltd.com");
        type(edit, R.id.etAddress, "1 Main Street");
        type(edit, R.id.etProfile, "We hire people.");
        click(edit, R.id.tvUpdate);
        waitForDialog("Your profile has been updated.");
        clickOk();
        assertTrue(edit.isFinishing());
        StubServer.Account account = StubServer.account(EMAIL);
        assertEquals("Adele", account.get("first_name"));
        assertEquals("Head of hiring", account.get("position"));
        // London was row 1 but is stored as "2", so the saved value is not the row position.
        assertEquals("2", account.get("location"));
        assertEquals("www.adaltd.com", account.get("url"));

        // Resuming the kept profile screen must load the values just saved.
        resume(profile);
        ProfileActivity shown = profile.get();
        waitFor("new profile", () -> text(shown, R.id.tvName).equals("Adele Tester"));
        assertText("Head of hiring", shown, R.id.tvPosition);
        assertText("London", shown, R.id.tvLocation);
        assertText("5550101", shown, R.id.tvContact);
        assertText("5550199", shown, R.id.tvNumber);
        assertText("www.adaltd.com", shown, R.id.tvWebsite);
        assertText("1 Main Street", shown, R.id.tvAddress);
    }

    @Test
    public void locationPickerShownWhenTheFormIsRebuiltStillPicks() {
        HomeActivity home = newAccount("Ada", EMAIL);
        click(home, R.id.llProfile);
        ProfileActivity profile = next(home, ProfileActivity.class);
        click(profile, R.id.ivEdit);
        ActivityController<EditProfileActivity> edit = nextController(profile, EditProfileActivity.class);
        JobPostTest.settle();
        click(edit.get(), R.id.etLocation);
        waitFor("location dialog", () -> edit.get().getFragmentManager().findFragmentByTag("Data") != null);
        edit.recreate();
        JobPostTest.settle();
        choose(edit.get(), 3);
        assertText("Sydney", edit.get(), R.id.etLocation);
    }

    @Test
    public void editProfileRequiresEachFieldInOrder() {
        EditProfileActivity edit = editProfile(newAccount("Ada", EMAIL));
        int[] fields = {R.id.etFirstName, R.id.etLastName, R.id.etPosition, R.id.etNumber, R.id.etCompanyName,
                R.id.etCompanyNumber, R.id.etLocation, R.id.etAddress, R.id.etProfile};
        int[] messages = {R.string.first_error, R.string.last_error, R.string.job_position_error,
                R.string.contact_number_error, R.string.company_name_error, R.string.company_number_error,
                R.string.location_error, R.string.address_error, R.string.about_company_error};
        // All nine required fields are blanked first, so the loop below meets them one at a time.
        for (int field : fields) {
            type(edit, field, "");
        }
        // Each empty field in turn shows its message; filling it moves on to the next one.
        for (int i = 0; i < fields.length; i++) {
            click(edit, R.id.tvUpdate);
            assertDialogThenOk(edit.getString(messages[i]));
            type(edit, fields[i], "x");
        }
        // Website is not among the required fields. A value that is not a site fails with
        // url_error only once all nine pass.
        type(edit, R.id.etWebsite, "not a site");
        click(edit, R.id.tvUpdate);
        assertDialogThenOk(edit.getString(R.string.url_error));
        // Nothing was saved: first name keeps Ada and position keeps the empty value the new
        // account started with.
        assertEquals("Ada", StubServer.account(EMAIL).get("first_name"));
        assertEquals("", StubServer.account(EMAIL).get("position"));
    }

    @Test
    public void cameraPictureIsUploadedAndBecomesProfileImage() throws Exception {
        EditProfileActivity edit = editProfile(newAccount("Ada", EMAIL));
        assertEquals("", StubServer.account(EMAIL).get("profile_image"));
        // CAMERA is granted up front before the picture chooser is opened.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(edit, R.id.cvImg1);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.take_photo), chooser.getListView().getAdapter().getItem(0).toString());
        // Row 0 is "take photo", and choosing it starts the capture intent for a result.
        chooser.getListView().performItemClick(null, 0, 0);

        // The camera gets a content uri for temp.jpg at the top of external storage.
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The photo path joins the external storage root with the uri's last segment.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());

        // The camera writes its picture to the file, then returns RESULT_OK.
        photo.getParentFile().mkdirs();
        // A 60 by 80 black JPEG plays the picture the camera would have written.
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());

        waitForDialog("Your profile picture has been updated.");
        String name = StubServer.account(EMAIL).get("profile_image");
        // The stored name must start with "profile_", and the file under user/full/ must be
        // non-empty.
        assertTrue(name, name.startsWith("profile_"));
        assertNotNull(StubServer.file("user/full/" + name));
        assertTrue(StubServer.file("user/full/" + name).length > 0);

        // A result whose storage folder cannot be listed is read all the same, without a crash.
        clickOk();
        // The photo and its folder are removed, so the second result finds no file to read.
        photo.delete();
        photo.getParentFile().delete();
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // No assertion follows; the test fails only if handling this result throws.
        JobPostTest.settle();
    }

    @Test
    public void changedPasswordLogsInAndOldOneNoLonger() {
        HomeActivity home = newAccount("Ada", EMAIL);
        click(home, R.id.llChangePassword);
        ChangePassWordActivity change = next(home, ChangePassWordActivity.class);
        type(change, R.id.etOldPass, PASSWORD);
        type(change, R.id.etNewPass, "brandnew99");
        type(change, R.id.etConfirmPass, "brandnew99");
        click(change, R.id.tvUpdate);
        waitForDialog("Your password has been changed.");
        clickOk();
        assertTrue(change.isFinishing());
        assertEquals("brandnew99", StubServer.account(EMAIL).password);

        // The new password must log in and show the greeting.
        assertText("Welcome Ada", logIn(EMAIL, "brandnew99"), R.id.tvName);
        // The old password is now refused with the server's message, and no activity starts.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.etEmail, EMAIL);
        type(login, R.id.etPassword, PASSWORD);
        click(login, R.id.btn_signin);
        waitForDialog("Invalid email or password.");
        assertNull(started(login));
    }

    @Test
    public void changePasswordChecksInOrderAndServerChecksOldOne() {
        newAccount("Ada", EMAIL);
        ChangePassWordActivity change = open(ChangePassWordActivity.class);
        click(change, R.id.tvUpdate);
        assertDialogThenOk(change.getString(R.string.old_password_error));
        type(change, R.id.etOldPass, "wrongpass1");
        click(change, R.id.tvUpdate);
        assertDialogThenOk(change.getString(R.string.new_password_error));
        type(change, R.id.etNewPass, "short");
        click(change, R.id.tvUpdate);
        assertDialogThenOk(change.getString(R.string.pass_length_error));
        type(change, R.id.etNewPass, "brandnew99");
        click(change, R.id.tvUpdate);
        assertDialogThenOk(change.getString(R.string.confirm_pass_error));
        type(change, R.id.etConfirmPass, "brandnew98");
        click(change, R.id.tvUpdate);
        assertDialogThenOk(change.getString(R.string.confrim_new_error));
        // Everything valid but the old password, which only the server knows.
        type(change, R.id.etConfirmPass, "brandnew99");
        click(change, R.id.tvUpdate);
        waitForDialog("Old password is incorrect.");
        clickOk();
        // After the server refusal the screen stays open and the stored password is still the
        // original.
        assertFalse(change.isFinishing());
        assertEquals(PASSWORD, StubServer.account(EMAIL).password);
    }

    @Test
    public void contactUsIsPrefilledAndReachesServer() {
        HomeActivity home = newAccount("Ada", EMAIL);
        click(home, R.id.llContactUs);
        ContactUsActivity contact = next(home, ContactUsActivity.class);
        // Name and email come prefilled from the account, so only subject and message are typed.
        assertText("Ada Tester", contact, R.id.etFullName);
        assertText(EMAIL, contact, R.id.etEmail);
        type(contact, R.id.etSubject, "Invoice");
        type(contact, R.id.etMessage, "Please send me the invoice.");
        click(contact, R.id.tvSend);
        waitForDialog("Thank you, your message has been sent.");
        clickOk();
        assertTrue(contact.isFinishing());
        // Exactly one contact must reach the server, carrying all four fields as sent.
        assertEquals(1, StubServer.contacts().size());
        StubServer.Contact sent = StubServer.contacts().get(0);
        assertEquals("Ada Tester", sent.name);
        assertEquals(EMAIL, sent.email);
        assertEquals("Invoice", sent.subject);
        assertEquals("Please send me the invoice.", sent.message);
    }
}
