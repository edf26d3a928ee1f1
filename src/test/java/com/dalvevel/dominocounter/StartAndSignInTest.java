/*
 * Tests of the app's first steps. The splash hands off to login after exactly two seconds. Backing
 * out of the Google account screen leaves the user signed out on login. A completed sign-in opens
 * the main screen with four tabs and the user's name and e-mail in its header.
 */
package com.dalvevel.dominocounter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dalvevel.dominocounter.activity.LoginActivity;
import com.dalvevel.dominocounter.activity.MainActivity;
import com.dalvevel.dominocounter.activity.SplashActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import java.time.Duration;

public class StartAndSignInTest extends AppTest {

    @Test
    public void splashOpensLoginAfterTwoSeconds() {
        SplashActivity splash = launch(SplashActivity.class);
        assertTrue(texts(splash.getWindow().getDecorView()).contains("Five-up"));
        // At 1900 ms nothing is started yet, and another 100 ms, reaching 2000 ms, starts login
        // and finishes the splash, so the hand-off is pinned to exactly two seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(lastStarted());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = lastStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancellingTheGoogleScreenStaysOnLogin() {
        SplashActivity splash = launch(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        LoginActivity login = (LoginActivity) follow();
        login.findViewById(R.id.btn_google_sign_in).performClick();
        Intent pick = lastStarted();
        // A cancelled result with null data is how a user backing out of the account screen
        // arrives. Login must start nothing, sign no one into Firebase and stay open.
        shadowOf(login).receiveResult(pick, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(lastStarted());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signingInOpensMainWithTheUsersHeader() {
        MainActivity main = signIn("Ana Lima", "ana@example.com");
        assertTrue(main.findViewById(R.id.toolbar) instanceof Toolbar);
        // The tab count and the pager's page count must agree at four.
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.container)).getAdapter().getCount());
        assertEquals("Ana Lima", ((TextView) main.findViewById(R.id.tv_header_name_main)).getText().toString());
        assertEquals("ana@example.com", ((TextView) main.findViewById(R.id.tv_header_email_main)).getText().toString());
    }
}
