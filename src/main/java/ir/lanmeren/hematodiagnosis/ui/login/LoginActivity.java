/*
 * Checks that both fields are filled, then posts them as the UserName and Password form fields of
 * a CustomRequest to login.php under MyApp's server address. The reply's result field decides what
 * happens next. "OK" stores the returned SID and the user name in the MyApp instance, greets the
 * user and replaces this screen with the menu. Any other result is shown to the user as it stands.
 * Network and parse failures go to ShowVolleyError, which leaves this screen open.
 */
package ir.lanmeren.hematodiagnosis.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import ir.lanmeren.hematodiagnosis.CustomRequest;
import ir.lanmeren.hematodiagnosis.MyApp;
import ir.lanmeren.hematodiagnosis.R;
import ir.lanmeren.hematodiagnosis.Selectby_Activity;
import ir.lanmeren.hematodiagnosis.ShowVolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen. It posts the user name and password, keeps the session id and the user name in
 * MyApp, and opens the menu.
 */
public class LoginActivity extends AppCompatActivity {
    EditText editUserName;
    EditText editPassword;
    Button buttonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editUserName = findViewById(R.id.username);
        editPassword = findViewById(R.id.password);
        buttonLogin = findViewById(R.id.login);
        buttonLogin.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = editUserName.getText().toString();
                String password = editPassword.getText().toString();
                // Only the first empty field is flagged and nothing is sent. With both fields
                // empty, only the user name gets the error.
                if (userName.isEmpty()) {
                    editUserName.setError(getString(R.string.field_required));
                }
                else if (password.isEmpty()) {
                    editPassword.setError(getString(R.string.field_required));
                }
                else {
                    login(userName, password);
                }
            }
        });
    }

    /**
     * The password is only copied into the form map. The user name is final because the response
     * listener needs it again to store and greet.
     */
    private void login(final String userName, String password) {
        // Each sign-in attempt builds its own queue from the application context.
        RequestQueue MyRequestQueue = Volley.newRequestQueue(MyApp.getAppContext());
        String url = MyApp.getServer() + "login.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserName", userName);
        params.put("Password", password);

        CustomRequest MyRequest = new CustomRequest(Request.Method.POST, url, params,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // If the reply has no result field, getString throws and the catch below
                        // shows the exception message.
                        String result = response.getString("result");
                        // Any result other than "OK" is the server's own message, for example for
                        // a wrong password, and is shown as a short toast.
                        if (result.equals("OK")) {
                            // The session id and the user name are stored in MyApp before the menu
                            // opens, so screens started from it can read them.
                            MyApp.getsInstance().setSID(response.getString("SID"));
                            MyApp.getsInstance().setUserName(userName);
                            LoggedInUserView user = new LoggedInUserView(userName);
                            Toast.makeText(getApplicationContext(), getString(R.string.welcome, user.getDisplayName()), Toast.LENGTH_LONG).show();
                            startActivity(new Intent(LoginActivity.this, Selectby_Activity.class));
                            // Finishing removes sign-in from the back stack, so Back from the menu
                            // does not return here.
                            finish();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Passing false keeps the screen open so the user can correct the fields and
                    // try again.
                    ShowVolleyError.Show(error, LoginActivity.this, false);
                }
            }
        );
        MyRequestQueue.add(MyRequest);
    }
}
