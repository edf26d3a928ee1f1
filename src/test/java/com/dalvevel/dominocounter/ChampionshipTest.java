/*
 * Checks sign-in and championship creation and selection end to end, by reading the database
 * nodes, the chosen championship in SharedPreferences, the latest toast and the screen that opens
 * next.
 */
package com.dalvevel.dominocounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.dalvevel.dominocounter.activity.InviteActivity;
import com.dalvevel.dominocounter.activity.MainActivity;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ChampionshipTest extends AppTest {

    private static final String ANA = "ana@example.com";

    @Test
    public void signInSavesTheUserAndALaterStartKeepsItsChildren() {
        signIn("Ana Lima", ANA);
        assertEquals("Ana Lima", read("usuarios/" + uid(ANA) + "/nome"));
        assertEquals(ANA, read("usuarios/" + uid(ANA) + "/email"));
        // Written outside the app, to prove that the next sign-in keeps them, because
        // Usuario.salvar writes only nome and email.
        db("usuarios/" + uid(ANA) + "/avatar").setValue("file:///avatar.png");
        db("usuarios/" + uid(ANA) + "/championship/k1").setValue(true);

        // The user is still signed in, so this run skips the Google form and goes straight to
        // MainActivity.
        signIn("Ana Lima", ANA);
        Map<?, ?> user = (Map<?, ?>) read("usuarios/" + uid(ANA));
        assertEquals("Ana Lima", user.get("nome"));
        assertEquals("file:///avatar.png", user.get("avatar"));
        assertEquals(true, ((Map<?, ?>) user.get("championship")).get("k1"));
    }

    @Test
    public void newChampionshipNeedsANameThenWritesItAndOpensInvite() {
        MainActivity main = signIn("Ana Lima", ANA);
        tapDrawer(main, "New Championship");
        Activity screen = follow();
        screen.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(shown(screen).contains("Insert a title for your new championship"));
        // Tapping save with an empty name shows the hint and writes no championship node at all.
        assertNull(read("championship"));

        ((EditText) screen.findViewById(R.id.et_championship_name)).getText().append("Sexta"); // typed, as a keyboard does
        screen.findViewById(R.id.fab).performClick();
        idle();
        // The new championship's key is taken from prefs, where the screen stored it.
        String key = prefs().getString("keyChampionship", null);
        assertEquals("Sexta", prefs().getString("nameChampionship", null));
        Map<?, ?> config = (Map<?, ?>) read("championship/" + key + "/config");
        assertEquals("Sexta", config.get("nome"));
        assertEquals(uid(ANA), config.get("owner"));
        // Only the type of the start time is checked, because its value depends on the clock.
        assertTrue(config.get("inicio") instanceof Long);
        assertEquals("Ana Lima", read("championship/" + key + "/usuarios/" + uid(ANA) + "/nome"));
        assertEquals(ANA, read("championship/" + key + "/usuarios/" + uid(ANA) + "/email"));
        // Creating a championship writes both sides: its config and member entry, and a flag under
        // the creator's own user node.
        assertEquals(true, read("usuarios/" + uid(ANA) + "/championship/" + key));
        assertEquals("Championship 'Sexta' created :D", ShadowToast.getTextOfLatestToast());
        assertEquals(InviteActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void pickingAChampionshipInTheDrawerSelectsItAndDropsTheGuide() {
        MainActivity main = signIn("Ana Lima", ANA);
        // The guide shows while no championship is chosen.
        assertNotNull(find(main, ShowcaseView.class));
        createChampionship(main, "Sexta");
        createChampionship(main, "Domingo");

        // A fresh MainActivity, so the drawer lists both championships just created.
        main = signIn("Ana Lima", ANA);
        tapDrawer(main, "Domingo");
        assertEquals("Championship Domingo selected!", ShadowToast.getTextOfLatestToast());
        assertEquals("Domingo", prefs().getString("nameChampionship", null));
        // Choosing restarts MainActivity, and the action bar then carries the championship's name
        // after the prefix.
        MainActivity again = (MainActivity) follow();
        assertEquals("Five-up - Domingo", again.getSupportActionBar().getTitle().toString());
        assertNull(find(again, ShowcaseView.class));
        // The "DEFAULT" fallback tells a missing key apart from a stored one.
        assertFalse(prefs().getString("keyChampionship", "DEFAULT").equals("DEFAULT"));
    }
}
