/*
 * Startup screen that checks the network once, in onCreate, and hands on: HomeActivity when mobile
 * data or wifi is connected or connecting, NoInternet otherwise, and then it finishes so that Back
 * never returns to it.
 */
package com.syrinex.txt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class LodingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loding);

        ConnectivityManager conMar = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = conMar.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conMar.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo gives null for a network type the device lacks, as on a wifi-only device,
        // so each is checked for null before it is asked.
        boolean connected = mobile != null && mobile.isConnectedOrConnecting() ||
                wifi != null && wifi.isConnectedOrConnecting();
        Intent intent = new Intent(LodingActivity.this, connected ? HomeActivity.class : NoInternet.class);
        startActivity(intent);
        finish();
    }
}
