/*
 * Shows the fifth tab of the by-CD flow. When the tab becomes visible, it posts the value of
 * globalVars.getByCDAll() to the server's analysis.php at step 2, then fills a text view and a
 * list from the JSON answer. setUserVisibleHint triggers loadData, which clears the old output,
 * shows the progress bar and queues a Volley request tagged with the fragment. The response
 * listener hands the DDx array to setList, which builds ByCD_FragmentTab5_DDxModel rows and binds
 * them through ByCD_FragmentTab5_ListviewAdapter. The views found in onCreateView and the DDxList
 * made in onCreate must exist before loadData runs, and onDestroy cancels any request still
 * pending.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByCD_FragmentTab5 extends Fragment {
    final MyApp globalVars = MyApp.getsInstance();
    private View rootView;
    /**
     * Read once in onCreate and sent as the SID query parameter, so a later change held by MyApp
     * is not seen by this instance.
     */
    private String SID;
    /**
     * Kept from onCreateView so that setList can hand it to the adapter for inflating rows.
     */
    private LayoutInflater inflater;
    private ListView listview;
    private TextView textview;
    private ProgressBar loadingProgressBar;
    /**
     * Created lazily on the first load and reused by later loads; it stays null until then, which
     * onDestroy checks.
     */
    private RequestQueue MyRequestQueue;
    private LinearLayout ddxheader;

    /**
     * One list for the fragment's whole life; setList clears and refills it, and each adapter
     * holds this same reference.
     */
    private ArrayList<ByCD_FragmentTab5_DDxModel> DDxList;

    public static ByCD_FragmentTab5 newInstance() {
        return new ByCD_FragmentTab5();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        SID= globalVars.getSID();
        DDxList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.inflater=inflater;

        rootView = inflater.inflate(R.layout.bycd_fragmenttab5, container, false);

        listview = rootView.findViewById(R.id.bycd_ddxlistview);
        textview = rootView.findViewById(R.id.bycd_result);
        loadingProgressBar = rootView.findViewById(R.id.loadingbycdtab);
        ddxheader = rootView.findViewById(R.id.bycd_ddxheader5);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads only when the tab is shown and the fragment is resumed, so a visibility hint that
        // arrives before onResume starts no request. The data is fetched anew each time the tab is
        // shown, after currTab is recorded as 5.
        if (isVisibleToUser && isResumed()) {
            globalVars.setByCDVars("currTab","5");
            loadData();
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

    /**
     * Resets the tab to its loading state before each fetch, so output from an earlier visit does
     * not stay on screen while the new answer is pending.
     */
    private void loadData() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        ddxheader.setVisibility(View.GONE);
        textview.setText("");
        listview.setAdapter(null);

        if (MyRequestQueue == null) {
            MyRequestQueue = Volley.newRequestQueue(MyApp.getAppContext());
        }
        // With SID abc this gives the server base followed by analysis.php?SID=abc&step=2&by=CD.
        String  url = MyApp.getServer() + "analysis.php?SID=" + SID+ "&step=2&by=CD";

        CustomRequest MyRequest = new CustomRequest(
                Request.Method.POST, url, globalVars.getByCDAll(),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingProgressBar.setVisibility(View.GONE);
                        try {
                            String result = response.getString("result");
                            // The result string picks the branch: OK fills the views, LOGOUT opens
                            // LoginActivity and finishes the host activity, and any other value is
                            // shown as a toast just as received.
                            if (result.equals("OK")) {
                                textview.setText(response.getString("resultTxt"));
                                setList(response.getJSONArray("DDx"));

                            } else if (result.equals("LOGOUT")) {
                                startActivity(new Intent(MyApp.getAppContext(), LoginActivity.class));
                                getActivity().finish();
                            } else {
                                Toast.makeText(MyApp.getAppContext(), result, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A missing key such as resultTxt or DDx lands here after the progress
                            // bar has already been hidden, and only the exception message is
                            // shown.
                            Toast.makeText(MyApp.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Hides the progress bar before reporting, so a failed request does not
                        // leave the spinner running.
                        loadingProgressBar.setVisibility(View.GONE);
                        ShowVolleyError.Show(error, getActivity(), false);
                    }
                });

        // This tag is what cancelAll(this) in onDestroy matches on.
        MyRequest.setTag(this);
        MyRequestQueue.add(MyRequest);
    }


    private void setList(JSONArray jArr) {
        // Clearing first keeps rows from a previous load from appearing twice.
        DDxList.clear();

        try {
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject c = jArr.getJSONObject(i);
                DDxList.add(new ByCD_FragmentTab5_DDxModel(c));
            }
        } catch (JSONException e) {
            // The loop stops at the element that failed to parse, and the rows read before it are
            // still bound below.
            Toast.makeText(MyApp.getAppContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
        }

        // A new adapter wraps the shared DDxList on each load, replacing the null adapter that
        // loadData set.
        final ByCD_FragmentTab5_ListviewAdapter adapter = new ByCD_FragmentTab5_ListviewAdapter(inflater, DDxList);
        listview.setAdapter(adapter);

        // The header appears once rows are bound, even when the array was empty.
        ddxheader.setVisibility(View.VISIBLE);
    }
}
