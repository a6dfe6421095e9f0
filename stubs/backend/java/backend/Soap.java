// Stand-in for the point-of-sale backend (not the real server): the SOAP 1.1 services (*.asmx).
package backend;

import backend.Backend.Reply;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Requests: &lt;Method xmlns="http://tempuri.org/"&gt; with one child element per parameter. Replies:
 * &lt;MethodResponse&gt;&lt;MethodResult&gt; holding an escaped XML document that always has &lt;status&gt;
 * (1 = ok) and, when not 1, &lt;descricaoErro&gt;.
 */
final class Soap {
    static final String SOAP_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String TEXT_XML = "text/xml; charset=utf-8";

    /** A client-side mistake in the envelope or its parameters: answered with a SOAP Fault. */
    static final class Fault extends Exception { private static final long serialVersionUID = 1L; Fault(String m) { super(m); } }

    /** A refused request: answered with status 0 and this text in descricaoErro. */
    static final class Refused extends Exception { private static final long serialVersionUID = 1L; Refused(String m) { super(m); } }

    static Reply handle(Store s, String service, byte[] body, String[] methodOut) {
        String svc = service.toLowerCase();
        if (!svc.equals("pedido") && !svc.equals("produto") && !svc.equals("areaimpressao"))
            return new Reply(404, "text/html; charset=utf-8",
                    ("<html><body>Serviço " + esc(service) + ".asmx não encontrado</body></html>").getBytes(StandardCharsets.UTF_8));
        try {
            Element call = methodElement(body);
            String method = call.getLocalName() == null ? call.getNodeName() : call.getLocalName();
            methodOut[0] = method;
            Map<String, String> p = new LinkedHashMap<>();
            for (Element e : children(call, null)) p.put(e.getLocalName() == null ? e.getNodeName() : e.getLocalName(), e.getTextContent());
            String result;
            synchronized (s) {
                try {
                    result = dispatch(s, service, method, p);
                } catch (Refused r) {
                    result = new Xml().open("retorno").el("status", 0).el("descricaoErro", r.getMessage()).close("retorno").toString();
                }
            }
            return ok(method, result);
        } catch (Fault f) {
            return fault(f.getMessage());
        }
    }

    private static String dispatch(Store s, String service, String method, Map<String, String> p) throws Fault, Refused {
        switch (service.toLowerCase() + "." + method) {
            case "produto.ListarPaineisModificacoes": return panels(s, since(p));
            case "produto.ListarDisponibilidadeCategorias": return categoryAvailability(s, since(p));
            case "produto.ListarDisponibilidadeProdutos": return productAvailability(s, since(p));
            case "areaimpressao.ListarAreaImpressao": return areas(s);
            case "pedido.ValidarMesa": return validateTable(s, (int) number(p, "numero"));
            case "pedido.ValidarComanda": return validateTab(s, number(p, "numero"));
            case "pedido.AdicionarProdutos": return addProducts(s, request(p, "adicionarProdutos"));
            case "pedido.RetornarPedido": return listOrder(s, request(p, "pedido"));
            case "pedido.SolicitarFechamentoConta": return closeBill(s, request(p, "solicitarFechamentoConta"));
            case "pedido.AlterarReferenciaLocalizacao": return setReference(s, request(p, "AlterarReferenciaLocalizacao"));
            default: throw new Fault("O servidor não reconheceu o método " + method + " no serviço " + service + ".asmx");
        }
    }

    // ---------------------------------------------------------------- produto.asmx / AreaImpressao.asmx

    /** dtUltimaVerificacao; a date in 1971 or before means "everything". */
    private static long since(Map<String, String> p) throws Fault, Refused {
        String v = p.get("dtUltimaVerificacao");
        if (v == null) throw new Fault("Parâmetro dtUltimaVerificacao ausente");
        Date d = null;
        for (String f : new String[] {SOAP_DATE, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS"}) {
            try { d = new SimpleDateFormat(f).parse(v.trim()); break; } catch (ParseException ignored) { }
        }
        if (d == null) throw new Refused("Data inválida: " + v);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.YEAR) <= 1971 ? Long.MIN_VALUE : d.getTime();
    }

    private static String panels(Store s, long since) {
        Xml x = new Xml().open("retorno").el("status", 1).open("listaPainelModificacao");
        for (Store.Panel pn : s.panels.values()) {
            if (pn.alterado.getTime() <= since) continue;
            x.open("painelModificacao").el("idPainelModificacao", pn.id).el("titulo", pn.titulo)
                    .el("IgnorarValorItem", pn.ignorarValorItem).el("min", pn.min).el("max", pn.max)
                    .el("dtUltimaAlteracao", soapDate(pn.alterado)).el("idPainelModificacaoOperacao", pn.operacao)
                    .el("idValorUtilizado", pn.idValorUtilizado).el("ativo", pn.ativo ? 1 : 0);
            x.open("listaProdutoModificacao");
            for (Store.Option o : pn.opcoes)
                x.open("produtoModificacao").el("selecionado", o.selecionado ? 1 : 0).el("tratamentoValor", o.tratamentoValor)
                        .el("ordem", o.ordem).open("produto").el("idProduto", o.produto).close("produto").close("produtoModificacao");
            x.close("listaProdutoModificacao").open("listaCategoriaModificacao");
            for (int c : pn.categorias)
                x.open("categoriaModificacao").open("categoria").el("idCategoria", c).close("categoria").close("categoriaModificacao");
            x.close("listaCategoriaModificacao").open("listaPaineisRelacionados");
            for (int r : pn.relacionados) x.open("painelRelacionado").el("idPainelRelacionado", r).close("painelRelacionado");
            x.close("listaPaineisRelacionados").close("painelModificacao");
        }
        return x.close("listaPainelModificacao").close("retorno").toString();
    }

    private static String categoryAvailability(Store s, long since) {
        Xml x = new Xml().open("retorno").el("status", 1).open("listaCategorias");
        for (Store.Category c : s.categories.values()) {
            if (c.dispAlterada.getTime() <= since) continue;
            x.open("categoria").el("idCategoriaProduto", c.id).el("disponibilidade", c.disponivel ? 1 : 0)
                    .el("dtAlteracaoDisponibilidade", soapDate(c.dispAlterada)).close("categoria");
        }
        return x.close("listaCategorias").close("retorno").toString();
    }

    private static String productAvailability(Store s, long since) {
        Xml x = new Xml().open("retorno").el("status", 1).open("listaProduto");
        for (Store.Product p : s.products.values()) {
            if (p.dispAlterada.getTime() <= since) continue;
            x.open("produto").el("idProduto", p.id).el("disponibilidade", p.disponivel ? 1 : 0)
                    .el("dtAlteracaoDisponibilidade", soapDate(p.dispAlterada)).close("produto");
        }
        return x.close("listaProduto").close("retorno").toString();
    }

    private static String areas(Store s) {
        Xml x = new Xml().open("retorno").el("status", 1).open("listaAreaImpressao");
        for (Store.Area a : s.areas.values())
            x.open("areaImpressao").el("idAreaImpressao", a.id).el("nome", a.nome).el("tipo", a.tipo).close("areaImpressao");
        return x.close("listaAreaImpressao").close("retorno").toString();
    }

    // ---------------------------------------------------------------- Pedido.asmx

    private static String validateTable(Store s, int n) throws Refused {
        if (!s.mesaExists(n)) throw new Refused("Mesa " + n + " não existe");
        String refused = s.refusedMesas.get(n);
        if (refused != null) throw new Refused(refused);
        Order o = s.openOrder(Order.MESA, n);
        if (o == null) o = s.newOrder(Order.MESA, n);   // a table is always usable: it opens on first use
        return orderInfo(o);
    }

    private static String validateTab(Store s, long n) throws Refused {
        Long tab = s.shortComanda(n);
        if (tab == null) throw new Refused("Cartão " + n + " não cadastrado");
        if (!s.comandaExists(tab)) throw new Refused("Comanda " + n + " não existe");
        Order o = s.openOrder(Order.COMANDA, tab);
        if (o == null) throw new Refused("[B101] Comanda " + tab + " livre");
        return orderInfo(o);
    }

    private static String orderInfo(Order o) {
        Xml x = new Xml().open("retorno").el("status", 1).el("guidIdentificacao", o.guid).el("idPedido", o.id)
                .el("idTipoPedido", o.tipo).el("numero", o.numero).el("cliente", o.cliente).el("cpf", o.cpf)
                .el("valorProdutos", dot(o.valorProdutos())).el("valorServico", dot(o.valorServico()))
                .el("valorEntrada", dot(o.valorEntrada)).el("valorConsumacaoMinima", dot(o.valorConsumacaoMinima))
                .el("valorTotal", dot(o.valorTotal())).el("porcentagemServico", dot(o.porcentagemServico))
                .el("qtdItens", o.qtdItens()).el("dtAbertura", soapDate(o.abertoEm));
        if (o.referencia != null) x.el("referenciaLocalizacao", o.referencia);
        if (o.quantidadePessoas != null) x.el("quantidadePessoas", o.quantidadePessoas);
        return x.close("retorno").toString();
    }

    /** The open order named by the request's guid, checked against its "numero" when sent. */
    private static Order order(Store s, Element req, String guidTag) throws Refused {
        String guid = text(req, guidTag);
        Order o = s.openOrderByGuid(guid);
        if (o == null) throw new Refused("Pedido não encontrado ou já fechado (" + guidTag + " " + guid + ")");
        String numero = text(req, "numero");
        if (numero != null) {
            Long n;
            try { n = Long.parseLong(numero.trim()); } catch (NumberFormatException e) { throw new Refused("Número inválido: " + numero); }
            if (o.tipo == Order.COMANDA) n = s.shortComanda(n);
            if (n == null || n != o.numero) throw new Refused("O número " + numero + " não confere com o pedido " + o.id + " (" + o.numero + ")");
        }
        return o;
    }

    private static String addProducts(Store s, Element req) throws Refused {
        Order o = order(s, req, "guidIdentificacao");
        String guidPedido = text(req, "guidPedido");
        if (guidPedido != null && o.guidsPedido.contains(guidPedido)) return orderTotals(o);   // a resend: already added
        Element lista = child(req, "listaProdutos");
        if (lista == null) throw new Refused("listaProdutos ausente");
        int idUsuario = (int) decimalOr(text(req, "idUsuario"), 0), idPDV = (int) decimalOr(text(req, "idPDV"), 0);
        List<Order.Item> novos = new ArrayList<>();
        for (Element e : children(lista, "produto")) {
            Store.Product p = product(s, text(e, "idProduto"));
            if (!p.disponivel) throw new Refused("Produto " + p.id + " " + p.nome + " indisponível");
            double qtd = decimalOr(text(e, "qtd"), -1);
            if (qtd <= 0) throw new Refused("Quantidade inválida para o produto " + p.id + ": " + text(e, "qtd"));
            Order.Item it = new Order.Item(p.id, p.nome, qtd, decimalOr(text(e, "valor"), p.valor));
            it.viagem = "1".equals(text(e, "viagem"));
            it.notas = text(e, "notas") == null ? "" : text(e, "notas");
            String area = text(e, "idAreaImpressao");
            if (area != null) {
                it.idAreaImpressao = (int) decimalOr(area, 0);
                if (!s.areas.containsKey(it.idAreaImpressao)) throw new Refused("Área de impressão " + area + " não existe");
            }
            Element mods = child(e, "listaModificacoes");
            for (Element pp : mods == null ? List.<Element>of() : children(mods, "PedidoProduto")) {
                Store.Product mp = product(s, text(pp, "idProduto"));
                Order.Mod m = new Order.Mod(mp.id, mp.nome, decimalOr(text(pp, "valor"), mp.valor));
                m.observacao = text(pp, "observacao") == null ? "" : text(pp, "observacao");
                m.idPedidoProduto = (int) decimalOr(text(pp, "idPedidoProduto"), 0);
                m.idPedidoProdutoPai = (int) decimalOr(text(pp, "idPedidoProdutoPai"), 0);
                it.modificacoes.add(m);
            }
            it.guidPedido = guidPedido; it.idUsuario = idUsuario; it.idPDV = idPDV;
            novos.add(it);
        }
        if (novos.isEmpty()) throw new Refused("Nenhum produto no pedido");
        String ref = text(req, "referenciaLocalizacao");
        if (ref != null) o.referencia = ref;
        o.itens.addAll(novos);
        if (guidPedido != null) o.guidsPedido.add(guidPedido);
        return orderTotals(o);
    }

    private static Store.Product product(Store s, String id) throws Refused {
        Store.Product p = s.products.get((int) decimalOr(id, 0));
        if (p == null || !p.ativo || p.excluido) throw new Refused("Produto " + id + " não existe");
        return p;
    }

    private static String orderTotals(Order o) {
        return totals(new Xml().open("retorno").el("status", 1), o).close("retorno").toString();
    }

    private static Xml totals(Xml x, Order o) {
        return x.el("idPedido", o.id).el("numero", o.numero).el("qtdItens", o.qtdItens())
                .el("valorProdutos", dot(o.valorProdutos())).el("valorServico", dot(o.valorServico()))
                .el("valorEntrada", dot(o.valorEntrada)).el("valorTotal", dot(o.valorTotal()));
    }

    private static String listOrder(Store s, Element req) throws Refused {
        Order o = order(s, req, "guidIdentificacao");
        Xml x = totals(new Xml().open("retorno").el("status", 1), o).open("listaProduto");
        for (Order.Item it : o.itens) {
            x.open("produto").el("idProduto", it.idProduto).el("nome", it.nome).el("valorUnitario", dot(it.valorUnitario))
                    .el("qtd", ptBr(it.qtd)).el("notas", it.notas).el("viagem", it.viagem ? 1 : 0)
                    .el("idAreaImpressao", it.idAreaImpressao).open("listaModificacoes");
            for (Order.Mod m : it.modificacoes) x.el("idProduto", m.idProduto).el("qtd", ptBr(m.qtd)).el("valorUnitario", dot(m.valorUnitario));
            x.close("listaModificacoes").close("produto");
        }
        return x.close("listaProduto").close("retorno").toString();
    }

    private static String closeBill(Store s, Element req) throws Refused {
        Order o = order(s, req, "guidIdentificacao");
        String pessoas = text(req, "quantidadePessoas");
        if (pessoas != null) {
            int n = (int) decimalOr(pessoas, 0);
            if (n <= 0) throw new Refused("Quantidade de pessoas inválida: " + pessoas);
            o.quantidadePessoas = n;
        }
        o.infoMesa = intOrNull(text(req, "infoMesa"));
        if (o.infoMesa != null && o.infoMesa == 1) {
            o.cpf = text(req, "cpf") == null ? "" : text(req, "cpf");
            o.cliente = text(req, "cliente") == null ? "" : text(req, "cliente");
            o.tipoCliente = intOrNull(text(req, "tipoCliente"));
        }
        o.impressaoConta = intOrNull(text(req, "impressaoConta"));
        o.aberto = false;
        o.fechadoEm = new Date();
        return totals(new Xml().open("retorno").el("status", 1), o).close("retorno").toString();
    }

    private static String setReference(Store s, Element req) throws Refused {
        Order o = order(s, req, "GUIDIdentificacao");
        String ref = text(req, "ReferenciaLocalizacao");
        if (ref == null) throw new Refused("ReferenciaLocalizacao ausente");
        o.referencia = ref;
        return new Xml().open("retorno").el("status", 1).el("referenciaLocalizacao", ref).close("retorno").toString();
    }

    // ---------------------------------------------------------------- envelope and helpers

    private static Element methodElement(byte[] body) throws Fault {
        Document doc;
        try {
            doc = parse(new InputSource(new ByteArrayInputStream(body)), true);
        } catch (Exception e) {
            throw new Fault("Envelope SOAP inválido: " + e.getMessage());
        }
        Element env = doc.getDocumentElement();
        if (!"Envelope".equals(env.getLocalName())) throw new Fault("Elemento raiz não é soap:Envelope");
        for (Element b : children(env, null))
            if ("Body".equals(b.getLocalName())) {
                List<Element> calls = children(b, null);
                if (calls.isEmpty()) throw new Fault("soap:Body vazio");
                return calls.get(0);
            }
        throw new Fault("soap:Body ausente");
    }

    /** The xmlSolicitacao parameter parsed; its root must be the expected element. */
    private static Element request(Map<String, String> p, String root) throws Fault, Refused {
        String xml = p.get("xmlSolicitacao");
        if (xml == null) throw new Fault("Parâmetro xmlSolicitacao ausente");
        Element e;
        try {
            e = parse(new InputSource(new StringReader(xml)), false).getDocumentElement();
        } catch (Exception ex) {
            throw new Refused("xmlSolicitacao inválido: " + ex.getMessage());
        }
        if (!e.getNodeName().equalsIgnoreCase(root)) throw new Refused("xmlSolicitacao: esperado <" + root + ">, recebido <" + e.getNodeName() + ">");
        return e;
    }

    private static Document parse(InputSource in, boolean namespaces) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(namespaces);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(in);
    }

    private static long number(Map<String, String> p, String name) throws Fault {
        String v = p.get(name);
        if (v == null) throw new Fault("Parâmetro " + name + " ausente");
        try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { throw new Fault("Parâmetro " + name + " inválido: " + v); }
    }

    /** Direct element children, all or those with this name. */
    static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) out.add((Element) n);
        return out;
    }

    static Element child(Element parent, String name) {
        List<Element> l = children(parent, name);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Text of a direct child, or null when there is no such child. */
    static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent();
    }

    /** "12.5", "12,50" or pt-BR "1.234,50"; the default when absent, -1 when unreadable. */
    static double decimalOr(String v, double def) throws Refused {
        if (v == null || v.isBlank()) return def;
        String t = v.trim();
        if (t.contains(",")) t = t.replace(".", "").replace(',', '.');
        try { return Double.parseDouble(t); } catch (NumberFormatException e) { throw new Refused("Número inválido: " + v); }
    }

    private static Integer intOrNull(String v) throws Refused {
        return v == null || v.isBlank() ? null : (int) decimalOr(v, 0);
    }

    static String dot(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static String ptBr(double v) { return new DecimalFormat("0.###", new DecimalFormatSymbols(new Locale("pt", "BR"))).format(v); }

    static String soapDate(Date d) { return new SimpleDateFormat(SOAP_DATE).format(d); }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static Reply ok(String method, String result) {
        return envelope(200, "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + esc(result)
                + "</" + method + "Result></" + method + "Response>");
    }

    private static Reply fault(String message) {
        return envelope(500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(message) + "</faultstring><detail/></soap:Fault>");
    }

    private static Reply envelope(int status, String inner) {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + inner + "</soap:Body></soap:Envelope>";
        return new Reply(status, TEXT_XML, xml.getBytes(StandardCharsets.UTF_8));
    }

    /** A tiny writer for the result documents. */
    static final class Xml {
        private final StringBuilder sb = new StringBuilder();
        Xml open(String n) { sb.append('<').append(n).append('>'); return this; }
        Xml close(String n) { sb.append("</").append(n).append('>'); return this; }
        Xml el(String n, Object v) { open(n); sb.append(esc(v == null ? "" : String.valueOf(v))); return close(n); }
        @Override public String toString() { return sb.toString(); }
    }
}
