/*
 * Asks the API for a fixed list of configuration keys for this device's PDV type and id, then
 * copies each returned key/value pair into static fields of WebTerminal and WebDispositivo. The
 * constructor shows a progress dialog on the given BaseServices and starts the request. Then
 * applies the values, rebuilds ConfigLoad and resolves the final promise with true. Catch, and an
 * exception while starting the request, resolve it with false, so callers always get a Boolean and
 * must check it rather than expect a rejection.
 */
package br.com.calvovio.pdv7.Services;

import android.util.Log;

import br.com.calvovio.pdv7.TipoCliente;
import br.com.calvovio.pdv7.WS2.API;
import br.com.calvovio.pdv7.WS2.Model.ConfigKeyPar;
import br.com.calvovio.pdv7.WS2.Promise;
import br.com.calvovio.pdv7.WS2.PromiseCatch;
import br.com.calvovio.pdv7.WS2.PromiseThen;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebTerminal;

import java.util.List;

import lib.Util;

public class ConfiguracaoServices implements
        PromiseThen<List<ConfigKeyPar>>,
        PromiseCatch {

    /**
     * Shared service used only to show and hide the progress dialog.
     */
    BaseServices base;

    /**
     * Registered with this object as its catch handler, so a failure routes through Catch below.
     */
    Promise<Boolean> finalResult;

    public ConfiguracaoServices(BaseServices base, PromiseThen<Boolean> resolve) {
        this.base = base;
        this.base.DialogShow("Lendo Configuracoes...");

        finalResult = new Promise<Boolean>(resolve, this);

        try {
            // Only these keys are requested; a key returned but not handled in Then is still
            // logged and marked.
            String[] chaves = {
                    "ChaveUsuario",
                    "SenhaSaida",
                    "AbrirComanda",
                    "ClienteCPFObrigatorio",
                    "ClienteRGObrigatorio",
                    "ClienteDataNascimentoObrigatorio",
                    "SolicitarRef",
                    "SolicitarPessoas",
                    "MostrarResumo",
                    "MostrarLista",
                    "TipoCliente",
                    "ImpressaoConta",
                    "AutenticarSempre",
                    "ProdutoViagem",
                    "AskPrice",
                    "UsarAreas",
                    "AreasPadrao",
                    "ReferenciaMesa",
                    "ComandaComCheckin",
                    "MostrarFecharConta",
                    "SenhaMesa",
                    "usarComanda",
                    "VerifImagens"
            };

            int tipoPDV = WebDispositivo.tipoPdv.getIdTipoPdv();
            API.Service.LerConfiguracoes(chaves, tipoPDV, WebDispositivo.idPDV, true).enqueue(new Promise<>(this, this, false));
        } catch (Exception e) {
            Log.e(Util.APP, "erro ChaveUsuario", e);

            // A failure to build or send the request is reported as false instead of a rejection.
            finalResult.Resolve(false);
        }
    }

    /**
     * Text dump of the last loaded configuration, one "\nkey: value" line per usable entry, for
     * example "\nMostrarLista: 1"; it is cleared at the start of each Then.
     */
    public static String ConfigLoad = "";

    @Override
    public void Then(List<ConfigKeyPar> configuracoes) {
        ConfigLoad = "";
        for (ConfigKeyPar config : configuracoes) {
            // Entries with a null key or value are skipped entirely, so the field they map to
            // keeps its previous value.
            if (config.chave == null || config.valor == null)
                continue;

            ConfigLoad += "\n" + config.chave + ": " + config.valor;

            if (config.chave.equals("ChaveUsuario")) {
                WebDispositivo.senhaConfigurada = config.valor;
            } else if (config.chave.equals("SenhaSaida")) {
                WebTerminal.senhaSaida = config.valor;
            } else if (config.chave.equals("AbrirComanda")) {
                WebTerminal.abrirComanda = config.valor;
            } else if (config.chave.equals("ClienteCPFObrigatorio")) {
                // Flags become true only for the exact string "1"; any other value, such as "true"
                // or "", sets them false.
                WebTerminal.ClienteCPFObrigatorio = config.valor.equals("1");
            } else if (config.chave.equals("ClienteRGObrigatorio")) {
                WebTerminal.ClienteRGObrigatorio = config.valor.equals("1");
            } else if (config.chave.equals("ClienteDataNascimentoObrigatorio")) {
                WebTerminal.ClienteDataNascimentoObrigatorio = config.valor.equals("1");
            } else if (config.chave.equals("SolicitarRef")) {
                WebTerminal.solicitarRef = config.valor.equals("1");
            } else if (config.chave.equals("SolicitarPessoas")) {
                WebTerminal.solicitarpessoas = config.valor.equals("1");
            } else if (config.chave.equals("MostrarResumo")) {
                WebTerminal.mostrarResumo = config.valor.equals("1");
            } else if (config.chave.equals("MostrarLista")) {
                WebTerminal.mostrarLista = config.valor.equals("1");
            } else if (config.chave.equals("TipoCliente")) {
                // Only "0", "1" and "2" are mapped; any other value leaves tipoCliente unchanged.
                if (config.valor.equals("0"))
                    WebTerminal.tipoCliente = TipoCliente.CPFCNPJ;
                else if (config.valor.equals("1"))
                    WebTerminal.tipoCliente = TipoCliente.EMAIL;
                else if (config.valor.equals("2"))
                    WebTerminal.tipoCliente = TipoCliente.TELEFONE;
            } else if (config.chave.equals("ImpressaoConta")) {
                // A non-numeric value throws NumberFormatException out of Then before the promise
                // is resolved here.
                WebTerminal.impressaoConta = Integer.parseInt(config.valor);
            } else if (config.chave.equals("AutenticarSempre")) {
                WebTerminal.autenticarSempre = config.valor.equals("1");
            } else if (config.chave.equals("AskPrice")) {
                WebTerminal.askprice = config.valor.equals("1");
            } else if (config.chave.equals("UsarAreas")) {
                WebTerminal.usarAreas = config.valor.equals("1");
            } else if (config.chave.equals("AreasPadrao")) {
                // Comma-separated ids are trimmed and parsed one by one, and unparsable ones are
                // dropped, so "1, 2,x" adds 1 and 2. The list is not cleared first, so a second
                // load appends to it.
                String[] areas = config.valor.split(",");
                for (String area : areas)
                    try {
                        WebTerminal.areasPadrao.add(Integer.parseInt(area.trim()));
                    } catch (Exception e) {
                    }
            } else if (config.chave.equals("ReferenciaMesa")) {
                WebTerminal.referenciaMesa = config.valor.equals("1");
            } else if (config.chave.equals("ComandaComCheckin")) {
                WebTerminal.ComandaComCheckin = config.valor.equals("1");
            } else if (config.chave.equals("MostrarFecharConta")) {
                WebTerminal.MostrarFecharConta = config.valor.equals("1");
            } else if (config.chave.equals("ProdutoViagem")) {
                WebTerminal.ProdutoViagem = config.valor.equals("1");
            } else if (config.chave.equals("usarComanda")) {
                WebTerminal.usarComanda = config.valor;
            } else if (config.chave.equals("SenhaMesa")) {
                WebTerminal.senhaMesa = config.valor;
            } else if (config.chave.equals("VerifImagens")) {
                WebTerminal.verifImagens = config.valor.equals("1");
            } else {
                // Unknown keys stay in ConfigLoad but are flagged with " ?".
                ConfigLoad += " ?";
                Log.d(Util.APP, "Configuração sem correspondência: " + config.chave);
            }
        }

        // Reached only after every entry is processed; the dialog is hidden after resolving.
        finalResult.Resolve(true);
        base.DialogHide();
    }

    @Override
    public void Catch(String message) {
        // The error text is shown in the progress dialog rather than a separate alert, and the
        // dialog is not hidden here.
        base.DialogShow(message);

        finalResult.Resolve(false);
    }
}
