/*
 * Tests of what the main screen's pages show for one championship: all matches, my matches,
 * ranking (page 2) and hall (page 3). `sexta` signs Ana in, creates and chooses "Sexta", and lets
 * a seed write data under that championship's key. It then signs in again so the lists are built
 * over the seeded data. Match times and ranking and hall counters are written negated, as the app
 * stores them. The data then sits in the database under `championship/<key>`.
 */
package com.dalvevel.dominocounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevel.dominocounter.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A 2000dp-tall screen lets every seeded row be a laid-out child of the RecyclerViews, which
 * `column` reads by child index.
 */
@Config(qualifiers = "h2000dp")
public class TabsTest extends AppTest {

    private static final String ANA = "ana@example.com";
    private static final String BRUNO = "bruno@example.com";
    private static final String CARLA = "carla@example.com";
    private static final String DAVI = "davi@example.com";
    private static final String EDU = "edu@example.com";

    /**
     * Key of the championship the seed writes into, read from the `keyChampionship` preference;
     * `match`, `ranking` and `hall` all write under it.
     */
    private String key;

    /** Ana, signed in, with "Sexta" chosen; seed writes its data before the tabs are opened. */
    private MainActivity sexta(Runnable seed) {
        // The first sign-in only creates and chooses "Sexta"; its key exists in preferences only
        // after this call.
        createChampionship(signIn("Ana Lima", ANA), "Sexta");
        key = prefs().getString("keyChampionship", null);
        seed.run();
        return signIn("Ana Lima", ANA);
    }

    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // `clear()` zeroes seconds and milliseconds, so `at(15, 20, 5)` is exactly 20:05:00 on 15
        // December 2026 in the default zone.
        c.clear();
        c.set(2026, Calendar.DECEMBER, day, hour, minute);
        return c.getTimeInMillis();
    }

    private void match(String id, String[] players, long placar1, long placar2, String status, long start, long end) {
        // Start and end are negated; an ongoing match passes end 0.
        Map<String, Object> m = map("placar1", placar1, "placar2", placar2, "status", status,
                "tsinicial", -start, "tsinicialelapsed", SystemClock.elapsedRealtime(), "tsfinal", -end);
        for (int i = 0; i < 4; i++) {
            m.put("jogador" + (i + 1), players[i]);
            // Only the first player gets medals, 2 gold and 1 silver, which the row shows as "2 -
            // 1 - 0".
            m.put("jog" + (i + 1) + "gold", i == 0 ? 2 : 0);
            m.put("jog" + (i + 1) + "silver", i == 0 ? 1 : 0);
            m.put("jog" + (i + 1) + "bronze", 0);
        }
        db("championship/" + key + "/partidas/" + id).setValue(m);
    }

    private void threeMatches() {
        for (String[] u : new String[][] {{"Ana Lima", ANA}, {"Bruno Reis", BRUNO}, {"Carla Dias", CARLA}, {"Davi Melo", DAVI}}) {
            // Edu gets no name, so match b's fourth player shows as an empty string.
            db("usuarios/" + uid(u[1]) + "/nome").setValue(u[0]);
        }
        // Only Ana has an avatar. Her image gets no background, while the others get the
        // `ic_avatar` drawable.
        db("usuarios/" + uid(ANA) + "/avatar").setValue("file:///ana.png");
        // 725 000 ms is 12 min 5 s, shown as "12:05".
        match("a", new String[] {ANA, BRUNO, CARLA, DAVI}, 40, 15, "Finalizada", at(15, 20, 5), at(15, 20, 5) + 725_000);
        // 3 725 000 ms is 1 h 2 min 5 s, shown as "01:02:05".
        match("b", new String[] {CARLA, DAVI, BRUNO, EDU}, 40, 38, "Finalizada", at(16, 21, 30), at(16, 21, 30) + 3_725_000);
        long now = System.currentTimeMillis();
        // Started five minutes ago and still in progress, so its clock reads 05:0x depending on
        // when the row is bound.
        match("c", new String[] {ANA, CARLA, BRUNO, DAVI}, 12, 7, "Andamento", now - 300_000, 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> column(RecyclerView rows, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(text(rows.getChildAt(i), id));
        }
        return out;
    }

    @Test
    public void allMatchesListsEveryMatchNewestFirstAndFollowsChanges() {
        MainActivity main = sexta(this::threeMatches);
        RecyclerView rows = main.findViewById(R.id.recyclerview_all_matches);
        // Rows come out as c, b, a.
        assertEquals(Arrays.asList("12", "40", "40"), column(rows, R.id.tv_placar1));
        assertEquals(Arrays.asList("7", "38", "15"), column(rows, R.id.tv_placar2));
        // An ongoing match's time counts from its start to the (real) second the row was bound.
        assertTrue(column(rows, R.id.tv_chronos).toString().matches("\\[05:0\\d, 01:02:05, 12:05]"));
        // The third row is match a.
        View a = rows.getChildAt(2);
        assertEquals("15DEC2026 20:05", text(a, R.id.tv_datetime));
        assertEquals("2 - 1 - 0", text(a, R.id.tv_jog1medal));
        assertEquals("0 - 0 - 0", text(a, R.id.tv_jog4medal));
        assertEquals(Arrays.asList("Ana Lima", "Bruno Reis", "Carla Dias", "Davi Melo"),
                Arrays.asList(text(a, R.id.tv_jog1), text(a, R.id.tv_jog2), text(a, R.id.tv_jog3), text(a, R.id.tv_jog4)));
        assertEquals(null, a.findViewById(R.id.imageViewjog1).getBackground());
        assertEquals(R.drawable.ic_avatar, shadowOf(a.findViewById(R.id.imageViewjog2).getBackground()).getCreatedFromResId());
        assertEquals("", text(rows.getChildAt(1), R.id.tv_jog4));

        // Adds match d, changes a's second score and deletes b without rebuilding the screen. The
        // list must show d, c, a with a's score now 21 and d's clock at about one minute.
        match("d", new String[] {ANA, BRUNO, CARLA, DAVI}, 3, 1, "Andamento", System.currentTimeMillis() - 60_000, 0);
        db("championship/" + key + "/partidas/a/placar2").setValue(21);
        db("championship/" + key + "/partidas/b").removeValue();
        idle();
        assertEquals(Arrays.asList("3", "12", "40"), column(rows, R.id.tv_placar1));
        assertEquals(Arrays.asList("1", "7", "21"), column(rows, R.id.tv_placar2));
        assertTrue(column(rows, R.id.tv_chronos).toString().matches("\\[01:0\\d, 05:0\\d, 12:05]"));
    }

    @Test
    public void anotherChampionshipChosenMeanwhileListsOnlyItsMatches() {
        MainActivity main = sexta(this::threeMatches);
        String sexta = key;
        createChampionship(main, "Sabado");
        ViewPager pages = main.findViewById(R.id.container);
        // The pager is moved to the last page and back before the new championship's matches are
        // written.
        pages.setCurrentItem(3, false);
        idle();
        pages.setCurrentItem(0, false);
        idle();
        key = prefs().getString("keyChampionship", null);
        long start = at(17, 20, 0);
        match("x", new String[] {ANA, BRUNO, CARLA, DAVI}, 40, 9, "Finalizada", start, start + 600_000);
        match("y", new String[] {DAVI, CARLA, BRUNO, ANA}, 40, 30, "Finalizada", start, start + 900_000);
        // A change to a Sexta match after the switch must not bring Sexta's matches back into
        // either list.
        db("championship/" + sexta + "/partidas/a/placar2").setValue(21);
        idle();
        // Both started together, so both stay, in key order.
        assertEquals(Arrays.asList("9", "30"), column(main.findViewById(R.id.recyclerview_all_matches), R.id.tv_placar2));
        assertEquals(Arrays.asList("9", "30"), column(main.findViewById(R.id.recyclerview_my_matches), R.id.tv_placar2));
    }

    @Test
    public void myMatchesListsOnlyTheSignedInPlayersMatches() {
        MainActivity main = sexta(this::threeMatches);
        RecyclerView rows = main.findViewById(R.id.recyclerview_my_matches);
        // Only matches a and c include Ana; b, without her, is left out.
        assertEquals(Arrays.asList("12", "40"), column(rows, R.id.tv_placar1));
        assertEquals(Arrays.asList("7", "15"), column(rows, R.id.tv_placar2));
    }

    private void ranking(String email, String nome, long pontos, long ganha, long perdida, long capotePro, long pro, long contra) {
        // One ranking entry per player, keyed by uid; capotes suffered are always 0 here.
        db("championship/" + key + "/ranking/" + uid(email)).setValue(map("nome", nome, "pontos", pontos, "partidaganha", ganha,
                "partidaperdida", perdida, "capotepro", capotePro, "capotecontra", 0, "placarpro", pro, "placarcontra", contra));
    }

    private static List<View> rows(MainActivity main, int page, int list) {
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(page);
        idle();
        ListView view = main.findViewById(list);
        ListAdapter adapter = view.getAdapter();
        List<View> out = new ArrayList<>();
        // Rows are built straight from the adapter with no recycled view, so every entry is
        // checked even if the ListView has not laid it out.
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getView(i, null, view));
        }
        return out;
    }

    private static boolean medal(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rankingOrdersByPointsThenAccuSaldoAndCapoteBalance() {
        // Stored as the app stores them: pontos, wins, capotes and points made negated.
        MainActivity main = sexta(() -> {
            ranking(ANA, "Ana", -4, -2, 0, -1, -80, 30);
            ranking(BRUNO, "Bruno", -4, -1, 1, 0, -40, 40);
            ranking(CARLA, "Carla", -1, -1, 0, -5, -40, 30);
            ranking(EDU, "Edu", -1, -1, 0, -1, -50, 30);
            ranking("fabio@example.com", "Fabio", -1, -1, 0, -2, -50, 30);
            ranking(DAVI, "Davi", 0, 0, 0, 0, 0, 0);
        });
        List<View> rows = rows(main, 2, R.id.listV_ranking);
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            names.add(text(row, R.id.tv_nome));
        }
        // Ana and Bruno tie on 4 points, and Ana leads on Accu, 2/2 wins against 1/2. Fabio, Edu
        // and Carla tie on 1 point and 1/1. Carla's saldo is 40-30=10, below Edu's and Fabio's
        // 50-30=20, so her 5 capotes do not help her. Fabio's 2 capotes put him ahead of Edu's 1.
        // Davi, with 0 points, is last.
        assertEquals(Arrays.asList("Ana", "Bruno", "Fabio", "Edu", "Carla", "Davi"), names);
        View ana = rows.get(0);
        // Ana's saldo is 80 made minus 30 conceded = 50, and Accu is 2 wins over 2 wins plus 0
        // losses.
        assertEquals(Arrays.asList("1", "Pontos: 4.0", "Capote: 1", "Capote sofrido: 0", "Saldo: 50", "Accu: 100.00% (2/2)"),
                Arrays.asList(text(ana, R.id.tv_contador), text(ana, R.id.tv_trophy), text(ana, R.id.tv_bronze),
                        text(ana, R.id.tv_capotecontra), text(ana, R.id.tv_silver), text(ana, R.id.tv_golden)));
        assertEquals("Accu: 50.00% (1/2)", text(rows.get(1), R.id.tv_golden));
        assertEquals("Pontos: 0.0", text(rows.get(5), R.id.tv_trophy));
        // Only the top three rows carry a medal: gold, silver and bronze in turn.
        assertTrue(medal(rows.get(0), R.id.imageOuro) && medal(rows.get(1), R.id.imagePrata) && medal(rows.get(2), R.id.imageBronze));
        assertTrue(!medal(rows.get(0), R.id.imagePrata) && !medal(rows.get(3), R.id.imageOuro) && !medal(rows.get(3), R.id.imageBronze));
    }

    private void hall(String email, String nome, long trophy, long golden, long silver, long bronze) {
        // One hall entry per player, keyed by uid, with trophies and medal counts negated.
        db("championship/" + key + "/hall/" + uid(email)).setValue(map("nome", nome, "trophy", trophy, "golden", golden, "silver", silver, "bronze", bronze));
    }

    @Test
    public void hallOrdersByTrophiesThenGoldSilverAndBronze() {
        // Fed from outside the app, stored negated.
        MainActivity main = sexta(() -> {
            hall(ANA, "Ana", -3, -1, -2, 0);
            hall(BRUNO, "Bruno", -3, -2, 0, -1);
            hall(CARLA, "Carla", -5, 0, 0, 0);
            hall(DAVI, "Davi", -1, 0, -1, 0);
            hall(EDU, "Edu", -1, 0, -1, -1);
        });
        List<View> rows = rows(main, 3, R.id.listV_hall);
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            names.add(text(row, R.id.tv_nome));
        }
        // Carla leads with 5 trophies. Bruno passes Ana on gold at 3 trophies each, 2 against 1.
        // Edu passes Davi on bronze at 1 trophy, 0 gold and 1 silver each, 1 against 0.
        assertEquals(Arrays.asList("Carla", "Bruno", "Ana", "Edu", "Davi"), names);
        View bruno = rows.get(1);
        assertEquals(Arrays.asList("2", "Ouro: 2", "Prata: 0", "Bronze: 1"),
                Arrays.asList(text(bruno, R.id.tv_contador), text(bruno, R.id.tv_golden), text(bruno, R.id.tv_silver), text(bruno, R.id.tv_bronze)));
        // Only the first row is checked for the gold image; second-placed Bruno shows neither gold
        // nor silver.
        assertTrue(medal(rows.get(0), R.id.imageOuro) && !medal(bruno, R.id.imageOuro) && !medal(bruno, R.id.imagePrata));
    }
}
