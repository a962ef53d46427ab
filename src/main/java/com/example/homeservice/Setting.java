package com.example.homeservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The backend's address, the network check and the account number that every request sends.
 * urlPath points at the server stand-in (stubs/HomeServer.java) on this machine; tests that start
 * it on another port set it.
 */
public class Setting {
    public static String urlPath = "http://localhost:8080/";

    public boolean isOnLine(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String GetCID(Context context) {
        return context.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("CID", "");
    }

    public void SetCID(Context context, String cid) {
        context.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putString("CID", cid).apply();
    }
}
