/*
 * Shows a splash screen, then asks the server for its current version string and picks the next
 * screen. If the string matches currentVersionName, the login screen opens; otherwise the update
 * screen opens. The splash finishes itself on both paths so Back cannot return to it. On a network
 * error the splash stays open and the error is handed to ShowVolleyError.
 */
package ir.lanmeren.hematodiagnosis;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import ir.lanmeren.hematodiagnosis.ui.login.LoginActivity;
import ir.lanmeren.hematodiagnosis.update.UpdateStart;

public class Splash_Activity extends AppCompatActivity {
    Handler handler;
    private DownloadManager dm;
    boolean isDeleted;
    /**
     * Compared with the whole response body by equals, so only an exact match counts. A body of
     * "1.0\n" differs from "1.0" and leads to the update screen.
     */
    String currentVersionName = "1.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so the delayed call runs on the UI thread.
        handler = new Handler();

        // Posted on the main-thread handler, so checkVersion runs once, 3000 ms after creation,
        // unless the splash is closed before then.
        handler.postDelayed(new Runnable() {
            public void run() {
                checkVersion();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back during the wait closes the app without checking the version or opening a screen.
        handler.removeCallbacksAndMessages(null);
    }

    // for checking version & updating app
    private void checkVersion() {
        // A new queue is built on each call; checkVersion runs once per splash.
        RequestQueue VersionRequestQueue = Volley.newRequestQueue(MyApp.getAppContext());
        String url = MyApp.getServer() + "download/version.php";

        StringRequest VersionStringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (currentVersionName.equals(response)) {
                        Intent intent = new Intent(Splash_Activity.this, LoginActivity.class);
                        startActivity(intent);
                        // Finishing removes the splash from the back stack, so Back from the login
                        // screen does not show it again.
                        finish();
                    }
                    else {
                        Intent myIntent = new Intent(Splash_Activity.this, UpdateStart.class);
                        startActivity(myIntent);
                        finish();
                    }
                }
            } ,
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // No screen is started on this path, so the splash remains showing after the
                    // error is reported.
                    ShowVolleyError.Show(error, Splash_Activity.this, true);
                }
            }
        );
        VersionRequestQueue.add(VersionStringRequest);
    }
}
