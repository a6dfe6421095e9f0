/*
 * Drives the order flow under Robolectric on a tall phone, a tablet and a small terminal. Most
 * tests log in through the login screen, which syncs the catalogue from the backend, type a table
 * on the keypad, and then tap by visible text, comparing what is shown or what the backend
 * received. The helpers find a view by its exact text, tap it as a finger would, and read back
 * visible texts joined with " | ". waitFor advances the main looper's clock in 20 ms steps so that
 * delayed posts run. Each test uses its own table number, and the backend is started once per
 * class.
 */
package br.com.calvovio.comanda1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Order;
import br.com.calvovio.pdv7.StackAssistente;
import br.com.calvovio.pdv7.WebPedido;
import br.com.calvovio.pdv7.data.Pedido;
import br.com.calvovio.pdv7.data.PedidoProduto;
import br.com.calvovio.pdv7.data.ProdutoModificacaoItem;
import br.com.calvovio.pdv7.data.Produtos;
import br.com.calvovio.pdv7.data.SQLiteData;

/** Jobs 9 to 11: browse the catalogue, take an order, send it. A tall phone: the dialogs' lists fit. */
@Config(qualifiers = "w360dp-h1400dp")
public class OrderJobsTest extends AppTest {

    // ------------------------------------------------------------------ job 9: browse

    @Test
    public void phoneScreenShowsCategoriesProductsAndTheOrderInTabs() throws Exception {
        Activity c = openTable(21, false);
        ViewPager pager = c.findViewById(R.id.pager);
        // The phone screen pages categories, products and the order in three action-bar tabs.
        assertEquals(3, c.getActionBar().getTabCount());
        assertEquals("(Todos Produtos); Bebidas; Lanches; Porções; Sobremesas", cells(c, R.id.gvCategorias));

        click(c, "Bebidas");
        // Choosing a category moves both the pager and the selected tab to the products page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, c.getActionBar().getSelectedNavigationIndex());
        assertEquals("Cerveja Long Neck | R$ 12.00; Refrigerante Lata | R$ 6.00; Suco Natural | R$ 9.50; Água Mineral",
                cells(c, R.id.gvProdutos));
        // The name's parent is the product cell. Água Mineral shows no price and its unavailable
        // badge is visible.
        assertEquals(View.VISIBLE, ((View) find(c.getWindow().getDecorView(), "Água Mineral").getParent())
                .findViewById(R.id.tvProdutoInativo).getVisibility());

        click(c, "Refrigerante Lata");
        c.getActionBar().getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        // The order row reads quantity, name and line total.
        assertEquals("[1 | Refrigerante Lata | R$ 6.00]", rows(c).toString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletScreenShowsTheGridsBesideTheOrder() throws Exception {
        Activity t = openTable(22, true);
        // With the terminal preference on an xlarge landscape screen, login leads to Terminal,
        // where the grids and the order share one screen and no tab switching is needed.
        assertTrue(t instanceof Terminal);
        click(t, "Sobremesas");
        assertEquals("Pudim | R$ 12.00; Sorvete 2 bolas | R$ 14.00", cells(t, R.id.gvProdutos));
        click(t, "Pudim");
        assertEquals("[1 | Pudim | R$ 12.00]", rows(t).toString());
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp-land")
    public void smallTerminalPicksTheLastCategoryAgainWhenItIsOffTheScreen() throws Exception {
        Activity t = openTable(36, true);
        GridView grid = t.findViewById(R.id.gvCategorias);
        grid.setSelection(4);   // the user scrolls down to the last category
        // After setSelection the last category's cell is only laid out once the looper runs, so
        // the test waits for it before tapping.
        waitFor(() -> find(grid, "Sobremesas") != null);
        click(t, "Sobremesas");
        // A new Terminal built from the same intent stands for the next table. It must open on the
        // last chosen category even though that cell was off the screen.
        Activity next = Robolectric.buildActivity(Terminal.class, t.getIntent()).setup().get();   // the next table
        waitFor(() -> cells(next, R.id.gvProdutos).startsWith("Pudim"));
        assertEquals("Pudim | R$ 12.00; Sorvete 2 bolas | R$ 14.00", cells(next, R.id.gvProdutos));
    }

    @Test
    public void orderScreenRebuiltByTheSystemStillFiltersAndAdds() throws Exception {
        // The screen is rebuilt from openTable's intent and then recreated, as the system would
        // do, before filtering and adding.
        ActivityController<Comanda> screen = Robolectric.buildActivity(Comanda.class, openTable(35, false).getIntent()).setup();
        screen.recreate();
        Activity c = screen.get();
        // A single 20 ms looper step to let the recreated screen finish its posted work.
        waitFor(() -> true);
        click(c, "Bebidas");
        click(c, "Refrigerante Lata");
        c.getActionBar().getTabAt(2).select();
        assertEquals("[1 | Refrigerante Lata | R$ 6.00]", rows(c).toString());
    }

    // ------------------------------------------------------------------ job 10: take an order

    @Test
    public void tapsAddProductsAndTheModifierDialogAddsTheChoices() throws Exception {
        Activity c = openTable(23, false);
        click(c, "Bebidas");
        click(c, "Refrigerante Lata");
        // Two taps on the same product give one line of 2: 2 × 6.00 = R$ 12.00.
        click(c, "Refrigerante Lata");
        click(c, "Água Mineral");
        // The unavailable product gives only this toast and adds no line.
        assertEquals("produto indisponível", ShadowToast.getTextOfLatestToast());
        c.getActionBar().getTabAt(0).select();
        click(c, "Lanches");
        click(c, "X-Burger");
        // X-Burger opens the modifier dialog with "Ao ponto" already chosen. Bacon adds R$ 4.00 on
        // top of the R$ 28.00 line.
        click(c, "Bacon +R$ 4.00");
        click(c, "OK");
        assertEquals("[2 | Refrigerante Lata | R$ 12.00, 1 | X-Burger | R$ 28.00 | Ao ponto | Bacon | R$ 4.00]", rows(c).toString());
        // The product cell in the grid also shows how many are in the order and the price.
        assertEquals("X-Burger | 1 | R$ 28.00", text((View) find(c.getWindow().getDecorView(), "X-Burger").getParent()));
    }

    @Test
    public void modifierDialogKeepsEachPanelsMax() throws Exception {
        Activity c = openTable(24, false);
        click(c, "Sobremesas");
        click(c, "Sorvete 2 bolas");
        click(c, "Chocolate");
        click(c, "Morango");
        click(c, "Creme");
        // The third choice on a panel with max 2 is refused with this message, leaving Chocolate
        // and Morango.
        assertEquals("Você só pode selecionar 2 modificações.\nDesmarque alguma. | OK", text(screen(c)));
        click(c, "OK");
        // The first OK closes the warning, the second confirms the modifier dialog.
        click(c, "OK");
        c.getActionBar().getTabAt(0).select();
        click(c, "Lanches");
        click(c, "X-Burger");
        click(c, "Mal passado");   // Max 1: replaces the default "Ao ponto"
        click(c, "OK");
        assertEquals("[1 | Sorvete 2 bolas | R$ 14.00 | Chocolate | Morango, 1 | X-Burger | R$ 28.00 | Mal passado]", rows(c).toString());
    }

    @Test
    public void okShowsTheMissingPanelsAndATapPicksInThem() throws Exception {
        Activity c = openTable(25, false);
        click(c, "Lanches");
        click(c, "X-Salada");   // panels "Adicionais" (Min 0), then "Ponto da carne" (Min 1)
        click(c, "Ao ponto");
        click(c, "OK");
        // OK with a Min 1 panel still unfilled shows that panel alone, with its limits in the
        // title.
        assertEquals("X-Salada | Ponto da carne (Min: 1/Max 1) | Mal passado | Ao ponto | Bem passado | 1 | Cancelar | OK", text(screen(c)));
        click(c, "Bem passado");
        // The tapped option is marked with this grey background.
        assertEquals(0xffaaaaaa, ((ColorDrawable) find(screen(c), "Bem passado").getBackground()).getColor());
        click(c, "OK");
        assertEquals("[1 | X-Salada | R$ 30.00 | Bem passado]", rows(c).toString());
    }

    @Test
    public void wizardPricesEachPanelByItsOperationAndSendsTheTree() throws Exception {
        Activity c = openTable(26, false);
        click(c, "Lanches");
        click(c, "Monte seu Lanche");
        click(c, "Pão australiano");   // "Pão": sum, price column 2
        click(c, "AVANÇAR");
        click(c, "Hambúrguer artesanal 180g");   // "Proteína": highest price only; this option has its own panel
        // The hambúrguer option brings its own sub-panel, titled with the product's id and name.
        assertTrue(text(screen(c)).startsWith("203: Monte seu Lanche | Ponto do hambúrguer"));
        click(c, "Ao ponto");
        click(c, "AVANÇAR");
        click(c, "Frango grelhado");
        click(c, "CONFIRMAR");
        // Frango grelhado is listed without a price because the Proteína panel charges only its
        // highest-priced choice, R$ 12.00.
        assertEquals("[1 | Monte seu Lanche | R$ 20.00 | Pão australiano | R$ 3.00 | Hambúrguer artesanal 180g | R$ 12.00 | Ao ponto | Frango grelhado]",
                rows(c).toString());

        click(c, "Confirmar");
        waitFor(c::isFinishing);
        List<Order.Mod> mods = backend.mesa(26).itens.get(0).modificacoes;
        // The backend receives the choices flattened in the order picked, each with its own price.
        assertEquals("[922 Pão australiano @3.0, 931 Hambúrguer artesanal 180g @12.0, 902 Ao ponto @0.0, 932 Frango grelhado @0.0]", mods.toString());
        // Ao ponto is sent as a child of the hambúrguer line, linked through idPedidoProdutoPai.
        assertEquals(mods.get(1).idPedidoProduto, mods.get(2).idPedidoProdutoPai);
    }

    @Test
    public void wizardPanelOfARelatedCategoryListsThatCategorysProducts() throws Exception {
        Activity c = openTable(40, false);
        click(c, "Porções");
        click(c, "Porção + Sobremesa");
        click(c, "Pudim");
        click(c, "CONFIRMAR");
        // The Sobremesas product keeps its own R$ 12.00 price when chosen inside the Porções
        // wizard.
        assertEquals("[1 | Porção + Sobremesa | R$ 30.00 | Pudim | R$ 12.00]", rows(c).toString());
    }

    @Test
    public void zeroPricedProductAsksItsPrice() throws Exception {
        Activity c = openTable(27, false);
        click(c, "Porções");
        click(c, "Petisco do Dia");
        type(c, R.id.preco_preco, "abc");
        click(c, "OK");
        // A price that does not parse opens this error dialog, and the price dialog stays open
        // behind it.
        assertEquals("Preço inválido | Por favor insira um preço válido | OK", text(screen(c)));
        click(c, "OK");
        type(c, R.id.preco_preco, "15.5");
        type(c, R.id.preco_descricao, "Camarão");
        click(c, "OK");
        assertEquals("[1 | Petisco do Dia | R$ 15.50 | Camarão]", rows(c).toString());
        click(c, "Confirmar");
        waitFor(c::isFinishing);
        Order.Item it = backend.mesa(27).itens.get(0);
        // The typed price replaces the catalogue's zero, and the description travels as the item's
        // notes.
        assertEquals("1.0 x 303 Petisco do Dia @15.5 [] Camarão", it + " " + it.notas);
    }

    @Test
    public void notesQuantityDeleteAndViagemReachTheBackend() throws Exception {
        Activity c = openTable(28, false);
        click(c, "Bebidas");
        longClick(c, "Cerveja Long Neck");
        type(c, R.id.etOBS, "bem gelada");
        // The long-press dialog takes the note and the quantity: 3 × 12.00 = R$ 36.00.
        type(c, R.id.etQTD, "3");
        click(c, "OK");
        assertEquals("[3 | Cerveja Long Neck | R$ 36.00 | bem gelada]", rows(c).toString());
        // The delete icon takes off one unit: 2 × 12.00 = R$ 24.00.
        row(c).findViewById(R.id.ivDelete1).performClick();
        c.findViewById(R.id.btViagem).performClick();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, c.findViewById(R.id.tvViagem).getVisibility());
        // After btViagem shows the viagem mode, the row's checkbox marks the line as viagem, which
        // the backend receives as true.
        row(c).findViewById(R.id.chkViagem).performClick();
        assertEquals("[2 | Cerveja Long Neck | R$ 24.00 | bem gelada]", rows(c).toString());

        click(c, "Confirmar");
        waitFor(c::isFinishing);
        Order.Item it = backend.mesa(28).itens.get(0);
        assertEquals("2.0 x 102 Cerveja Long Neck @12.0 [] bem gelada true", it + " " + it.notas + " " + it.viagem);
    }

    @Test
    public void viagemLongPressSplitsTheLinesSoEachIsRemovedOrMarkedAlone() throws Exception {
        Activity c = openTable(34, false);
        click(c, "Bebidas");
        longClick(c, "Cerveja Long Neck");
        type(c, R.id.etQTD, "3");
        click(c, "OK");
        c.getActionBar().getTabAt(2).select();
        // A long press on btViagem splits lines into single units, so the 3 beers become three
        // lines and the delete icon removes only one of them.
        c.findViewById(R.id.btViagem).performLongClick();
        waitFor(() -> true);
        row(c).findViewById(R.id.ivDelete1).performClick();
        c.getActionBar().getTabAt(0).select();
        waitFor(() -> find(screen(c), "Lanches") != null);
        click(c, "Lanches");
        // Quantity 2 entered through the modifier dialog in this mode also becomes two lines.
        click(c, "X-Burger");   // added through the modifier dialog, split as well
        type(c, R.id.etQTD, "2");
        click(c, "OK");
        c.getActionBar().getTabAt(2).select();
        waitFor(() -> true);
        ((ViewGroup) c.findViewById(R.id.lvItens)).getChildAt(1).findViewById(R.id.chkViagem).performClick();
        assertEquals("[1 | Cerveja Long Neck | R$ 12.00, 1 | Cerveja Long Neck | R$ 12.00, 1 | X-Burger | R$ 28.00 | Ao ponto, 1 | X-Burger | R$ 28.00 | Ao ponto]",
                rows(c).toString());

        click(c, "Confirmar");
        waitFor(c::isFinishing);
        List<String> sent = new ArrayList<>();
        for (Order.Item it : backend.mesa(34).itens) sent.add(it + " " + it.viagem);
        assertEquals("[1.0 x 102 Cerveja Long Neck @12.0 [] false, 1.0 x 102 Cerveja Long Neck @12.0 [] true, "
                + "1.0 x 201 X-Burger @28.0 [902 Ao ponto @0.0] false, 1.0 x 201 X-Burger @28.0 [902 Ao ponto @0.0] false]", sent.toString());
    }

    // ------------------------------------------------------------------ job 11: send

    @Test
    public void confirmSendsTheOrderAndGoesBackToTheTables() throws Exception {
        Activity c = openTable(29, false);
        click(c, "Bebidas");
        click(c, "Refrigerante Lata");
        c.getActionBar().getTabAt(0).select();
        click(c, "Lanches");
        click(c, "X-Burger");
        click(c, "OK");
        click(c, "Confirmar");
        waitFor(c::isFinishing);
        assertEquals("Pedido Enviado", ShadowToast.getTextOfLatestToast());
        // Items reach the backend in the order they were added, X-Burger with its default
        // modifier.
        assertEquals("[1.0 x 101 Refrigerante Lata @6.0 [], 1.0 x 201 X-Burger @28.0 [902 Ao ponto @0.0]]", backend.mesa(29).itens.toString());
    }

    @Test
    public void itemWithSeveralPrintAreasAsksWhichOne() throws Exception {
        Activity c = openTable(31, false);
        click(c, "Bebidas");
        click(c, "Refrigerante Lata");
        c.getActionBar().getTabAt(0).select();
        click(c, "Porções");
        click(c, "Porção de Batata");
        click(c, "Confirmar");
        // The product with two print areas asks which to use when the order is confirmed.
        assertEquals("Informe a Área de Produção: | Porção de Batata | Cozinha | Copa", text(screen(c)));
        click(c, "Copa");
        waitFor(c::isFinishing);
        List<Order.Item> itens = backend.mesa(31).itens;
        // The Refrigerante keeps area 2, while choosing Copa gives the Porção de Batata area 3.
        assertEquals("2 3", itens.get(0).idAreaImpressao + " " + itens.get(1).idAreaImpressao);
    }

    @Test
    public void emptyOrderAndBackendRefusalShowTheirMessages() throws Exception {
        Activity c = openTable(32, false);
        c.getActionBar().getTabAt(2).select();
        click(c, "Confirmar");
        // An empty order is refused locally, before anything is sent.
        assertEquals("Nenhum item selecionado", error(c));
        click(c, "OK");
        c.getActionBar().getTabAt(0).select();
        click(c, "Bebidas");
        click(c, "Refrigerante Lata");
        backend.setProductAvailable(101, false);
        try {
            click(c, "Confirmar");
        } finally {
            // Availability is restored even if the tap throws, because the backend and its
            // catalogue are shared by the class.
            backend.setProductAvailable(101, true);
        }
        assertEquals("Produto 101 Refrigerante Lata indisponível", error(c));
        // A refusal leaves the screen open and the table with no items at the backend.
        assertTrue(!c.isFinishing() && backend.mesa(32).itens.isEmpty());
    }

    @Test
    public void wizardChoiceNamedWithAnAmpersandIsSent() throws Exception {
        // Login is needed only for the catalogue sync; the order is then built in code rather than
        // on screen.
        login(false);
        assertEquals("OK", WebPedido.validarMesaComanda(33, 0L));
        Context ctx = RuntimeEnvironment.getApplication();
        PedidoProduto lanche = new PedidoProduto();
        lanche.produto = new ProdutoModificacaoItem();
        lanche.produto.prod = Produtos.getByID(ctx, 203);
        lanche.listaModificacao = new ArrayList<>();
        ProdutoModificacaoItem queijo = new ProdutoModificacaoItem();
        queijo.idProduto = 912;
        queijo.prod = Produtos.getByID(ctx, 912);
        // Adds wizard choice 912 to the lanche's modifier list, the same way the wizard does.
        StackAssistente.IncluiProduto(lanche, queijo, null, "");

        assertEquals("OK", WebPedido.preparaPedido(ctx, Collections.singletonList(new Pedido(1, lanche, "")), 0));
        assertEquals("OK", WebPedido.enviaPedido());
        // The choice's name reaches the backend with its ampersand unchanged.
        assertEquals("[1.0 x 203 Monte seu Lanche @0.0 [912 Queijo & Presunto @0.0]]", backend.mesa(33).itens.toString());
    }

    // ------------------------------------------------------------------ helpers

    /** The README's start: login screen (catalogue sync), waiter 1234, then table n; gives the order screen. */
    private Activity openTable(int mesa, boolean terminal) throws Exception {
        // Table digits go on the tables screen's keypad, and tvMesas is the tap that opens the
        // order screen.
        return keypad(login(terminal), String.valueOf(mesa), R.id.tvMesas);
    }

    /** Login screen until the catalogue is synced, then waiter 1234: gives the table screen. */
    private Activity login(boolean terminal) throws Exception {
        // commit writes synchronously, so the login screen reads the server and terminal flag when
        // it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", backend.address()).putBoolean("terminal", terminal).commit();
        // The local database is emptied so the catalogue sync starts from nothing.
        SQLiteData.getInstance(RuntimeEnvironment.getApplication()).Clear();
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        View enter = login.findViewById(R.id.btEnter);
        // The enter button becomes visible once the sync is done.
        waitFor(() -> enter.getVisibility() == View.VISIBLE);
        return keypad(login, "1234", R.id.btEnter);
    }

    /** Types digits on the screen's keypad, taps a view and starts the screen the app asks for. */
    private static Activity keypad(Activity a, String digits, int tap) throws Exception {
        press(a, digits);
        a.findViewById(tap).performClick();
        // Waits until the tap has started an activity, then takes its intent and builds that class
        // with setup().
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        Activity b = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // One looper step so the new screen's posted startup work runs.
        waitFor(() -> true);
        return b;
    }

    /** Lets the main looper and its clock run, as on a device, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        idleUntil(() -> {
            // Unlike idleUntil alone, this advances the looper's clock by 20 ms each step, so
            // delayed runnables come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** The showing dialog on top, else the activity: where a finger would tap. */
    private static View screen(Activity a) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first; dismissed dialogs stay in the shown list, hence the isShowing check.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        return a.getWindow().getDecorView();
    }

    /** Taps the view showing this text as a finger would: a list cell, or the clickable view holding it. */
    private static void click(Activity a, String text) throws Exception {
        View v = find(screen(a), text);
        if (v == null) throw new AssertionError("no '" + text + "' on screen");
        // Climbs from the text view to the first ancestor that has a click listener, or to a
        // direct child of an AdapterView, which gets an item click with its position and id.
        for (; ; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> l = (AdapterView<?>) v.getParent();
                int p = l.getPositionForView(v);
                l.performItemClick(v, p, l.getItemIdAtPosition(p));
                break;
            }
        }
        // 300 ms of looper time after each tap, so work the tap posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // what the tap posted, e.g. Confirmar's 100 ms
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Exact, case-sensitive match on the full text. The search is depth-first, returns the
        // first hit in child order, and skips invisible subtrees.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The visible texts under a view, " | "-joined. */
    private static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        // TextViews are trimmed, and empty parts are dropped, so hidden views leave no extra
        // separators: for example "X-Burger | 1 | R$ 28.00".
        if (v instanceof TextView) return ((TextView) v).getText().toString().trim();
        List<String> parts = new ArrayList<>();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) parts.add(t);
        }
        return String.join(" | ", parts);
    }

    /** A grid's cells as shown, "; "-joined. */
    private static String cells(Activity a, int grid) {
        ViewGroup g = a.findViewById(grid);
        List<String> out = new ArrayList<>();
        // Only cells the grid has laid out are read.
        for (int i = 0; i < g.getChildCount(); i++) out.add(text(g.getChildAt(i)));
        return String.join("; ", out);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) screen(a).findViewById(id)).setText(text);
    }

    private static void longClick(Activity a, String text) throws Exception {
        // Assumes the text's parent is a cell placed directly in an AdapterView.
        View v = (View) find(screen(a), text).getParent();
        AdapterView<?> l = (AdapterView<?>) v.getParent();
        int p = l.getPositionForView(v);
        // Calls the grid's long-click listener directly with the cell's position and id, then runs
        // one looper step.
        l.getOnItemLongClickListener().onItemLongClick(l, v, p, l.getItemIdAtPosition(p));
        waitFor(() -> true);
    }

    /** The first row of the order list. */
    private static View row(Activity a) {
        // The first laid-out row.
        return ((ViewGroup) a.findViewById(R.id.lvItens)).getChildAt(0);
    }

    /** The message of the error dialog showing, or null. */
    private static String error(Activity a) {
        // Looks in the top dialog if one is showing, else in the activity.
        TextView t = screen(a).findViewById(R.id.tvErro);
        return t == null ? null : t.getText().toString();
    }

    /** The order list's rows as shown. */
    private static List<String> rows(Activity a) {
        ViewGroup l = a.findViewById(R.id.lvItens);
        List<String> out = new ArrayList<>();
        // Only laid-out rows are read, each as its " | "-joined visible texts.
        for (int i = 0; i < l.getChildCount(); i++) out.add(text(l.getChildAt(i)));
        return out;
    }
}
