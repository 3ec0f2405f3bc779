/*
 * Holds one DDx row from the server's JSON as six strings, read in the constructor and returned by
 * plain getters.
 */
package ir.lanmeren.hematodiagnosis.ui.bycd;

import org.json.JSONException;
import org.json.JSONObject;

public class ByCD_FragmentTab5_DDxModel {
    private String ddxID, ddxDisease, ddxPercent, ddxTotal, ddxMatch, ddxMissmatch;

    /**
     * Keys are read in order and a JSONException is swallowed, so every field from the first
     * missing key onward stays null. The adapter calls toString on each field, so all six keys
     * must be present.
     */
    public ByCD_FragmentTab5_DDxModel(JSONObject c){
        try {
            ddxID = c.getString("ID");
            ddxDisease = c.getString("Disease");
            ddxPercent = c.getString("Percent");
            ddxTotal = c.getString("Total");
            ddxMatch = c.getString("Match");
            ddxMissmatch = c.getString("Missmatch");
        } catch (JSONException e) { }
    }

    public String getID(){
        return ddxID;
    }
    public String getDisease(){
        return ddxDisease;
    }
    public String getPercent(){
        return ddxPercent;
    }
    public String getTotal(){
        return ddxTotal;
    }
    public String getMatch(){
        return ddxMatch;
    }
    public String getMissmatch(){
        return ddxMissmatch;
    }
}
