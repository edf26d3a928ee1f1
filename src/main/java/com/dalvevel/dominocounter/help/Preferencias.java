/*
 * Keeps one string, the signed-in user's identifier, in an app-private SharedPreferences file;
 * getIdentificador returns null until salvarDados has stored a value.
 */
package com.dalvevel.dominocounter.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the identifier of the signed-in user on the device.
 */
public class Preferencias {

    private static final String NOME_ARQUIVO = "com.dalvevel.dominocounter.preferencias";
    private static final String CHAVE_IDENTIFICADOR = "identificadorUsuarioLogado";

    private final SharedPreferences preferences;

    public Preferencias(Context contexto) {
        preferences = contexto.getSharedPreferences(NOME_ARQUIVO, Context.MODE_PRIVATE);
    }

    public void salvarDados(String identificadorUsuario) {
        // apply() writes to disk in the background but updates memory at once, so a
        // getIdentificador call right after already sees the new value.
        preferences.edit().putString(CHAVE_IDENTIFICADOR, identificadorUsuario).apply();
    }

    public String getIdentificador() {
        return preferences.getString(CHAVE_IDENTIFICADOR, null);
    }
}
