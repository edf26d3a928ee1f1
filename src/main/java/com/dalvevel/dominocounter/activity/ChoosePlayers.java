/*
 * Lets the user fill four player slots by searching the Firebase "usuarios" node by name prefix
 * and tapping entries in a list, then opens ChamaPartida once every slot holds text. onCreate
 * binds the views, sets up Firebase, attaches the search box watcher and the click handlers.
 * onResume then runs an empty search that lists all users. Each edit of the search box re-runs
 * pesquisarPalavra, which swaps the single live Firebase listener for a new one. Each result from
 * that listener rebuilds the shown list of emails. Tapping a slot clears it so it can be filled
 * again.
 */
package com.dalvevel.dominocounter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvevel.dominocounter.R;
import com.dalvevel.dominocounter.help.AutoResizeTextView;
import com.dalvevel.dominocounter.model.Usuario;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class ChoosePlayers extends AppCompatActivity {

    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference databaseReference;
    // The search's live listener; each new search and onDestroy remove it.
    private Query usuariosQuery;
    private ValueEventListener usuariosListener;

    /**
     * Holds the email string of the most recently tapped list row.
     */
    String usuarioSelecionado;

    private ArrayAdapter<Usuario> arrayAdapterPessoa;
    private ArrayAdapter<String> arrayAdapterString;


    /**
     * The listener fills these in step, so listPessoa holds each Usuario and list holds that
     * user's email at the same index; only list is bound to the ListView.
     */
    private List<Usuario> listPessoa = new ArrayList<>();
    private List<String> list = new ArrayList<>();

    private EditText editPalavra;
    private ListView listVPesquisa;
    private AutoResizeTextView text1;
    private AutoResizeTextView text2;
    private AutoResizeTextView text3;
    private AutoResizeTextView text4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chama_partida);

        // Views must be bound before eventoEdit and the click handlers below dereference them.
        // Firebase is set up here, ahead of onResume's first search, which needs
        // databaseReference.
        inicializarComponentes();

        inicializarFirebase();

        eventoEdit();


        // Each slot clears itself when tapped, which frees it for the next pick from the list.
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text1.setText("");
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text2.setText("");
            }
        });
        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                text3.setText("");

            }
        });
        text4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text4.setText("");
            }
        });






        listVPesquisa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The adapter is built over the email list, so each item is a String.
                usuarioSelecionado = (String) parent.getItemAtPosition(position);

                // The pick is compared against the current text of each of the four slots, and a
                // match returns before any slot is changed.
                if(usuarioSelecionado.equals(text1.getText())||usuarioSelecionado.equals(text2.getText())||usuarioSelecionado.equals(text3.getText())||usuarioSelecionado.equals(text4.getText())){
                    return;
                }


                else if(text1.getText().equals("")) {
                    text1.setText(usuarioSelecionado);
                }else if(text2.getText().equals("")){
                    text2.setText(usuarioSelecionado);
                }else if(text3.getText().equals("")){
                    text3.setText(usuarioSelecionado);
                }else if(text4.getText().equals("")){
                    text4.setText(usuarioSelecionado);

                }
                else {

                    // No slot is empty, so the pick is only logged and nothing changes.
                    Log.d("TagNome", usuarioSelecionado);
                    return;
                }

                // Once a pick fills the last empty slot, the match screen opens.
                if(text1.length() > 0 && text2.length() > 0 && text3.length() > 0 && text4.length() > 0){
                    Log.d("Teste","Deu certo mamada");
                    // The intent carries no extras, so the chosen emails stay only in this
                    // activity's views.
                    Intent intent = new Intent(ChoosePlayers.this,ChamaPartida.class);
                    startActivity(intent);
                }




            }
        });

    }

    /**
     * After each edit of the search box, a fresh search runs with the box's current text.
     */
    private void eventoEdit(){
        editPalavra.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a box holding only spaces search the same way as an empty one.
                String palavra = editPalavra.getText().toString().trim();
                pesquisarPalavra(palavra);
            }
        });
    }

    private void pesquisarPalavra(String palavra){

        Query query;

        // An empty term lists every user, ordered by the "nome" field.
        if (palavra.equals("")) {

            query = databaseReference.child("usuarios").orderByChild("nome");

        } else {

            query = databaseReference.child("usuarios").orderByChild("nome")
                    .startAt(palavra).endAt(palavra + "\uf8ff");

        }

        // Both lists are emptied before the new listener attaches, and again on each result
        // before the callback appends to them. Only the newest search listens.
        listPessoa.clear();
        list.clear();

        // The first search has no earlier listener to remove.
        if (usuariosListener != null) {
            usuariosQuery.removeEventListener(usuariosListener);
        }
        usuariosQuery = query;
        // addValueEventListener returns the listener it was given, which is kept for later
        // removal. The listener fires once with the current results and again whenever data under
        // the query changes.
        usuariosListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                listPessoa.clear();
                list.clear();

                for (DataSnapshot objSnapshot : dataSnapshot.getChildren()) {
                    // Each child is mapped to a Usuario, but only its email is displayed, even
                    // though the search matched on nome.
                    Usuario obj = objSnapshot.getValue(Usuario.class);
                    listPessoa.add(obj);
                    list.add(obj.getEmail());
                }

            // A new adapter is created for every result, over the same list object.
            arrayAdapterString = new ArrayAdapter<String>(ChoosePlayers.this,
                    android.R.layout.simple_list_item_1,list);
            listVPesquisa.setAdapter(arrayAdapterString);

            }


            // A cancelled query updates nothing.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    private void inicializarFirebase() {


        // The default FirebaseApp is initialised here, before getInstance is called.
        FirebaseApp.initializeApp(this);

        firebaseDatabase = FirebaseDatabase.getInstance();
        // This is the root reference, and every query goes under its "usuarios" child.
        databaseReference = firebaseDatabase.getReference();


    }

    private void inicializarComponentes() {
        editPalavra = (EditText) findViewById(R.id.editPalavra);
        listVPesquisa = (ListView) findViewById(R.id.listVPesquisa);
        text1 = (AutoResizeTextView) findViewById(R.id.text1);
        text2 = (AutoResizeTextView) findViewById(R.id.text2);
        text3 = (AutoResizeTextView) findViewById(R.id.text3);
        text4 = (AutoResizeTextView) findViewById(R.id.text4);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen shows all users again, whatever text remains in the search
        // box. Because onResume also follows onCreate, this call is the initial load.
        pesquisarPalavra("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops further callbacks from touching this activity's views after
        // it is destroyed.
        if (usuariosListener != null) {
            usuariosQuery.removeEventListener(usuariosListener);
        }
    }
}
