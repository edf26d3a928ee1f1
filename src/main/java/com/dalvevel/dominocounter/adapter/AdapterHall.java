/*
 * Builds one list row per Hall entry. Each row shows its 1-based rank, the name and the gold,
 * silver and bronze counts. Every call inflates lista_hall anew, and only the first row shows the
 * gold image.
 */
package com.dalvevel.dominocounter.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevel.dominocounter.R;
import com.dalvevel.dominocounter.model.Hall;

import java.util.ArrayList;

public class AdapterHall extends ArrayAdapter<Hall> {

    private ArrayList<Hall> arrayHall;
    private Context context;

    public AdapterHall(Context c, ArrayList<Hall> lista){
        super(c, 0, lista );
        // This is the same list given to the superclass, and getView indexes it by row position.
        this.arrayHall = lista;
        this.context = c;
    }

    /**
     * Ignores the recycled view passed in and inflates a new row every time. Returns null when the
     * list is null.
     */
    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        //Verifica se a lista está preenchida
        if( arrayHall != null ){
            //inicializar objeto para montagem da view
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            //Monta a view a partir do xml
            v = layoutInflater.inflate(R.layout.lista_hall, parent, false);

            //Recuperar elementos para exibição

            TextView tvContador = (TextView) v.findViewById(R.id.tv_contador);
            ImageView imgOuro = (ImageView) v.findViewById(R.id.imageOuro);
            ImageView imgPrata = (ImageView) v.findViewById(R.id.imagePrata);
            ImageView imgBronze = (ImageView) v.findViewById(R.id.imageBronze);

            TextView tvNome = (TextView) v.findViewById(R.id.tv_nome);
            TextView tvOuro = (TextView) v.findViewById(R.id.tv_golden);
            TextView tvPrata = (TextView) v.findViewById(R.id.tv_silver);
            TextView tvBronze = (TextView) v.findViewById(R.id.tv_bronze);

            Log.d("Teste do AdapterHall", String.valueOf(position));

            //Recupera hall a partir da posicao
            Hall hall = arrayHall.get( position );

            //Alimntando componentes
            if (position == 0){
                // Only row 0 turns on an image; the silver and bronze images keep the visibility
                // they have in the layout.
                imgOuro.setVisibility(View.VISIBLE);
            }

            // Position 0 is shown as "1".
            tvContador.setText(""+(position+1));
            // Concatenation with "" turns a null name into the text "null" instead of throwing.
            tvNome.setText(""+hall.getNome());
            tvOuro.setText("Ouro: "+hall.getGolden());
            tvPrata.setText("Prata: "+hall.getSilver());
            tvBronze.setText("Bronze: "+hall.getBronze());


        } else {
            v = null;
        }



        return v;

    }
}
