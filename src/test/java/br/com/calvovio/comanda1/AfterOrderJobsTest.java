/*
 * Tests what comes after an order is placed, under Robolectric: the confirmed-items list on phone
 * and tablet, closing a tab or a table, changing the reference, and the availability polling, plus
 * the CPF and CNPJ check digits. Each test starts from the session set up in session(): a fresh
 * local database, the server address, terminal settings and a comanda-type device. Tests open the
 * order screen in code rather than through login, and those that need the catalogue run the
 * loading service first. A menu item is clicked on the shadow activity, the activity it starts for
 * a result is built from that intent, and returnTo hands its result back to the order screen.
 */
package br.com.calvovio.comanda1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import backend.Order;
import lib.AdapterData;
import br.com.calvovio.pdv7.CNP;
import br.com.calvovio.pdv7.DisponibilidadeEvent;
import br.com.calvovio.pdv7.PedidoAdapter;
import br.com.calvovio.pdv7.TipoCliente;
import br.com.calvovio.pdv7.TipoPDV;
import br.com.calvovio.pdv7.WS2.API;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebPedido;
import br.com.calvovio.pdv7.WebTask;
import br.com.calvovio.pdv7.WebTerminal;
import br.com.calvovio.pdv7.data.Pedido;
import br.com.calvovio.pdv7.data.Produtos;
import br.com.calvovio.pdv7.data.SQLiteData;
import br.com.calvovio.pdv7.Services.LoadServices;

/** Jobs 12-15: confirmed items, close the bill, change the reference, availability polling. */
public class AfterOrderJobsTest extends AppTest {

    @Before
    public void session() throws Exception {
        // Clearing the static singleton through reflection makes the next SQLiteData use build a
        // new instance; static fields outlive each test's application, so without this a previous
        // test's instance would be reused.
        Field db = SQLiteData.class.getDeclaredField("Instance");   // each test has its own database file
        db.setAccessible(true);
        db.set(null, null);
        WebTerminal.server = backend.address();
        WebTerminal.usarComanda = "NAO";
        WebTerminal.solicitarRef = true;
        WebTerminal.referenciaMesa = false;
        WebTerminal.solicitarpessoas = false;
        WebTerminal.tipoCliente = TipoCliente.CPFCNPJ;
        WebDispositivo.idPDV = 1;
        WebDispositivo.idUsuario = 1;
        WebDispositivo.tipoPdv = TipoPDV.COMANDA;
    }

    @After
    public void stopPolling() {
        // Runs after every test, pass or fail, so the polling loop that syncCatalogue starts sees
        // the flag cleared before the next test begins.
        WebTask.running = false;
    }

    /** The catalogue sync of the loading screen (it also starts the availability polling). */
    private static void syncCatalogue() throws Exception {
        API.Configure("http://" + backend.address());
        LoadServices.Start(RuntimeEnvironment.getApplication());
        // The constant-first equals accepts a null status before loading writes one; if loading
        // never reports OK, idleUntil throws "timed out" after 10 s.
        idleUntil(() -> "OK".equals(LoadServices.LoadStatus));
    }

    /** Opens the table or tab as MesaComandaActivity does and starts the order screen. */
    private static Principal orderScreen(int mesa, long comanda) {
        // Mesa 0 with a comanda number opens a tab, and comanda 0 with a mesa number opens a
        // table; the tests read "Mesa: 5" after orderScreen(5, 0L). Validation must answer "OK"
        // before PedidoStart is called.
        assertEquals("OK", WebPedido.validarMesaComanda(mesa, comanda));
        PedidoAdapter.PedidoStart();
        // The screen class follows WebDispositivo.tipoPdv as it stands at call time, which is why
        // the tablet test sets TERMINAL before calling.
        Class<? extends Principal> screen = WebDispositivo.tipoPdv == TipoPDV.TERMINAL ? Terminal.class : Comanda.class;
        return Robolectric.setupActivity(screen);
    }

    /** Picks the menu item and starts the activity the order screen asked for. */
    private static ActivityController<? extends Activity> menu(Principal screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        // Takes the intent the menu item started for a result. If the item started nothing, next
        // is null and the next line throws.
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) shadowOf(next.intent).getIntentClass();
        // setup() takes the activity through create, start and resume. The controller is returned
        // rather than the activity so callers can recreate it or drive it to destroy.
        return Robolectric.buildActivity(cls, next.intent).setup();
    }

    /** Hands the finished activity's result back to the order screen. */
    private static void returnTo(Principal screen, Activity child) {
        // The child must have called finish before its result is handed over; otherwise the result
        // code and data are not final yet.
        assertTrue(child.isFinishing());
        // receiveResult matches the child's starting intent to find the request code, then calls
        // the order screen's onActivityResult with the child's code and data.
        shadowOf(screen).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String text(Activity a, int id) {
        // Throws if the id is absent from the layout or is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows as shown: visible texts, and the viagem icon by its description. */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only rows the RecyclerView has laid out are children here, not every adapter item, which
        // is why the tests first wait for getChildCount.
        for (int i = 0; i < list.getChildCount(); i++) out.add(shown(list.getChildAt(i)).trim());
        return out;
    }

    /**
     * Invisible and gone views add nothing. A TextView (Buttons included) adds its text with
     * newlines turned into "/" and a trailing space, an ImageView adds "[description] ", and a
     * ViewGroup joins its children depth-first. For example, two lines of modifiers read "Ao
     * ponto/Bacon (R$ 4…".
     */
    private static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString().replace('\n', '/') + " ";
        if (v instanceof ImageView) return "[" + v.getContentDescription() + "] ";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += shown(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private static void touch(View v) {
        // Sends a real DOWN then UP pair at (1,1) with the same timestamp, so touch listeners see
        // a press; performClick would bypass them.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void confirmedItemsOfATabOnThePhoneMergeEqualLines() throws Exception {
        syncCatalogue();
        Principal screen = orderScreen(0, 8L);
        List<Pedido> more = new ArrayList<>();
        more.add(new Pedido(screen, 1, Produtos.getByID(screen, 102), null, 1, ""));
        // preparaPedido must succeed before enviaPedido, which sends what was prepared.
        assertEquals("OK", WebPedido.preparaPedido(screen, more, 0));
        assertEquals("OK", WebPedido.enviaPedido());

        Activity confirmados = menu(screen, R.id.action_listaProdutos).get();
        assertTrue(confirmados instanceof ConfirmadosActivity);
        RecyclerView list = confirmados.findViewById(R.id.confirmados_recycler);
        // The list fills after a fetch from the backend, so the main looper is run until both rows
        // are laid out.
        idleUntil(() -> list.getChildCount() == 2);

        List<String> rows = rows(list);
        // Equal lines merge into one row: three of product 102 at R$ 12,00 give 3 × 12,00 = R$
        // 36,00. The list uses comma decimals, while the order screen shows dots.
        assertEquals("3,000 Cerveja Long Neck R$ 36,00", rows.get(0));
        // X-Burger at R$ 28,00 plus Bacon at R$ 4,00 gives the R$ 32,00 line; the middle of the
        // text is only checked by its start and end.
        assertTrue(rows.get(1), rows.get(1).startsWith("1,000 X-Burger R$ 32,00 Ao ponto/Bacon (R$ 4"));
        assertTrue(rows.get(1), rows.get(1).endsWith("/sem cebola"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void confirmedItemsOfATableOnTheTabletShowTheHeaderThroughDataBinding() throws Exception {
        syncCatalogue();
        WebDispositivo.tipoPdv = TipoPDV.TERMINAL;
        Principal screen = orderScreen(5, 0L);

        Activity confirmados = menu(screen, R.id.action_listaProdutos).get();
        // A TERMINAL device on an xlarge landscape screen opens the tab-style confirmed list,
        // whose header is filled through data binding.
        assertTrue(confirmados instanceof ConfirmadosTabActivity);
        RecyclerView list = confirmados.findViewById(R.id.confirmados_recycler);
        idleUntil(() -> list.getChildCount() == 2);

        assertEquals("Mesa: 5", text(confirmados, R.id.tvMesaComanda));
        assertEquals("Produtos: R$ 43,00", text(confirmados, R.id.tvProdutoTotal));
        // The service charge is 10% of the products: 43,00 × 0,10 = 4,30, and the total 43,00 +
        // 4,30 = 47,30.
        assertEquals("Serviços: R$ 4,30 (10%)", text(confirmados, R.id.tvServicoTotal));
        assertEquals("Total: R$ 47,30", text(confirmados, R.id.tvTotal));
        // Three cans at R$ 6,00 give R$ 18,00, and the viagem ImageView is read by its content
        // description.
        assertEquals("3,000 Refrigerante Lata [Viagem] R$ 18,00", rows(list).get(1));
    }

    @Test
    public void aFailingOrderListComesBackAsTheErrorDialog() throws Exception {
        Principal screen = orderScreen(14, 0L);
        assertEquals("OK", WebPedido.fechar(1));   // closed meanwhile at another device

        // Counted before opening the list, so only this list's calls are measured against the
        // backend log shared by the whole class.
        int before = count(backend.calls(), "SOAP Pedido.RetornarPedido");
        Activity confirmados = menu(screen, R.id.action_listaProdutos).get();
        idleUntil(confirmados::isFinishing);
        // Three more RetornarPedido calls: the list retries the fetch until its third failure,
        // then finishes with the error as its result.
        assertEquals(before + 3, count(backend.calls(), "SOAP Pedido.RetornarPedido"));
        returnTo(screen, confirmados);
        assertTrue(errorText(), errorText().startsWith("Pedido não encontrado ou já fechado"));
    }

    @Test
    public void leavingTheListWhileItsFetchFailsReportsToNoOne() throws Exception {
        Principal screen = orderScreen(15, 0L);
        assertEquals("OK", WebPedido.fechar(1));
        ActivityController<? extends Activity> list = menu(screen, R.id.action_listaProdutos);
        // The progress view is held before the activity is destroyed. The test passes if the
        // retries end with it hidden and nothing throws once the activity is gone.
        View progress = list.get().findViewById(R.id.confirmados_progress);
        list.get().onBackPressed();
        list.pause().stop().destroy();
        // Waits for the list's failing fetch to run its course after the activity has been
        // destroyed.
        idleUntil(() -> progress.getVisibility() == View.GONE);   // the third failure, then no host to tell
    }

    private static int count(List<String> calls, String call) {
        int n = 0;
        // Counts exact matches only, so a call logged with extra text is not counted.
        for (String c : calls) if (c.equals(call)) n++;
        return n;
    }

    @Test
    public void closingATabAsksAndClosesItAtTheBackend() {
        Principal screen = orderScreen(0, 7L);
        shadowOf(screen).clickMenuItem(R.id.action_fechar);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fechar Comanda: 7", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The close runs after the button's click, so the looper must run before checking that the
        // screen is finishing and the backend no longer has comanda 7.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertNull(backend.comanda(7));
    }

    @Test
    public void closingATableTakesPeopleCpfAndClient() throws Exception {
        WebTerminal.solicitarpessoas = true;
        Principal screen = orderScreen(12, 0L);
        ActivityController<? extends Activity> dados = menu(screen, R.id.action_fechar);
        // After recreation the header must still read "Mesa: 12", which the next line checks.
        dados.recreate();   // e.g. turned: the form keeps the order's data
        Activity form = dados.get();
        assertEquals("Mesa: 12", text(form, R.id.tvFecharConta));

        touch(form.findViewById(R.id.btnMaisPessoas));
        touch(form.findViewById(R.id.btnMaisPessoas));
        touch(form.findViewById(R.id.btnMenosPessoas));
        EditText cpf = form.findViewById(R.id.etCpf);
        // This CPF differs from the valid 52998224725 in its last check digit, so the field shows
        // an error and the close button is disabled.
        cpf.setText("52998224724");
        assertEquals("CPF Inválido", cpf.getError().toString());
        assertFalse(form.findViewById(R.id.btFecharConta).isEnabled());
        cpf.setText("52998224725");
        ((EditText) form.findViewById(R.id.etCliente)).setText("11222333000181");
        form.findViewById(R.id.btFecharConta).performClick();
        idleUntil(form::isFinishing);

        // The closed order is the last one the backend has, because the backend is shared by the
        // class and keeps earlier orders.
        Order closed = backend.orders().get(backend.orders().size() - 1);
        assertEquals(12, closed.numero);
        assertFalse(closed.aberto);
        // Two presses on plus and one on minus leave 2 people.
        assertEquals(Integer.valueOf(2), closed.quantidadePessoas);
        assertEquals("52998224725", closed.cpf);
        assertEquals("11222333000181", closed.cliente);
        returnTo(screen, form);
        // A close the backend accepts also finishes the order screen; contrast
        // aRefusedCloseShowsTheBackendMessage, where the screen stays.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cpfAndCnpjCheckDigits() {
        // CPF first check digit for 111444777: 1×10 + 1×9 + 1×8 + 4×7 + 4×6 + 4×5 + 7×4 + 7×3 +
        // 7×2 = 162, 162 mod 11 = 8, and 11 − 8 = 3. The second digit over the ten digits with
        // weights 11 to 2 gives 204, 204 mod 11 = 6, and 11 − 6 = 5.
        assertTrue(CNP.isValidCPF("11144477735"));
        assertFalse(CNP.isValidCPF("11144477753"));
        // Numbers made of one repeated digit are rejected by the regex before any arithmetic is
        // done.
        assertFalse(CNP.isValidCPF("11111111111"));
        assertTrue(CNP.isValidCNPJ("11222333000181"));
        assertFalse(CNP.isValidCNPJ("11222333000118"));
        assertFalse(CNP.isValidCNPJ("00000000000000"));
    }

    @Test
    public void aRefusedCloseShowsTheBackendMessage() throws Exception {
        Principal screen = orderScreen(13, 0L);
        assertEquals("OK", WebPedido.fechar(1));   // closed meanwhile at another device
        Activity form = menu(screen, R.id.action_fechar).get();
        ((EditText) form.findViewById(R.id.etNumeroPessoas)).setText("");
        form.findViewById(R.id.btFecharConta).performClick();
        idleUntil(form::isFinishing);

        returnTo(screen, form);
        // A refused close leaves the order screen open and shows the backend's message in the
        // error dialog.
        assertFalse(screen.isFinishing());
        assertTrue(errorText(), errorText().startsWith("Pedido não encontrado ou já fechado"));
    }

    @Test
    public void theReferenceChangesFromTheMenuAndMustBeANumberWhenItIsATable() throws Exception {
        WebTerminal.referenciaMesa = true;
        Principal screen = orderScreen(0, 8L);

        shadowOf(screen).clickMenuItem(R.id.action_referencia);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the EditText itself, prefilled with the tab's current reference
        // from the backend.
        EditText ref = (EditText) shadowOf(dialog).getView();
        assertEquals("Varanda", ref.getText().toString());
        ref.setText("Terraço");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With referenciaMesa on, a non-numeric reference is refused locally with this message
        // before anything is sent.
        assertEquals("Informe somente o número da mesa", errorText());

        shadowOf(screen).clickMenuItem(R.id.action_referencia);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the new reference reaches the backend, because the update is sent off the
        // click.
        idleUntil(() -> "12".equals(backend.comanda(8).referencia));
    }

    @Test
    public void aProductMadeUnavailableIsShownSoAndCannotBeAdded() throws Exception {
        syncCatalogue();
        Principal screen = orderScreen(0, 8L);
        GridView categorias = screen.findViewById(R.id.gvCategorias);
        categorias.performItemClick(categorias.getChildAt(1), 1, 1);   // Bebidas
        GridView produtos = screen.findViewById(R.id.gvProdutos);
        int cerveja = position(produtos, 102);
        // cell builds a fresh view from the adapter, so it reflects the adapter's current data
        // rather than what is on screen.
        assertEquals(View.GONE, cell(produtos, cerveja).findViewById(R.id.tvProdutoInativo).getVisibility());

        backend.setProductAvailable(102, false);
        for (String check : new String[] {"checkCategorias", "checkProdutos"}) {   // what WebTask runs every 5 minutes
            Method m = WebTask.class.getDeclaredMethod(check);
            m.setAccessible(true);
            // Calls the two private checks on the task that LoadServices started, so the test need
            // not wait for the periodic run.
            m.invoke(LoadServices.task);
        }
        Field changed = WebTask.class.getDeclaredField("alterado");
        changed.setAccessible(true);
        // alterado is read to confirm that the checks noticed the change before the screen is told
        // about it.
        assertTrue((Boolean) changed.get(LoadServices.task));
        // Posting the event the screen listens for makes it refresh availability; the looper is
        // then run so the handler takes effect.
        EventBus.getDefault().post(new DisponibilidadeEvent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, cell(produtos, cerveja).findViewById(R.id.tvProdutoInativo).getVisibility());
        produtos.performItemClick(cell(produtos, cerveja), cerveja, 102);
        assertEquals("produto indisponível", ShadowToast.getTextOfLatestToast());
        // Tapping an unavailable product only shows a toast and adds nothing to the order.
        assertEquals(0, PedidoAdapter.PedidoCount());
    }

    private static int position(GridView grid, int idProduto) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((AdapterData<?>) grid.getAdapter()).getFieldID(i) == idProduto) return i;
        throw new AssertionError("no product " + idProduto);
    }

    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }
}
