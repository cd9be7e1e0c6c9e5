package com.fenmelio.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.app.DialogFragment;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.employer.activity.HomeActivity;
import com.fenmelio.employer.activity.LoginActivity;
import com.fenmelio.employer.activity.SignUpActivity;
import com.fenmelio.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stub server (reset before each test), waiting for replies on the main
 * looper, following started activities, reading dialogs, and signing in through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PASSWORD = "secret123";
    protected static final String RITA = "rita@firm.example";

    @Before
    public void resetStub() throws ReflectiveOperationException {
        // Accounts, plans, payments and mails left by earlier tests are dropped, so every test
        // builds its own data.
        StubServer.reset();
        // The static session token outlives a test, so it is cleared and no test starts out signed
        // in.
        HomeActivity.TOKEN = "";
        // FileProvider keeps the roots it first met, and each test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is not reachable by normal access. get(null) reads it as a static, shared by
        // every test in the JVM.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, so a slow machine gets the same 15 seconds. With the 20
        // ms sleep that is at most about 750 rounds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Replies delivered to the main thread only run when the looper is idled, so this must
            // come before each check of the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives background threads, such as requests to the stub server, time to finish
                // before the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail() throws, so a wait that runs out ends the test here.
        fail("timed out waiting for " + what);
    }

    /** Waits for a dialog with this message to be showing. */
    protected static Dialog waitForDialog(String message) {
        waitFor("dialog \"" + message + "\"", () -> message.equals(dialogMessage()));
        // This is the dialog that matched on the last check.
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog while it shows, else null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so without the isShowing check an old message
        // would be read.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        // A dialog with its own layout has no standard message view and counts as having no
        // message.
        return message == null ? null : message.getText().toString();
    }

    /** Clicks the positive button of the latest dialog. */
    protected static void clickOk() {
        // button1 is the framework id of an AlertDialog's positive button. With no dialog shown
        // yet this throws.
        Button ok = ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent());
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Makes the intent explicit for the app's own package, whatever the caller put in it.
        intent.setClassName("com.fenmelio.employer", type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity starts another of this type, then creates and shows it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent intent = shadowOf(from).peekNextStartedActivity();
            // Intents for other screens are taken off the queue, so a wanted screen started after
            // them can still be found.
            if (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            started[0] = intent;
            return intent != null;
        });
        // Removes the matched intent, so a later wait does not find it again.
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Like next(), but keeps the controller so that the screen can be paused, resumed or rebuilt. */
    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        // Unlike next(), the first started activity is taken whatever its type, and its type is
        // then asserted.
        waitFor(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Clicks a view of the activity by id. */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lays the list out and returns the view of one row. */
    protected static View row(RecyclerView list, int position) {
        // Rows get view holders only once the list has been measured and laid out. The 480x800
        // size stands in for a screen.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // A position outside the laid-out area has no holder, and this line then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a field that opens a selection DialogFragment, taps row `row` and OK. */
    protected static void pick(Activity activity, int field, int row) {
        click(activity, field);
        choose(activity, row);
    }

    /** In the selection DialogFragment that shows, taps row `row` (none when negative) and OK. */
    protected static void choose(Activity activity, int row) {
        // Adds the DialogFragment that the click showed, so it can be found by its "Data" tag.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Data");
        if (row >= 0) {
            ListView list = dialog.getView().findViewById(R.id.lvChooseCategory);
            // Position and id are both passed as the row. No item view is needed.
            list.performItemClick(null, row, row);
        }
        dialog.getView().findViewById(R.id.btnOk).performClick();
        // Carries out the dismissal that OK started.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates a recruiter account through the sign-up screen. */
    protected static void signUp(String first, String email, String password) {
        SignUpActivity signUp = open(SignUpActivity.class);
        type(signUp, R.id.etCompanyName, first + " Ltd");
        type(signUp, R.id.etFirstName, first);
        type(signUp, R.id.etLastName, "Tester");
        type(signUp, R.id.etEmail, email);
        type(signUp, R.id.etPassword, password);
        click(signUp, R.id.btn_signin);
        // Waits for the account on the server and for the result dialog, which clickOk() then
        // closes.
        waitFor("sign-up", () -> StubServer.account(email) != null && dialogMessage() != null);
        clickOk();
    }

    /** Logs in through the login screen and returns the dashboard it opens. */
    protected static HomeActivity logIn(String email, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.etEmail, email);
        type(login, R.id.etPassword, password);
        click(login, R.id.btn_signin);
        HomeActivity home = next(login, HomeActivity.class);
        // "-" stays in the plan count until the dashboard's reply arrives.
        waitFor("dashboard", () -> !text(home, R.id.tvPlanCount).equals("-"));
        return home;
    }

    /** A new account, signed in: the dashboard. */
    protected static HomeActivity newAccount(String first, String email) {
        signUp(first, email, PASSWORD);
        return logIn(email, PASSWORD);
    }

    /** Rita signs up, gets the premium plan (the test's own grant), and logs in. */
    protected static HomeActivity premiumHome() {
        signUp("Rita", RITA, PASSWORD);
        // Granted after sign-up and before log-in, so the dashboard loads with the plan.
        StubServer.grantPlan(RITA, "premium");
        return logIn(RITA, PASSWORD);
    }

    protected static void assertText(String expected, Activity activity, int id) {
        assertEquals(expected, text(activity, id));
    }
}
