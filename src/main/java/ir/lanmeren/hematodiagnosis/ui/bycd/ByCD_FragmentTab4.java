/*
 * When the tab becomes visible, this fragment first clears the suggestion map. It then posts the
 * bycdvars picks to analysis.php without DDx. An "OK" reply provides a "step2Dx" value, stored in
 * the suggestion map, and a "CDS" array of further marker names. Each name becomes a spinner row
 * whose selection is stored in bycdvarssug under that name, so getByCDAll later holds both the
 * Tab2 picks and these. "LOGOUT" and other results are handled as in Tab3, and the tagged request
 * is cancelled in onDestroy.
 */
package ir.lanmeren.hematodiagnosis.ui.bycd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import ir.lanmeren.hematodiagnosis.CustomRequest;
import ir.lanmeren.hematodiagnosis.MyApp;
import ir.lanmeren.hematodiagnosis.R;
import ir.lanmeren.hematodiagnosis.ShowVolleyError;
import ir.lanmeren.hematodiagnosis.ui.login.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByCD_FragmentTab4 extends Fragment {
    final MyApp globalVars = MyApp.getsInstance();
    private View rootView;
    private ProgressBar loadingProgressBar;
    private String SID;
    private RequestQueue MyRequestQueue;

    /**
     * Like Tab2's listener, but it writes to the suggestion map. Each new spinner's initial
     * selection also fires this, so every suggested marker starts with its first option stored.
     */
    private AdapterView.OnItemSelectedListener myListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            String key = parent.getTag().toString();
            globalVars.setByCDVarsSug(key, parent.getSelectedItem().toString());
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public static ByCD_FragmentTab4 newInstance() {
        return new ByCD_FragmentTab4();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session ID is read once per fragment instance, as in Tab3.
        SID = globalVars.getSID();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bycd_fragmenttab4, container, false);
        loadingProgressBar = rootView.findViewById(R.id.loadingbycdtab4);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            if (globalVars.getByCDVars("currTab") != "5") {
                // Clearing before the request means "step2Dx" and the picks from an earlier visit
                // are gone when the new reply arrives.
                globalVars.clearByCDVarsSug();
                loadData();
            }
            // Written after the check, so on the next visit the check sees the tab that was shown
            // before this one.
            globalVars.setByCDVars("currTab", "4");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops an answer still on its way, which would otherwise reach this fragment after its
        // activity is gone, and stops the queue's threads.
        if (MyRequestQueue != null) {
            MyRequestQueue.cancelAll(this);
            MyRequestQueue.stop();
        }
    }

    private void loadData() {
        TableLayout tl = rootView.findViewById(R.id.bycdtab4_table);
        // Old rows are removed before the request, so a reload does not stack a second set of
        // rows, and the table stays empty while loading.
        tl.removeAllViews();

        loadingProgressBar.setVisibility(View.VISIBLE);

        if (MyRequestQueue == null) {
            MyRequestQueue = Volley.newRequestQueue(MyApp.getAppContext());
        }
        // Same script and parameters as Tab3 except DDx=1.
        String url = MyApp.getServer() + "analysis.php?SID=" + SID + "&step=1&by=CD";

        CustomRequest MyRequest = new CustomRequest(Request.Method.POST, url, globalVars.getByCDVars(),
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    loadingProgressBar.setVisibility(View.GONE);
                    try {
                        String result = response.getString("result");
                        if (result.equals("OK")) {
                            // Stored before the rows are built, and kept in the suggestion map
                            // alongside the pick entries.
                            globalVars.setByCDVarsSug("step2Dx", response.getString("step2Dx"));
                            setData(response.getJSONArray("CDS"));
                        }
                        else if (result.equals("LOGOUT")) {
                            startActivity(new Intent(MyApp.getAppContext(), LoginActivity.class));
                            getActivity().finish();
                        }
                        else {
                            Toast.makeText(MyApp.getAppContext(), result, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(MyApp.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingProgressBar.setVisibility(View.GONE);
                    ShowVolleyError.Show(error, getActivity(), false);
                }
            }
        );
        MyRequest.setTag(this);
        MyRequestQueue.add(MyRequest);

    }

    /**
     * Builds one row per "CDS" entry, each entry an object with a "name". For
     * [{"name":"X"},{"name":"Y"}] this gives two rows whose spinners have ids 10 and 11 and tags
     * "X" and "Y".
     */
    private void setData(JSONArray jArr) {
        Context cntx = this.getContext();
        TableLayout tl = rootView.findViewById(R.id.bycdtab4_table);

        try {
            for (int i=0; i < jArr.length(); i++) {
                JSONObject c = jArr.getJSONObject(i);
                String CDName = c.getString("name");

                TableRow row = new TableRow(cntx);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(lp);

                TextView tv = new TextView(cntx);
                tv.setText(CDName);

                // Every suggested marker uses the shared bycd_cd option list.
                ArrayAdapter<String> adp = new ArrayAdapter<>(cntx, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.bycd_cd));
                Spinner sp = new Spinner(cntx);
                sp.setAdapter(adp);
                sp.setId(10+i);
                sp.setTag(CDName);
                sp.setOnItemSelectedListener(myListener);

                row.addView(tv);
                row.addView(sp);
                // If a later entry fails to parse, the rows already added stay, the rest are
                // skipped, and the error is only printed to the log.
                tl.addView(row,i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
