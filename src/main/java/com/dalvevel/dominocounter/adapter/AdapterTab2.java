/*
 * Builds one list row per Partida. Each row shows the four players, the two scores, each player's
 * medal counts and the start time. It also shows a duration, either as a running Chronometer for a
 * match in progress or as a fixed elapsed time otherwise. Every call inflates lista_tab2 anew. The
 * elapsed time comes from the difference between the final and initial timestamps, split into
 * hours, minutes and seconds and zero-padded.
 */
package com.dalvevel.dominocounter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.TextView;

import com.dalvevel.dominocounter.R;
import com.dalvevel.dominocounter.model.Partida;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AdapterTab2 extends ArrayAdapter<Partida> {

    private ArrayList<Partida> contatos;
    private Context context;

    public AdapterTab2(Context c, ArrayList<Partida> objects ){
        super(c, 0, objects );
        this.contatos = objects;
        this.context = c;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        //Verifica se a lista está preenchida
        if( contatos != null ){
            //inicializar objeto para montagem da view
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            //Monta a view a partir do xml
            v = layoutInflater.inflate(R.layout.lista_tab2, parent, false);

            //Recuperar elementos para exibição

            TextView tvValor1 = (TextView) v.findViewById(R.id.tv_valor1);
            TextView tvValor2 = (TextView) v.findViewById(R.id.tv_valor2);

            TextView tvJogador1 = (TextView) v.findViewById(R.id.tv_jogador1);
            TextView tvJogador2 = (TextView) v.findViewById(R.id.tv_jogador2);
            TextView tvJogador3 = (TextView) v.findViewById(R.id.tv_jogador3);
            TextView tvJogador4 = (TextView) v.findViewById(R.id.tv_jogador4);

            TextView tvJog1Medalha = (TextView) v.findViewById(R.id.tv_jog1medalha);
            TextView tvJog2Medalha = (TextView) v.findViewById(R.id.tv_jog2medalha);
            TextView tvJog3Medalha = (TextView) v.findViewById(R.id.tv_jog3medalha);
            TextView tvJog4Medalha = (TextView) v.findViewById(R.id.tv_jog4medalha);

            TextView tv_chronometer = (TextView) v.findViewById(R.id.tv_chronometer);
            Chronometer chron = (Chronometer)  v.findViewById(R.id.chronometer);


            //Recupera a partida a partir da posicao
            Partida partida = contatos.get( position );

            //Medição Final
            Long tsfinal2 = (partida.getTsfinal()*-1);

            // Both timestamps are multiplied by -1 before use as epoch milliseconds, so the stored
            // values carry the opposite sign.
            Date tdfinal = new Date(tsfinal2);


            //Medição Inicial
            Long tsinicial2 = (partida.getTsinicial()*-1);

            // The pattern gives day, abbreviated month and four-digit year, then 24-hour time.
            // Month names follow the default locale and are uppercased below.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm");

            Date  tdinicial = new Date(tsinicial2);
            String LastSeenDate = sdf.format(tdinicial).toUpperCase();




            //// // Calculate difference in milliseconds
            long diff = tdfinal.getTime() - tdinicial.getTime();

            // Calculate difference in seconds
            long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

            ////scale difference
            Long diffSecondsScale = diffSeconds % 60;
            // Takes a duration of 3,725,000 ms, which is 3725 s. That gives 5 seconds, 2 minutes
            // and 1 hour, shown as "01:02:05". Hours are taken modulo 24, so whole days are
            // dropped, and 25 hours shows as "01".
            long diffMinutesScale = (diffSeconds/60) % 60;
            long diffHoursScale = (diffSeconds/60/60) % 24;


            //// Format Display Time
            String diffHoursScale_s = "";
            String diffMinutesScale_s = "";
            String diffSecondsScale_s = "";
            String showtime = "";
            String showFastTime = "";

            // Each part is padded to two digits with a leading zero.
            if (diffHoursScale<10) {
                diffHoursScale_s = "0" + diffHoursScale;
            }else{diffHoursScale_s = "" + diffHoursScale;};
            if (diffMinutesScale<10) {
                diffMinutesScale_s = "0" + diffMinutesScale;
            }else{diffMinutesScale_s = "" + diffMinutesScale;};
            if (diffSecondsScale<10) {
                diffSecondsScale_s = "0" + diffSecondsScale;
            }else{diffSecondsScale_s = "" + diffSecondsScale;};

            showtime = diffHoursScale_s +":"+ diffMinutesScale_s+":"+diffSecondsScale_s;
            // This short form leaves out the hours field.
            showFastTime = diffMinutesScale_s+":"+diffSecondsScale_s;


            ///Pega o tempo de referencia
             if((partida.getTsinicialelapsed()) != null && partida.getStatus().equalsIgnoreCase("Andamento")) {

                 // The Chronometer counts up from a base in the SystemClock.elapsedRealtime
                 // timebase, so tsinicialelapsed is used as a value in that timebase. This branch
                 // needs both a non-null tsinicialelapsed and a status equal to "Andamento",
                 // ignoring case.
                 chron.setBase(partida.getTsinicialelapsed());
                 chron.start();

             }else{

                 // Under one hour the display is mm:ss. Because hours wrap at 24, a match of
                 // exactly one day also lands in this branch.
                 if (diffHoursScale_s.equalsIgnoreCase("00")){
                     chron.setText(showFastTime);
                 }else {
                     chron.setText(showtime);
                 }
             }


            tvValor1.setText(""+ partida.getPlacar1());
            tvValor2.setText(""+ partida.getPlacar2());
            tvJogador1.setText(""+ partida.getJogador1());
            tvJogador2.setText(""+ partida.getJogador2());
            tvJogador3.setText(""+ partida.getJogador3());
            tvJogador4.setText(""+ partida.getJogador4());
            // Each medal line reads as gold - silver - bronze for that player.
            tvJog1Medalha.setText(partida.getJog1gold()+" - "+partida.getJog1silver()+" - "+partida.getJog1bronze());
            tvJog2Medalha.setText(partida.getJog2gold()+" - "+partida.getJog2silver()+" - "+partida.getJog2bronze());
            tvJog3Medalha.setText(partida.getJog3gold()+" - "+partida.getJog3silver()+" - "+partida.getJog3bronze());
            tvJog4Medalha.setText(partida.getJog4gold()+" - "+partida.getJog4silver()+" - "+partida.getJog4bronze());
            // tv_chronometer shows the match start date and time, while the duration is shown by
            // chron.
            tv_chronometer.setText(LastSeenDate);


        } else {
            v = null;
        }


        return v;

    }
}
