/*
 * Signs the device in through a chain of asynchronous steps: it asks for a server address through
 * a dialog when none is set, validates the PDV against the web API, may load configuration, and
 * then authenticates a user key. Most paths end by settling the one finalResult promise with true,
 * false or a rejection message. The field result records which stage or outcome was reached. State
 * passes through static fields of WebTerminal and WebDispositivo, and ValidaUsuario only reaches
 * the network once Init has set idPDV; until then it restarts Init.
 */
package br.com.calvovio.pdv7.Services;

import android.content.Context;
import android.widget.TextView;

import br.com.calvovio.pdv7.Utils.DialogServer;
import br.com.calvovio.pdv7.WS2.API;
import br.com.calvovio.pdv7.WS2.Model.PdvRequest;
import br.com.calvovio.pdv7.WS2.Model.PdvResult;
import br.com.calvovio.pdv7.WS2.Model.UsuarioRequest;
import br.com.calvovio.pdv7.WS2.Model.UsuarioResult;
import br.com.calvovio.pdv7.WS2.Promise;
import br.com.calvovio.pdv7.WS2.PromiseCatch;
import br.com.calvovio.pdv7.WS2.PromiseThen;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebTerminal;

import org.apache.commons.lang3.StringUtils;

public class AutenticacaoServices extends BaseServices {

    /**
     * Label of the last stage or outcome, set through SetResult; when finalResult resolves true,
     * this alone tells EXIT, CONFIG, "PDV OK" and OK apart.
     */
    public String result = "";

    Promise<Boolean> finalResult;
    DialogServer dlgServer;

    public AutenticacaoServices(Context context, TextView tvInfo, PromiseThen<Boolean> finalResult) {
        super(context);
        this.tvInfo = tvInfo;

        // The caller's callback is wrapped once here; every later step settles this same promise
        // through Resolve or Reject.
        this.finalResult = new Promise<>(finalResult,this);

        // The server dialog reports whether a usable PDV server was chosen: true restarts Init
        // with the new address, false ends sign-in with false.
        this.dlgServer = new DialogServer(this.context, new PromiseThen<Boolean>() {
            @Override
            public void Then(Boolean pdvOK) {
                if (pdvOK) {
                    Init();
                } else {
                    AutenticacaoServices.this.finalResult.Resolve(false);
                }
            }
        });
    }

    public void Init(){
        LocalConfigServices.Load(context);

        try {
            // No server known: the find-server dialog is shown and its callback re-enters Init, so
            // nothing is settled on this path.
            if (StringUtils.isBlank(WebTerminal.server)) {
                this.dlgServer
                        .FindServer()
                        .Show();
                return;
            }

            // The network is used only while no PDV is identified; with a server present and idPDV
            // already set, Init returns without settling finalResult.
            if (WebDispositivo.idPDV == 0) {
                API.Configure("http://" + WebTerminal.server);
                ValidaPDV();
            }

        } catch (Exception ex) {
            // This class's Catch shows the error and then resolves finalResult with false.
            Catch("AUTENTICAÇÃO ERRO: " + ex.getMessage());
            return;
        }
    }

    private void ValidaPDV(){
        SetResult("PDV");
        DialogShow("Validando PDV...");

        PdvRequest pdvRequest = new PdvRequest(WebDispositivo.tipoPdv);

        // Armed so that a failure of this call gets SSID and server details appended by the base
        // Catch.
        showNetworkErro = true;

        API.Service.ValidarPDV(pdvRequest).enqueue(
                new Promise<PdvResult>(new PromiseThen<PdvResult>() {
                    @Override
                    public void Then(PdvResult result) {

                        DialogHide();

                        if (result.versaoWS != null)
                            WebTerminal.VersaoWS = result.versaoWS;

                        // A positive idPDV means the server accepted this device; its id and name
                        // are stored for later requests.
                        if (result.idPDV > 0) {
                            WebDispositivo.idPDV = result.idPDV;
                            WebDispositivo.pdvNome = result.nome;

                            SetResult("PDV OK");

                            // With no configured key the configuration load takes over and settles
                            // the promise itself; the return keeps it from being resolved twice.
                            if (StringUtils.isBlank(WebDispositivo.senhaConfigurada)) {
                                CarregarConfguracoes();
                                return;
                            }
                        } else
                            SetResult(result.Mensagem);

                        // Reached both when the PDV was rejected, with the server's message in
                        // result, and when a key is already configured; both resolve true.
                        finalResult.Resolve(true);
                    }
                }, this, false)
        );
    }

    /**
     * The configuration callback gives false to end sign-in, or true to go on to the optional
     * automatic key check.
     */
    private void CarregarConfguracoes(){
        new ConfiguracaoServices(this, new PromiseThen<Boolean>() {
            @Override
            public void Then(Boolean result) {
                if (!result) {
                    finalResult.Resolve(false);
                    return;
                }

                // A configured key of "0" counts the same as a blank one: sign-in finishes without
                // a user.
                if (StringUtils.isBlank(WebDispositivo.senhaConfigurada)
                        || WebDispositivo.senhaConfigurada.equals("0")) {
                    finalResult.Resolve(true);
                    return;
                }

                ValidaUsuario(WebDispositivo.senhaConfigurada);
            }
        });
    }

    /**
     * The exit and config passwords are matched before any network call and resolve true with
     * their own label. With no PDV yet, Init runs again and this key is not retried.
     */
    public void ValidaUsuario(final String senha){
        if (StringUtils.isBlank(senha)) {
            SetResult("Informe a chave de acesso");
            finalResult.Resolve(false);
            return;
        }
        if (senha.equals(WebTerminal.senhaSaida)) {
            SetResult("EXIT");
            finalResult.Resolve(true);
            return;
        }
        if (senha.equals(WebTerminal.senhaConfig)) {
            SetResult("CONFIG");
            finalResult.Resolve(true);
            return;
        }

        if (WebDispositivo.idPDV == 0) {
            this.Init();
            return;
        }

        SetResult("USUARIO");
        DialogShow("Validando Usuário...");

        UsuarioRequest usuarioRequest = new UsuarioRequest(senha);

        // Login failures are shown without network details.
        showNetworkErro = false;

        API.Service.Autenticar(usuarioRequest).enqueue(new Promise<UsuarioResult>(new PromiseThen<UsuarioResult>() {
            @Override
            public void Then(UsuarioResult result) {
                // The user's id, name and key are kept in WebDispositivo for the rest of the
                // session.
                WebDispositivo.idUsuario = result.idUsuario;
                WebDispositivo.nomeUsuario = result.nome;
                WebDispositivo.senhaUsuario = senha;

                SetResult("OK");
                DialogHide();

                finalResult.Resolve(true);
            }
        }, new PromiseCatch() {
            @Override
            public void Catch(String message) {
                // The stored key is cleared on failure. If the failed key was the configured one,
                // that key is wiped too and a fixed message replaces the server's.
                WebDispositivo.senhaUsuario = "";
                if (WebDispositivo.senhaConfigurada.equals(senha)) {
                    WebDispositivo.senhaConfigurada = "";
                    finalResult.Reject("Chave da acesso configurada inválida");
                    return;
                }

                finalResult.Reject(message);
            }
        }, false));
    }

    /**
     * Resetting idPDV makes the next Init validate the PDV again; the dialog starts from the
     * current server, and any error from showing it is ignored.
     */
    public void Config(){
        WebDispositivo.idPDV = 0;

        try {
            dlgServer
                    .CurrentServer()
                    .Show();
        } catch (Exception ex) {

        }
    }

    public void SetResult(String value){
        this.result = value;
    }

    /**
     * After the shared error display, finalResult resolves false so the waiting caller is not left
     * pending.
     */
    public void Catch(String message){
        super.Catch(message);
        finalResult.Resolve(false);
    }
}
