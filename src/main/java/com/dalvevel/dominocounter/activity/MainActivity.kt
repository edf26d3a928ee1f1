/*
 * Builds the app's main screen: it reads the chosen championship from a private preferences file,
 * shows a guide overlay when none is chosen, and opens the tutorial until its flag is set. It also
 * records the signed-in Firebase user and wires a four-tab pager to its tab bar. The side drawer
 * gets a "New Championship" item and a submenu filled from the user's championship keys in the
 * database. Each submenu item id is stored in preferences, mapped to its championship key.
 * Choosing an item writes keyChampionship, fetches that championship's config to store its name
 * and owner, then restarts the activity so onCreate rebuilds the title and menus from the new
 * values.
 */
package com.dalvevel.dominocounter.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.config.ConfiguracaoFirebase
import com.dalvevel.dominocounter.help.Base64Custom
import com.dalvevel.dominocounter.help.Preferencias
import com.dalvevel.dominocounter.model.Campeonato
import com.dalvevel.dominocounter.model.Usuario
import com.github.amlcurran.showcaseview.ShowcaseView
import com.github.amlcurran.showcaseview.targets.PointTarget
import com.github.amlcurran.showcaseview.targets.Target
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    // Preferences file shared by every handler here; it holds tutorialStatus, keyChampionship,
    // nameChampionship, owner and the numeric item-id keys written while the drawer submenu is
    // filled.
    val PREFS_FILENAME = "com.dalvevel.dominocounter.prefs"
    val EXTRA_MESSAGE = "com.dalvevel.dominocounter.MESSAGE"

    val TAG = "MainActivity"

    // vars
    private var uid: String? = null
    // Filled in onCreate from the current Firebase user; its nome and email feed the drawer
    // header.
    var usuario: Usuario? = null
    // Assigned at the very start of onCreate; every later handler dereferences it with !!, so they
    // depend on onCreate having run first.
    var prefs: SharedPreferences? = null
    private var owner: String? = null
    // Kept only when no championship name is stored; otherwise it stays null.
    var showcase: ShowcaseView.Builder? = null

    /**
     * The [android.support.v4.view.PagerAdapter] that will provide
     * fragments for each of the sections. We use a
     * [FragmentPagerAdapter] derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * [android.support.v4.app.FragmentStatePagerAdapter].
     */
    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter
    // Set in onCreate and later used by deslogarUsuario to sign out.
    private var usuarioAutenticacao: FirebaseAuth? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Opened before anything else because the title, the guide overlay and the tutorial check
        // all read from it.
        prefs = this.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

        // Defaults to false, so on a first launch the tutorial below opens; the help menu item
        // resets it to false.
        val tutorialStatus = prefs!!.getBoolean("tutorialStatus", false)
        // "DEFAULT" marks that no championship has been chosen; a real name is written only after
        // a submenu item is picked in onNavigationItemSelected.
        val nameChampionship = prefs!!.getString("nameChampionship", "DEFAULT")

        if (nameChampionship != "DEFAULT") {
            setSupportActionBar(toolbar)
            // For a stored name "Liga" the toolbar reads "Five-up - Liga".
            supportActionBar?.title = "Five-up - $nameChampionship"
        } else {
            // The guide is anchored to screen point (0,0) rather than to a view.
            val fakeTarget: Target = PointTarget(0,0)
            val nav: Button = Button(this)
            nav.setBackgroundColor(200)
            nav.setEnabled(false)

            // blockAllTouches keeps the screen underneath inert, and hideOnTouchOutside lets a tap
            // outside dismiss the guide.
            showcase = ShowcaseView.Builder(this)
                    .setTarget(fakeTarget)
                    .setContentTitle("No championship selected")
                    .setContentText("Click in is button to open the menu where you can select the championship you want or you can create a brand new championship and invite your friends! :D")
                    .blockAllTouches()
                    .hideOnTouchOutside()

            showcase?.build()
        }

        if (!tutorialStatus){
            // The tutorial opens on top of this screen while the rest of onCreate keeps building
            // the UI underneath.
            startActivity(Intent(this, TutorialFragment::class.java))
        }

        // recuperar dados do usuario logado
        usuarioAutenticacao = ConfiguracaoFirebase.getFirebaseAutenticacao()
        // currentUser can be null; the safe calls below then pass null along instead of throwing.
        val firebaseUser: FirebaseUser? = usuarioAutenticacao!!.currentUser
        Log.d(TAG, "" + firebaseUser?.displayName)
        Log.d(TAG, firebaseUser?.email)
        val preferencias: Preferencias = Preferencias(this)
        // identificador de usuario logado
        uid = Base64Custom.codificarBase64(firebaseUser?.email)
        preferencias.salvarDados(uid)

        //instancia o obj usuario encapsulando blocos
        usuario = Usuario()
        // The id, name and email are all set before salvar is called below.
        usuario?.id = uid
        usuario?.nome = firebaseUser?.displayName
        usuario?.email = firebaseUser?.email

        //salva usuario
        usuario?.salvar()
        Log.d(TAG, usuario?.id)
        Log.d(TAG, usuario?.email)
        Log.d(TAG, "" + usuario?.nome)

        setSupportActionBar(toolbar)


        // The adapter gets the support fragment manager, which owns the four tab fragments.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        // Set up the ViewPager with the sections adapter.
        container.adapter = mSectionsPagerAdapter

        // This listener and the tab listener below link the pager and the tabs both ways: a swipe
        // moves the tab indicator, and a tab tap changes the page.
        container.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))

        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(container))

        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Starting a match needs a stored championship key; without one only a Snackbar is
                // shown.
                var keyChampionship = prefs!!.getString("keyChampionship", "DEFAULT")
                if (keyChampionship == "DEFAULT") {
                    Snackbar.make(findViewById<FloatingActionButton>(R.id.fab), "Choose a championship or create one to start a match", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show()
                } else {
                    val intent = Intent(this@MainActivity, ChamaPartida::class.java)
                    startActivity(intent)
                }
            }
        })

        // menu lateral
        val toggle = ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState()
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(object : DrawerLayout.DrawerListener{
            override fun onDrawerStateChanged(newState: Int) {
            }
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }
            override fun onDrawerClosed(drawerView: View) {
            }
            override fun onDrawerOpened(drawerView: View) {
                Log.d(TAG, "Drawer is open! We can")
                // mostra o guia do menu enquanto nenhum campeonato foi escolhido
                if (nameChampionship == "DEFAULT") {
                    // The second setTarget call replaces the first, so the guide points at
                    // (200,700).
                    ShowcaseView.Builder(this@MainActivity)
                            .setTarget(PointTarget(0,0))
                            .setContentTitle("Create a new championship or choose one")
                            .setContentText("If you want to be part of an existing championship ask a friend to invite you!")
                            .setTarget(PointTarget(200,700))
                            .hideOnTouchOutside()
                            .blockAllTouches()
                            .build()
                }

            }

        })

        // Drawer item taps are routed to onNavigationItemSelected.
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        //menu lateral
        val hView: View = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val nav_name =  hView.findViewById<TextView>(R.id.tv_header_name_main)
        val nav_email = hView.findViewById<TextView>(R.id.tv_header_email_main)
        val nav_avatar = hView.findViewById<CircleImageView>(R.id.img_header_profile_image)

        nav_avatar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@MainActivity, PreferenceActivity::class.java)
                startActivity(intent)
            }
        })

        Log.d(TAG,"nome: ${usuario?.nome} email: ${usuario?.email} url: ${usuario?.avatar}")
        // The name and email are set right away from the local usuario; the avatar can only be
        // loaded after the database read below.
        nav_name.text = usuario?.nome
        nav_email.text = usuario?.email

        // meus campeonatos em menu lateral
        val drawer_menu :  NavigationView = findViewById<NavigationView>(R.id.nav_view)
        val drawermenu = drawer_menu.menu


        // Group 0, id 0: onNavigationItemSelected treats this pair as a request to create a
        // championship.
        drawermenu.add(0,0, 0, "New Championship").setIcon(R.drawable.ic_add_championship2)
        // Group 1 marks championship entries; its children are added asynchronously as each config
        // read returns.
        var submenu = drawermenu.addSubMenu(1,0, 0, "Choose the championship")


        val firebase = FirebaseDatabase.getInstance().getReference("/usuarios")

        // A single read of the user's own node fetches the stored avatar URL, which the local
        // usuario built above does not set.
        firebase.child("/$uid").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val userInfo: Usuario? = dataSnapshot.getValue(Usuario::class.java)

                // Loads the avatar URL from the database record into the header image.
                Picasso.get().load(userInfo?.avatar).into(nav_avatar)

                Log.d(TAG, "url: ${usuario?.avatar}")

            }
            override fun onCancelled(databaseError: DatabaseError?) {

            }
        })


        // Each child key under the user's championship node is a championship key; for each one a
        // second single read fetches championship/<key>/config to get the display name.
        firebase.child("/$uid").child("championship").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (it in dataSnapshot.children){
                    val ref = FirebaseDatabase.getInstance().reference
                    ref.child("championship").child(it.key).child("config").addListenerForSingleValueEvent(object : ValueEventListener{
                        override fun onCancelled(e: DatabaseError?) {
                        }

                        // Responses arrive in any order, and each takes the current itemid when it
                        // lands. For example, the first reply to return gets id 0 and prefs entry
                        // "0", and the next gets "1", so menu order follows arrival order.
                        override fun onDataChange(dataSnapshot: DataSnapshot?) {
                            var camp = dataSnapshot?.getValue(Campeonato::class.java)
                            //setando menu
                            submenu.add(1, itemid, 0, camp?.nome)
                            //salvando em prefs
                            val editor = prefs!!.edit()
                            // This id-to-key entry lets onNavigationItemSelected recover the
                            // championship key from the tapped item's id.
                            editor.putString(itemid.toString(), it.key)
                            editor.apply()
                            Log.d(TAG,"nome: ${camp?.nome} gID: $groupid iID: $itemid")
                            // groupid is only written to the log; the submenu group stays 1.
                            groupid++
                            itemid++
                        }
                    })


                    Log.d(TAG, "key: ${it.key}")
                }
                Log.d(TAG, "url: ${usuario?.avatar}")
            }
            override fun onCancelled(databaseError: DatabaseError?) {
            }
        })
        // Runs before either database read returns, using usuario.avatar; the read at the avatar
        // listener loads into the same view when it completes.
        Picasso.get().load(usuario?.avatar).into(nav_avatar)

    }

    override fun onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        Log.d(TAG, "Drawer opened!")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_configuracoes -> {
                // The settings item needs a chosen championship; if there is one, its config is
                // read to decide between the edit and view screens.
                var championshipKEY = prefs!!.getString("keyChampionship", "DEFAULT")
                if (championshipKEY == "DEFAULT") {
                    Snackbar.make(findViewById<FloatingActionButton>(R.id.fab), "Choose a championship or create one to view championship settings", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show()
                } else {
                    val firebase = FirebaseDatabase.getInstance().getReference("championship/$championshipKEY/config")
                    firebase.addListenerForSingleValueEvent(object : ValueEventListener{
                        override fun onDataChange(dataSnapshot: DataSnapshot?) {
                            val value = dataSnapshot!!.getValue(Campeonato::class.java)
                            val owner = value?.owner
                            // Both values are Base64 email keys, so only the user who owns the
                            // championship gets the edit screen.
                            if (uid == owner) {
                                val intent = Intent(this@MainActivity, EditChampionshipActivity::class.java)
                                startActivity(intent)
                                Log.d(TAG,"uid $uid owner $owner")
                            } else {
                                val intent = Intent(this@MainActivity, ViewChampionshipActivity::class.java)
                                startActivity(intent)
                                Log.d(TAG,"commom user $uid owner $owner")
                            }
                        }
                        override fun onCancelled(databaseError: DatabaseError?) {
                        }
                    })


                }
                return true
            }
            R.id.item_invite -> {

                // Inviting also requires a stored championship key.
                val keyCampChoosed = prefs!!.getString("keyChampionship", "DEFAULT")

                if (keyCampChoosed == "DEFAULT"){
                    Snackbar.make(findViewById<FloatingActionButton>(R.id.fab), "Choose a championship or create one to invite players", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show()
                } else {
                    val intent = Intent(this, InviteActivity::class.java)
                    startActivity(intent)
                }

                return true
            }
            R.id.item_sair -> {
                deslogarUsuario()
                return true
            }
            R.id.item_help -> {
                // Resets the flag that onCreate checks, then opens the tutorial right away.
                prefs!!.edit().putBoolean("tutorialStatus", false).apply()
                startActivity(Intent(this, TutorialFragment::class.java))
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Signs out, opens the login screen and finishes this activity so Back does not return to it.
    fun deslogarUsuario(){
        this.usuarioAutenticacao!!.signOut()

        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()

    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.

        if(item.groupId == 0){
            // Id 0 in group 0 is the "New Championship" item added in onCreate; id 1 only writes a
            // log entry.
            if (item.itemId == 0){

                val intent = Intent(this, NewChampionshipActivity::class.java)
                startActivity(intent)

                Log.d(TAG,"gID: ${item.groupId} itemID: ${item.itemId} order: ${item.order} primeiro if")
            } else if (item.itemId == 1){

                Log.d(TAG,"gID: ${item.groupId} itemID: ${item.itemId} order: ${item.order} primeiro if")

            }
        } else if (item.groupId == 1){

            //pegando a key no prefs
            val keyCamp = prefs!!.getString(item.itemId.toString(), "DEFAULT")
            // Remembered so onCancelled can restore the previous selection.
            val oldKeyCamp = prefs!!.getString("keyChampionship", null)
            val editor = prefs!!.edit()
            editor.putString("keyChampionship", keyCamp)
            // Commit leito e escrito em prefs
            editor.commit()
            FirebaseDatabase.getInstance().getReference("championship/$keyCamp/config").addListenerForSingleValueEvent(object : ValueEventListener{
                override fun onDataChange(dataSnapshot: DataSnapshot?) {
                    // The name and owner come from the same config node that the submenu filling
                    // and the settings item read.
                    val name = dataSnapshot!!.child("nome").getValue(String::class.java)
                    val owner = dataSnapshot.child("owner").getValue(String::class.java)
                    Toast.makeText(this@MainActivity, "Championship $name selected!", Toast.LENGTH_LONG).show()
                    //salvando no prefs
                    editor.putString("nameChampionship", name)
                    editor.putString("owner", owner)
                    // Committed before the restart so the new instance's onCreate reads the fresh
                    // name for its title.
                    editor.commit()

                    // Finishes and relaunches this activity so the title, the guide overlay and
                    // the drawer submenu are rebuilt for the new selection.
                    this@MainActivity.finish()
                    val intent = Intent(this@MainActivity, MainActivity::class.java)
                    startActivity(intent)

                }
                override fun onCancelled(databaseError: DatabaseError?) {
                    // Puts the old key back; when there was none, putString with null removes the
                    // entry, so the app reads "DEFAULT" again.
                    editor.putString("keyChampionship", oldKeyCamp)
                    editor.commit()
                    Toast.makeText(this@MainActivity, "Championship not selected!", Toast.LENGTH_LONG).show()
                }
            })


            //se caiu aqui, um subitem do submenu foi escolhido
            Log.d(TAG,"key: $keyCamp gID: ${item.groupId} itemID: ${item.itemId} order: ${item.order} segundo if")
            Log.d(TAG,"key salva em prefs/keyChampioniship: ${prefs!!.getString("keyChampionship", "DEFAULT")}")
        }


        // The drawer closes at once, before the asynchronous config read returns.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }
    // Counters shared by all the config callbacks in onCreate. They start at 0 in each new
    // instance, so ids and prefs entries are reassigned after every restart.
    var groupid: Int = 0
    var itemid: Int = 0
    private var championshipSubmenu: Menu? = null

    // Supplies a fixed set of four fragments, one per tab, by position.
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            when(position){
                0 -> return MyMatchesFragment()
                1-> return AllMatchesFragment()
                2 -> return Tab3Ranking()
                else -> {
                    return Tab4Hall()
                }

            }
        }

        /**
         * Must match the cases in getItem so that every tab has a page.
         */
        override fun getCount(): Int {
            // Show 4 total pages.
            return 4
        }

    }


}
