/*
 * Robolectric tests of three flows: picking and uploading a profile photo, the first-start
 * tutorial, and signing out. Each test drives the real screens by clicks and menu items, casting
 * `follow()`'s result to the next screen it expects. It then checks views, database values, the
 * `tutorialStatus` preference and the latest toast. The photo test reaches every place that shows
 * an avatar and uses `loaded` to wait for Picasso to put a bitmap there.
 */
package com.dalvevel.dominocounter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.dalvevel.dominocounter.activity.InviteActivity;
import com.dalvevel.dominocounter.activity.LoginActivity;
import com.dalvevel.dominocounter.activity.MainActivity;
import com.dalvevel.dominocounter.activity.PreferenceActivity;
import com.dalvevel.dominocounter.activity.SplashActivity;
import com.dalvevel.dominocounter.activity.TutorialFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

public class ProfileTutorialSignOutTest extends AppTest {

    private static final String ANA = "ana@example.com";
    // A 1x1 PNG, the picture the gallery hands back.
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    /** Waits for Picasso's worker thread, whose batches wait on the clock, to hand the picture to the view. */
    private static boolean loaded(ImageView view) {
        // Gives up after 100 rounds, about 2 s of real sleep and 10 s of looper time, and returns
        // false. A picture that never arrives therefore fails the assertion instead of hanging the
        // test.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the interruption is not lost; the loop still goes
                // on polling.
                Thread.currentThread().interrupt();
            }
            // Each round lets 100 ms of main-looper time pass, so the posts that wait on that
            // clock can run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return view.getDrawable() instanceof BitmapDrawable;
    }

    private static ImageView headerAvatar(MainActivity main) {
        // The avatar sits in the navigation drawer's first header view.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.img_header_profile_image);
    }

    @Test
    public void pickedPhotoIsUploadedSavedAndShownEverywhere() throws IOException {
        MainActivity main = signIn("Ana Lima", ANA);
        headerAvatar(main).performClick();
        PreferenceActivity profile = (PreferenceActivity) follow();
        // Confirming before any photo is picked must do nothing: no screen starts and no avatar
        // path is written.
        profile.findViewById(R.id.fabe).performClick();
        idle();
        assertNull(lastStarted());
        assertNull(read("usuarios/" + uid(ANA) + "/avatar"));

        // The picture is written to the app's cache dir so that `Uri.fromFile` gives a file: URI
        // the pick result can carry.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(picture.toPath(), PNG);
        profile.findViewById(R.id.btn_select_photo).performClick();
        // The select button starts an `ACTION_PICK` for a result, and the test answers it itself
        // with the file's URI.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(loaded(profile.findViewById(R.id.btn_imgview_select_photo_upload)));

        // Gone from the gallery before Confirm: the upload fails and says so.
        assertTrue(picture.delete());
        profile.findViewById(R.id.fabe).performClick();
        idle();
        // After the failed upload the progress bar must be hidden again.
        assertEquals(View.GONE, profile.findViewById(R.id.progressBar2).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image not updated: "));
        // Writing the file back lets the second Confirm succeed with the same picked URI.
        Files.write(picture.toPath(), PNG);
        profile.findViewById(R.id.fabe).performClick();
        idle();
        // The uploaded copy is looked up by the user's uid under the files dir, and its file: URI
        // is what the database's avatar field must hold.
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firebase-storage/users/avatar/" + uid(ANA));
        assertArrayEquals(PNG, Files.readAllBytes(stored.toPath()));
        assertEquals(Uri.fromFile(stored).toString(), read("usuarios/" + uid(ANA) + "/avatar"));
        assertEquals("Image updated!", ShadowToast.getTextOfLatestToast());
        // A successful upload leads to the main screen, whose header must load the new avatar.
        main = (MainActivity) follow();
        assertTrue(loaded(headerAvatar(main)));

        createChampionship(main, "Sexta");
        // A finished match with Ana as first player, so the all-matches list has a row showing her
        // avatar.
        db("championship/" + prefs().getString("keyChampionship", null) + "/partidas/m").setValue(map("jogador1", ANA, "jogador2", "b@x.com",
                "jogador3", "c@x.com", "jogador4", "d@x.com", "status", "Finalizada", "tsinicial", -1_000_000L, "tsfinal", -1_600_000L));
        // Signing in again builds a fresh main screen after the match exists.
        main = signIn("Ana Lima", ANA);
        RecyclerView matches = main.findViewById(R.id.recyclerview_all_matches);
        assertTrue(loaded(matches.getChildAt(0).findViewById(R.id.imageViewjog1)));

        shadowOf(main).clickMenuItem(R.id.item_invite);
        InviteActivity invite = (InviteActivity) follow();
        // Searching for Ana's own e-mail must list her, with her avatar loaded in the row.
        find(invite, SearchView.class).setQuery(ANA, false);
        idle();
        RecyclerView rows = invite.findViewById(R.id.recyclerview_invite);
        assertTrue(loaded(rows.getChildAt(0).findViewById(R.id.img_avatar_player)));
    }

    @Test
    public void tutorialShowsOnFirstStartUntilFinishedOnItsLastPage() {
        // With `tutorialStatus` not yet set, signing in leads to the tutorial instead of the main
        // screen.
        signIn("Ana Lima", ANA);
        TutorialFragment tutorial = (TutorialFragment) follow();
        assertTrue(shown(tutorial).contains("Account created!"));
        // Five Next clicks reach the page with "Use the counter!". Prev then goes back one page,
        // and two more Next clicks pass the last page, finish the tutorial and set the flag.
        for (int i = 0; i < 5; i++) {
            tutorial.findViewById(R.id.next).performClick();
        }
        assertTrue(shown(tutorial).contains("Use the counter!"));
        tutorial.findViewById(R.id.prev).performClick();
        assertTrue(shown(tutorial).contains("Create a new Match"));
        tutorial.findViewById(R.id.next).performClick();
        tutorial.findViewById(R.id.next).performClick();
        assertTrue(tutorial.isFinishing());
        assertTrue(prefs().getBoolean("tutorialStatus", false));
        assertEquals("This tutorial will not appear anymore!", ShadowToast.getTextOfLatestToast());

        // Once the flag is set, a new sign-in starts no further screen.
        MainActivity main = signIn("Ana Lima", ANA);
        assertNull(lastStarted());

        // Help clears the flag before opening the tutorial again. Prev as the first action then
        // closes it, and the flag stays false.
        shadowOf(main).clickMenuItem(R.id.item_help);
        assertFalse(prefs().getBoolean("tutorialStatus", true));
        tutorial = (TutorialFragment) follow();
        tutorial.findViewById(R.id.prev).performClick();
        assertTrue(tutorial.isFinishing());
        assertFalse(prefs().getBoolean("tutorialStatus", true));
    }

    @Test
    public void signingOutAsksForTheAccountAgain() {
        MainActivity main = signIn("Ana Lima", ANA);
        // Sign-out finishes the main screen and opens login.
        shadowOf(main).clickMenuItem(R.id.item_sair);
        assertTrue(main.isFinishing());
        assertTrue(follow() instanceof LoginActivity);

        // A fresh start must again end on a login screen that stays open and shows the Google
        // button, with no automatic sign-in after it.
        SplashActivity splash = launch(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        LoginActivity login = (LoginActivity) follow();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.btn_google_sign_in));
        assertNull(lastStarted());
    }
}
