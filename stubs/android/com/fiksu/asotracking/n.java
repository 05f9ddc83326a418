// Stand-in for the Fiksu app-tracking SDK's event class (obfuscated name n; not served): logs the events, sends nothing.
package com.fiksu.asotracking;

import android.content.Context;
import android.util.Log;

public class n {

    /** Registration event. */
    public static void a(Context context, String username) {
        Log.d("Fiksu", "registration " + username);
    }

    /** Purchase event. */
    public static void a(Context context, String username, double price, String currency) {
        Log.d("Fiksu", "purchase " + username + " " + price + " " + currency);
    }
}
