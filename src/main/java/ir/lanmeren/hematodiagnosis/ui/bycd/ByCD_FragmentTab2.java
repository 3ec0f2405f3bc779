/*
 * Builds a table of ten marker rows, each a label next to a spinner. Every selection is stored in
 * MyApp's bycdvars under that marker's name. Tab3 and Tab4 later send that map to the server, so
 * these picks are the input for both of them. When the tab becomes visible it also records "2" as
 * currTab.
 */
package ir.lanmeren.hematodiagnosis.ui.bycd;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.lanmeren.hematodiagnosis.MyApp;
import ir.lanmeren.hematodiagnosis.R;

public class ByCD_FragmentTab2 extends Fragment {
    /**
     * Read when the fragment is constructed. MyApp.onCreate runs before any activity, so the
     * instance is already set.
     */
    final MyApp globalVars = MyApp.getsInstance();
    private View rootView;

    /**
     * The key is the spinner's tag, the marker name set in loadData. A spinner also fires
     * onItemSelected for its initial selection after layout, so every marker gets its first option
     * stored without the user touching it.
     */
    private AdapterView.OnItemSelectedListener myListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            String key = parent.getTag().toString();
            globalVars.setByCDVars(key, parent.getSelectedItem().toString());
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public static ByCD_FragmentTab2 newInstance() {
        return new ByCD_FragmentTab2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bycd_fragmenttab2, container, false);

        // Runs on every onCreateView against a freshly inflated rootView, so rows are not
        // duplicated when the view is rebuilt.
        loadData();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is resumed. The isResumed check keeps currTab
        // from being written for a tab that is not on screen.
        if (isVisibleToUser && isResumed()) {
            globalVars.setByCDVars("currTab", "2");
        }
    }

    private void loadData() {
        TableLayout tl = rootView.findViewById(R.id.bycdtab2_table);
        // The array order sets the row order and the spinner ids, 0 for CD45 through 9 for sCD3.
        String[] cds = new String[]{"CD45", "MPO", "CD13", "CD33", "CD5", "CD10", "CD19", "CD4", "CD8", "sCD3"};
        Context cntx = this.getContext();
        for (int i=0; i<cds.length; i++) {
            TableRow row = new TableRow(cntx);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(lp);

            TextView tv = new TextView(cntx);
            tv.setText(cds[i]);

            String[] combo;
            // The CD45 row gets the bycd_cd45 option list; every other marker shares bycd_cd.
            if (cds[i] == "CD45") {
                combo = getResources().getStringArray(R.array.bycd_cd45);
            }
            else {
                combo = getResources().getStringArray(R.array.bycd_cd);
            }

            ArrayAdapter<String> adp = new ArrayAdapter<>(cntx, android.R.layout.simple_spinner_dropdown_item, combo);
            Spinner sp = new Spinner(cntx);
            sp.setAdapter(adp);
            // Ids 0 to 9 here do not overlap the 10-and-up ids Tab4 gives its spinners.
            sp.setId(i);
            sp.setTag(cds[i]);
            sp.setOnItemSelectedListener(myListener);

            row.addView(tv);
            row.addView(sp);
            // Inserting at index i into the table fills it in array order.
            tl.addView(row,i);
        }

    }

}
