// Stand-in for the point-of-sale backend (not the real server): the in-memory state, loaded from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Everything the stand-in knows. Callers lock on the Store while they read or change it. */
final class Store {
    static final String JSON_DATE = "yyyy-MM-dd'T'HH:mm:ss";
    static final Gson GSON = new GsonBuilder().setDateFormat(JSON_DATE).create();

    // ---- seed shapes (field names are the seed.json keys) ----
    static final class Category { int id; String nome; boolean disponivel = true; transient Date alterado, dispAlterada; }

    static final class Product {
        int id; int tipo = 10; String nome; String descricao = "";
        double valor, valor2, valor3;
        boolean disponivel = true, ativo = true, excluido, assistente;
        int[] categorias = {}, paineis = {}, areas = {};
        transient Date alterado, dispAlterada;
    }

    static final class Option { int produto; boolean selecionado; int ordem; int tratamentoValor; }

    static final class Panel {
        int id; String titulo; int min, max; int operacao = 1; int idValorUtilizado = 1; int ignorarValorItem;
        boolean ativo = true; List<Option> opcoes = new ArrayList<>(); int[] categorias = {}, relacionados = {};
        transient Date alterado;
    }

    static final class Area { int id; String nome; int tipo; }
    static final class Waiter { int id; String nome; String senha; }
    static final class Device { String hardware; int idPDV; String nome; int tipoPDV; }

    /** Serialized as is by api/comandas/tipoentradas: the keys are the app's. */
    static final class EntryType {
        Integer IDTipoEntrada; String Nome; double ValorEntrada; double ValorConsumacaoMinima;
        Boolean Ativo = true; Boolean Padrao = false;
    }

    /** Serialized as is by api/clientes: the keys are the app's. */
    static final class Client {
        int IDCliente; String NomeCompleto; Date DtNascimento; String RG; String Documento1; String Email;
        int Telefone1DDD; int Telefone1Numero; int Telefone2DDD; int Telefone2Numero; String Sexo;
    }

    static final class SeedItem { int produto; double qtd = 1; String notas = ""; boolean viagem; int[] modificacoes = {}; }

    static final class SeedOrder {
        String tipo; long numero; int cliente; int tipoEntrada; String referencia; Integer pessoas;
        List<SeedItem> itens = new ArrayList<>();
    }

    static final class Seed {
        String appVersion = "1.0"; String versaoWS = "stand-in"; String catalogDate;
        double porcentagemServico = 10;
        int mesaMin = 1, mesaMax = 50; long comandaMin = 1, comandaMax = 999;
        Map<String, Long> cartoes = new LinkedHashMap<>();
        List<Category> categories = new ArrayList<>(); List<Product> products = new ArrayList<>();
        List<Panel> panels = new ArrayList<>(); List<Area> areas = new ArrayList<>();
        List<Waiter> waiters = new ArrayList<>(); List<EntryType> entryTypes = new ArrayList<>();
        List<Client> clients = new ArrayList<>(); Map<String, String> config = new LinkedHashMap<>();
        List<Device> devices = new ArrayList<>(); List<SeedOrder> openOrders = new ArrayList<>();
    }

    // ---- live state ----
    final Seed seed;
    volatile String appVersion;
    final Map<String, String> config;
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Integer, Panel> panels = new LinkedHashMap<>();
    final Map<Integer, Area> areas = new LinkedHashMap<>();
    final Map<Integer, Client> clients = new LinkedHashMap<>();
    final List<Device> devices;
    final Map<Integer, String> refusedMesas = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();   // open and closed, in opening order
    private int nextOrderId = 1001;
    private long lastStamp;

    Store(String seedPath) throws Exception {
        try (Reader r = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(r, Seed.class);
        }
        appVersion = seed.appVersion;
        config = new ConcurrentHashMap<>(seed.config);
        devices = new ArrayList<>(seed.devices);
        Date base = seed.catalogDate == null ? new Date(System.currentTimeMillis() / 1000 * 1000 - 3_600_000)
                : new SimpleDateFormat(JSON_DATE).parse(seed.catalogDate);
        lastStamp = base.getTime();
        for (Category c : seed.categories) { c.alterado = c.dispAlterada = base; categories.put(c.id, c); }
        for (Product p : seed.products) { p.alterado = p.dispAlterada = base; products.put(p.id, p); }
        for (Panel p : seed.panels) { p.alterado = base; panels.put(p.id, p); }
        for (Area a : seed.areas) areas.put(a.id, a);
        for (Client c : seed.clients) clients.put(c.IDCliente, c);
        for (SeedOrder so : seed.openOrders) openSeedOrder(so);
    }

    private void openSeedOrder(SeedOrder so) {
        boolean tab = "comanda".equalsIgnoreCase(so.tipo);
        Order o = newOrder(tab ? Order.COMANDA : Order.MESA, so.numero);
        if (tab) bindTab(o, clients.get(so.cliente), entryType(so.tipoEntrada));
        if (so.referencia != null) o.referencia = so.referencia;
        o.quantidadePessoas = so.pessoas;
        for (SeedItem si : so.itens) {
            Product p = products.get(si.produto);
            Order.Item it = new Order.Item(p.id, p.nome, si.qtd, p.valor);
            it.notas = si.notas; it.viagem = si.viagem; it.guidPedido = "seed";
            for (int m : si.modificacoes) { Product mp = products.get(m); it.modificacoes.add(new Order.Mod(mp.id, mp.nome, mp.valor)); }
            o.itens.add(it);
        }
    }

    /** A change time: now rounded up to the second, always later than the previous one (the app compares with "after"). */
    Date stamp() {
        long now = (System.currentTimeMillis() + 999) / 1000 * 1000;
        lastStamp = Math.max(now, lastStamp + 1000);
        return new Date(lastStamp);
    }

    // ---- tables, tabs, cards ----
    boolean mesaExists(long n) { return n >= seed.mesaMin && n <= seed.mesaMax; }
    boolean comandaExists(long n) { return n >= seed.comandaMin && n <= seed.comandaMax; }

    /** A long card number maps to its tab number; any other number is itself. Null = unknown card. */
    Long shortComanda(long n) {
        if (n <= 1_000_000) return n;
        return seed.cartoes.get(String.valueOf(n));
    }

    Order openOrder(int tipo, long numero) {
        for (Order o : orders) if (o.aberto && o.tipo == tipo && o.numero == numero) return o;
        return null;
    }

    Order openOrderByGuid(String guid) {
        if (guid == null) return null;
        for (Order o : orders) if (o.aberto && o.guid.equalsIgnoreCase(guid.trim())) return o;
        return null;
    }

    Order openTabOfClient(int idCliente) {
        for (Order o : orders) if (o.aberto && o.tipo == Order.COMANDA && o.idCliente == idCliente) return o;
        return null;
    }

    Order newOrder(int tipo, long numero) {
        Order o = new Order(nextOrderId++, UUID.randomUUID().toString(), tipo, numero, seed.porcentagemServico);
        if (tipo == Order.COMANDA) o.referencia = "";   // a tab has a reference slot, empty until set
        orders.add(o);
        return o;
    }

    void bindTab(Order o, Client c, EntryType e) {
        if (c != null) { o.idCliente = c.IDCliente; o.cliente = c.NomeCompleto; o.cpf = c.Documento1 == null ? "" : c.Documento1; }
        if (e != null) { o.idTipoEntrada = e.IDTipoEntrada; o.valorEntrada = e.ValorEntrada; o.valorConsumacaoMinima = e.ValorConsumacaoMinima; }
    }

    EntryType entryType(int id) {
        for (EntryType e : seed.entryTypes) if (e.IDTipoEntrada == id) return e;
        return null;
    }

    EntryType defaultEntryType() {
        for (EntryType e : seed.entryTypes) if (Boolean.TRUE.equals(e.Padrao)) return e;
        return seed.entryTypes.isEmpty() ? null : seed.entryTypes.get(0);
    }

    Waiter waiter(String senha) {
        for (Waiter w : seed.waiters) if (w.senha.equals(senha)) return w;
        return null;
    }

    Device device(String hardware) {
        for (Device d : devices) if (d.hardware.equals(hardware)) return d;
        return null;
    }

    Device device(int idPDV) {
        for (Device d : devices) if (d.idPDV == idPDV) return d;
        return null;
    }

    Device registerDevice(String hardware, int tipoPDV) {
        int id = 0;
        for (Device d : devices) id = Math.max(id, d.idPDV);
        Device d = new Device();
        d.hardware = hardware; d.idPDV = id + 1; d.nome = "PDV " + d.idPDV; d.tipoPDV = tipoPDV;
        devices.add(d);
        return d;
    }

    static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    /** CPF check digits (11 digits, not all equal). */
    static boolean validCpf(String cpf) {
        if (cpf.length() != 11 || cpf.chars().distinct().count() == 1) return false;
        for (int n = 9; n <= 10; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++) sum += (cpf.charAt(i) - '0') * (n + 1 - i);
            int dv = sum * 10 % 11 % 10;
            if (dv != cpf.charAt(n) - '0') return false;
        }
        return true;
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); non-numbers count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(num(i < x.length ? x[i] : "0"), num(i < y.length ? y[i] : "0"));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long num(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return 0; }
    }
}
