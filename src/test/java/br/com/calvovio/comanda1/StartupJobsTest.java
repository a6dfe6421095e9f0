/*
 * Drives LoginActivity and the MyConfig settings screen through Robolectric against the backend
 * stub in the inherited `backend` field, covering the first-start server prompt, device validation
 * and configuration, catalogue sync into SQLite, keypad login and settings. A test usually saves
 * the server address in the default shared preferences and creates LoginActivity through start().
 * start() records every text the info line shows into `shown`. The test then pumps the main looper
 * with loaded() or idleUntil until the expected screen or dialog appears. Assertions read static
 * fields the app fills in, such as WebDispositivo.idPDV, so tests that change the backend's
 * configuration put the shared value back in a finally block.
 */
package br.com.calvovio.comanda1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import br.com.calvovio.pdv7.Services.LoadServices;
import br.com.calvovio.pdv7.TipoPDV;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebTerminal;
import br.com.calvovio.pdv7.data.Produtos;
import br.com.calvovio.pdv7.data.SQLiteData;
import lib.WebServiceKSoap2;

/** Jobs 1-5: server setup, device validation and configuration, catalogue sync, waiter login, settings. */
public class StartupJobsTest extends AppTest {
    /**
     * Texts of the info line in the order they appeared, starting with the one onCreate left.
     * Filled by the watcher start() attaches and cleared by a test that wants to check only a
     * later start; JUnit creates a new instance per test, so each test begins with it empty.
     */
    private final List<String> shown = new ArrayList<>();

    // ---- job 1: first start

    @Test
    public void firstStartAsksForTheServer() throws Exception {
        // Binds the discovery port, so it is stopped in finally to free the port even when an
        // assertion fails.
        Backend found = answeringDiscovery();
        try {
            // No server is saved first, and the test expects the server prompt to open on its own.
            LoginActivity a = start();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Insira o IP do servidor", shadowOf(dialog).getTitle().toString());
            // Discovery fills the field asynchronously, so the looper is pumped until the field
            // holds the backend's address.
            idleUntil(() -> serverField(dialog).getText().toString().equals(found.address()));

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            loaded(a);
            // Confirming saves the address under "server" and validates the device, leaving a
            // positive PDV id that matches what the backend assigned to "test-device".
            assertEquals(found.address(), prefs().getString("server", ""));
            assertTrue(WebDispositivo.idPDV == found.pdvId("test-device") && WebDispositivo.idPDV > 0);
        } finally {
            found.stop();
        }
    }

    @Test
    public void serverDialogKeepsAnEmptyAddressAndCancelLeavesEnterToRetry() throws Exception {
        LoginActivity a = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty address must not close the prompt: the positive click leaves it showing with an
        // error on the field.
        serverField(dialog).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Informe o ip do servidor", serverField(dialog).getError().toString());

        // Cancel closes the prompt but leaves the keypad usable, and Enter with any digit opens a
        // new prompt instance rather than reshowing the old one.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, a.btEnter.getVisibility());

        enter(a, "1");
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        assertEquals("Insira o IP do servidor", shadowOf(again).getTitle().toString());
    }

    // ---- job 2: device validation and configuration

    @Test
    public void deviceValidationAppliesTheConfigurationThenSyncs() throws Exception {
        // Changes shared backend configuration; finally restores "9999", the value the settings
        // test expects to find in the info dialog.
        backend.config().put("SenhaSaida", "4444");
        try {
            server(backend.address());
            LoginActivity a = start();
            loaded(a);
            // shown[0] is the text onCreate left and the next three come from the watcher, so the
            // order is validation, a blank, reading configuration, then a loading line.
            assertEquals(Arrays.asList("Validando PDV...", "", "Lendo Configuracoes..."), shown.subList(0, 3));
            assertTrue(shown.get(3).startsWith("Carregando"));
            assertEquals(backend.pdvId("test-device"), (int) WebDispositivo.idPDV);
            assertEquals("4444", WebTerminal.senhaSaida);
        } finally {
            backend.config().put("SenhaSaida", "9999");
        }
    }

    @Test
    public void configuredKeyLogsInByItselfOrIsRefused() throws Exception {
        // The configured key logs in with no keypad entry; in the seed, key 5678 belongs to
        // "Bruno".
        server(backend.address());
        try {
            backend.config().put("ChaveUsuario", "5678");
            LoginActivity a = start();
            idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(MesaComandaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertEquals("Bruno", WebDispositivo.nomeUsuario);

            // A configured key the backend does not know falls back to the keypad and shows the
            // error instead of starting the table screen.
            backend.config().put("ChaveUsuario", "1111");
            LoginActivity b = start();
            idleUntil(() -> b.btEnter.getVisibility() == View.VISIBLE);
            assertEquals("Chave da acesso configurada inválida", errorText());
        } finally {
            // Cleared so later tests log in on the keypad.
            backend.config().put("ChaveUsuario", "");
        }
    }

    @Test
    public void outdatedAppShowsTheNoticeAndDownloadsTheUpdate() throws Exception {
        // The backend reports a newer app version, which must trigger the notice and one download
        // request; finally resets it to "1.0".
        backend.setAppVersion("2.0");
        try {
            server(backend.address());
            // The storage permission is granted before start; the test then expects exactly one
            // download request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            LoginActivity a = start();
            idleUntil(() -> a.tvInfo.getText().toString().startsWith("Versão Desatualizada"));

            String url = "http://" + backend.address() + "/apk/comanda-2.0.apk";
            assertTrue(a.tvInfo.getText().toString().contains("Clique aqui para baixar"));
            DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(dm).getRequestCount());
            assertEquals(url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
            assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getDestination().toString().endsWith("/comanda-2.0.apk"));
        } finally {
            backend.setAppVersion("1.0");
        }
    }

    @Test
    public void unreachableServerShowsTheErrorAndEnterRetries() throws Exception {
        // An address where the test expects no server to answer, so validation fails.
        server("127.0.0.1:1");
        LoginActivity a = start();
        idleUntil(() -> a.btEnter.getVisibility() == View.VISIBLE);
        // The error text carries the server after a CRLF, and the info line falls back to "PDV".
        assertTrue(errorText().contains("\r\nServidor: 127.0.0.1:1"));
        assertEquals("PDV", a.tvInfo.getText().toString());

        // Enter retries validation; a retry is proven by a dialog other than the first one
        // appearing with the same server error.
        Dialog first = ShadowDialog.getLatestDialog();
        enter(a, "1");
        idleUntil(() -> ShadowDialog.getLatestDialog() != first);
        assertTrue(errorText().contains("Servidor: 127.0.0.1:1"));
    }

    // ---- job 3: catalogue sync

    @Test
    public void catalogueSyncFillsTheDatabaseAndASecondStartSyncsOnlyChanges() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SQLiteData.getInstance(ctx).Clear();
        server(backend.address());
        loaded(start());
        assertTrue(shown.contains("Carregando todos categorias ...."));
        assertEquals("OK", LoadServices.LoadStatus);
        // Row counts are those of the backend seed; the second start below must leave the same
        // counts, so an incremental sync adds no duplicates.
        assertEquals(6, rows("Categorias"));
        assertEquals(30, rows("Produtos"));
        assertEquals(14, rows("ProdutoCategoria"));
        assertEquals(8, rows("PainelModificacao"));
        assertEquals(19, rows("ProdutoModificacao"));
        assertEquals(3, rows("Areas"));
        Produtos burger = Produtos.getByID(ctx, 201), mista = Produtos.getByID(ctx, 302);
        assertEquals("X-Burger", burger.produto);
        // Product 201 is linked to category 2 through the join table.
        assertEquals(2, DatabaseUtils.longForQuery(db(), "SELECT idCategoria FROM ProdutoCategoria WHERE idProduto = ?", new String[] {"201"}));
        // Related ids are kept as comma-separated text, e.g. panels 1 and 2 as "1,2".
        assertEquals("1,2", burger.idsPaineisModificacoes);
        assertEquals("1,2,3", mista.idsAreas);

        // Clears the record so only the second start's texts are checked; a non-empty database
        // makes it sync changes "a partir de" a point instead of everything.
        shown.clear();
        loaded(start());
        assertTrue(shown.stream().anyMatch(t -> t.startsWith("Carregando categorias a partir de ")));
        assertEquals(6, rows("Categorias"));
        assertEquals(30, rows("Produtos"));
        assertEquals(3, rows("Areas"));
    }

    @Test
    public void soapFaultReachesTheCaller() {
        // Calls the SOAP client directly with a method the service lacks: Invoque returns false
        // and getError holds the fault text behind the "[WS1] Erro Soap: " prefix.
        WebServiceKSoap2 ws = new WebServiceKSoap2("http://" + backend.address() + "/produto.asmx");
        assertFalse(ws.Invoque("ListarNada", null));
        assertEquals("[WS1] Erro Soap: O servidor não reconheceu o método ListarNada no serviço produto.asmx", ws.getError());
    }

    // ---- job 4: waiter login

    @Test
    public void waiterLogsInOnTheKeypad() throws Exception {
        // Key 1234 belongs to user 1, "Ana", in the seed; a valid key starts the table screen.
        LoginActivity a = startedAndLoaded();
        enter(a, "1234");
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MesaComandaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, (int) WebDispositivo.idUsuario);
        assertEquals("Ana", WebDispositivo.nomeUsuario);
    }

    @Test
    public void keypadRefusesBlankAndWrongKeysAndKnowsSettingsAndExit() throws Exception {
        LoginActivity a = startedAndLoaded();
        // A blank key is refused on the info line without a request or dialog.
        enter(a, "");
        assertEquals("Informe a chave de acesso", a.tvInfo.getText().toString());

        // A wrong key shows the error dialog, resets the info line to "USUARIO" and starts no
        // activity.
        enter(a, "1111");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Senha inválida", errorText());
        assertEquals("USUARIO", a.tvInfo.getText().toString());
        assertNull(shadowOf(a).peekNextStartedActivity());

        // The settings password opens MyConfig instead of logging in.
        enter(a, "2606");
        assertEquals(MyConfig.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Replaces the security manager so System.exit throws a SecurityException instead of
        // ending the test JVM; checkPermission allows everything else, including restoring the old
        // manager.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            enter(a, "9999");
            fail("the exit password did not end the app");
        } catch (SecurityException exit) {
            // The exit password exits with status 0 after the activity was asked to finish.
            assertEquals("exit 0", exit.getMessage());
            assertTrue(a.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }
    }

    // ---- job 5: settings

    @Test
    public void settingsShowAndValidateTheServer() throws Exception {
        // Opens settings the way the app does, through the keypad password after a full load.
        MyConfig c = settings();
        Preference server = c.findPreference("server");
        assertEquals(backend.address(), server.getSummary().toString());
        // Identification summary: hardware id, a newline, then the PDV id the backend gave this
        // device.
        String id = "Hardware: test-device\nCOMANDA - ID PDV: " + backend.pdvId("test-device");
        assertEquals(id, c.findPreference("identificacao").getSummary().toString());
        assertTrue(c.findPreference("info").getSummary().toString().startsWith("PDV7-Comanda\nVersão APP: "));
        // The info row opens a dialog listing the configuration, including the SenhaSaida set by
        // the backend.
        tap(c, "info");
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("\nSenhaSaida: 9999"));

        // An unreachable server gives an "ERRO: " toast, yet the summary still shows the new
        // address, so the value is kept even when validation fails.
        changeServer(c, "127.0.0.1:1");
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("ERRO: "));
        assertEquals("127.0.0.1:1", server.getSummary().toString());
        // A reachable server gives a toast naming the PDV id, and the identification summary stays
        // the same.
        changeServer(c, backend.address());
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("SERVIDOR VÁLIDO\n"));
        assertEquals("SERVIDOR VÁLIDO\nPDV " + backend.pdvId("test-device"), ShadowToast.getTextOfLatestToast());
        assertEquals(id, c.findPreference("identificacao").getSummary().toString());
    }

    @Test
    public void settingsClearTheCatalogueAndSwitchToTerminal() throws Exception {
        MyConfig c = settings();
        // Precondition: the catalogue was loaded by settings(), so clearing has something to
        // remove.
        assertTrue(rows("Produtos") > 0);
        tap(c, "clear");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Limpar", shadowOf(ask).getTitle().toString());
        // Confirming the "Limpar" dialog empties all six catalogue tables and toasts "Dados
        // Excluidos".
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Dados Excluidos", ShadowToast.getTextOfLatestToast());
        for (String table : new String[] {"Categorias", "Produtos", "ProdutoCategoria", "PainelModificacao", "ProdutoModificacao", "Areas"})
            assertEquals(table, 0, rows(table));

        // Tapping the terminal row stores true under "terminal"; the next start reads it, runs as
        // TERMINAL in landscape and still reaches the keypad.
        tap(c, "terminal");
        assertTrue(prefs().getBoolean("terminal", false));
        LoginActivity next = start();
        assertEquals(TipoPDV.TERMINAL, WebDispositivo.tipoPdv);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());
        loaded(next);
    }

    // ---- helpers

    /** A backend that answers the UDP discovery on its port 15000 (waits while another run of the app holds it). */
    private static Backend answeringDiscovery() throws Exception {
        // Retries every 500 ms for up to 60 s while the port is taken, then rethrows the
        // BindException.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(500)) {
            try {
                return Backend.start("stubs/backend/seed.json", 0, 15000);
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void server(String address) {
        // commit writes synchronously, so an activity created right after reads the address.
        prefs().edit().putString("server", address).commit();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now, without advancing the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText serverField(AlertDialog dialog) {
        // The address field is the first child of the dialog's custom view; another layout would
        // break this lookup.
        return (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private static long rows(String table) {
        return DatabaseUtils.queryNumEntries(db(), table);
    }

    private static SQLiteDatabase db() {
        // Reads the same SQLiteData singleton the app writes to.
        return SQLiteData.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
    }

    /** Types the digits on the keypad and presses its Enter. */
    private static void enter(Activity a, String digits) {
        press(a, digits);
        // Idling after the click lets dialogs and posted work run before the caller asserts.
        a.findViewById(R.id.btEnter).performClick();
        idle();
    }

    /** Starts the app as the launcher does, keeping every text the info line shows from onCreate on. */
    private LoginActivity start() {
        // Only onCreate runs first, so the watcher is attached before later lifecycle steps change
        // the text; the text onCreate left is added by hand because the watcher cannot see it.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).create();
        TextView info = c.get().tvInfo;
        shown.add(info.getText().toString());
        info.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        // Completes the lifecycle as a launch would: start, postCreate, resume and visible.
        return c.start().postCreate(null).resume().visible().get();
    }

    /** Runs the loading screen, with its 30 ms polling, until the keypad's Enter shows. */
    private static void loaded(LoginActivity a) throws Exception {
        // Each round advances the looper clock 30 ms and sleeps 20 ms of real time so the app's
        // network threads can progress, failing after 60 s.
        for (long end = System.currentTimeMillis() + 60000; a.btEnter.getVisibility() != View.VISIBLE; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the loading screen did not end");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    private LoginActivity startedAndLoaded() throws Exception {
        server(backend.address());
        LoginActivity a = start();
        loaded(a);
        return a;
    }

    /** The settings as the app opens them: the settings password on the keypad. */
    private MyConfig settings() throws Exception {
        LoginActivity a = startedAndLoaded();
        enter(a, "2606");
        // The intent the keypad started is used to build MyConfig, with setup() taking it through
        // create to resume.
        Intent intent = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(MyConfig.class, intent).setup().get();
    }

    /** Taps the preference's row in the settings list. */
    @SuppressWarnings("deprecation")
    private static void tap(MyConfig c, String key) {
        // Finds the row whose adapter item is the same Preference object and clicks it by
        // position.
        ListView list = c.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == c.findPreference(key)) list.performItemClick(null, i, i);
        idle();
    }

    @SuppressWarnings("deprecation")
    private static void changeServer(MyConfig c, String address) {
        // The tap opens the preference's edit dialog; its EditText gets the address and the latest
        // dialog's OK button confirms it.
        tap(c, "server");
        ((EditTextPreference) c.findPreference("server")).getEditText().setText(address);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
