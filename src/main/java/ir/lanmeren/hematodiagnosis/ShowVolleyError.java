package ir.lanmeren.hematodiagnosis;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;

/**
 * Tells the user why a server request failed and, when asked to, closes the activity that made
 * it.
 */
public class ShowVolleyError {
    public static void Show(VolleyError error, Activity activity, boolean finish) {
        String message;
        if (error instanceof ParseError) {
            message = "The server's answer could not be read";
        }
        else if (error.networkResponse != null) {
            message = "Server error " + error.networkResponse.statusCode;
        }
        else {
            // No answer at all: no connection or a time-out.
            message = "No connection to the server";
        }
        Toast.makeText(MyApp.getAppContext(), message, Toast.LENGTH_LONG).show();
        if (finish) {
            activity.finish();
        }
    }
}
