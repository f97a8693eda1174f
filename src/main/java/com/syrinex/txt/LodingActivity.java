package com.syrinex.txt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

public class LodingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loding);

        ConnectivityManager conMar = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // network type 0 is mobile, 1 is wifi
        boolean connected = conMar.getNetworkInfo(0).isConnectedOrConnecting() ||
                conMar.getNetworkInfo(1).isConnectedOrConnecting();
        Intent intent = new Intent(LodingActivity.this, connected ? HomeActivity.class : NoInternet.class);
        startActivity(intent);
        finish();
    }
}
