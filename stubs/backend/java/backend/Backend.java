// Stand-in for the point-of-sale backend (not the real server): HTTP (REST + SOAP) and UDP discovery.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the point-of-sale backend the app talks to: REST under /api/,
 * SOAP 1.1 under /&lt;Service&gt;.asmx, the update APK under /apk/, and the "PDV7:WS2" UDP probe.
 * State lives in memory only.
 */
public final class Backend {
    static final String UDP_PROBE = "PDV7:WS2";

    final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final DatagramSocket udp;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<String> failNext = Collections.synchronizedList(new ArrayList<>());
    volatile boolean verbose;

    /** A reply: status, content type and body. */
    record Reply(int status, String contentType, byte[] body) {
        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Store.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Codigo", status);
            m.put("Mensagem", message);
            return json(status, m);
        }
    }

    private Backend(Store store, int httpPort, int udpPort) throws IOException {
        this.store = store;
        udp = udpPort > 0 ? new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort)) : null;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        } catch (IOException e) {
            if (udp != null) udp.close();
            throw e;
        }
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Binds HTTP on 127.0.0.1:httpPort (0 = any free port) and UDP on 127.0.0.1:udpPort (0 = no UDP); loads the seed. */
    public static Backend start(String seedPath, int httpPort, int udpPort) throws Exception {
        Backend b = new Backend(new Store(seedPath), httpPort, udpPort);
        b.http.start();
        if (b.udp != null) {
            Thread t = new Thread(b::answerProbes, "backend-udp");
            t.setDaemon(true);
            t.start();
        }
        return b;
    }

    /** "127.0.0.1:&lt;port&gt;": what the UDP probe answers and what the app stores as its server. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (udp != null) udp.close();
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live config key/value map sent by api/configuracao/chaves (tests may change it). */
    public Map<String, String> config() {
        return store.config;
    }

    public static void main(String[] args) throws Exception {
        String seed = args.length > 0 ? args[0] : "stubs/backend/seed.json";
        int port = Integer.getInteger("backend.port", 0);
        Backend b = start(seed, port, Integer.getInteger("backend.udpPort", 15000));
        b.verbose = true;
        System.out.println("Backend stand-in listening on " + b.address());
    }

    // ---------------------------------------------------------------- accessors for tests

    /** The open order of table n, or null. */
    public Order mesa(int n) {
        synchronized (store) { return store.openOrder(Order.MESA, n); }
    }

    /** The open order of tab n (a long card number is mapped to its tab), or null. */
    public Order comanda(long n) {
        synchronized (store) {
            Long s = store.shortComanda(n);
            return s == null ? null : store.openOrder(Order.COMANDA, s);
        }
    }

    /** Every order, open and closed, oldest first (a copy). */
    public List<Order> orders() {
        synchronized (store) { return new ArrayList<>(store.orders); }
    }

    /** Changes a product's availability; stamps the change time (what ListarDisponibilidadeProdutos compares). */
    public void setProductAvailable(int idProduto, boolean available) {
        synchronized (store) {
            Store.Product p = store.products.get(idProduto);
            if (p == null) throw new IllegalArgumentException("no product " + idProduto);
            p.disponivel = available;
            p.dispAlterada = store.stamp();
        }
    }

    /** Changes a category's availability; stamps the change time. */
    public void setCategoryAvailable(int idCategoria, boolean available) {
        synchronized (store) {
            Store.Category c = store.categories.get(idCategoria);
            if (c == null) throw new IllegalArgumentException("no category " + idCategoria);
            c.disponivel = available;
            c.dispAlterada = store.stamp();
        }
    }

    /** The current app version; an older versaoAPP gets the "download:" answer. */
    public void setAppVersion(String version) {
        store.appVersion = version;
    }

    /** Makes ValidarMesa refuse table n with this message (null = accept it again). */
    public void refuseMesa(int n, String message) {
        synchronized (store) {
            if (message == null) store.refusedMesas.remove(n);
            else store.refusedMesas.put(n, message);
        }
    }

    /** Makes the next REST call of this kind (e.g. "GET api/comandas/tipoentradas") answer HTTP 500. */
    public void failNext(String call) {
        failNext.add(call);
    }

    /** The idPDV given to a hardware key, 0 if never seen. */
    public int pdvId(String hardware) {
        synchronized (store) {
            Store.Device d = store.device(hardware);
            return d == null ? 0 : d.idPDV;
        }
    }

    /** The calls received so far, e.g. "GET api/categorias" or "SOAP Pedido.AdicionarProdutos". */
    public List<String> calls() {
        synchronized (calls) { return new ArrayList<>(calls); }
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            while (path.startsWith("/")) path = path.substring(1);
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            path = URLDecoder.decode(path, StandardCharsets.UTF_8);
            byte[] body = readAll(ex.getRequestBody());
            String lower = path.toLowerCase();
            if (lower.endsWith(".asmx")) {
                String service = path.substring(0, path.length() - 5);
                String[] name = {"?"};
                reply = "POST".equals(method) ? Soap.handle(store, service, body, name)
                        : new Reply(405, "text/plain; charset=utf-8", "SOAP needs POST".getBytes(StandardCharsets.UTF_8));
                log("SOAP " + service + "." + name[0], reply);
            } else if (lower.startsWith("api/")) {
                Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
                reply = failNext.remove(method + " " + lower) ? Reply.error(500, "Erro interno")
                        : Rest.handle(store, method, lower, query, new String(body, StandardCharsets.UTF_8));
                log(method + " " + path, reply);
            } else if (lower.startsWith("apk/") && "GET".equals(method)) {
                reply = apk(path);
                log(method + " " + path, reply);
            } else {
                reply = Reply.error(404, "Recurso não encontrado: /" + path);
                log(method + " " + path, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "Erro interno: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body());
        }
    }

    /** The update package named by the "download:" answer, for the current app version only. */
    private Reply apk(String path) {
        String expected = "apk/comanda-" + store.appVersion + ".apk";
        if (!path.equals(expected)) return Reply.error(404, "Arquivo não encontrado: /" + path);
        byte[] bytes = ("PK\u0003\u0004 stand-in update package " + store.appVersion).getBytes(StandardCharsets.ISO_8859_1);
        return new Reply(200, "application/vnd.android.package-archive", bytes);
    }

    private void log(String call, Reply reply) {
        calls.add(call);
        if (verbose) System.out.println("[backend] " + call + " -> " + reply.status());
    }

    private void answerProbes() {
        byte[] buf = new byte[1000];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                if (!UDP_PROBE.equals(text)) continue;
                byte[] answer = address().getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                calls.add("UDP " + UDP_PROBE);
                if (verbose) System.out.println("[backend] UDP probe from " + p.getSocketAddress() + " -> " + address());
            } catch (IOException e) {
                if (!udp.isClosed()) e.printStackTrace();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }
}
