/*
 * Sends a new location reference for an order to the server's Pedido.asmx SOAP service on a
 * background thread. The caller passes one ParametrosReferencia holding an order type id, an
 * identification GUID and the reference text. doInBackground wraps these in an
 * AlterarReferenciaLocalizacao XML request, stores it under the key xmlSolicitacao and returns the
 * Boolean that Invoque returns. The server host is read from WebTerminal.server each time the task
 * runs.
 */
package br.com.calvovio.comanda1;

import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.calvovio.pdv7.WebTerminal;

import java.util.Dictionary;
import java.util.Hashtable;

import lib.WebServiceKSoap2;

public final class AtualizarReferencia extends AsyncTask<AtualizarReferencia.ParametrosReferencia, Void, Boolean> {
    /**
     * Immutable holder for the three values placed in the request XML.
     */
    public static class ParametrosReferencia {
        private final int idTipoPedido;
        private final String guidIdentificacao;
        private final String referencia;

        public ParametrosReferencia(int idTipoPedido, String guidIdentificacao, String referencia) {
            this.idTipoPedido = idTipoPedido;
            this.guidIdentificacao = guidIdentificacao;
            this.referencia = referencia;
        }

        public int getIdTipoPedido() {
            return idTipoPedido;
        }

        public String getGuidIdentificacao() {
            return guidIdentificacao;
        }

        public String getReferencia() {
            return referencia;
        }
    }

    @Override
    protected Boolean doInBackground(ParametrosReferencia... params) {
        // With no parameters the task returns null rather than false, so a result handler must
        // expect null.
        if (params == null || params.length <= 0) {
            return null;
        }
        // Only the first parameter is used; any extra ones are ignored.
        ParametrosReferencia parametrosReferencia = params[0];
        WebServiceKSoap2 ws = new WebServiceKSoap2("http://" + WebTerminal.server + "/Pedido.asmx", false);
        Dictionary<String, Object> Dados = new Hashtable<>();
        StringBuilder xml = new StringBuilder();
        // text values are escaped so they cannot alter the XML structure
        xml.append("<AlterarReferenciaLocalizacao>");
        // The int is appended without escaping because it can only produce digits and a minus
        // sign.
        xml.append("<IDTipoPedido>").append(parametrosReferencia.getIdTipoPedido()).append("</IDTipoPedido>");
        // String.valueOf turns a null GUID into the text "null", so a missing value is sent as
        // that word rather than failing.
        xml.append("<GUIDIdentificacao>").append(TextUtils.htmlEncode(String.valueOf(parametrosReferencia.getGuidIdentificacao()))).append("</GUIDIdentificacao>");
        xml.append("<ReferenciaLocalizacao>").append(TextUtils.htmlEncode(String.valueOf(parametrosReferencia.getReferencia()))).append("</ReferenciaLocalizacao>");
        xml.append("</AlterarReferenciaLocalizacao>");

        Dados.put("xmlSolicitacao", xml.toString());
        return ws.Invoque("AlterarReferenciaLocalizacao", Dados);
    }
}
