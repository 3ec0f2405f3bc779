package ir.lanmeren.hematodiagnosis;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import ir.lanmeren.hematodiagnosis.ui.login.LoginActivity;

/** Runs stubs/AppServer.java on loopback for the tests and waits for the app's answers. */
public class TestServer {
    private static final Map<String, String> started = new HashMap<>();

    /** Points the server setting at a stub offering this version, started on first use. */
    public static String use(String version) throws IOException {
        String url = started.get(version);
        if (url == null) {
            Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/AppServer.java", "0", version).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            url = line.substring(line.indexOf("http"));
            started.put(version, url);
        }
        System.setProperty("server", url);
        return url;
    }

    /** Points the server setting at a loopback port where nothing listens. */
    public static void down() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("server", "http://127.0.0.1:" + socket.getLocalPort() + "/app/");
        }
    }

    /** Runs the main looper, on a clock that moves with real time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static LoginActivity typeAndSignIn(String userName, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }
}
