package br.com.calvovio.comanda1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Backend;

/** Runs the app under Robolectric against the backend stand-in of stubs/backend. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start("stubs/backend/seed.json", 0, 0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
    }

    /** Taps the digits on the screen's keypad. */
    protected static void press(Activity a, String digits) {
        for (char d : digits.toCharArray())
            a.findViewById(a.getResources().getIdentifier("bt" + d, "id", a.getPackageName())).performClick();
    }

    /** The message of the latest error dialog. */
    protected static String errorText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvErro)).getText().toString();
    }

    /** Runs the main looper, as the device would, until the condition holds (10 s at most). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
