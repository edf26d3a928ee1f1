/*
 * Covers inviting players by e-mail, the four-player check before a match, and renaming and
 * leaving a championship as its owner and as a member. anaWithSexta builds the shared starting
 * point: three other users already exist and Ana owns the chosen championship "Sexta", whose key
 * is kept in a field. Each test then checks database nodes on both the championship side and the
 * user side, the prefs, the shown texts and the screen started next.
 */
package com.dalvevel.dominocounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevel.dominocounter.activity.ChamaPartida;
import com.dalvevel.dominocounter.activity.EditChampionshipActivity;
import com.dalvevel.dominocounter.activity.InviteActivity;
import com.dalvevel.dominocounter.activity.MainActivity;
import com.dalvevel.dominocounter.activity.ViewChampionshipActivity;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InviteAndSettingsTest extends AppTest {

    private static final String ANA = "ana@example.com";
    private static final String BRUNO = "bruno@example.com";

    /**
     * The key of "Sexta", set by anaWithSexta and used to build every database path checked
     * afterwards.
     */
    private String key;

    /** Bruno, Carla and Davi have each signed in once; Ana owns "Sexta", has it chosen and is signed in. */
    private MainActivity anaWithSexta() {
        // Signing out first makes each signIn go through the Google form, so every user gets
        // written under usuarios; otherwise it would reuse whoever is signed in.
        FirebaseAuth.getInstance().signOut();
        signIn("Bruno Reis", BRUNO);
        FirebaseAuth.getInstance().signOut();
        signIn("Carla Dias", "carla@example.com");
        FirebaseAuth.getInstance().signOut();
        signIn("Davi Melo", "davi@example.com");
        FirebaseAuth.getInstance().signOut();
        createChampionship(signIn("Ana Lima", ANA), "Sexta");
        // createChampionship left the new key in prefs, where the app stored it.
        key = prefs().getString("keyChampionship", null);
        // A fresh MainActivity that opens with "Sexta" already chosen.
        return signIn("Ana Lima", ANA);
    }

    private static int background(View view) {
        // The drawable resource the background was created from, which tells apart the avatar,
        // invite and check icons.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static View searchRow(InviteActivity invite, String query) {
        SearchView search = find(invite, SearchView.class);
        // Clearing the query first makes the next call a real change even when the same text is
        // searched twice in a row, so the search runs again.
        search.setQuery("", false);
        search.setQuery(query, false);
        idle();
        RecyclerView rows = invite.findViewById(R.id.recyclerview_invite);
        // Expects exactly one match, the player being looked up.
        assertEquals(1, rows.getChildCount());
        return rows.getChildAt(0);
    }

    @Test
    public void invitingFindsThePlayerByEmailAndAddsHim() {
        MainActivity main = signIn("Ana Lima", ANA);
        shadowOf(main).clickMenuItem(R.id.item_invite);
        idle();
        // Without a chosen championship, Invite shows only a message and opens no screen.
        assertTrue(shown(main).contains("Choose a championship or create one to invite players"));

        main = anaWithSexta();
        shadowOf(main).clickMenuItem(R.id.item_invite);
        InviteActivity invite = (InviteActivity) follow();
        find(invite, SearchView.class).setQuery("bruno@", false);
        idle();
        // A partial address lists no one, so a player is found only by his whole e-mail.
        assertEquals(0, ((RecyclerView) invite.findViewById(R.id.recyclerview_invite)).getChildCount());
        // Upper-case letters still find Bruno, so the e-mail match ignores case.
        View row = searchRow(invite, "BRUNO@example.com");
        assertEquals("Bruno Reis", ((TextView) row.findViewById(R.id.tv_nome_player)).getText().toString());
        assertEquals(BRUNO, ((TextView) row.findViewById(R.id.tv_email_player)).getText().toString());
        assertEquals(R.drawable.ic_avatar, background(row.findViewById(R.id.img_avatar_player)));
        assertEquals(R.drawable.ic_invite, background(row.findViewById(R.id.img_add_player)));

        // Adding writes his name and e-mail into the championship, a flag into his own user node,
        // and turns the icon into a check.
        row.findViewById(R.id.img_add_player).performClick();
        idle();
        assertEquals("Bruno Reis", read("championship/" + key + "/usuarios/" + uid(BRUNO) + "/nome"));
        assertEquals(BRUNO, read("championship/" + key + "/usuarios/" + uid(BRUNO) + "/email"));
        assertEquals(true, read("usuarios/" + uid(BRUNO) + "/championship/" + key));
        assertTrue(shown(invite).contains("Player added successfully to your championship!"));
        assertEquals(R.drawable.ic_check_green_24dp, background(row.findViewById(R.id.img_add_player)));

        // A new search shows the check again, so membership is read back from the database rather
        // than kept on the row.
        row = searchRow(invite, BRUNO);
        assertEquals(R.drawable.ic_check_green_24dp, background(row.findViewById(R.id.img_add_player)));
    }

    @Test
    public void inviteFabAsksForFourPlayersBeforeAMatch() {
        MainActivity main = anaWithSexta();
        // Members are written straight into the node; together with Ana this makes three, one
        // short of the four a match needs.
        db("championship/" + key + "/usuarios/" + uid(BRUNO) + "/nome").setValue("Bruno Reis");
        db("championship/" + key + "/usuarios/" + uid("carla@example.com") + "/nome").setValue("Carla Dias");
        shadowOf(main).clickMenuItem(R.id.item_invite);
        InviteActivity invite = (InviteActivity) follow();
        invite.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(shown(invite).contains("Invite more 1 players to start a match"));
        // The message is all that happens; no screen is started.
        assertNull(lastStarted());

        // A fourth member lets the same button open ChamaPartida.
        db("championship/" + key + "/usuarios/" + uid("davi@example.com") + "/nome").setValue("Davi Melo");
        invite.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(ChamaPartida.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void ownerRenamesAndLeavesTheChampionship() {
        MainActivity main = signIn("Ana Lima", ANA);
        shadowOf(main).clickMenuItem(R.id.item_configuracoes);
        idle();
        // Without a chosen championship, settings shows only a message.
        assertTrue(shown(main).contains("Choose a championship or create one to view championship settings"));

        main = anaWithSexta();
        shadowOf(main).clickMenuItem(R.id.item_configuracoes);
        idle();
        EditChampionshipActivity edit = (EditChampionshipActivity) follow();
        EditText name = edit.findViewById(R.id.ed_championship_name);
        assertEquals("Sexta", name.getText().toString());
        name.setText("Sexta Nobre");
        edit.findViewById(R.id.btn_update_championship).performClick();
        idle();
        assertEquals("Sexta Nobre", read("championship/" + key + "/config/nome"));
        assertEquals("Sexta Nobre", prefs().getString("nameChampionship", null));
        assertEquals("Championship 'Sexta Nobre' updated :D", ShadowToast.getTextOfLatestToast());
        // Saving restarts MainActivity, and its title carries the new name.
        main = (MainActivity) follow();
        assertEquals("Five-up - Sexta Nobre", main.getSupportActionBar().getTitle().toString());

        shadowOf(main).clickMenuItem(R.id.item_configuracoes);
        idle();
        edit = (EditChampionshipActivity) follow();
        // The owner can leave from the same edit screen.
        edit.findViewById(R.id.btn_left_championship).performClick();
        idle();
        assertLeft(edit, ANA);
    }

    @Test
    public void memberSeesTheChampionshipAndLeavesIt() {
        anaWithSexta();
        db("championship/" + key + "/usuarios/" + uid(BRUNO) + "/nome").setValue("Bruno Reis");
        // Bruno is made a member on both sides directly in the database, as an invite would.
        db("usuarios/" + uid(BRUNO) + "/championship/" + key).setValue(true);
        FirebaseAuth.getInstance().signOut();
        MainActivity main = signIn("Bruno Reis", BRUNO);
        // As a member he picks the championship from the drawer, and settings then opens the
        // read-only ViewChampionshipActivity instead of the edit screen.
        tapDrawer(main, "Sexta");
        main = (MainActivity) follow();

        shadowOf(main).clickMenuItem(R.id.item_configuracoes);
        idle();
        ViewChampionshipActivity view = (ViewChampionshipActivity) follow();
        assertEquals("Sexta", ((TextView) view.findViewById(R.id.ed_championship_name)).getText().toString());
        view.findViewById(R.id.btn_left_championship).performClick();
        idle();
        assertLeft(view, BRUNO);
    }

    /**
     * Leaving must remove both membership entries, clear the chosen championship from prefs and
     * restart MainActivity with the guide shown again.
     */
    private void assertLeft(Activity settings, String email) {
        assertNull(read("championship/" + key + "/usuarios/" + uid(email)));
        assertNull(read("usuarios/" + uid(email) + "/championship/" + key));
        assertNull(prefs().getString("keyChampionship", null));
        assertNull(prefs().getString("nameChampionship", null));
        MainActivity main = (MainActivity) follow();
        assertTrue(find(main, ShowcaseView.class) != null);
    }
}
