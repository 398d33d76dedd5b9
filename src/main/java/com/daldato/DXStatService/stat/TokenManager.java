package com.daldato.DXStatService.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class TokenManager {
    /** This install's stat token: made once and then kept. */
    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dx_stat", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            // apply() writes in the background, but the in-memory preferences already hold the
            // token for the next call.
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
