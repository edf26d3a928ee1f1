/*
 * Builds one list row per Ranking entry. Each row shows rank, name, points, capotes won and
 * suffered, saldo, and an accuracy percentage with wins over matches played. Each call inflates
 * lista_ranking anew from the stored list. The first three rows show a gold, silver and bronze
 * image.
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
import com.dalvevel.dominocounter.model.Ranking;

import java.util.ArrayList;

public class AdapterRanking extends ArrayAdapter<Ranking> {

    private ArrayList<Ranking> contatos;
    private Context context;

    public AdapterRanking(Context c, ArrayList<Ranking> objects ){
        super(c, 0, objects );
        this.contatos = objects;
        this.context = c;
    }

    /**
     * Ignores the recycled view and inflates a new row on every call. Returns null when the list
     * is null.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {

        //Verifica se a lista está preenchida
        if( contatos != null ){
            //inicializar objeto para montagem da view
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            //Monta a view a partir do xml
            v = layoutInflater.inflate(R.layout.lista_ranking, parent, false);

            //Recuperar elementos para exibição
            TextView tvContador = (TextView) v.findViewById(R.id.tv_contador);


            TextView tvNome = (TextView) v.findViewById(R.id.tv_nome);
            TextView tvTrofeu = (TextView) v.findViewById(R.id.tv_trophy);
            TextView tvBronze = (TextView) v.findViewById(R.id.tv_bronze);
            TextView tvBronzeContra = (TextView) v.findViewById(R.id.tv_capotecontra);
            TextView tvSilver = (TextView) v.findViewById(R.id.tv_silver);
            TextView tvGolden = (TextView) v.findViewById(R.id.tv_golden);

            ImageView imgOuro = (ImageView) v.findViewById(R.id.imageOuro);
            ImageView imgPrata = (ImageView) v.findViewById(R.id.imagePrata);
            ImageView imgBronze = (ImageView) v.findViewById(R.id.imageBronze);



            Log.d("TesteAdapter",String.valueOf(position));

            //Recupera o Ranking a partir da posicao
            final Ranking ranking = contatos.get( position );

            // Rows 0, 1 and 2 get the gold, silver and bronze image in that order, and lower rows
            // show none.
            if (position == 0){
                imgOuro.setVisibility(View.VISIBLE);
            }

            if (position == 1){
                imgPrata.setVisibility(View.VISIBLE);
            }

            if (position == 2){
                imgBronze.setVisibility(View.VISIBLE);
            }

            //Alimntando componentes
            tvContador.setText(""+(position+1));


            // val[0] holds matches won and val[1] holds won plus lost. For example, 7 won and 3
            // lost gives 7 and 10.
            int val[] = new int[10];

            // Each count is converted to text and parsed, so a value that is not integer text
            // throws NumberFormatException, and a null getter result throws NullPointerException.
            val[0] = Integer.parseInt(ranking.getPartidaganha().toString());//Partidas ganhas
            val[1] = Integer.parseInt(ranking.getPartidaperdida().toString()) + val[0];//Partidas jogadas

            // The score totals are parsed the same way, so a bad value here also throws, even
            // though these totals are not displayed.
            val[2] = Integer.parseInt(ranking.getPlacarpro().toString());
            val[3] = Integer.parseInt(ranking.getPlacarcontra().toString());
            
            tvNome.setText(""+ranking.getNome());
            tvTrofeu.setText("Pontos: "+ranking.getPontos());
            tvBronze.setText("Capote: "+ranking.getCapotepro());
            tvBronzeContra.setText("Capote sofrido: "+ranking.getCapotecontra());
            tvSilver.setText("Saldo: "+ranking.getSaldo());
            // getAccu is scaled to a percent with two decimals, using the default locale's
            // separator. For example, 0.7 with 7 won of 10 played shows "Accu: 70.00% (7/10)".
            tvGolden.setText(String.format("Accu: %.2f", ranking.getAccu() * 100) + "%" + " ("+ val[0] + "/" + val[1]+")");

        } else {
            v = null;
        }

        return v;

    }
}
