// Host launcher for running the app under Robolectric (the README's start command), not app code:
// starts the backend stand-in outside the Robolectric sandbox, then runs launcher.Session through JUnit.
package launcher;

import java.net.BindException;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class RunApp {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // the app's UDP discovery ("PDV7:WS2" to port 15000) goes here instead of the LAN broadcast
        if (System.getProperty("pdv7.udp.broadcast") == null) System.setProperty("pdv7.udp.broadcast", "127.0.0.1");

        // -Dlauncher.server=host:port (or the argument --server=host:port) uses an already-running backend
        String server = System.getProperty("launcher.server", "");
        for (String a : args) if (a.startsWith("--server=")) server = a.substring("--server=".length());
        backend.Backend stand = null;
        if (server.trim().isEmpty()) {
            String seed = System.getProperty("launcher.seed", "stubs/backend/seed.json");
            try {
                stand = backend.Backend.start(seed, 0, 15000);
            } catch (BindException e) {
                System.out.println("UDP 127.0.0.1:15000 or the HTTP port is taken: is another session running? Stop it, or"
                        + " use its backend: -Dlauncher.server=127.0.0.1:PORT");
                throw e;
            }
            server = stand.address();
            System.out.println("backend stand-in: http://" + server + "/  (answers the UDP discovery on 127.0.0.1:15000)");
        } else {
            System.out.println("using the running backend at " + server);
        }
        System.out.println("starting the app under Robolectric (the first start instruments android-all: slow)...");

        Result result = JUnitCore.runClasses(Session.class);
        for (Failure f : result.getFailures()) System.out.println("session failed: " + f.getTrace());
        if (stand != null) stand.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
