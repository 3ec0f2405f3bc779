/*
 * Holds the app-wide session state: a session ID, a user name, and two string maps that the CD
 * selection screens fill in and send to the server. Code elsewhere reaches it through the static
 * instance set in onCreate. bycdvars holds the picks from the fixed marker table plus a "currTab"
 * entry. bycdvarssug holds the picks from the suggested markers plus "step2Dx". getByCDAll merges
 * the two maps.
 */
package ir.lanmeren.hematodiagnosis;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MyApp extends Application {
    /**
     * Set only in onCreate. Before then getsInstance returns null and getAppContext throws
     * NullPointerException.
     */
    private static MyApp instance = null;
    private String SID;
    private String UserName;
    private Map<String, String> bycdvars;
    private Map<String, String> bycdvarssug;

    public void onCreate() {
        super.onCreate();
        instance = this;
        bycdvars = new HashMap<String, String>();
        bycdvarssug = new HashMap<String, String>();
    }

    public static MyApp getsInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** The server's base address, ending in "/app/": the system property "server". */
    public static String getServer() {
        return System.getProperty("server", "https://www.app-host.example/app/");
    }

    public void setSID(String sid) {
        this.SID = sid;
    }
    public String getSID() {
        return this.SID;
    }
    public void setUserName(String uName) {
        this.UserName = uName;
    }
    public String getUserName() {
        return this.UserName;
    }

    public void setByCDVars(String key, String value) {
        bycdvars.put(key, value);
    }
    public String getByCDVars(String key) {
        return bycdvars.get(key);
    }
    /**
     * Returns the map field itself, so a caller's changes show up here and later writes are seen
     * by the caller. Tab3 and Tab4 pass this map to their requests.
     */
    public Map<String, String> getByCDVars() {
        return bycdvars;
    }

    public void setByCDVarsSug(String key, String value) {
        bycdvarssug.put(key, value);
    }
    public Map<String, String> getByCDVarsSug() {
        return bycdvarssug;
    }

    /**
     * Builds a new map, so changing the result leaves both fields untouched. Suggestion entries
     * are copied second and win on a shared key: bycdvars {A: "x"} with bycdvarssug {A: "y",
     * step2Dx: "z"} gives {A: "y", step2Dx: "z"}.
     */
    public Map<String, String> getByCDAll() {
        Map<String, String> vars = new HashMap<String, String>();
        vars.putAll(bycdvars);
        vars.putAll(bycdvarssug);
        return vars;
    }

    /**
     * Tab4 calls this before each new request so suggestions from an earlier run are not merged
     * into getByCDAll.
     */
    public void clearByCDVarsSug() {
        try {
            bycdvarssug.clear();
        } catch (Exception e){}
    }

}
