/*
 * Robolectric tests for sign-up, login, forgot password and expired sessions, checked against
 * StubServer's accounts and sent mails. Each test drives the screens through AppTestBase helpers
 * such as open, next, type, click, waitForDialog and clickOk. The validation tests step through
 * rows of field values, each paired with the dialog message the form should show, in the order the
 * form checks them; their last row gets past the local checks so the server's own refusal shows.
 * The expired-session tests set HomeActivity.TOKEN to "stale", accept the sign-in-again dialog,
 * and assertSignedOut checks that the token, the stored preferences and the task were all cleared.
 */
package com.fenmelio.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fenmelio.employer.activity.FilterActivity;
import com.fenmelio.employer.activity.ForgotPassActivity;
import com.fenmelio.employer.activity.HomeActivity;
import com.fenmelio.employer.activity.LoginActivity;
import com.fenmelio.employer.activity.ProfileActivity;
import com.fenmelio.employer.activity.SignUpActivity;
import com.fenmelio.employer.utils.Preference;
import com.fenmelio.stub.StubServer;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void signUpThenLogInShowsWelcome() {
        HomeActivity home = newAccount("Ada", "ada@firm.example");
        assertNotNull(StubServer.account("ada@firm.example"));
        assertText("Welcome Ada", home, R.id.tvName);
        // The app keeps the very token the stub issued at login.
        assertEquals(StubServer.account("ada@firm.example").token, HomeActivity.TOKEN);
    }

    /** From the login screen, sign up; the success dialog's OK closes the form. */
    @Test
    public void signUpFromLoginCreatesAccountAndReturnsToLogin() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tvSignUp);
        SignUpActivity signUp = next(login, SignUpActivity.class);
        fillSignUp(signUp, "Acme", "Bea", "Brown", "bea@acme.example", PASSWORD);
        // The sign-up form's submit button shares the login button's id.
        click(signUp, R.id.btn_signin);
        waitForDialog("Your account has been created. Please log in.");
        clickOk();
        assertTrue(signUp.isFinishing());
        StubServer.Account account = StubServer.account("bea@acme.example");
        assertNotNull(account);
        // The stub stores the password exactly as typed.
        assertEquals(PASSWORD, account.password);
        assertEquals(Arrays.asList("Acme", "Bea", "Brown"),
                Arrays.asList(account.get("company_name"), account.get("first_name"), account.get("last_name")));
    }

    /** Login -> Forgot password; a known email is mailed, an unknown one is refused. */
    @Test
    public void forgotPasswordMailsKnownEmailAndRefusesUnknown() {
        signUp("Cal", "cal@firm.example", PASSWORD);
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tvForgotPassword);
        ForgotPassActivity forgot = next(login, ForgotPassActivity.class);

        type(forgot, R.id.etEmail, "nobody@firm.example");
        click(forgot, R.id.btn_signin);
        waitForDialog("No account is registered with this email address.");
        clickOk();
        // An unknown address is refused before any mail is sent.
        assertTrue(StubServer.mails().isEmpty());

        type(forgot, R.id.etEmail, "cal@firm.example");
        click(forgot, R.id.btn_signin);
        waitForDialog("A link to reset your password has been sent to your email address.");
        clickOk();
        assertTrue(forgot.isFinishing());
        List<StubServer.Mail> mails = StubServer.mails();
        assertEquals(1, mails.size());
        assertEquals("reset", mails.get(0).kind);
        // Exactly one reset mail, addressed only to the known address.
        assertEquals(Arrays.asList("cal@firm.example"), mails.get(0).to);
    }

    /** A rejected token on the profile request leads to sign-in again and clears the session. */
    @Test
    public void expiredSessionOnProfileSignsOut() {
        HomeActivity home = newAccount("Dan", "dan@firm.example");
        // A token the stub does not know makes the profile request fail authorization.
        HomeActivity.TOKEN = "stale";
        click(home, R.id.llProfile);
        ProfileActivity profile = next(home, ProfileActivity.class);
        waitForDialog(profile.getString(R.string.login_again));
        clickOk();
        assertSignedOut(profile);
    }

    /** FilterActivity's constants request with a stale token also signs out. */
    @Test
    public void expiredSessionOnFilterConstantsSignsOut() {
        newAccount("Eve", "eve@firm.example");
        HomeActivity.TOKEN = "stale";
        // SearchCandidateActivity opens the filter with a plain intent (no extras).
        FilterActivity filter = open(FilterActivity.class);
        waitForDialog(filter.getString(R.string.login_again));
        clickOk();
        assertSignedOut(filter);
    }

    /** Sign-up checks in order, then the server's refusal of an email already used. */
    @Test
    public void signUpChecksEachFieldInOrder() {
        signUp("Fay", "fay@firm.example", PASSWORD);
        SignUpActivity s = open(SignUpActivity.class);
        // Each row fixes one more field than the one before it; " " and "  " count as blank, and "
        // 1234567 " is 7 characters once trimmed, which the length check refuses.
        String[][] steps = {
                {"", "Gus", "Green", "gus@firm.example", PASSWORD, s.getString(R.string.company_name_error)},
                {"Gco", "", "Green", "gus@firm.example", PASSWORD, s.getString(R.string.first_error)},
                {"Gco", "Gus", " ", "gus@firm.example", PASSWORD, s.getString(R.string.last_error)},
                {"Gco", "Gus", "Green", "", PASSWORD, s.getString(R.string.email_error)},
                {"Gco", "Gus", "Green", "gus@firm", PASSWORD, s.getString(R.string.valid_email_error)},
                {"Gco", "Gus", "Green", "gus@firm.example", "  ", s.getString(R.string.password_error)},
                {"Gco", "Gus", "Green", "gus@firm.example", " 1234567 ", s.getString(R.string.pass_length_error)},
                {"Gco", "Gus", "Green", "fay@firm.example", PASSWORD, "Email address already exists."},
        };
        for (String[] step : steps) {
            fillSignUp(s, step[0], step[1], step[2], step[3], step[4]);
            click(s, R.id.btn_signin);
            waitForDialog(step[5]);
            clickOk();
        }
        // No failed attempt created an account, and the existing account was left unchanged.
        assertEquals(null, StubServer.account("gus@firm.example"));
        assertEquals("Fay", StubServer.account("fay@firm.example").get("first_name"));
    }

    /** Login checks in order, then the server's message for a wrong password. */
    @Test
    public void logInChecksThenWrongPasswordShowsServerMessage() {
        signUp("Hal", "hal@firm.example", PASSWORD);
        LoginActivity login = open(LoginActivity.class);
        String[][] steps = {
                {"", PASSWORD, login.getString(R.string.email_error)},
                {"hal@firm", PASSWORD, login.getString(R.string.valid_email_error)},
                {"hal@firm.example", " ", login.getString(R.string.password_error)},
                {"hal@firm.example", "wrong-pass", "Invalid email or password."},
        };
        for (String[] step : steps) {
            type(login, R.id.etEmail, step[0]);
            type(login, R.id.etPassword, step[1]);
            click(login, R.id.btn_signin);
            waitForDialog(step[2]);
            clickOk();
        }
        // A failed login leaves the app without a token, and the stub issued none either.
        assertEquals("", HomeActivity.TOKEN);
        assertEquals("", StubServer.account("hal@firm.example").token);
    }

    /** A request that cannot connect shows Utils.getErrors' connection message. */
    @Test
    public void logInWithoutConnectionShowsNetworkMessage() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.etEmail, "ivy@firm.example");
        type(login, R.id.etPassword, PASSWORD);
        // With the server stopped, the login request cannot connect.
        StubServer.stop(); // the next @Before's reset() starts it again
        click(login, R.id.btn_signin);
        waitForDialog("No internet connection. Please check your connection and try again.");
    }

    /**
     * All five fields are retyped each time, so a value from an earlier row never carries over.
     */
    private static void fillSignUp(Activity s, String company, String first, String last, String email, String password) {
        type(s, R.id.etCompanyName, company);
        type(s, R.id.etFirstName, first);
        type(s, R.id.etLastName, last);
        type(s, R.id.etEmail, email);
        type(s, R.id.etPassword, password);
    }

    /** The sign-in-again OK cleared the session and started login on a cleared task. */
    private static void assertSignedOut(Activity from) {
        assertEquals("", HomeActivity.TOKEN);
        Preference prefs = Preference.getInstance(from);
        for (String key : new String[]{"token", "user_id", "userDetail"}) {
            // The key is passed as the assertion message, so a failure names which preference was
            // left set.
            assertEquals(key, "", prefs.getString(key));
        }
        LoginActivity login = next(from, LoginActivity.class);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that both are set while ignoring any other flags on the
        // intent.
        assertEquals(flags, login.getIntent().getFlags() & flags);
    }
}
