// Part of the Firebase Realtime Database stand-in: push() keys, unique and sorting in time order.
package com.google.firebase.database;

import java.security.SecureRandom;

final class PushId {

    // ASCII order, so the keys sort as strings in the order they were made.
    private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastTime;
    private static final int[] lastRandom = new int[12];

    private PushId() {
    }

    static synchronized String next() {
        long now = System.currentTimeMillis();
        if (now <= lastTime) {
            // Same (or an earlier) millisecond: keep the time part and count the random part up.
            now = lastTime;
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) {
                lastRandom[i]++;
            } else {
                now = ++lastTime;
            }
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        }
        lastTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = CHARS.charAt(lastRandom[i]);
        }
        return new String(id);
    }
}
