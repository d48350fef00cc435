/*
 * Shows a no-connection screen from which the user can retry reaching MainActivity or dial a phone
 * number. The shown number is the phone_number entry of the phone_mode preferences, or
 * companyNumber when that entry is absent or blank. The retry button checks connectivity at once.
 * Pull-to-refresh shows the spinner for five seconds, then runs the same check. Either path starts
 * MainActivity when a connected network exists and otherwise shows a toast.
 */
package my.com.belmezo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Notnetwork extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private SwipeRefreshLayout swipe_Ref;
    private Button button_rf;
    private TextView text_call;
    private String companyNumber = "+60300000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_network_state);

        text_call = findViewById(R.id.text_call);
        text_call.setOnClickListener(this);
        SharedPreferences phoneSave = getSharedPreferences("phone_mode", Context.MODE_PRIVATE);
        String phone_line;
        // A missing key, a stored null and a whitespace-only value all fall back to companyNumber.
        if (phoneSave.contains("phone_number")) {
            phone_line = phoneSave.getString("phone_number", null);
            if (phone_line != null) {
                if (phone_line.trim().isEmpty() || phone_line.trim().equals("")) {
                    text_call.setText(companyNumber);
                } else {
                    text_call.setText(phone_line);
                }
            } else {
                text_call.setText(companyNumber);
            }
        } else {
            text_call.setText(companyNumber);
        }

        button_rf = findViewById(R.id.button_rf);
        button_rf.setOnClickListener(this);

        swipe_Ref = findViewById(R.id.swipe_container);
        swipe_Ref.setOnRefreshListener(this);
        swipe_Ref.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.MAGENTA, Color.RED);
    }

    @Override
    public void onRefresh() {
        // The Handler is created on the calling main thread, so the delayed check runs there after
        // 5000 ms and can touch the views and start activities.
        swipe_Ref.setRefreshing(true);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                swipe_Ref.setRefreshing(false);
                if (!isNetworkAvailable()) {
                    Toast.makeText(Notnetwork.this, "No Internet Connection", Toast.LENGTH_SHORT).show();

                } else {
                    // This screen is not finished, so it stays in the back stack beneath
                    // MainActivity.
                    startActivity(new Intent(Notnetwork.this, MainActivity.class));
                }
            }
        }, 5000);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Only an active network that is connected counts as available.
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by reference against the two fields assigned in onCreate.
        if (v == button_rf) {

            if (!isNetworkAvailable()) {
                Toast.makeText(Notnetwork.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(Notnetwork.this, MainActivity.class));
            }

        } else if (v == text_call) {
            // The dial intent uses the number shown: the saved phone_number, else companyNumber.
            Intent intent_call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text_call.getText()));
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call.
            startActivity(intent_call);
        }
    }

}
