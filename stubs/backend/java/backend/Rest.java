// Stand-in for the point-of-sale backend (not the real server): the REST (JSON) routes under /api/.
package backend;

import backend.Backend.Reply;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** JSON keys are exactly the app's @SerializedName ones. Dates go out as yyyy-MM-dd'T'HH:mm:ss, local time. */
final class Rest {
    private static final Pattern COMANDA = Pattern.compile("api/comandas/(\\d+)/(status|saldo)");
    static final int TAB_FREE = 10, TAB_OPEN = 20;

    // request bodies (field names = JSON keys)
    static final class PdvReq { Integer tipoPDV; String hardware; String versaoAPP; }
    static final class UserReq { String senha; }
    static final class OpenReq { long Comanda; int IDTipoEntrada; Boolean Validar; int ClienteID; int UsuarioID; int PDVID; }

    static Reply handle(Store s, String method, String path, Map<String, String> q, String body) {
        try {
            synchronized (s) {
                return route(s, method, path, q, body);
            }
        } catch (JsonParseException | IllegalStateException e) {
            return Reply.error(400, "JSON inválido: " + e.getMessage());
        } catch (NumberFormatException e) {
            return Reply.error(400, "Parâmetro numérico inválido: " + e.getMessage());
        }
    }

    private static Reply route(Store s, String method, String path, Map<String, String> q, String body) {
        boolean get = method.equals("GET"), post = method.equals("POST");
        Matcher m = COMANDA.matcher(path);
        if (get && m.matches()) return m.group(2).equals("status") ? tabStatus(s, Long.parseLong(m.group(1))) : tabBalance(s, Long.parseLong(m.group(1)));
        switch (path) {
            case "api/autenticacao/pdv": if (post) return pdv(s, body); break;
            case "api/autenticacao/usuario": if (post) return user(s, body); break;
            case "api/configuracao/chaves": if (post) return configKeys(s, q, body); break;
            case "api/categorias": if (get) return categories(s, q); break;
            case "api/produtos": if (get) return products(s, q); break;
            case "api/produtos/disponibilidade": if (get) return productAvailability(s, q); break;
            case "api/clientes": if (get) return findClients(s, q); break;
            case "api/clientes/inserir": if (post) return insertClient(s, body); break;
            case "api/comandas/tipoentradas": if (get) return entryTypes(s); break;
            case "api/comandas/abrir": if (post) return openTab(s, body); break;
            default: return Reply.error(404, "Rota não encontrada: " + method + " /" + path);
        }
        return Reply.error(405, "Método " + method + " não permitido em /" + path);
    }

    private static <T> T body(String body, Class<T> type) {
        T t = Store.GSON.fromJson(body, type);
        if (t == null) throw new JsonParseException("corpo vazio");
        return t;
    }

    // ---- api/autenticacao ----

    private static Reply pdv(Store s, String json) {
        PdvReq r = body(json, PdvReq.class);
        if (r.hardware == null || r.hardware.isBlank()) return Reply.error(400, "Identificação de hardware ausente");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("versaoWS", s.seed.versaoWS);
        if (Store.compareVersions(r.versaoAPP, s.appVersion) < 0) {
            out.put("idPDV", 0);
            out.put("Codigo", 1);
            out.put("Mensagem", "download:apk/comanda-" + s.appVersion + ".apk");
            return Reply.json(200, out);
        }
        Store.Device d = s.device(r.hardware);
        if (d == null) d = s.registerDevice(r.hardware, r.tipoPDV == null ? 0 : r.tipoPDV);
        else if (r.tipoPDV != null) d.tipoPDV = r.tipoPDV;
        out.put("idPDV", d.idPDV);
        out.put("nome", d.nome);
        out.put("Codigo", 0);
        out.put("Mensagem", "OK");
        return Reply.json(200, out);
    }

    private static Reply user(Store s, String json) {
        UserReq r = body(json, UserReq.class);
        Store.Waiter w = r.senha == null ? null : s.waiter(r.senha);
        if (w == null) return Reply.error(401, "Senha inválida");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("idUsuario", w.id);
        out.put("nome", w.nome);
        return Reply.json(200, out);
    }

    // ---- api/configuracao ----

    private static Reply configKeys(Store s, Map<String, String> q, String json) {
        int idPDV = Integer.parseInt(q.getOrDefault("idpdv", "0"));
        if (s.device(idPDV) == null) return Reply.error(403, "PDV " + idPDV + " não autorizado");
        String[] keys = body(json, String[].class);
        List<Map<String, String>> out = new ArrayList<>();
        for (String k : keys) {
            String v = k == null ? null : s.config.get(k);
            if (v == null) continue;
            Map<String, String> pair = new LinkedHashMap<>();
            pair.put("chave", k);
            pair.put("valor", v);
            out.add(pair);
        }
        return Reply.json(200, out);
    }

    // ---- catalogue ----

    /** "data" is epoch seconds; only what changed after it is sent. */
    private static long since(Map<String, String> q) {
        String d = q.get("data");
        if (d == null || d.isBlank()) return 0;
        return Long.parseLong(d.trim()) * 1000;
    }

    private static Map<String, Object> categoryJson(Store.Category c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IDCategoria", c.id);
        m.put("Nome", c.nome);
        m.put("Disponibilidade", c.disponivel);
        m.put("DtUltimaAlteracao", c.alterado);
        m.put("DtAlteracaoDisponibilidade", c.dispAlterada);
        return m;
    }

    private static Reply categories(Store s, Map<String, String> q) {
        long since = since(q);
        List<Object> out = new ArrayList<>();
        for (Store.Category c : s.categories.values()) if (c.alterado.getTime() > since) out.add(categoryJson(c));
        return Reply.json(200, out);
    }

    /** "all"/absent = no filter, "1"/"true" = only true, "0"/"false" = only false. */
    private static boolean passes(String filter, boolean value) {
        if (filter == null || filter.isBlank() || filter.equalsIgnoreCase("all")) return true;
        boolean want = filter.equals("1") || filter.equalsIgnoreCase("true");
        return want == value;
    }

    private static boolean contains(int[] a, int v) {
        for (int x : a) if (x == v) return true;
        return false;
    }

    private static Reply products(Store s, Map<String, String> q) {
        long since = since(q);
        int id = Integer.parseInt(q.getOrDefault("id", "0")), cat = Integer.parseInt(q.getOrDefault("categoria", "0"));
        int tipo = Integer.parseInt(q.getOrDefault("tipo", "0"));
        int top = Integer.parseInt(q.getOrDefault("top", "0")), limit = Integer.parseInt(q.getOrDefault("limit", "300"));
        List<Store.Product> match = new ArrayList<>();
        for (Store.Product p : s.products.values()) {
            if (p.alterado.getTime() <= since) continue;
            if (id != 0 && p.id != id || cat != 0 && !contains(p.categorias, cat) || tipo != 0 && p.tipo != tipo) continue;
            if (!passes(q.get("disponivel"), p.disponivel) || !passes(q.get("ativo"), p.ativo)) continue;
            match.add(p);
        }
        match.sort((a, b) -> Integer.compare(a.id, b.id));
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(0, top); i < match.size() && out.size() < Math.max(0, limit); i++) out.add(productJson(s, match.get(i)));
        return Reply.json(200, out);
    }

    private static Map<String, Object> productJson(Store s, Store.Product p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IDProduto", p.id);
        m.put("IDTipoProduto", p.tipo);
        m.put("Nome", p.nome);
        m.put("Descricao", p.descricao);
        m.put("ValorUnitario", p.valor);
        m.put("ValorUnitario2", p.valor2);
        m.put("ValorUnitario3", p.valor3);
        m.put("Ativo", p.ativo);
        m.put("Excluido", p.excluido);
        m.put("Disponibilidade", p.disponivel);
        m.put("AssistenteModificacoes", p.assistente);
        m.put("DtUltimaAlteracao", p.alterado);
        m.put("DtAlteracaoDisponibilidade", p.dispAlterada);
        List<Object> cats = new ArrayList<>(), panels = new ArrayList<>(), areas = new ArrayList<>();
        for (int c : p.categorias) if (s.categories.containsKey(c)) cats.add(categoryJson(s.categories.get(c)));
        for (int id : p.paineis) {
            Store.Panel pn = s.panels.get(id);
            if (pn == null) continue;
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("IDPainelModificacao", pn.id);
            j.put("Nome", pn.titulo);
            j.put("Titulo", pn.titulo);
            j.put("Min", pn.min);
            j.put("Max", pn.max);
            panels.add(j);
        }
        for (int id : p.areas) {
            Store.Area a = s.areas.get(id);
            if (a == null) continue;
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("IDArea", a.id);
            j.put("Nome", a.nome);
            j.put("IDTIpo", a.tipo);
            areas.add(j);
        }
        m.put("Categorias", cats);
        m.put("PaineisDeModificacao", panels);
        m.put("AreasDeImpressao", areas);
        return m;
    }

    private static Reply productAvailability(Store s, Map<String, String> q) {
        long since = since(q);
        List<Object> out = new ArrayList<>();
        for (Store.Product p : s.products.values()) {
            if (p.dispAlterada.getTime() <= since) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("IDProduto", p.id);
            m.put("Disponibilidade", p.disponivel);
            m.put("DtAlteracaoDisponibilidade", p.dispAlterada);
            out.add(m);
        }
        return Reply.json(200, out);
    }

    // ---- clients ----

    private static Reply findClients(Store s, Map<String, String> q) {
        String doc = Store.digits(q.get("documento")), tel = Store.digits(q.get("telefone"));
        if (doc.isEmpty() && tel.isEmpty()) return Reply.error(400, "Informe documento ou telefone");
        List<Store.Client> out = new ArrayList<>();
        for (Store.Client c : s.clients.values()) {
            boolean hit = !doc.isEmpty() && doc.equals(Store.digits(c.Documento1));
            if (!tel.isEmpty()) hit |= phoneMatches(tel, c.Telefone1DDD, c.Telefone1Numero) || phoneMatches(tel, c.Telefone2DDD, c.Telefone2Numero);
            if (hit) out.add(c);
        }
        return Reply.json(200, out);
    }

    /** "987654321" matches the number alone, "11987654321" the DDD + number. */
    private static boolean phoneMatches(String tel, int ddd, int numero) {
        if (numero == 0) return false;
        return tel.equals(String.valueOf(numero)) || ddd != 0 && tel.equals(ddd + String.valueOf(numero));
    }

    private static Reply insertClient(Store s, String json) {
        Store.Client c = body(json, Store.Client.class);
        Map<String, Object> out = new LinkedHashMap<>();
        String doc = Store.digits(c.Documento1);
        String problem = null;
        if (c.NomeCompleto == null || c.NomeCompleto.isBlank()) problem = "Nome do cliente é obrigatório";
        else if (doc.length() == 11 && !Store.validCpf(doc)) problem = "CPF inválido: " + c.Documento1;
        else if (!doc.isEmpty()) {
            for (Store.Client other : s.clients.values())
                if (doc.equals(Store.digits(other.Documento1))) problem = "Documento já cadastrado para " + other.NomeCompleto;
        }
        if (problem != null) {
            out.put("Id", 0);
            out.put("Codigo", 1);
            out.put("Mensagem", problem);
            return Reply.json(200, out);
        }
        int id = 0;
        for (int k : s.clients.keySet()) id = Math.max(id, k);
        c.IDCliente = id + 1;
        s.clients.put(c.IDCliente, c);
        out.put("Id", c.IDCliente);
        out.put("Codigo", 0);
        out.put("Mensagem", "OK");
        return Reply.json(200, out);
    }

    // ---- tabs (comandas) ----

    private static Reply entryTypes(Store s) {
        List<Store.EntryType> out = new ArrayList<>();
        for (Store.EntryType e : s.seed.entryTypes) if (!Boolean.FALSE.equals(e.Ativo)) out.add(e);
        return Reply.json(200, out);
    }

    private static Reply openTab(Store s, String json) {
        OpenReq r = body(json, OpenReq.class);
        boolean validateOnly = Boolean.TRUE.equals(r.Validar);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Id", 0);
        Long n = s.shortComanda(r.Comanda);
        Store.Client c = s.clients.get(r.ClienteID);
        Order other = c == null ? null : s.openTabOfClient(c.IDCliente);
        Store.EntryType e = r.IDTipoEntrada == 0 ? s.defaultEntryType() : s.entryType(r.IDTipoEntrada);
        String problem = null;
        if (n == null || !s.comandaExists(n)) problem = "Comanda " + r.Comanda + " não existe";
        else if (s.openOrder(Order.COMANDA, n) != null) problem = "Comanda " + n + " já está aberta";
        else if (c == null) problem = "Cliente " + r.ClienteID + " não encontrado";
        else if (other != null) problem = "Cliente já possui a comanda " + other.numero + " aberta";
        else if (!validateOnly && e == null) problem = "Tipo de entrada " + r.IDTipoEntrada + " não existe";
        if (problem != null) {
            out.put("Codigo", 1);
            out.put("Mensagem", problem);
            return Reply.json(200, out);
        }
        if (!validateOnly) {
            Order o = s.newOrder(Order.COMANDA, n);
            s.bindTab(o, c, e);
            out.put("Id", o.id);
        }
        out.put("Codigo", 0);
        out.put("Mensagem", "OK");
        return Reply.json(200, out);
    }

    private static Reply tabStatus(Store s, long numero) {
        Long n = s.shortComanda(numero);
        if (n == null || !s.comandaExists(n)) return Reply.error(404, "Comanda " + numero + " não existe");
        Order o = s.openOrder(Order.COMANDA, n);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", o == null ? TAB_FREE : TAB_OPEN);
        out.put("idPedidoAberto", o == null ? 0 : o.id);
        out.put("Codigo", 0);
        out.put("Mensagem", o == null ? "Livre" : "Aberta");
        return Reply.json(200, out);
    }

    private static Reply tabBalance(Store s, long numero) {
        Long n = s.shortComanda(numero);
        if (n == null || !s.comandaExists(n)) return Reply.error(404, "Comanda " + numero + " não existe");
        Order o = s.openOrder(Order.COMANDA, n);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Numero", n);
        out.put("Mensagem", "OK");
        out.put("ValorTotal", o == null ? 0.0 : o.valorTotal());
        out.put("ValorPago", o == null ? 0.0 : o.valorPago);
        out.put("idPedidoAberto", o == null ? 0 : o.id);
        out.put("status", o == null ? TAB_FREE : TAB_OPEN);
        return Reply.json(200, out);
    }
}
