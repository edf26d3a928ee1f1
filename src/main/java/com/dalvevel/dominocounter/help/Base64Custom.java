package com.dalvevel.dominocounter.help;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a text, such as an e-mail, as a database key. The URL-safe alphabet keeps '/' out of
 * the key, where it would split the path.
 */
public final class Base64Custom {

    private Base64Custom() {
    }

    public static String codificarBase64(String texto) {
        return Base64.encodeToString(texto.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
