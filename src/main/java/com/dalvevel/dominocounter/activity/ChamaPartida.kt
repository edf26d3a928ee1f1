/*
 * Lets the user pick four players of the stored championship and then starts a match with them.
 * Typing in the search box, or returning to the screen, runs a live Realtime Database query on the
 * championship's usuarios. Tapping a result puts its email into the first free of four player
 * slots, and tapping a slot empties it. The done menu item needs all four slots filled. It writes
 * a new match under partidas, copies each player's hall medals into it, creates any missing
 * ranking entries and opens CounterActivity with the match key.
 */
package com.dalvevel.dominocounter.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView

import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.config.ConfiguracaoFirebase
import com.dalvevel.dominocounter.help.AutoResizeTextView
import com.dalvevel.dominocounter.help.Base64Custom
import com.dalvevel.dominocounter.model.Usuario
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

class ChamaPartida : AppCompatActivity() {
    private lateinit var listVPesquisa: ListView
    private lateinit var editPalavra: EditText

    private lateinit var text1: AutoResizeTextView
    private lateinit var text2: AutoResizeTextView
    private lateinit var text3: AutoResizeTextView
    private lateinit var text4: AutoResizeTextView

    /**
     * Holds the Usuario objects of the latest result, while list holds their emails in the same
     * order and backs the list view; both are rebuilt on every result.
     */
    private val listPessoa = ArrayList<Usuario>()
    private val list = ArrayList<String>()
    private val listParametrosPartida = ArrayList<String>()

    private var arrayAdapterPessoa: ArrayAdapter<Usuario>? = null
    /**
     * A new adapter is created for each query result rather than refreshed in place.
     */
    private var arrayAdapterString: ArrayAdapter<String>? = null

    private lateinit var databaseReference: DatabaseReference
    // The search's live listener; each new search and onDestroy remove it.
    private var usuariosQuery: Query? = null
    private var usuariosListener: ValueEventListener? = null
    private var firebaseDatabase : FirebaseDatabase? = null
    /**
     * Set on each tap of a search result and read only inside that tap handler.
     */
    internal lateinit var usuarioSelecionado: String
    private val TAG = "ChamaPartida"
    /**
     * Path segment under championship for every query and write on this screen; it must be loaded
     * before the first search runs.
     */
    internal lateinit var keyChampionship: String

    var prefs : SharedPreferences? = null

    /**
     * Intent extra key under which the new match key is passed to CounterActivity.
     */
    val EXTRA_MESSAGE = "com.dalvevel.dominocounter.MESSAGE"
    /**
     * Name of the private preferences file that keyChampionship is read from.
     */
    val PREFS_FILENAME = "com.dalvevel.dominocounter.prefs"    // declarar preferencias


    val EXTRA_JOG1 = "com.dalvevel.dominocounter.JOG1"
    val EXTRA_JOG2 = "com.dalvevel.dominocounter.JOG2"
    val EXTRA_JOG3 = "com.dalvevel.dominocounter.JOG3"
    val EXTRA_JOG4 = "com.dalvevel.dominocounter.JOG4"

    /**
     * The order matters: preferences and views must be ready before eventoEdit attaches its
     * watcher, since the watcher's searches use keyChampionship and listVPesquisa. The first
     * listing itself comes from onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chama_partida)

        prefs = this.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)  // habilitar para fazer o load da preferencia
        // Falls back to "DEFAULT" when no championship key has been saved, so searches then read
        // championship/DEFAULT.
        keyChampionship = prefs!!.getString("keyChampionship","DEFAULT")

        inicializarComponentes()
        inicializarFirebase()
        eventoEdit()

        // Tapping a filled slot clears it, which frees it for the next tapped result.
        text1.setOnClickListener{
            text1.setText("")
        }
        text2.setOnClickListener{
            text2.setText("")
        }
        text3.setOnClickListener{
            text3.setText("")
        }
        text4.setOnClickListener{
            text4.setText("")
        }

        // Each tapped item is the email string from list, not a Usuario. The check skips an email
        // that already sits in any slot, so one player cannot fill two slots.
        listVPesquisa.setOnItemClickListener { parent, view, i, id ->
            usuarioSelecionado = parent.getItemAtPosition(i) as String

            //Pegar usuario pelo click
            if (usuarioSelecionado != text1.text && usuarioSelecionado != text2.text && usuarioSelecionado != text3.text && usuarioSelecionado != text4.text) {
                // Slots fill top to bottom: the email goes into the first empty one, e.g. with
                // slots 1 and 3 filled it lands in slot 2.
                if (text1.text == "") {
                    text1.setText(usuarioSelecionado)
                } else if (text2.text == "") {
                    text2.setText(usuarioSelecionado)
                } else if (text3.text == "") {
                    text3.setText(usuarioSelecionado)
                } else if (text4.text == "") {
                    text4.setText(usuarioSelecionado)
                } else {
                    // With all four slots filled the tap only logs the email; a slot must be
                    // cleared by tapping it first.
                    Log.d(TAG, usuarioSelecionado)
                }
            }
        }
    }

    /**
     * Every edit of the search box reruns the query with the new text, so the list follows what is
     * typed.
     */
    private fun eventoEdit() {
        editPalavra.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {

                // The trim drops leading and trailing characters at or below a space, control
                // characters included, so "  Jo " searches "Jo".
                val text = editPalavra.text.toString().trim { it <= ' ' }

                pesquisarPalavra(text)
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Builds a query on the championship's usuarios ordered by nome and attaches a live listener
     * to it, replacing the listener of any earlier search.
     */
    private fun pesquisarPalavra(palavra : String)
    {
        // An empty word lists every user of the championship, ordered by nome.
        val usuariosReference: Query = if(palavra == "") {
            databaseReference.child("championship").child(keyChampionship).child("usuarios").orderByChild("nome")
        }else {
            // startAt/endAt with the word plus a very high code point gives a prefix match on
            // nome. For example "Jo" matches "Joana" and "Jorge" but not "ana", and the match is
            // case sensitive. The list still shows emails, not the names being matched.
            databaseReference.child("championship").child(keyChampionship).child("usuarios").orderByChild("nome").startAt(palavra).endAt(palavra+"\uf8ff")
        }

        // Both lists are emptied before the query, and again on each result, so each result
        // replaces the previous one instead of appending to it. Only the newest search listens.
        listPessoa.clear()
        list.clear()

        // Without this removal every earlier search would keep firing too, and older results could
        // overwrite newer ones.
        usuariosListener?.let { usuariosQuery?.removeEventListener(it) }
        usuariosQuery = usuariosReference
        // A value listener fires once with the current data and again on every later change, so
        // the list stays live until the listener is removed.
        usuariosListener = usuariosReference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                listPessoa.clear()
                list.clear()
                for(snapshots in dataSnapshot.children)
                {
                    // Each child snapshot is mapped onto a Usuario, and its email becomes one list
                    // row.
                    var usuario : Usuario? = snapshots.getValue<Usuario>(Usuario::class.java)
                    usuario?.let { listPessoa.add(it) }

                    list.add(usuario!!.email)
                }

                arrayAdapterString = ArrayAdapter(this@ChamaPartida, android.R.layout.simple_list_item_1, list)
                listVPesquisa.adapter = arrayAdapterString
            }

            // A cancelled query changes nothing; the lists keep whatever the last step left in
            // them.
            override fun onCancelled(databaseError: DatabaseError) {

            }

        })
    }

    private fun inicializarFirebase(){
        // Root reference that every search path is built from.
        databaseReference = ConfiguracaoFirebase.getFirebase()
    }

    private fun inicializarComponentes(){
        editPalavra = findViewById(R.id.editPalavra)
        listVPesquisa = findViewById(R.id.listVPesquisa)
        text1 = findViewById(R.id.text1)
        text2 = findViewById(R.id.text2)
        text3 = findViewById(R.id.text3)
        text4 = findViewById(R.id.text4)
    }

    /**
     * Each return to this screen lists all users again, whatever text is still in the search box.
     */
    override fun onResume() {
        super.onResume()

        pesquisarPalavra("")
    }

    /**
     * Removes the live search listener, so database updates no longer reach this destroyed
     * activity's list view.
     */
    override fun onDestroy() {
        super.onDestroy()
        usuariosListener?.let { usuariosQuery?.removeEventListener(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_nova_partida,menu)
        return true
    }

    /**
     * Only item_pronto is handled here; any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        data class Medals(
                val jog1Gold : Int,
                val jog1Silver : Int,
                val jog1Bronze : Int,
                val jog2Gold : Int,
                val jog2Silver : Int,
                val jog2Bronze : Int,
                val jog3Gold : Int,
                val jog3Silver : Int,
                val jog3Bronze : Int,
                val jog4Gold : Int,
                val jog4Silver : Int,
                val jog4Bronze : Int
        )

        // Match record written to the database. Both scores start at 0 and status starts as
        // "Andamento". Defaults are taken when the object is built: tsinicial is the negated
        // wall-clock time, e.g. 1,700,000,000,000 ms stored as -1,700,000,000,000.
        // tsinicialelapsed is milliseconds since boot, and tsfinal starts at 0.
        data class Partida ( val jogador1 : String, val jogador2 : String, val jogador3 : String, val jogador4 : String,
                             val placar1  : Int , val placar2  : Int, val status : String ="Andamento",
                             val tsinicial : Long = -1 * System.currentTimeMillis(),val tsinicialelapsed : Long = SystemClock.elapsedRealtime(), val tsfinal : Long = 0)

        if(item.itemId == R.id.item_pronto){
            Log.d(TAG, "Pressionado")

            //Se a lista de nomes esta concluída
            if(text1.text != "" && text2.text != "" && text3.text != "" && text4.text != "")
            {
                val firebase : FirebaseDatabase = FirebaseDatabase.getInstance()

                // Each player's encoded email is the child key under both hall and ranking for
                // that player.
                val jog1hash = Base64Custom.codificarBase64(text1.text as String)
                val jog2hash = Base64Custom.codificarBase64(text2.text as String)
                val jog3hash = Base64Custom.codificarBase64(text3.text as String)
                val jog4hash = Base64Custom.codificarBase64(text4.text as String)

                val myRef = firebase.getReference("championship/$keyChampionship")
                var partida = Partida(text1.text as String,text2.text as String,text3.text as String,text4.text as String,0,0)

                // push() only generates a new unique key on the client; nothing is written under
                // jobs here, and the key is used to name the match under this championship.
                val matchKeyRef = firebase.getReference("jobs").push()
                var matchKey = matchKeyRef.getKey()

                // Writes the Partida fields as children of the match node; the medal fields are
                // added beside them once the hall read returns.
                myRef.child("partidas").child(""+matchKey).setValue(partida)
                Log.d(TAG, "Key do campeonato a ser usada no listener: "+keyChampionship+myRef)
                // Reads the hall once, asynchronously. The callback uses only captured keys and
                // references, so it can still write after this activity has finished.
                myRef.child("hall").addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // For a player with a hall entry, golden, silver and bronze are read as
                        // Long and stored with the sign flipped. For example 3 gold becomes -3 in
                        // jog1gold, while 0 stays 0. A missing medal child reads as null, and
                        // setting null leaves that field absent.
                        if(dataSnapshot.hasChild(jog1hash))
                        {
                            var medalhaj1 = dataSnapshot.child("${jog1hash}").child("golden").getValue(Long::class.java)
                            var medalhaj2 = dataSnapshot.child("${jog1hash}").child("silver").getValue(Long::class.java)
                            var medalhaj3 = dataSnapshot.child("${jog1hash}").child("bronze").getValue(Long::class.java)

                            Log.d(TAG,"medalhas retornada "+medalhaj1)
                            // The test is simply "non-zero"; zero and null are written unchanged.
                            if(medalhaj1 != null && (medalhaj1 > 0 || medalhaj1 < 0)) medalhaj1 *= -1   //Se for maior que zero ou menor que zero
                            if(medalhaj2 != null && (medalhaj2 > 0 || medalhaj2 < 0)) medalhaj2 *= -1  //Se for maior que zero ou menor que zero
                            if (medalhaj3 != null && (medalhaj3 > 0 || medalhaj3 < 0)) medalhaj3 *= -1   //Se for maior que zero ou menor que zero

                            myRef.child("partidas").child(""+matchKey).child("jog1gold").setValue(medalhaj1)
                            myRef.child("partidas").child(""+matchKey).child("jog1silver").setValue(medalhaj2)
                            myRef.child("partidas").child(""+matchKey).child("jog1bronze").setValue(medalhaj3)
                        }
                        else
                        {   //Coloco 0 (zero) nas medalhas
                            // A player with no hall entry gets 0 for all three medal fields of
                            // this match.
                            myRef.child("partidas").child(""+matchKey).child("jog1gold").setValue(0)
                            myRef.child("partidas").child(""+matchKey).child("jog1silver").setValue(0)
                            myRef.child("partidas").child(""+matchKey).child("jog1bronze").setValue(0)
                        }

                        // The same medal copy for player 2, into jog2gold, jog2silver and
                        // jog2bronze.
                        if(dataSnapshot.hasChild(jog2hash)) {
                            var medalhaj1 = dataSnapshot.child("${jog2hash}").child("golden").getValue(Long::class.java)
                            var medalhaj2 = dataSnapshot.child("${jog2hash}").child("silver").getValue(Long::class.java)
                            var medalhaj3 = dataSnapshot.child("${jog2hash}").child("bronze").getValue(Long::class.java)

                            Log.d(TAG,"medalha retornada "+medalhaj1)
                            if(medalhaj1 != null && (medalhaj1 > 0 || medalhaj1 < 0)) medalhaj1 *= -1   //Se for maior que zero ou menor que zero
                            if(medalhaj2 != null && (medalhaj2 > 0 || medalhaj2 < 0)) medalhaj2 *= -1  //Se for maior que zero ou menor que zero
                            if (medalhaj3 != null && (medalhaj3 > 0 || medalhaj3 < 0)) medalhaj3 *= -1   //Se for maior que zero ou menor que zero

                            myRef.child("partidas").child(""+matchKey).child("jog2gold").setValue(medalhaj1)
                            myRef.child("partidas").child(""+matchKey).child("jog2silver").setValue(medalhaj2)
                            myRef.child("partidas").child(""+matchKey).child("jog2bronze").setValue(medalhaj3)
                        }
                        else
                        {
                            myRef.child("partidas").child(""+matchKey).child("jog2gold").setValue(0)
                            myRef.child("partidas").child(""+matchKey).child("jog2silver").setValue(0)
                            myRef.child("partidas").child(""+matchKey).child("jog2bronze").setValue(0)
                        }

                        // The same medal copy for player 3, into the jog3 fields.
                        if(dataSnapshot.hasChild(jog3hash)) {
                            var medalhaj1 = dataSnapshot.child("${jog3hash}").child("golden").getValue(Long::class.java)
                            var medalhaj2 = dataSnapshot.child("${jog3hash}").child("silver").getValue(Long::class.java)
                            var medalhaj3 = dataSnapshot.child("${jog3hash}").child("bronze").getValue(Long::class.java)

                            Log.d(TAG,"medalha retornada: "+medalhaj1)
                            if(medalhaj1 != null && (medalhaj1 > 0 || medalhaj1 < 0)) medalhaj1 *= -1   //Se for maior que zero ou menor que zero
                            if(medalhaj2 != null && (medalhaj2 > 0 || medalhaj2 < 0)) medalhaj2 *= -1  //Se for maior que zero ou menor que zero
                            if (medalhaj3 != null && (medalhaj3 > 0 || medalhaj3 < 0)) medalhaj3 *= -1   //Se for maior que zero ou menor que zero

                            myRef.child("partidas").child(""+matchKey).child("jog3gold").setValue((medalhaj1))
                            myRef.child("partidas").child(""+matchKey).child("jog3silver").setValue((medalhaj2))
                            myRef.child("partidas").child(""+matchKey).child("jog3bronze").setValue((medalhaj3))

                        }
                        else
                        {
                            myRef.child("partidas").child(""+matchKey).child("jog3gold").setValue(0)
                            myRef.child("partidas").child(""+matchKey).child("jog3silver").setValue(0)
                            myRef.child("partidas").child(""+matchKey).child("jog3bronze").setValue(0)
                        }

                        // The same medal copy for player 4, into the jog4 fields.
                        if(dataSnapshot.hasChild(jog4hash)) {
                            var medalhaj1 = dataSnapshot.child("${jog4hash}").child("golden").getValue(Long::class.java)
                            var medalhaj2 = dataSnapshot.child("${jog4hash}").child("silver").getValue(Long::class.java)
                            var medalhaj3 = dataSnapshot.child("${jog4hash}").child("bronze").getValue(Long::class.java)

                            Log.d(TAG,"medalha retornada: "+medalhaj1)
                            if(medalhaj1 != null && (medalhaj1 > 0 || medalhaj1 < 0)) medalhaj1 *= -1   //Se for maior que zero ou menor que zero
                            if(medalhaj2 != null && (medalhaj2 > 0 || medalhaj2 < 0)) medalhaj2 *= -1  //Se for maior que zero ou menor que zero
                            if (medalhaj3 != null && (medalhaj3 > 0 || medalhaj3 < 0)) medalhaj3 *= -1   //Se for maior que zero ou menor que zero

                            myRef.child("partidas").child(""+matchKey).child("jog4gold").setValue((medalhaj1))
                            myRef.child("partidas").child(""+matchKey).child("jog4silver").setValue((medalhaj2))
                            myRef.child("partidas").child(""+matchKey).child("jog4bronze").setValue((medalhaj3))

                        }
                        else
                        {
                            myRef.child("partidas").child(""+matchKey).child("jog4gold").setValue(0)
                            myRef.child("partidas").child(""+matchKey).child("jog4silver").setValue(0)
                            myRef.child("partidas").child(""+matchKey).child("jog4bronze").setValue(0)
                        }
                    }

                    // A failed hall read writes no medal fields for any of the four players.
                    override fun onCancelled(databaseError: DatabaseError) {

                    }
                })
                // Only the match key is handed over, as a string under EXTRA_MESSAGE.
                val intent = Intent(this, CounterActivity::class.java).apply {
                    val message: String = "" + matchKey
                    listParametrosPartida.add(""+matchKey)
                    listParametrosPartida.add(text1.text as String)
                    listParametrosPartida.add(text2.text as String)
                    listParametrosPartida.add(text3.text as String)
                    listParametrosPartida.add(text4.text as String)
                    putExtra(EXTRA_MESSAGE,message) //key da partida
                }
                // The counter screen opens without waiting for the hall or ranking callbacks, so
                // those writes can land after it has started.
                startActivity(intent)

                //Criado para não exigir que a pessoa seja cadastrada antes - A criação do usuário sera automatica no banco
                val myReff = firebase.getReference("championship/$keyChampionship/ranking")

                // Reads the whole ranking once and then checks each of the four keys in the same
                // snapshot.
                myReff.addListenerForSingleValueEvent(object: ValueEventListener{
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // Creates a ranking entry with all counters at 0 and nome set to the
                        // slot's email, but only when none exists. Existing players keep their
                        // counts.
                        if(!dataSnapshot.hasChild(jog1hash))
                        {
                            //Cria um ponto de inclusao do nome - No caso do jog1
                            myReff.child("${jog1hash}").child("pontos").setValue(0)
                            myReff.child("${jog1hash}").child("placarpro").setValue(0)
                            myReff.child("${jog1hash}").child("placarcontra").setValue(0)
                            myReff.child("${jog1hash}").child("partidaganha").setValue(0)
                            myReff.child("${jog1hash}").child("partidaperdida").setValue(0)
                            myReff.child("${jog1hash}").child("capotepro").setValue(0)
                            myReff.child("${jog1hash}").child("capotecontra").setValue(0)
                            myReff.child("${jog1hash}").child("nome").setValue(text1.text as String)
                        }
                        // The same zeroed entry for player 2 when missing.
                        if(!dataSnapshot.hasChild(jog2hash))
                        {
                            myReff.child("${jog2hash}").child("pontos").setValue(0)
                            myReff.child("${jog2hash}").child("placarpro").setValue(0)
                            myReff.child("${jog2hash}").child("placarcontra").setValue(0)
                            myReff.child("${jog2hash}").child("partidaganha").setValue(0)
                            myReff.child("${jog2hash}").child("partidaperdida").setValue(0)
                            myReff.child("${jog2hash}").child("capotepro").setValue(0)
                            myReff.child("${jog2hash}").child("capotecontra").setValue(0)
                            myReff.child("${jog2hash}").child("nome").setValue(text2.text as String)
                        }
                        // The same zeroed entry for player 3 when missing.
                        if(!dataSnapshot.hasChild(jog3hash))
                        {
                            myReff.child("${jog3hash}").child("pontos").setValue(0)
                            myReff.child("${jog3hash}").child("placarpro").setValue(0)
                            myReff.child("${jog3hash}").child("placarcontra").setValue(0)
                            myReff.child("${jog3hash}").child("partidaganha").setValue(0)
                            myReff.child("${jog3hash}").child("partidaperdida").setValue(0)
                            myReff.child("${jog3hash}").child("capotepro").setValue(0)
                            myReff.child("${jog3hash}").child("capotecontra").setValue(0)
                            myReff.child("${jog3hash}").child("nome").setValue(text3.text as String)
                        }
                        // The same zeroed entry for player 4 when missing.
                        if(!dataSnapshot.hasChild(jog4hash))
                        {
                            myReff.child("${jog4hash}").child("pontos").setValue(0)
                            myReff.child("${jog4hash}").child("placarpro").setValue(0)
                            myReff.child("${jog4hash}").child("placarcontra").setValue(0)
                            myReff.child("${jog4hash}").child("partidaganha").setValue(0)
                            myReff.child("${jog4hash}").child("partidaperdida").setValue(0)
                            myReff.child("${jog4hash}").child("capotepro").setValue(0)
                            myReff.child("${jog4hash}").child("capotecontra").setValue(0)
                            myReff.child("${jog4hash}").child("nome").setValue(text4.text as String)
                        }
                    }
                    // A failed ranking read creates no entries, even for players who lack one.
                    override fun onCancelled(databaseError: DatabaseError) {

                    }
                })

                // Finishing removes this screen from the back stack, and its onDestroy detaches
                // the search listener; the two single-value reads above still complete on their
                // own.
                finish()
            }
            /**
             * The done item counts as handled whether or not a match was started.
             */
            return true
        }

        // Menu items other than item_pronto get the default handling.
        return super.onOptionsItemSelected(item)
    }
}
