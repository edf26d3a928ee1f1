/*
 * Plays a match end to end: Ana's championship "Sexta" with three more members, picking four
 * players into slots, the live score counter and the ranking and summary written when a match ends
 * or is deleted. sextaWithFour builds the data, openChamaPartida and pickFour move through the
 * screens, and matchKey finds the one match a test creates. A media-player hook records the horn's
 * state, so the sound that goes with the finish action can be checked.
 */
package com.dalvevel.dominocounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevel.dominocounter.activity.ChamaPartida;
import com.dalvevel.dominocounter.activity.CounterActivity;
import com.dalvevel.dominocounter.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MatchTest extends AppTest {

    private static final String ANA = "ana@example.com";
    private static final String BRUNO = "bruno@example.com";
    private static final String CARLA = "carla@example.com";
    private static final String DAVI = "davi@example.com";

    private String key;
    /**
     * Shadow of the newest MediaPlayer, set by the create listener, which lets a test check the
     * horn's state.
     */
    private ShadowMediaPlayer horn;

    @Before
    public void soundPlays() {
        // A device just plays R.raw.horn; Robolectric needs to be told it is a playable sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> horn = shadow);
    }

    /** Ana, signed in, has "Sexta" chosen with Bruno, Carla and Davi as members. */
    private MainActivity sextaWithFour() {
        createChampionship(signIn("Ana Lima", ANA), "Sexta");
        key = prefs().getString("keyChampionship", null);
        String[][] members = {{"Bruno Reis", BRUNO}, {"Carla Dias", CARLA}, {"Davi Melo", DAVI}};
        for (String[] m : members) {
            // Members are written straight into the championship node; with Ana this makes four
            // players.
            db("championship/" + key + "/usuarios/" + uid(m[1]) + "/nome").setValue(m[0]);
            db("championship/" + key + "/usuarios/" + uid(m[1]) + "/email").setValue(m[1]);
        }
        return signIn("Ana Lima", ANA);
    }

    private static List<String> listed(ChamaPartida chama) {
        ListView list = chama.findViewById(R.id.listVPesquisa);
        List<String> out = new ArrayList<>();
        // A list with no adapter yet counts as empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add((String) list.getAdapter().getItem(i));
        }
        return out;
    }

    private static void pick(ChamaPartida chama, String email) {
        ListView list = chama.findViewById(R.id.listVPesquisa);
        // Taps by position in the current list; the view passed is null because only the position
        // and id are used.
        list.performItemClick(null, listed(chama).indexOf(email), 0);
    }

    private static String slot(ChamaPartida chama, int id) {
        return ((TextView) chama.findViewById(id)).getText().toString();
    }

    private ChamaPartida openChamaPartida() {
        MainActivity main = sextaWithFour();
        // The main screen's fab opens ChamaPartida once a championship is chosen.
        main.findViewById(R.id.fab).performClick();
        return (ChamaPartida) follow();
    }

    private CounterActivity startMatch() {
        return pickFour(openChamaPartida());
    }

    private static CounterActivity pickFour(ChamaPartida chama) {
        for (String email : new String[] {ANA, BRUNO, CARLA, DAVI}) {
            pick(chama, email);
        }
        shadowOf(chama).clickMenuItem(R.id.item_pronto);
        idle();
        return (CounterActivity) follow();
    }

    private String matchKey() {
        // Takes the first child key of partidas; each test starts at most one match, so this is
        // it.
        return ((Map<?, ?>) read("championship/" + key + "/partidas")).keySet().iterator().next().toString();
    }

    private static void click(CounterActivity counter, int id, int times) {
        for (int i = 0; i < times; i++) {
            counter.findViewById(id).performClick();
        }
        // A single idle after all the taps lets every database write and callback settle at once.
        idle();
    }

    @Test
    public void mainFabNeedsAChampionshipThenPlayersArePickedIntoFourSlots() {
        MainActivity main = signIn("Ana Lima", ANA);
        main.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(shown(main).contains("Choose a championship or create one to start a match"));

        ChamaPartida chama = openChamaPartida();
        // Every member is listed by e-mail, in this order.
        assertEquals(Arrays.asList(ANA, BRUNO, CARLA, DAVI), listed(chama));
        ((TextView) chama.findViewById(R.id.editPalavra)).setText("Car");
        idle();
        // Typing "Car" leaves only the e-mails that match it.
        assertEquals(Arrays.asList(CARLA), listed(chama));
        ((TextView) chama.findViewById(R.id.editPalavra)).setText("");
        idle();
        db("championship/" + key + "/usuarios/" + uid(DAVI) + "/nome").setValue("Davi Melo Jr");
        idle();
        // A changed member name refreshes the list without duplicating or dropping anyone.
        assertEquals(Arrays.asList(ANA, BRUNO, CARLA, DAVI), listed(chama));

        pick(chama, BRUNO);
        pick(chama, BRUNO);
        pick(chama, ANA);
        pick(chama, DAVI);
        // Picking Bruno twice fills only one slot, and picks fill the slots in order, so three
        // picks leave the fourth empty.
        assertEquals(Arrays.asList(BRUNO, ANA, DAVI, ""), Arrays.asList(slot(chama, R.id.text1), slot(chama, R.id.text2), slot(chama, R.id.text3), slot(chama, R.id.text4)));
        shadowOf(chama).clickMenuItem(R.id.item_pronto);
        idle();
        assertNull(read("championship/" + key + "/partidas"));
        // Done with an empty slot writes no match and keeps the screen open.
        assertFalse(chama.isFinishing());

        chama.findViewById(R.id.text2).performClick();
        // Tapping a filled slot empties it, and the next pick fills that same slot.
        assertEquals("", slot(chama, R.id.text2));
        pick(chama, CARLA);
        assertEquals(CARLA, slot(chama, R.id.text2));
    }

    @Test
    public void doneWritesTheMatchMedalsAndRankingThenOpensTheCounter() {
        ChamaPartida chama = openChamaPartida();
        // Ana's stored medals -2, -1 and 0 show up in the match as jog1gold 2, jog1silver 1 and
        // jog1bronze 0; Davi has no hall entry, so his are all 0.
        db("championship/" + key + "/hall/" + uid(ANA)).setValue(map("golden", -2L, "silver", -1L, "bronze", 0L));
        // Bruno already has a ranking, so starting the match must keep his -7 and add no name.
        db("championship/" + key + "/ranking/" + uid(BRUNO) + "/pontos").setValue(-7);
        CounterActivity counter = pickFour(chama);
        String match = matchKey();
        // CounterActivity receives the new match's key as an intent extra.
        assertEquals(match, counter.getIntent().getStringExtra("com.dalvevel.dominocounter.MESSAGE"));
        Map<?, ?> m = (Map<?, ?>) read("championship/" + key + "/partidas/" + match);
        assertEquals(Arrays.asList(ANA, BRUNO, CARLA, DAVI), Arrays.asList(m.get("jogador1"), m.get("jogador2"), m.get("jogador3"), m.get("jogador4")));
        assertEquals(0L, m.get("placar1"));
        assertEquals(0L, m.get("placar2"));
        assertEquals("Andamento", m.get("status"));
        // Only the sign of the start time is checked, since its value depends on the clock.
        assertTrue((Long) m.get("tsinicial") < 0);
        assertTrue(m.get("tsinicialelapsed") instanceof Long);
        assertEquals(Arrays.asList(2L, 1L, 0L, 0L, 0L, 0L), Arrays.asList(m.get("jog1gold"), m.get("jog1silver"), m.get("jog1bronze"), m.get("jog4gold"), m.get("jog4silver"), m.get("jog4bronze")));

        Map<?, ?> carla = (Map<?, ?>) read("championship/" + key + "/ranking/" + uid(CARLA));
        assertEquals(CARLA, carla.get("nome"));
        // Carla had no ranking, so hers is created with her e-mail and every counter at zero.
        for (String counterName : new String[] {"pontos", "placarpro", "placarcontra", "partidaganha", "partidaperdida", "capotepro", "capotecontra"}) {
            assertEquals(0L, carla.get(counterName));
        }
        assertEquals(-7L, read("championship/" + key + "/ranking/" + uid(BRUNO) + "/pontos"));
        assertNull(read("championship/" + key + "/ranking/" + uid(BRUNO) + "/nome"));
    }

    @Test
    public void counterShowsTeamsFollowsScoresAndOffersFinishAtForty() {
        CounterActivity counter = startMatch();
        // The Them button shows jogador1 and jogador2, Ana and Bruno; the Us button shows Carla
        // and Davi.
        assertEquals(ANA + " \n " + BRUNO, ((TextView) counter.findViewById(R.id.plusTeamThem)).getText().toString());
        assertEquals(CARLA + " \n " + DAVI, ((TextView) counter.findViewById(R.id.plusTeamUs)).getText().toString());
        // A score written by someone else reaches the counter, and the next tap adds to it: 7 + 1
        // = 8.
        db("championship/" + key + "/partidas/" + matchKey() + "/placar2").setValue(7);
        idle();
        assertEquals("7", ((TextView) counter.findViewById(R.id.counterUs)).getText().toString());
        click(counter, R.id.plusTeamUs, 1);
        assertEquals(8L, read("championship/" + key + "/partidas/" + matchKey() + "/placar2"));

        // Thirty-nine up and one down leaves 38 on placar1.
        click(counter, R.id.plusTeamThem, 39);
        click(counter, R.id.minusTeamThem, 1);
        assertEquals(38L, read("championship/" + key + "/partidas/" + matchKey() + "/placar1"));
        assertEquals("38", ((TextView) counter.findViewById(R.id.counterThem)).getText().toString());
        // Below 40 the finish action stays hidden and the horn is only prepared.
        assertFalse(counter.getActionVisible().isVisible());
        assertEquals(ShadowMediaPlayer.State.PREPARED, horn.getState());
        // Two more taps reach 40, which shows the finish action and starts the horn.
        click(counter, R.id.plusTeamThem, 2);
        assertEquals("40", ((TextView) counter.findViewById(R.id.counterThem)).getText().toString());
        assertTrue(counter.getActionVisible().isVisible());
        assertEquals(ShadowMediaPlayer.State.STARTED, horn.getState());
    }

    @Test
    public void finishingWritesTheRankingAndShowsTheSummary() {
        CounterActivity counter = startMatch();
        String match = matchKey();
        // Ana and Bruno reach 40 against 15.
        click(counter, R.id.plusTeamThem, 40);
        click(counter, R.id.plusTeamUs, 15);
        shadowOf(counter).clickMenuItem(R.id.item_finalizar);
        idle();
        Map<?, ?> m = (Map<?, ?>) read("championship/" + key + "/partidas/" + match);
        assertEquals("Finalizada", m.get("status"));
        assertTrue((Long) m.get("tsfinal") < 0);
        // Stored as CounterActivity writes them: wins, capotes, points made and pontos negated.
        assertRanking(ANA, -2L, -1L, 0L, -1L, 0L, -40L, 15L);
        assertRanking(BRUNO, -2L, -1L, 0L, -1L, 0L, -40L, 15L);
        assertRanking(CARLA, 1L, 0L, 1L, 0L, 1L, -15L, 40L);
        assertRanking(DAVI, 1L, 0L, 1L, 0L, 1L, -15L, 40L);

        // The summary dialog is the last one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Resumo da Partida"));
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Zero hours, because the match lasts only as long as the test runs.
        assertTrue(message, message.matches("A partida teve 0 horas, \\d+ minutos e \\d+ segundos"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(counter.isFinishing());
    }

    @Test
    public void secondTeamWinningWithoutCapoteMovesPointsTheOtherWay() {
        CounterActivity counter = startMatch();
        // Carla and Davi win 40 to 22.
        click(counter, R.id.plusTeamThem, 22);
        click(counter, R.id.plusTeamUs, 40);
        shadowOf(counter).clickMenuItem(R.id.item_finalizar);
        idle();
        // Without a capote, the loser Ana is stored with 0.5 pontos and the winner Davi with -1,
        // and neither capote counter moves.
        assertRanking(ANA, 0.5, 0L, 1L, 0L, 0L, -22L, 40L);
        assertRanking(DAVI, -1L, -1L, 0L, 0L, 0L, -40L, 22L);
    }

    /**
     * pontos is an Object because it is stored as a whole number or as 0.5, and the e-mail becomes
     * the assertion message, naming the player whose ranking failed.
     */
    private void assertRanking(String email, Object pontos, Long ganha, Long perdida, Long capotePro, Long capoteContra, Long pro, Long contra) {
        Map<?, ?> r = (Map<?, ?>) read("championship/" + key + "/ranking/" + uid(email));
        assertEquals(email, Arrays.asList(pontos, ganha, perdida, capotePro, capoteContra, pro, contra),
                Arrays.asList(r.get("pontos"), r.get("partidaganha"), r.get("partidaperdida"), r.get("capotepro"), r.get("capotecontra"), r.get("placarpro"), r.get("placarcontra")));
    }

    @Test
    public void backAsksBeforeDeletingTheMatch() {
        CounterActivity counter = startMatch();
        String match = matchKey();
        counter.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Delete?"));
        // The negative answer keeps both the match and the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(counter.isFinishing());
        assertTrue(read("championship/" + key + "/partidas/" + match) != null);

        // The Up button asks the same question; confirming deletes the match node and finishes the
        // screen.
        shadowOf(counter).clickMenuItem(android.R.id.home);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(counter.isFinishing());
        assertNull(read("championship/" + key + "/partidas/" + match));
    }
}
