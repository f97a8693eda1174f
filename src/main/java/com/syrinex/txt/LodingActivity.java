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
        // network type 0 is mobile, 1 is wifi
        NetworkInfo mobile = conMar.getNetworkInfo(0), wifi = conMar.getNetworkInfo(1);
        boolean connected = mobile != null && mobile.isConnectedOrConnecting() ||
                wifi != null && wifi.isConnectedOrConnecting();
        Intent intent = new Intent(LodingActivity.this, connected ? HomeActivity.class : NoInternet.class);
        startActivity(intent);
        finish();
    }
}
