package br.com.calvovio.comanda1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartupJobsTest extends AppTest {

    @Test
    public void firstStartAsksForTheServer() {
        Robolectric.setupActivity(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Insira o IP do servidor", shadowOf(dialog).getTitle().toString());
    }
}
