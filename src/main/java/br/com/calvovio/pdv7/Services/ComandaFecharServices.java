package br.com.calvovio.pdv7.Services;

import android.content.Context;

import br.com.calvovio.pdv7.WS2.API;
import br.com.calvovio.pdv7.WS2.Model.FecharPedido;
import br.com.calvovio.pdv7.WS2.Model.ResultadoOuErro;
import br.com.calvovio.pdv7.WS2.Model.SaldoComanda;
import br.com.calvovio.pdv7.WS2.Promise;
import br.com.calvovio.pdv7.WS2.PromiseThen;
import br.com.calvovio.pdv7.WebDispositivo;

/**
 * Reads a comanda's balance and closes its open order only when nothing is left to pay.
 */
public class ComandaFecharServices extends BaseServices implements PromiseThen<SaldoComanda> {

    private long comandaNumero;

    /**
     * Caller's promise. Every path ends by resolving or rejecting it.
     */
    private Promise<SaldoComanda> finalResult;

    public ComandaFecharServices(Context context, long _comandaNumero, Promise<SaldoComanda> finalResult)
    {
        super(context);
        this.finalResult = finalResult;
        comandaNumero = _comandaNumero;
    }

    /**
     * Verifica o saldo da comanda
     */
    public void ConsultaComanda()
    {
        try
        {
            // Consulting hands the balance straight to the caller, without the checks done in
            // Then.
            API.Service.ComandaSaldo(comandaNumero).enqueue(finalResult);
        }
        catch (Exception error)
        {
            finalResult.Reject(error.getMessage());
        }
    }

    /**
     * Fecha a comanda
     */
    public void FecharComanda()
    {
        try
        {
            // Closing first reads the balance, which is handled by Then below.
            API.Service.ComandaSaldo(comandaNumero).enqueue(new Promise<>(this, this));
        }
        catch (Exception error)
        {
            finalResult.Reject(error.getMessage());
        }
    }

    @Override
    public void Then(final SaldoComanda comandaInfo)
    {
        try {
            // Se não der resposta, fala em tratar na mão
            if (comandaInfo.Mensagem == null)
                Catch("Sem resposta");
            else if (!comandaInfo.Mensagem.equals("OK"))
                Catch(comandaInfo.Mensagem);
            // Só pode fechar a conta se não tiver nada mais em aberto
            else
            {
                // The order is closed only when total minus paid rounds to 0 cents, so a sum of
                // fractional payments that is off by a floating error still closes it. For example,
                // 50.0 − 30.0 = 20.0 is reported as "R$ 20.00", formatted with two decimals in the
                // device locale.
                double valorAberto = comandaInfo.ValorTotal - comandaInfo.ValorPago;
                if (Math.round(valorAberto * 100) == 0)
                {
                    // Fecha o pedido
                    FecharPedido fecharPedido = new FecharPedido();

                    fecharPedido.IDPedido = comandaInfo.idPedidoAberto;
                    fecharPedido.IDPdv = WebDispositivo.idPDV;
                    // The user's password is sent as the access key.
                    fecharPedido.ChaveAcesso = WebDispositivo.senhaUsuario;
                    fecharPedido.GerarOrdemProducao = false;
                    fecharPedido.Cancelar = false;
                    fecharPedido.ImagemComprovante = 0;

                    API.Service.FecharPedido(fecharPedido).enqueue(new Promise<ResultadoOuErro>(new PromiseThen<ResultadoOuErro>() {
                        @Override
                        public void Then(ResultadoOuErro resultado) {

                            if (resultado.Mensagem.equals("OK"))
                            {
                                // Sinaliza que a sessão foi fechada
                                comandaInfo.status = 10;
                                // Status is set to 10 so the caller sees the comanda as closed.
                                finalResult.Resolve(comandaInfo);
                            }
                            else
                                finalResult.Reject(resultado.Mensagem);
                        }
                    }, this, false));
                }
                else
                    Catch("Há novo valor registrado na comanda!\r\n"  + String.format("R$ %.2f", valorAberto));
            }
        } catch (Exception error) {
            Catch(error.getMessage());
        }
    }

    @Override
    public void Catch(String message)
    {
        // All errors here, including messages from Then, reject the caller's promise.
        finalResult.Reject(message);
    }
}
