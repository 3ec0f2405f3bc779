/*
 * Copies the six fields of one DDx JSON object into strings for the list rows. getString throws at
 * the first missing key and the exception is caught. That field and every later one then stay
 * null: a missing "Total" leaves Total, Match and Truematch null while ID, Disease and Percent are
 * set.
 */
package ir.lanmeren.hematodiagnosis.ui.bycd;

import org.json.JSONException;
import org.json.JSONObject;

public class ByCD_FragmentTab3_DDxModel {
    private String ddxID;
    private String ddxDisease;
    private String ddxPercent;
    private String ddxTotal;
    private String ddxMatch;
    private String ddxTruematch;


    public ByCD_FragmentTab3_DDxModel(JSONObject c) {
        try {
            this.ddxID = c.getString("ID");
            this.ddxDisease = c.getString("Disease");
            this.ddxPercent = c.getString("Percent");
            this.ddxTotal = c.getString("Total");
            this.ddxMatch = c.getString("Match");
            this.ddxTruematch = c.getString("Truematch");
        }catch (JSONException e) {
        }
    }

    public String getID() {   return this.ddxID;   }
    public String getDisease() {
        return this.ddxDisease;
    }
    public String getPercent() { return this.ddxPercent; }
    public String getTotal() { return this.ddxTotal; }
    public String getMatch() { return this.ddxMatch; }
    public String getTruematch() { return this.ddxTruematch; }

}
