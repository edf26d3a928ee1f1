/*
 * Runs the live score screen for one domino match stored in Firebase Realtime Database under
 * championship/<keyChampionship>/partidas/<match key>, with the match key taken from the launching
 * intent. onCreate opens value listeners on the match node that show the player names and both
 * scores. The four plus/minus buttons write new absolute scores, which those listeners then echo
 * back to the screen. A score of 40 plays a horn and reveals the finish menu item; choosing that
 * item marks the match finished, updates every player's ranking node from one read of the match,
 * and shows a duration dialog that closes the screen. Leaving the screen asks for confirmation and
 * then deletes the match node.
 */
package com.dalvevel.dominocounter.activity

import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.config.ConfiguracaoFirebase
import com.dalvevel.dominocounter.help.Base64Custom
import com.dalvevel.dominocounter.help.Preferencias
import com.dalvevel.dominocounter.model.Partida
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import kotlinx.android.synthetic.main.activity_counter.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class CounterActivity : AppCompatActivity() {
    private val TAG = "CounterActivity"

    /**
     * Preferences file read in onCreate for keyChampionship; when it holds no such key, the key
     * falls back to "DEFAULT".
     */
    val PREFS_FILENAME = "com.dalvevel.dominocounter.prefs"
    var prefs: SharedPreferences? = null
    /**
     * Set in onCreate before any path is built, so every database path here hangs under
     * championship/<keyChampionship>.
     */
    internal lateinit var keyChampionship: String

    /**
     * The finish item from the options menu, null until onCreateOptionsMenu runs. The score
     * listeners reach it through ?. calls, so a score that arrives before the menu exists does not
     * reveal the item.
     */
    var actionVisible: MenuItem? = null
    /**
     * Replaced by the one-time read in onCreate when that read returns; the finish handler takes
     * tsinicial from whatever object is here when the item is chosen.
     */
    private var partida = Partida()
    private lateinit var usuarioAutenticacao: FirebaseAuth
    private var identificadorUsuarioLogado: String? = null
    /**
     * Match node; lateinit, so onDestroy and the menu handler depend on onCreate having assigned
     * it.
     */
    internal lateinit var rootRef: DatabaseReference
    // The horn and the three live listeners of onCreate, released in onDestroy.
    private var mp: MediaPlayer? = null
    private var jogadoresListener: ValueEventListener? = null
    private var placar1Listener: ValueEventListener? = null
    private var placar2Listener: ValueEventListener? = null

    val database = FirebaseDatabase.getInstance()
    /**
     * Same championship node as the local ref built in onCreate; the ranking updates in the finish
     * handler build their paths from this one.
     */
    val ref1 = database.getReference("championship")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_counter)

        prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE)
        // getString returns the fallback only when the key is absent, so a missing championship
        // choice leads every read and write to the "DEFAULT" node.
        keyChampionship = prefs!!.getString("keyChampionship", "DEFAULT")

        val actionBar = supportActionBar
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected, which
        // routes it to the delete prompt in onBackPressed.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)


        // Match key from the launching intent, read through MainActivity's EXTRA_MESSAGE property.
        // It is later joined with "" +, so a missing extra becomes the path segment "null".
        val message = intent.getStringExtra(MainActivity().EXTRA_MESSAGE)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val width = displayMetrics.widthPixels
        // Half the screen width in pixels drives the buttons' left padding below; for a 1080-pixel
        // screen halfwidth is 540, so each button gets a left padding of 390.
        val halfwidth = width / 2
        Log.d(TAG, "" + width)
        Log.d(TAG, "" + halfwidth)

        // All four buttons copy top, right and bottom padding from minusTeamThem and change only
        // the left edge.
        plusTeamThem.setPadding(halfwidth - 150, minusTeamThem.paddingTop, minusTeamThem.paddingRight, minusTeamThem.paddingBottom)
        minusTeamThem.setPadding(halfwidth - 150, minusTeamThem.paddingTop, minusTeamThem.paddingRight, minusTeamThem.paddingBottom)
        plusTeamUs.setPadding(halfwidth - 150, minusTeamThem.paddingTop, minusTeamThem.paddingRight, minusTeamThem.paddingBottom)
        minusTeamUs.setPadding(halfwidth - 150, minusTeamThem.paddingTop, minusTeamThem.paddingRight, minusTeamThem.paddingBottom)

        identificadorUsuarioLogado = Preferencias(this).identificador
        usuarioAutenticacao = ConfiguracaoFirebase.getFirebaseAutenticacao()

        val ref = database.reference.child("championship")
        // Match node that every listener and write below shares.
        rootRef = ref.child(keyChampionship).child("partidas").child("" + message)

        // One-time read that fills partida, which the finish dialog later uses for the start time.
        // Nothing else waits for this read.
        rootRef.addListenerForSingleValueEvent(object : ValueEventListener {


            override fun onDataChange(snapshot: DataSnapshot) {
                // If the match node does not exist, getValue gives null and the !! throws inside
                // the callback.
                partida = snapshot.getValue(Partida::class.java)!!
                Log.d(TAG, partida.tsinicial.toString())
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })




        // Live listener on the whole match node, so it also runs on every score change and
        // rewrites the names each time.
        jogadoresListener = rootRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val Jogador1 = dataSnapshot.child("jogador1").getValue(String::class.java)
                val Jogador2 = dataSnapshot.child("jogador2").getValue(String::class.java)
                val Jogador3 = dataSnapshot.child("jogador3").getValue(String::class.java)
                val Jogador4 = dataSnapshot.child("jogador4").getValue(String::class.java)
                // The Them side (placar1) shows jogador1 and jogador2 on its plus button, and the
                // Us side (placar2) shows jogador3 and jogador4. A missing name is printed as
                // "null" by string concatenation.
                plusTeamThem.setText(Jogador1 + " \n " + Jogador2)
                plusTeamUs.setText(Jogador3 + " \n " + Jogador4)
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })

        // Horn started by the score listeners; onDestroy releases it.
        mp = MediaPlayer.create(applicationContext, R.raw.horn)

        // These counters are local to onCreate and captured by the click lambdas. The score
        // listeners below set them to the stored placar1 and placar2, so a reopened or recreated
        // counter goes on from the stored score. Each click writes the counter as an absolute
        // value, not as an increment.
        var scoreThem = 0
        var scoreUs = 0

        // Also fires once right after it is attached, so the screen and scoreThem pick up the
        // stored score before any click.
        placar1Listener = rootRef.child("placar1").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // Null when placar1 is absent; the text view then shows "null", and scoreThem
                // keeps its last value, which starts at 0.
                val placar1 = dataSnapshot.getValue(Long::class.java)
                counterThem.setText("" + placar1)
                if (placar1 != null) {
                    scoreThem = placar1.toInt()
                    // Only the exact value 40 plays the horn. A stored 40 plays it again on
                    // opening the screen, 41 does not replay it, and stepping back down to 40
                    // does.
                    if (placar1.toInt() == 40) {
                        mp?.start()
                    }
                    // Any score of 40 or more shows the finish item, and nothing here hides it
                    // again if the score drops.
                    if (placar1.toInt() >= 40) {
                        actionVisible?.isVisible = true
                        actionVisible?.titleCondensed = "Finalizar Partida"
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })


        // Mirrors the placar1 listener for the Us side: it feeds counterUs and scoreUs, with the
        // same horn and finish-item rules.
        placar2Listener = rootRef.child("placar2").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val placar2 = dataSnapshot.getValue(Long::class.java)
                counterUs.setText("" + placar2)
                if (placar2 != null) {
                    scoreUs = placar2.toInt()
                    if (placar2.toInt() == 40) {
                        mp?.start()
                    }
                    if (placar2.toInt() >= 40) {
                        actionVisible?.isVisible = true
                        actionVisible?.titleCondensed = "Finalizar Partida"
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })


        // The screen changes only when the placar1 listener echoes the write back. For example,
        // with 12 stored, a click writes 13, and the listener then shows 13.
        findViewById<Button>(R.id.plusTeamThem).setOnClickListener {
            scoreThem += 1
            rootRef.child("placar1").setValue(scoreThem)
        }

        // There is no lower bound, so repeated clicks can store scores below zero.
        findViewById<Button>(R.id.minusTeamThem).setOnClickListener {
            scoreThem -= 1
            rootRef.child("placar1").setValue(scoreThem)
        }

        findViewById<Button>(R.id.plusTeamUs).setOnClickListener {
            scoreUs += 1
            rootRef.child("placar2").setValue(scoreUs)
        }
        findViewById<Button>(R.id.minusTeamUs).setOnClickListener {
            scoreUs -= 1
            rootRef.child("placar2").setValue(scoreUs)
        }
    }

    /**
     * Listeners are removed before the player is released, so no later score callback calls start
     * on a released player. The !! calls rely on onCreate having assigned all three listeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        rootRef.removeEventListener(jogadoresListener!!)
        rootRef.child("placar1").removeEventListener(placar1Listener!!)
        rootRef.child("placar2").removeEventListener(placar2Listener!!)
        mp?.release()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_contador, menu)
        // Kept so the score listeners can reveal the item once a side reaches 40.
        actionVisible = menu.findItem(R.id.item_finalizar)
        return true
    }

    /**
     * Handles two items: the finish item, and the up arrow, which is routed to the delete prompt.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.item_finalizar -> {

                // These two writes are sent before the match is read below.
                rootRef.child("status").setValue("Finalizada")
                // tsfinal is stored negated; tsinicial follows the same convention, since the
                // duration code multiplies it by -1 before use.
                rootRef.child("tsfinal").setValue(System.currentTimeMillis() * -1)


                // Taken just after tsfinal; only this value feeds the duration shown in the
                // dialog.
                val ts = System.currentTimeMillis()

                // The formatted times go to standard output only, not to the dialog.
                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val datetime = Date(ts)
                println(df.format(datetime))

                // Attach a listener to read the data of the match
                rootRef.addListenerForSingleValueEvent(object : ValueEventListener {

                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                        // All values come from one snapshot of the match, so the four ranking
                        // updates see the same scores.
                        val placar1 = dataSnapshot.child("placar1").getValue(Long::class.java)
                        val placar2 = dataSnapshot.child("placar2").getValue(Long::class.java)
                        val Jogador1 = dataSnapshot.child("jogador1").getValue(String::class.java)
                        val Jogador2 = dataSnapshot.child("jogador2").getValue(String::class.java)
                        val Jogador3 = dataSnapshot.child("jogador3").getValue(String::class.java)
                        val Jogador4 = dataSnapshot.child("jogador4").getValue(String::class.java)

                        // Ranking child keys are codificarBase64 of each player name, so these
                        // paths depend on the names stored in the match.
                        val idJogador1 = Base64Custom.codificarBase64(Jogador1)
                        val idJogador2 = Base64Custom.codificarBase64(Jogador2)
                        val idJogador3 = Base64Custom.codificarBase64(Jogador3)
                        val idJogador4 = Base64Custom.codificarBase64(Jogador4)

                        val ref = ref1.child("" + keyChampionship).child("ranking").child("" + idJogador1)
                        val ref2 = ref1.child("" + keyChampionship).child("ranking").child("" + idJogador2)
                        val ref3 = ref1.child("" + keyChampionship).child("ranking").child("" + idJogador3)
                        val ref4 = ref1.child("" + keyChampionship).child("ranking").child("" + idJogador4)


                        // Reads jogador1's ranking node once, then writes fields derived from it.
                        // Every field it reads is forced with !!, so a ranking node missing
                        // placarpro, placarcontra or the counter that a branch touches throws
                        // inside this callback.
                        ref.addListenerForSingleValueEvent(object : ValueEventListener {

                            override fun onDataChange(dataSnapshot: DataSnapshot) {

                                // jogador1 and jogador2 take placar1 as their own side's score and
                                // placar2 as the other side's; jogador3 and jogador4 swap the two.
                                val placarpro = dataSnapshot.child("placarpro").getValue(Long::class.java)!! - placar1!!


                                val placarcontra = dataSnapshot.child("placarcontra").getValue(Long::class.java)!! + placar2!!

                                // On equal scores neither branch runs, so partidaganha and
                                // partidaperdida stay unchanged.
                                if (placar1 > placar2) {

                                    ref.child("partidaganha").setValue(dataSnapshot.child("partidaganha").getValue(Long::class.java)!!.minus(1L))

                                } else if (placar2 > placar1) {
                                    ref.child("partidaperdida").setValue(dataSnapshot.child("partidaperdida").getValue(Long::class.java)!!.plus(1L))
                                }

                                // placar2 is tested first, so when both scores are under 21 only
                                // capotepro changes.
                                if (placar2 < 21) {

                                    ref.child("capotepro").setValue(dataSnapshot.child("capotepro").getValue(Long::class.java)!!.minus(1L))

                                } else if (placar1 < 21) {
                                    ref.child("capotecontra").setValue(dataSnapshot.child("capotecontra").getValue(Long::class.java)!!.plus(1L))
                                }

                                // Both totals were computed from this snapshot before any write,
                                // so the counter writes above do not affect them.
                                ref.child("placarpro").setValue(placarpro)
                                ref.child("placarcontra").setValue(placarcontra)
                            }

                            override fun onCancelled(databaseError: DatabaseError) {
                            }
                        })


                        // Same update as for jogador1, applied to jogador2's node with the same
                        // scores.
                        ref2.addListenerForSingleValueEvent(object : ValueEventListener {

                            override fun onDataChange(dataSnapshot: DataSnapshot) {

                                val placarpro = dataSnapshot.child("placarpro").getValue(Long::class.java)!! - placar1!!


                                val placarcontra = dataSnapshot.child("placarcontra").getValue(Long::class.java)!! + placar2!!

                                if (placar1 > placar2) {

                                    ref2.child("partidaganha").setValue(dataSnapshot.child("partidaganha").getValue(Long::class.java)!!.minus(1L))

                                } else if (placar2 > placar1) {
                                    ref2.child("partidaperdida").setValue(dataSnapshot.child("partidaperdida").getValue(Long::class.java)!!.plus(1L))
                                }

                                if (placar2 < 21) {

                                    ref2.child("capotepro").setValue(dataSnapshot.child("capotepro").getValue(Long::class.java)!!.minus(1L))

                                } else if (placar1 < 21) {
                                    ref2.child("capotecontra").setValue(dataSnapshot.child("capotecontra").getValue(Long::class.java)!!.plus(1L))
                                }

                                ref2.child("placarpro").setValue(placarpro)
                                ref2.child("placarcontra").setValue(placarcontra)
                            }

                            override fun onCancelled(databaseError: DatabaseError) {
                            }
                        })

                        // Same shape as the jogador1 update, with placar1 and placar2 exchanged in
                        // every formula and condition.
                        ref3.addListenerForSingleValueEvent(object : ValueEventListener {

                            override fun onDataChange(dataSnapshot: DataSnapshot) {

                                val placarpro = dataSnapshot.child("placarpro").getValue(Long::class.java)!! - placar2!!


                                val placarcontra = dataSnapshot.child("placarcontra").getValue(Long::class.java)!! + placar1!!

                                // A tie again skips both counters; the capote test below checks
                                // placar1 first.
                                if (placar2 > placar1) {

                                    ref3.child("partidaganha").setValue(dataSnapshot.child("partidaganha").getValue(Long::class.java)!!.minus(1L))

                                } else if (placar2 < placar1) {
                                    ref3.child("partidaperdida").setValue(dataSnapshot.child("partidaperdida").getValue(Long::class.java)!!.plus(1L))
                                }
                                if (placar1 < 21) {

                                    ref3.child("capotepro").setValue(dataSnapshot.child("capotepro").getValue(Long::class.java)!!.minus(1L))

                                } else if (placar2 < 21) {
                                    ref3.child("capotecontra").setValue(dataSnapshot.child("capotecontra").getValue(Long::class.java)!!.plus(1L))
                                }

                                ref3.child("placarpro").setValue(placarpro)
                                ref3.child("placarcontra").setValue(placarcontra)
                            }

                            override fun onCancelled(databaseError: DatabaseError) {
                            }
                        })


                        // Identical to the jogador3 update, applied to jogador4's node.
                        ref4.addListenerForSingleValueEvent(object : ValueEventListener {

                            override fun onDataChange(dataSnapshot: DataSnapshot) {

                                val placarpro = dataSnapshot.child("placarpro").getValue(Long::class.java)!! - placar2!!


                                val placarcontra = dataSnapshot.child("placarcontra").getValue(Long::class.java)!! + placar1!!

                                if (placar2 > placar1) {

                                    ref4.child("partidaganha").setValue(dataSnapshot.child("partidaganha").getValue(Long::class.java)!!.minus(1L))

                                } else if (placar2 < placar1) {
                                    ref4.child("partidaperdida").setValue(dataSnapshot.child("partidaperdida").getValue(Long::class.java)!!.plus(1L))
                                }
                                if (placar1 < 21) {

                                    ref4.child("capotepro").setValue(dataSnapshot.child("capotepro").getValue(Long::class.java)!!.minus(1L))

                                } else if (placar2 < 21) {
                                    ref4.child("capotecontra").setValue(dataSnapshot.child("capotecontra").getValue(Long::class.java)!!.plus(1L))
                                }

                                ref4.child("placarpro").setValue(placarpro)
                                ref4.child("placarcontra").setValue(placarcontra)
                            }

                            override fun onCancelled(databaseError: DatabaseError) {
                            }
                        })
                        // Adjusts pontos for all four players only when one side leads. Equal
                        // scores match neither branch, so pontos is left unchanged. The !! here
                        // throws if either score was missing from the snapshot.
                        if (placar1!! > placar2!!) {
                            val idJogador1 = Base64Custom.codificarBase64(Jogador1)
                            val idJogador2 = Base64Custom.codificarBase64(Jogador2)
                            val idJogador3 = Base64Custom.codificarBase64(Jogador3)
                            val idJogador4 = Base64Custom.codificarBase64(Jogador4)
                            // ref points at the player node and reads its pontos child, while ref2
                            // to ref4 point straight at pontos; both forms reach the same field.
                            val ref = ref1.child("" + keyChampionship).child("ranking").child("" + idJogador1)
                            val ref2 = ref1.child("" + keyChampionship).child("ranking").child("" + idJogador2).child("pontos")
                            val ref3 = ref1.child("" + keyChampionship).child("ranking").child("" + idJogador3).child("pontos")
                            val ref4 = ref1.child("" + keyChampionship).child("ranking").child("" + idJogador4).child("pontos")

                            ref.addListenerForSingleValueEvent(object : ValueEventListener {

                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    // pontos is read as Double because of the 0.5 steps. For 40 to
                                    // 15, jogador1 and jogador2 move by -2 and jogador3 and
                                    // jogador4 by +1; for 40 to 25 the moves are -1 and +0.5.
                                    val newValueJogador1 = if (placar2 < 21) { dataSnapshot.child("pontos").getValue(Double::class.java)!! - 2 } else {
                                        dataSnapshot.child("pontos").getValue(Double::class.java)!! - 1
                                    }
                                    ref.child("pontos").setValue(newValueJogador1)
                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                }
                            })
                            ref2.addListenerForSingleValueEvent(object : ValueEventListener {

                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    val newValueJogador2 = if (placar2 < 21) { dataSnapshot.getValue(Double::class.java)!! - 2 } else {
                                        dataSnapshot.getValue(Double::class.java)!! - 1
                                    }
                                    ref2.setValue(newValueJogador2)
                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                }
                            })
                            ref3.addListenerForSingleValueEvent(object : ValueEventListener {

                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    // Step size depends on the same placar2 < 21 test as for
                                    // jogador1 and jogador2.
                                    val newValueJogador3 = if (placar2 < 21) { dataSnapshot.getValue(Double::class.java)!! + 1 } else {
                                        dataSnapshot.getValue(Double::class.java)!! + 0.5
                                    }
                                    ref3.setValue(newValueJogador3)
                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                }
                            })
                            ref4.addListenerForSingleValueEvent(object : ValueEventListener {

                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    val newValueJogador4 = if (placar2 < 21) { dataSnapshot.getValue(Double::class.java)!! + 1 } else {
                                        dataSnapshot.getValue(Double::class.java)!! + 0.5
                                    }
                                    ref4.setValue(newValueJogador4)

                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                }
                            })

                        } else if (placar1 < placar2) {
                            // Only jogador3 and jogador4 are encoded again here; idJogador1 and
                            // idJogador2 come from the enclosing scope with the same values.
                            val idJogador3 = Base64Custom.codificarBase64(Jogador3)
                            val idJogador4 = Base64Custom.codificarBase64(Jogador4)
                            // In this branch all four refs point straight at pontos.
                            val ref = ref1.child("" + keyChampionship).child("ranking").child("" + idJogador1).child("pontos")
                            val ref2 = ref1.child("" + keyChampionship).child("ranking").child("" + idJogador2).child("pontos")
                            val ref3 = ref1.child("" + keyChampionship).child("ranking").child("" + idJogador3).child("pontos")
                            val ref4 = ref1.child("" + keyChampionship).child("ranking").child("" + idJogador4).child("pontos")



                            ref.addListenerForSingleValueEvent(object : ValueEventListener {

                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    // Mirror of the other branch. For 15 to 40, jogador1 and
                                    // jogador2 move by +1 and jogador3 and jogador4 by -2; for 25
                                    // to 40 the moves are +0.5 and -1.
                                    val newValueJogador1 = if (placar1 < 21) { dataSnapshot.getValue(Double::class.java)!! + 1 } else {
                                        dataSnapshot.getValue(Double::class.java)!! + 0.5
                                    }
                                    ref.setValue(newValueJogador1)
                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                }
                            })
                            ref2.addListenerForSingleValueEvent(object : ValueEventListener {

                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    val newValueJogador2 = if (placar1 < 21) { dataSnapshot.getValue(Double::class.java)!! + 1 } else {
                                        dataSnapshot.getValue(Double::class.java)!! + 0.5
                                    }
                                    ref2.setValue(newValueJogador2)
                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                }
                            })
                            // Same placar1 < 21 test decides the step for jogador3 and jogador4.
                            ref3.addListenerForSingleValueEvent(object : ValueEventListener {

                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    val newValueJogador3 = if (placar1 < 21) { dataSnapshot.getValue(Double::class.java)!! - 2 } else {
                                        dataSnapshot.getValue(Double::class.java)!! - 1
                                    }
                                    ref3.setValue(newValueJogador3)

                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                }
                            })
                            ref4.addListenerForSingleValueEvent(object : ValueEventListener {

                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    val newValueJogador4 = if (placar1 < 21) { dataSnapshot.getValue(Double::class.java)!! - 2 } else {
                                        dataSnapshot.getValue(Double::class.java)!! - 1
                                    }
                                    ref4.setValue(newValueJogador4)
                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                }
                            })

                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                    }
                })

                // Runs right after the match read is started, without waiting for it, so the
                // dialog uses only partida from onCreate and ts.
                val valuetsInicial = partida.tsinicial
                Log.d(TAG, "Valor do tsinicial fora " + partida.tsinicial.toString())
                // tsinicial is stored negated, so multiplying by -1 restores milliseconds. data is
                // the elapsed time from the start time to ts.
                var data = datetime.time - (valuetsInicial * -1)
                var datetimeInicial = Date(valuetsInicial * -1)
                println(df.format(datetimeInicial))
                // Example: 3,725,000 ms gives 3725 s, so segundos is 5, minutos is 62, minutosR is
                // 2 and horas is 1.
                var tempoEmSegundos = TimeUnit.MILLISECONDS.toSeconds(data)
                Log.d(TAG, "Segundos: " + tempoEmSegundos.toString())
                var segundos = tempoEmSegundos % 60
                Log.d(TAG, "Segundos: " + segundos.toString())
                var minutos = tempoEmSegundos / 60
                var minutosR = minutos % 60
                Log.d(TAG, "minutos: " + minutosR.toString())
                // Taken modulo 24, so a match longer than a day shows only the leftover hours.
                var horas = (minutos / 60) % 24




                // Explicit outer reference, because inside the when branch a bare this would not
                // name the activity.
                val context = this@CounterActivity
                val builder = AlertDialog.Builder(context)

// Set up the views for the resultset inside Linear layout
                val dialog_layout = LinearLayout(context)
                // The duration text uses the three values computed above.
                val dateTime = "A partida teve $horas horas, $minutosR minutos e $segundos segundos"

                dialog_layout.orientation = LinearLayout.VERTICAL

                builder.setTitle("Resumo da Partida")

// Set the message show for the Alert time
                builder.setMessage(dateTime)
                // Not cancelable, so only the OK button closes the dialog and, through finish, the
                // screen.
                builder.setCancelable(false)

// Set the OK button, which closes the activity
                builder.setNegativeButton("OK") { dialog, which ->
                    finish()
                }

// Set the layout view object to the AlertDialog builder.
                builder.setView(dialog_layout)

// Create the AlertDialog and show it
                builder.create()
                // Builds and shows the dialog, while the ranking reads above may still be in
                // flight.
                builder.show()

                // Returning true marks the item as handled.
                true
            }
            // The up arrow goes through the same delete prompt as the system back button.
            android.R.id.home -> {
                Log.d(TAG, "botao sair pressionado")
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)

        }

    }

    /**
     * Both back and up pass through this prompt, so leaving the screen here either deletes the
     * match or does nothing. "Yes" first lets the activity finish through super, then removes the
     * match node.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Delete?")
        builder.setMessage("Are you sure you want to delete this match?")
        builder.setPositiveButton("Yes") { dialog, which ->
            super.onBackPressed()
            Log.d("MainActivity", "onBackPressed")
            Toast.makeText(this, "Match Erased!", Toast.LENGTH_LONG).show()

            // The key is read again from the intent, so it names the same node as rootRef.
            val message = intent.getStringExtra(MainActivity().EXTRA_MESSAGE)
            val database = FirebaseDatabase.getInstance()
            // Path string built under championship/<keyChampionship>/partidas, the same place
            // onCreate reads from; removeValue deletes the whole match, scores included.
            val ref2 = database.getReference("championship/${keyChampionship}/partidas").child("" + message)
            ref2.removeValue()

        }
        // "No" only closes the prompt and leaves the match and the screen as they were.
        builder.setNegativeButton("No") { dialog, which ->
            dialog.dismiss()
        }
        builder.show()
    }
}
