/*
 * Exercises MesaComandaActivity and CheckInActivity against the backend stub: opening a table or
 * tab by number, the reference prompt for a tab with an empty reference, and check-in of a free
 * tab with client lookup, registration and entry-type choice. The @Before method sets the static
 * state a login would leave in WebTerminal, WebDispositivo and the API client, so each test can
 * start an activity directly. Tests type on the keypad with press and wait on the main looper with
 * idleUntil. They then read the started activity with next() and dialogs with alert() and error(),
 * and assert on WebPedido statics or on the orders the backend recorded.
 */
package br.com.calvovio.comanda1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.Order;
import br.com.calvovio.pdv7.Services.ComandaCheckInServices;
import br.com.calvovio.pdv7.Services.LocalConfigServices;
import br.com.calvovio.pdv7.TipoCliente;
import br.com.calvovio.pdv7.TipoPDV;
import br.com.calvovio.pdv7.WS2.API;
import br.com.calvovio.pdv7.WS2.Model.ComandaAbrir;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebPedido;
import br.com.calvovio.pdv7.WebTerminal;

/** Jobs 6-8: open a table or a tab, the reference prompt, check-in of a free tab. */
public class TableJobsTest extends AppTest {

    /** What the login leaves behind: server, device, waiter and the seed's configuration. */
    @Before
    public void loggedIn() {
        // Local configuration loads first; the assignments after it fix the values the tests
        // depend on, and single tests override some of them.
        LocalConfigServices.Load(RuntimeEnvironment.getApplication());
        WebTerminal.server = backend.address();
        // Points the API client at the backend; one test also calls API.Service directly.
        API.Configure("http://" + backend.address());
        WebDispositivo.idPDV = 1;
        WebDispositivo.idUsuario = 1;
        WebDispositivo.tipoPdv = TipoPDV.COMANDA;
        // "NOVO" is the default here; tests switch it to "NAO" or "SIM" to reach other check-in
        // paths.
        WebTerminal.abrirComanda = "NOVO";
        // With this on, the reference-prompt tests expect a prompt for a tab with an empty
        // reference.
        WebTerminal.solicitarRef = true;
        WebTerminal.referenciaMesa = false;
        // Check-in looks clients up by CPF/CNPJ unless a test switches to phone.
        WebTerminal.tipoCliente = TipoCliente.CPFCNPJ;
    }

    // ---- job 6: open a table or a tab

    @Test
    public void tableAndTabOpenTheOrderScreenWithTheirData() throws Exception {
        // setupActivity takes the screen through create to resume before typing.
        MesaComandaActivity a = Robolectric.setupActivity(MesaComandaActivity.class);
        // Number 5 with the Mesas button opens the order screen for table 5, carrying the
        // backend's guid for that table.
        press(a, "5");
        a.findViewById(R.id.tvMesas).performClick();
        assertEquals(Comanda.class.getName(), next(a));
        assertEquals(5, (int) WebPedido.idMesa);
        assertEquals(backend.mesa(5).guid, WebPedido.guidIdentificacao);

        // Number 8 with the Comandas button opens tab 8, and the client name comes from the
        // backend's order.
        press(a, "8");
        a.findViewById(R.id.tvComandas).performClick();
        assertEquals(Comanda.class.getName(), next(a));
        assertEquals(8L, (long) WebPedido.idComanda);
        assertEquals("João Souza", WebPedido.cliente);
    }

    @Test
    public void refusedNumberShowsTheBackendMessageAndCancelarLogsOut() throws Exception {
        // The backend refuses table 3 with this text, which the error dialog must show verbatim
        // with no activity started; the refusal is removed afterwards.
        backend.refuseMesa(3, "Mesa 3 reservada");
        MesaComandaActivity a = Robolectric.setupActivity(MesaComandaActivity.class);
        press(a, "3");
        a.findViewById(R.id.tvMesas).performClick();
        assertEquals("Mesa 3 reservada", error());
        assertNull(shadowOf(a).getNextStartedActivity());
        backend.refuseMesa(3, null);

        // Cancelar logs the waiter out by zeroing idUsuario and finishing the screen.
        a.findViewById(R.id.btCancel).performClick();
        assertEquals(0, (int) WebDispositivo.idUsuario);
        assertTrue(a.isFinishing());
    }

    @Test
    public void hardwareDigitsAndEnterOpenATableButDelIsNotEnter() throws Exception {
        MesaComandaActivity a = Robolectric.setupActivity(MesaComandaActivity.class);
        a.findViewById(R.id.tvMesas).performClick();   // Mesa mode, nothing typed yet
        // After the hardware keys 1, 2 and DEL the display still reads 12.
        for (int code : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_DEL}) key(a, code);
        assertEquals("12", ((TextView) a.findViewById(R.id.tvValor)).getText().toString());

        // The hardware Enter key submits like the screen's Enter, opening table 12.
        key(a, KeyEvent.KEYCODE_ENTER);
        assertEquals(Comanda.class.getName(), next(a));
        assertEquals(12, (int) WebPedido.idMesa);
    }

    // ---- job 7: the reference prompt

    @Test
    public void emptyTabReferenceIsAskedAndSentBeforeTheOrderScreen() throws Exception {
        // An empty reference on tab 7 is what makes the prompt appear.
        backend.comanda(7).referencia = "";
        MesaComandaActivity a = Robolectric.setupActivity(MesaComandaActivity.class);
        AlertDialog prompt = referencePrompt(a, "Varanda 2");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reference must reach the backend before the order screen is expected; 500 ms of
        // looper time is then let pass.
        idleUntil(() -> "Varanda 2".equals(backend.comanda(7).referencia));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Comanda.class.getName(), next(a));
    }

    @Test
    public void referenciaMesaRefusesAReferenceThatIsNotANumber() throws Exception {
        // With referenciaMesa on, the reference must be a table number, so "Varanda" is refused.
        WebTerminal.referenciaMesa = true;
        backend.comanda(7).referencia = "";
        MesaComandaActivity a = Robolectric.setupActivity(MesaComandaActivity.class);
        referencePrompt(a, "Varanda").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Informe somente o número da mesa", error());
        // Even after a second of looper time, no activity starts and the backend's reference stays
        // empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", backend.comanda(7).referencia);
    }

    // ---- job 8: check-in of a free tab

    @Test
    public void freeTabIsCheckedInForTheFoundClientAndOpens() throws Exception {
        // Tab 21 is free in the seed, so the Comandas button starts CheckInActivity, whose header
        // names the tab.
        MesaComandaActivity a = Robolectric.setupActivity(MesaComandaActivity.class);
        press(a, "21");
        a.findViewById(R.id.tvComandas).performClick();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent checkIn = shadowOf(a).getNextStartedActivity();
        CheckInActivity c = Robolectric.buildActivity(CheckInActivity.class, checkIn).setup().get();
        assertEquals("COMANDA 21", ((TextView) c.findViewById(R.id.tvComandaNumero)).getText().toString());

        // A CPF, matching the CPFCNPJ lookup, finds the client "Pedro Lima".
        press(c, "39053344705");
        c.findViewById(R.id.btEnter).performClick();
        AlertDialog entrada = alert("Tipo de Entrada");
        // The third item of the entry-type list is recorded by the backend as entry type 3.
        entrada.getListView().performItemClick(null, 2, 2);   // VIP
        entrada.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Comanda.class.getName(), next(c));
        Order o = backend.comanda(21);
        assertEquals("Pedro Lima", o.cliente);
        assertEquals(3, o.idTipoEntrada);
        assertEquals(21L, (long) WebPedido.idComanda);
    }

    @Test
    public void freeTabWithAbrirComandaNaoShowsTheBackendTextAndACardGoesThroughItsBalance() throws Exception {
        // With "NAO", a free tab is refused and the backend's text is shown.
        WebTerminal.abrirComanda = "NAO";
        MesaComandaActivity a = Robolectric.setupActivity(MesaComandaActivity.class);
        press(a, "30");
        a.findViewById(R.id.tvComandas).performClick();
        assertEquals("[B101] Comanda 30 livre", error());

        WebTerminal.abrirComanda = "NOVO";
        a.findViewById(R.id.tvMesas).performClick();   // Mesa mode: a number over 1,000,000 is still a tab
        // Typed in Mesa mode, 12345678 is over 1,000,000 and is still looked up as a tab; the
        // backend answers with tab 500 for check-in.
        press(a, "12345678");
        a.findViewById(R.id.btEnter).performClick();
        assertEquals(CheckInActivity.class.getName(), next(a));
        assertEquals(500L, CheckInActivity.ComandaNumero);
    }

    @Test
    public void unknownClientIsRegisteredWithTheRequiredFieldsThenTheTabOpens() throws Exception {
        // A phone number the backend does not know opens the registration form, with CPF, RG and
        // birth date made required.
        WebTerminal.tipoCliente = TipoCliente.TELEFONE;
        WebTerminal.ClienteCPFObrigatorio = WebTerminal.ClienteRGObrigatorio = WebTerminal.ClienteDataNascimentoObrigatorio = true;
        CheckInActivity.ComandaNumero = 22;
        CheckInActivity c = Robolectric.setupActivity(CheckInActivity.class);
        press(c, "11987650000");
        c.findViewById(R.id.btEnter).performClick();
        AlertDialog form = alert("Novo Cliente");
        form.findViewById(R.id.btCONFIRMAR).performClick();
        // Confirming an empty form lists every missing field, one per line.
        assertEquals("Erros no cadastro\nInforme corretamente os campos abaixo\n\nNome e sobrenome"
                        + "\nSomente os números do CPF ou CNPJ\nRG\nData de nascimento (dd/MM/yyyy)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The error alert is dismissed so the form can be filled and confirmed again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) form.findViewById(R.id.etClienteNome)).setText("Joana Dias");
        ((EditText) form.findViewById(R.id.etClienteCPF)).setText("98765432100");
        ((EditText) form.findViewById(R.id.etClienteRG)).setText("1234567");
        ((EditText) form.findViewById(R.id.etClienteNascimento)).setText("08031990");
        form.findViewById(R.id.btCONFIRMAR).performClick();
        // Confirming without choosing an entry type records type 1.
        alert("Tipo de Entrada").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Comanda.class.getName(), next(c));
        Order o = backend.comanda(22);
        assertEquals("Joana Dias", o.cliente);
        assertEquals("98765432100", o.cpf);
        assertEquals(1, o.idTipoEntrada);
    }

    @Test
    public void entryTypesThatFailedAtFirstAreAskedForAgainBeforeTheChoice() throws Exception {
        // Clearing the static cache makes check-in fetch entry types again, and failNext makes
        // that first fetch fail, so they must be fetched again before the choice.
        Field tipos = ComandaCheckInServices.class.getDeclaredField("tiposEntradas");   // a new process
        tipos.setAccessible(true);
        tipos.set(null, null);
        backend.failNext("GET api/comandas/tipoentradas");
        WebTerminal.tipoCliente = TipoCliente.TELEFONE;
        WebTerminal.ClienteCPFObrigatorio = WebTerminal.ClienteRGObrigatorio = WebTerminal.ClienteDataNascimentoObrigatorio = false;
        CheckInActivity.ComandaNumero = 25;
        CheckInActivity c = Robolectric.setupActivity(CheckInActivity.class);
        press(c, "11955554444");
        c.findViewById(R.id.btEnter).performClick();
        AlertDialog form = alert("Novo Cliente");
        ((EditText) form.findViewById(R.id.etClienteNome)).setText("Rita Alves");
        form.findViewById(R.id.btCONFIRMAR).performClick();
        alert("Tipo de Entrada").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Comanda.class.getName(), next(c));
        assertEquals(1, backend.comanda(25).idTipoEntrada);
    }

    @Test
    public void checkInErrorsShowTheirMessages() throws Exception {
        WebTerminal.tipoCliente = TipoCliente.TELEFONE;
        // With "SIM", each of the four identifications below reaches a different error.
        WebTerminal.abrirComanda = "SIM";
        CheckInActivity.ComandaNumero = 24;
        CheckInActivity c = Robolectric.setupActivity(CheckInActivity.class);
        // Too short an identification, two clients sharing one, an unknown client, and a client
        // who already holds tab 7 each give their own message.
        assertEquals("Informe uma identificação válida", checkIn(c, "123"));
        assertEquals("Há 2 clientes com essa identificação\nCorrija o cadastro na Caixa", checkIn(c, "31998877665"));
        assertEquals("Cliente não encontrado", checkIn(c, "11987650001"));
        assertEquals("Cliente já possui a comanda 7 aberta", checkIn(c, "11987654321"));
    }

    @Test
    public void tabOpenedMeanwhileIsNoLongerFree() throws Exception {
        CheckInActivity.ComandaNumero = 23;
        CheckInActivity c = Robolectric.setupActivity(CheckInActivity.class);
        press(c, "12345678909");
        c.findViewById(R.id.btEnter).performClick();
        AlertDialog entrada = alert("Tipo de Entrada");

        // Opens tab 23 through the API while the entry-type dialog is still up; the backend
        // accepts it with "OK".
        ComandaAbrir other = new ComandaAbrir();   // another waiter opens tab 23 meanwhile
        other.Comanda = 23;
        other.ClienteID = 4;
        assertEquals("OK", API.Service.ComandaAbrir(other).execute().body().Mensagem);

        // Confirming afterwards must fail because the tab is no longer free.
        entrada.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("A comanda não está mais livre", error());
    }

    // ---- helpers

    static void key(Activity a, int code) {
        // A full hardware key press is a down event followed by an up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The class name of the next activity a starts (waits for it). */
    static String next(Activity a) throws Exception {
        // getNextStartedActivity consumes the intent, so a later call sees only an activity
        // started after this one.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The showing AlertDialog with this title (waits for it); an error dialog may be above it. */
    static AlertDialog alert(String title) throws Exception {
        // A one-element array lets the lambda hand back the dialog it finds.
        AlertDialog[] found = new AlertDialog[1];
        idleUntil(() -> {
            // Scans every shown dialog rather than only the latest, since an error dialog may sit
            // above; the last matching one wins.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                    found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of the error dialog once it shows; the dialog is closed. */
    static String error() throws Exception {
        // The error dialog is recognised by holding a tvErro view.
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tvErro) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        // Dismissed before reading so the next step starts without it; the text is still read from
        // its view.
        d.dismiss();
        return ((TextView) d.findViewById(R.id.tvErro)).getText().toString();
    }

    static AlertDialog referencePrompt(MesaComandaActivity a, String text) throws Exception {
        // Tab 7 through Comandas leads to the "Referencia" prompt when its reference is empty.
        press(a, "7");
        a.findViewById(R.id.tvComandas).performClick();
        AlertDialog prompt = alert("Referencia");
        ((EditText) prompt.findViewById(R.id.etRef)).setText(text);
        return prompt;
    }

    static String checkIn(CheckInActivity c, String identificacao) throws Exception {
        // Types the identification, presses Enter and returns the error text, closing its dialog
        // so the next call can type again.
        press(c, identificacao);
        c.findViewById(R.id.btEnter).performClick();
        return error();
    }
}
