package com.fenmelio.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenmelio.employer.activity.HomeActivity;
import com.fenmelio.stub.StubServer;

import org.junit.Test;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void signUpThenLogInShowsWelcome() {
        HomeActivity home = newAccount("Ada", "ada@firm.example");
        assertNotNull(StubServer.account("ada@firm.example"));
        assertText("Welcome Ada", home, R.id.tvName);
        assertEquals(StubServer.account("ada@firm.example").token, HomeActivity.TOKEN);
    }
}
