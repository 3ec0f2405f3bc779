/*
 * When the tab becomes visible, this fragment posts the marker picks from bycdvars to analysis.php
 * with DDx=1 and shows a progress bar while waiting. If the reply's "result" is "OK", its "DDx"
 * array becomes a list of models shown through ByCD_FragmentTab3_ListviewAdapter under a header.
 * "LOGOUT" opens the login screen and closes the host activity, and any other result text is shown
 * as a toast. One request queue is created on first load, reused, and tagged with this fragment so
 * onDestroy can cancel its request.
 */
package ir.lanmeren.hematodiagnosis.ui.bycd;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByCD_FragmentTab3 extends Fragment {
    final MyApp globalVars = MyApp.getsInstance();

    private View rootView;
    private ListView listview;
    private ProgressBar loadingProgressBar;
    private LinearLayout ddxheader;
    /**
     * One list kept for the fragment's life. setList clears and refills it, and the adapter built
     * there holds this same list.
     */
    private ArrayList<ByCD_FragmentTab3_DDxModel> DDxList;
    private String SID;
    /**
     * Kept from onCreateView because setList, which runs later from the network callback, needs it
     * to build the adapter.
     */
    private LayoutInflater inflater;
    private RequestQueue MyRequestQueue;

    public static ByCD_FragmentTab3 newInstance() {
        return new ByCD_FragmentTab3();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session ID is read once here. A later change to MyApp's SID is not picked up by this
        // fragment instance.
        SID = globalVars.getSID();
        DDxList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.bycd_fragmenttab3, container, false);
        listview = rootView.findViewById(R.id.bycd_ddxlistview);
        loadingProgressBar = rootView.findViewById(R.id.loadingbycdtab3);
        ddxheader = rootView.findViewById(R.id.bycd_ddxheader3);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Same guard as in Tab2: loading only starts for a resumed fragment that is actually on
        // screen.
        if (isVisibleToUser && isResumed()) {
            if (globalVars.getByCDVars("currTab") != "5") {
                loadData();
            }
        }
        globalVars.setByCDVars("currTab", "3");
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
        // The header and the old list are hidden before the request, so results from a previous
        // load are not shown while the new one is pending.
        loadingProgressBar.setVisibility(View.VISIBLE);
        ddxheader.setVisibility(View.GONE);
        listview.setAdapter(null);

        // Created lazily on the first load and then reused, so repeated visits share one queue.
        if (MyRequestQueue == null) {
            MyRequestQueue = Volley.newRequestQueue(MyApp.getAppContext());
        }
        // The session ID travels in the query string. DDx=1 is the only query difference from
        // Tab4's request to the same script.
        String url = MyApp.getServer() + "analysis.php?SID=" + SID + "&step=1&by=CD&DDx=1";

        // The map passed here is bycdvars itself, so it carries the "currTab" entry along with the
        // marker picks.
        CustomRequest MyRequest = new CustomRequest(Request.Method.POST, url, globalVars.getByCDVars(),
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Hidden before parsing, so the progress bar disappears on every branch,
                    // including a JSON error.
                    loadingProgressBar.setVisibility(View.GONE);
                    try {
                        String result = response.getString("result");
                        if (result.equals("OK")) {
                            setList(response.getJSONArray("DDx"));
                        }
                        else if (result.equals("LOGOUT")) {
                            startActivity(new Intent(MyApp.getAppContext(), LoginActivity.class));
                            // Finishing the host activity keeps Back from returning to the tabs
                            // after the user is sent to log in.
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
        // cancelAll(this) in onDestroy matches requests by this tag.
        MyRequest.setTag(this);
        MyRequestQueue.add(MyRequest);
    }


    private void setList(JSONArray jArr) {

        // If the array holds three good objects and then a bad one, the three are kept and still
        // shown, because the adapter is built after the catch.
        DDxList.clear();
        try {
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject c = jArr.getJSONObject(i);
                DDxList.add(new ByCD_FragmentTab3_DDxModel(c));
            }
        } catch (JSONException e) {
            Toast.makeText(MyApp.getAppContext(),"Error"+e.toString(),Toast.LENGTH_SHORT).show();
        }

        // A new adapter is set on each load. notifyDataSetChanged is not needed because the
        // ListView rebinds to the new adapter.
        ByCD_FragmentTab3_ListviewAdapter adapter = new ByCD_FragmentTab3_ListviewAdapter(inflater, DDxList);
        listview.setAdapter(adapter);
        ddxheader.setVisibility(View.VISIBLE);
    }

}
