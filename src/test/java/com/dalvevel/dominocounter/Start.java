/*
 * Makes one pass through splash, login, the signed-in main screen and its opened drawer, printing
 * each as text to standard output. It asserts nothing, so it fails only if a step throws.
 */
package com.dalvevel.dominocounter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.dalvevel.dominocounter.activity.MainActivity;
import com.dalvevel.dominocounter.activity.SplashActivity;

import org.junit.Test;

import java.time.Duration;

/**
 * Not a test: the README's start command. Starts the app in Robolectric from SplashActivity, signs
 * in as -Dname and -Demail and prints what each screen shows.
 */
public class Start extends AppTest {

    @Test
    public void run() {
        SplashActivity splash = launch(SplashActivity.class);
        show(splash);
        // Two seconds let the splash's delayed hand-off to login run before `follow()`.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        show(follow());
        MainActivity main = signIn(System.getProperty("name", "Ana Lima"), System.getProperty("email", "ana@example.com"));
        show(main);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Skipping the drawer animation and idling a second lets it settle before the screen is
        // printed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(main);
        show(follow());
    }

    private static void show(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        for (String text : texts(activity.getWindow().getDecorView())) {
            // Empty texts are left out so only visible words are printed.
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
    }
}
