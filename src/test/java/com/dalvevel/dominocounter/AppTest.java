/*
 * Drives the app the way a user would, for the test classes that extend it: screens are launched,
 * the intent started last is followed into the next screen, and the main looper is idled so
 * database listeners and task callbacks run before anything is asserted. Sign-in goes through the
 * Google sign-in screen's form, and reading a path goes through a one-time value listener, just as
 * the app reads. FirebaseAuth and the database keep their state between calls within one test, so
 * a second signIn with a user still signed in skips the form. Drawer taps and view-tree scans let
 * tests check what is shown.
 */
package com.dalvevel.dominocounter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevel.dominocounter.activity.LoginActivity;
import com.dalvevel.dominocounter.activity.MainActivity;
import com.dalvevel.dominocounter.activity.SplashActivity;
import com.dalvevel.dominocounter.help.Base64Custom;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs the app as a user would, from SplashActivity, on the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startDevice() {
        // What the device does at start: content providers, then the Firebase app.
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    protected static void idle() {
        // Database listeners, task callbacks and posted work run on the main looper, so they take
        // effect only when it is idled; an assertion made before this call can see stale values.
        shadowOf(getMainLooper()).idle();
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    protected static String uid(String email) {
        // Uses the app's own encoding, so a key built here matches the node the app wrote for that
        // e-mail.
        return Base64Custom.codificarBase64(email);
    }

    /** The value now stored at path, read the way the app reads it. */
    protected static Object read(String path) {
        // A one-element array lets the anonymous listener hand back its result, since it may only
        // capture effectively final locals.
        Object[] out = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Null both when nothing is stored at the path and when the read is cancelled, because
        // onCancelled leaves the slot empty.
        return out[0];
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        // setup() takes the activity through create, start and resume, and idle() then runs
        // whatever those steps posted.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /** The activity intent started last, by any activity (null if none since the last call). */
    protected static Intent lastStarted() {
        // Robolectric hands the newest first; the older ones are behind the top one.
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Drains every older intent, so the next call returns null unless a newer activity has
        // started in the meantime.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return last;
    }

    /** Opens the activity started last, which is on top, as the system would. */
    protected static Activity follow() {
        Intent intent = lastStarted();
        try {
            // Throws a NullPointerException if nothing was started since the last lastStarted
            // call.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed on, so the extras the previous screen set reach the new
            // activity.
            Activity next = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from SplashActivity and signs in with the Google sign-in screen. */
    protected static MainActivity signIn(String name, String email) {
        SplashActivity splash = launch(SplashActivity.class);
        // Advances the looper's clock by two seconds, so work the splash screen posted with a
        // delay of up to that length runs and starts LoginActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        LoginActivity login = (LoginActivity) follow();
        // With a user still signed in, LoginActivity has already started MainActivity from
        // onCreate, so the form is skipped.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            login.findViewById(R.id.btn_google_sign_in).performClick();
            // The intent the button handed to startActivityForResult, which is the Google client's
            // sign-in intent.
            Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
            GoogleSignInActivity google = Robolectric.buildActivity(GoogleSignInActivity.class, pick).setup().get();
            // Fields are found by position: name at 0, e-mail at 1, the confirm button at 2.
            ViewGroup form = (ViewGroup) ((ViewGroup) google.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText(name);
            ((EditText) form.getChildAt(1)).setText(email);
            form.getChildAt(2).performClick();
            // Delivers the sign-in screen's result to LoginActivity.onActivityResult under the
            // request code registered for pick; idle() then lets the Firebase sign-in finish and
            // start MainActivity.
            shadowOf(login).receiveResult(pick, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
            idle();
        }
        return (MainActivity) follow();
    }

    /** A node to store: map("nome", "Ana", "pontos", 0L, ...). */
    protected static Map<String, Object> map(Object... keysAndValues) {
        // Entries are read in pairs, so the count must be even and each key a String; a repeated
        // key keeps its last value.
        Map<String, Object> node = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            node.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return node;
    }

    protected static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the tests read keyChampionship and nameChampionship from this
        // file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.dalvevel.dominocounter.prefs", 0);
    }

    /** Taps a drawer entry of MainActivity by its title. */
    protected static void tapDrawer(MainActivity main, String title) {
        // Checks both top-level items and the items of their submenus, and triggers every entry
        // whose title matches, not only the first.
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Menu in = item.hasSubMenu() ? item.getSubMenu() : null;
            for (int j = 0; in != null && j < in.size(); j++) {
                if (title.equals(in.getItem(j).getTitle())) {
                    in.performIdentifierAction(in.getItem(j).getItemId(), 0);
                }
            }
            if (title.equals(item.getTitle())) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        }
        idle();
    }

    /** Creates a championship on NewChampionshipActivity, opened from the drawer. */
    protected static void createChampionship(MainActivity main, String name) {
        tapDrawer(main, "New Championship");
        Activity screen = follow();
        ((EditText) screen.findViewById(R.id.et_championship_name)).getText().append(name); // typed, as a keyboard does
        screen.findViewById(R.id.fab).performClick();
        idle();
        // Discards the intent that saving started, so that a later lastStarted() or follow() sees
        // only screens opened after this point.
        lastStarted();
    }

    protected static String shown(Activity activity) {
        // Joined with newlines, so contains() can match one whole text or a run of them.
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }

    /** The first shown view of the given type in the activity's window, or null. */
    protected static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, parent before children; isShown is false for a view of a hidden ancestor
        // too, so such views are never returned.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every text shown in the view's tree, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
