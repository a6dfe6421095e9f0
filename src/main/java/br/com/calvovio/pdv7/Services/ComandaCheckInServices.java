package br.com.calvovio.pdv7.Services;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.calvovio.pdv7.R;
import br.com.calvovio.pdv7.TipoCliente;
import br.com.calvovio.pdv7.WS2.API;
import br.com.calvovio.pdv7.WS2.Model.Cliente;
import br.com.calvovio.pdv7.WS2.Model.ComandaAbrir;
import br.com.calvovio.pdv7.WS2.Model.ResultadoOuErro;
import br.com.calvovio.pdv7.WS2.Model.StatusComanda;
import br.com.calvovio.pdv7.WS2.Model.TipoEntrada;
import br.com.calvovio.pdv7.WS2.Promise;
import br.com.calvovio.pdv7.WS2.PromiseThen;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebPedido;
import br.com.calvovio.pdv7.WebTerminal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import lib.Util;

/**
 * Faz o CheckIn da comanda
 */
public class ComandaCheckInServices extends BaseServices implements PromiseThen<List<Cliente>> {

    /**
     * Number of the comanda being checked in; sent both in the validation call and in the opening
     * call.
     */
    long numeroComanda;
    String identificacao;
    /**
     * Values typed in the new-client form. They start empty and keep the last typed text, so the
     * form is refilled with it.
     */
    String novoNome;
    String novoCpf;
    String novoRG;
    String novoNascimento;

    /**
     * Stays null when no client was found. SelecionaEntrada uses null to decide that the client
     * must be inserted before the comanda is opened.
     */
    Cliente cliente;

    // Lista de tipos de entradas
    static List<TipoEntrada> tiposEntradas;

    /**
     * Entrada type sent when opening. It is set to the first entry, then by the Padrao entry or by
     * the user's choice in SelecionaEntrada.
     */
    int idTipoEntrada = 0;

    /**
     * Resolved with the Id returned by the final ComandaAbrir call.
     */
    Promise<Integer> finalResult;

    /**
     * Construtor
     *
     * @param identificacao CPF, CNPJ ou Telefone do cliente
     */
    public ComandaCheckInServices(Context context, long numero, String identificacao, PromiseThen<Integer> resolve) {
        super(context);
        this.identificacao = identificacao;
        this.numeroComanda = numero;

        novoNome = "";
        novoCpf = "";
        novoRG = "";
        novoNascimento = "";

        // The progress dialog stays up until a form, an error or the final result replaces it.
        DialogShow("Buscando Cliente");

        finalResult = new Promise<>(resolve, this);

        // This object is both the success and the error handler, so a found list continues in
        // Then(List<Cliente>).
        Promise<List<Cliente>> buscaClientePromise = new Promise<>(this, this);

        try {
            // The list is static, so it is fetched only while no earlier instance has loaded it.
            // Later check-ins reuse it.
            if (tiposEntradas == null)
                API.Service.ListaTipoEntradas().enqueue(new Promise<List<TipoEntrada>>(new PromiseThen<List<TipoEntrada>>() {
                    @Override
                    public void Then(List<TipoEntrada> _tiposEntradas) {
                        tiposEntradas = _tiposEntradas;
                    }
                }, this));


            // Se não respeitar a config de CPF
            if (WebTerminal.tipoCliente != TipoCliente.CPFCNPJ && this.identificacao.length() >= 8) {
                // On any terminal not set to CPFCNPJ, an identification with 8 or more characters
                // is searched as a phone, including 11-digit values. The document search is
                // reached only on CPFCNPJ terminals, with exactly 11 or 14 characters.
                API.Service.BuscaPorTelefone(this.identificacao).enqueue(buscaClientePromise);
            }
            // Se não respeitar a config de TELEFONE
            else if (WebTerminal.tipoCliente != TipoCliente.TELEFONE && (this.identificacao.length() == 11 || this.identificacao.length() == 14))
                API.Service.BuscaPorDocumento(this.identificacao).enqueue(buscaClientePromise);
            else
                Catch("Informe uma identificação válida");
        } catch (Exception error) {
            // An exception while building the request ends the flow through Catch with its
            // message.
            Catch(error.getMessage());
        }
    }

    /**
     * Recebe os dados da API que pesquisou o cliente
     * Então, inicia os proximos passos,
     */
    @Override
    public void Then(List<Cliente> clientes) {
        // Cleared first so a client from an earlier answer is never reused.
        cliente = null;
        // No match: a new client is registered only when the AbrirComanda config is "NOVO", in any
        // case. Otherwise the flow ends with an error.
        if (clientes.size() == 0) {

            // Se ok, cadastra
            if (WebTerminal.abrirComanda.equalsIgnoreCase("NOVO"))
                CadastraCliente();
            // Se ok, então informa erro
            else
                Catch("Cliente não encontrado");
            return;
        }

        // More than one match cannot be resolved here and ends the flow.
        if (clientes.size() != 1) {
            Catch("Há " + Integer.toString(clientes.size()) + " clientes com essa identificação\nCorrija o cadastro na Caixa");
            return;
        }
        // Aqui tem o cliente, então tem que fazer a validação
        cliente = clientes.get(0);
        // An existing client must pass server validation before an entrada type is chosen.
        ValidarComanda();
    }

    /**
     * Cadastra o cliente
     */
    void CadastraCliente() {
        // Recupera a view configurada
        View dialogClienteView = LayoutInflater.from(context).inflate(R.layout.dialog_cliente, null);

        // Monta a dialog
        AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(context)
                .setView(dialogClienteView)
                .setTitle("Novo Cliente")
                .setIcon(android.R.drawable.ic_dialog_alert);

        // The progress dialog is hidden so the form is not covered.
        DialogHide();

        // Mostra a tela
        final Dialog dlg = alert_dialog_builder.show();

        // Recupera os campos editáveis
        final EditText etDialogNome = dialogClienteView.findViewById(R.id.etClienteNome);
        final EditText etDialogCPF = dialogClienteView.findViewById(R.id.etClienteCPF);
        final EditText etDialogRG = dialogClienteView.findViewById(R.id.etClienteRG);
        final EditText etDialogNascimento = dialogClienteView.findViewById(R.id.etClienteNascimento);

        // Preenche com os valores já informados
        etDialogNome.setText(novoNome);
        // Refilled from the fields, which are empty on the first call.
        etDialogCPF.setText(novoCpf);

        etDialogRG.setText(novoRG);
        etDialogNascimento.setText(novoNascimento);

        // Focus and keyboard are applied after a delay; see ShowKeyboard.
        ShowKeyboard(etDialogNome);

        // Retira o formulário caso esteja desabilitado
        if (WebTerminal.tipoCliente == TipoCliente.CPFCNPJ) {
            // On CPFCNPJ terminals the identification is already the document (see
            // CadastraGravar), so the CPF field is hidden.
            etDialogCPF.setVisibility(View.GONE);
            dialogClienteView.findViewById(R.id.tvClienteCPF).setVisibility(View.GONE);
        }
        // Retira o formulário caso esteja desabilitado
        if (!WebTerminal.ClienteRGObrigatorio) {
            // A hidden RG keeps its empty value, and it is only validated when mandatory.
            etDialogRG.setVisibility(View.GONE);
            dialogClienteView.findViewById(R.id.tvClienteRG).setVisibility(View.GONE);
        }
        // Retira o formulário caso esteja desabilitado
        if (!WebTerminal.ClienteDataNascimentoObrigatorio) {
            // A hidden birth date keeps its empty value, and it is only validated when mandatory.
            etDialogNascimento.setVisibility(View.GONE);
            dialogClienteView.findViewById(R.id.tvClienteNascimento).setVisibility(View.GONE);
        }

        // Botão CANCELAR
        Button btCancelar = dialogClienteView.findViewById(R.id.btCANCELAR);
        btCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling only closes the form, and no request is made.
                dlg.dismiss();
            }
        });

        // Botão CONFIRMAR
        Button btConfirmar = dialogClienteView.findViewById(R.id.btCONFIRMAR);
        btConfirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All problems are collected, one per line, and shown together. The form stays
                // open until every rule passes. The name needs 6+ characters and a space, e.g.
                // "Ana Li". The CPF/CNPJ needs 11 or 14 characters.
                String erroCliente = "";

                // Recupera o nome
                novoNome = etDialogNome.getText().toString();
                // Recupera o CPF
                novoCpf = etDialogCPF.getText().toString();

                // Recupera o RG
                novoRG = etDialogRG.getText().toString();
                // Recupera o nascimento
                novoNascimento = etDialogNascimento.getText().toString();

                // Se não tiver nome e sobrenome
                if (novoNome.length() < 6 || !novoNome.contains(" "))
                    erroCliente += "\nNome e sobrenome";

                // Erro, CPF Obrigatório
                if (WebTerminal.tipoCliente != TipoCliente.CPFCNPJ && WebTerminal.ClienteCPFObrigatorio)
                    if (novoCpf.length() != 11 && novoCpf.length() != 14)
                        erroCliente += "\nSomente os números do CPF ou CNPJ";

                // RG Obrigatório
                if (WebTerminal.ClienteRGObrigatorio)
                    if (novoRG.length() < 6)
                        erroCliente += "\nRG";

                // Data de nascimento
                if (WebTerminal.ClienteDataNascimentoObrigatorio) {
                    // Se não tem as barras, troca
                    if (novoNascimento.length() == 8 && !novoNascimento.contains("/")) {
                        // Eight digits without slashes are reformatted, e.g. "08031990" becomes
                        // "08/03/1990". The field is updated to match.
                        novoNascimento = novoNascimento.substring(0, 2) + "/" + novoNascimento.substring(2, 4) + "/" + novoNascimento.substring(4);
                        etDialogNascimento.setText(novoNascimento);
                    }
                    // After reformatting, only exactly 10 characters go on to parsing.
                    if (novoNascimento.length() != 10)
                        erroCliente += "\nData de nascimento (dd/MM/yyyy)";
                    else
                        try {
                            // SimpleDateFormat is lenient by default, so out-of-range days such as
                            // "31/02/2020" roll over instead of failing. Only unparsable text adds
                            // this error.
                            SimpleDateFormat _sdf = new SimpleDateFormat("dd/MM/yyyy");
                            _sdf.parse(novoNascimento);
                        } catch (Exception ex) {
                            erroCliente += "\nInforme a data no formato DD/MM/AAAA";
                        }
                }

                // Se tem erro
                if (erroCliente.length() != 0)
                    ShowErro("Erros no cadastro\nInforme corretamente os campos abaixo\n" + erroCliente, null);
                else {
                    // The keyboard is hidden before the entrada dialog is shown.
                    Util.HideKeyboard(etDialogNome);
                    // Agora seleciona o tipo de entrada
                    SelecionaEntrada();
                    // cliente is still null here, so "ABRIR COMANDA" will insert the client first.
                    dlg.dismiss();
                }
            }
        });
    }

    /**
     * Mostra a mensagem de erro
     *
     * @param message  Mensagem
     * @param listener Evento de clique
     */
    void ShowErro(String message, DialogInterface.OnClickListener listener) {
        // The progress dialog is hidden so the message is visible. A null listener makes OK only
        // close the message.
        DialogHide();
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .show();
    }

    /**
     * Mostra o teclado quente
     *
     * @param etDialog Campo que estara recebendo o foco
     */
    void ShowKeyboard(final EditText etDialog) {
        // Coloca o foco no campo
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms later, once the dialog is on screen, so the field can take focus.
                Util.ShowKeyboard(etDialog);
            }
        }, 500);
    }

    /**
     * Grava o cliente
     */
    void CadastraGravar() {
        // Mostra que está cadastrando
        DialogShow("Cadastrando novo cliente...");

        // Instancia um novo cliente
        cliente = new Cliente();

        // preenche as informações
        cliente.NomeCompleto = novoNome;
        // RG and birth date may be empty when their fields were hidden.
        cliente.RG = novoRG;
        // A failed parse leaves DtNascimento unset without stopping the insert.
        try {
            // Tenta recuperar o nascimento
            SimpleDateFormat _sdf = new SimpleDateFormat("dd/MM/yyyy");
            cliente.DtNascimento = _sdf.parse(novoNascimento);
        } catch (Exception ex) {
        }


        // Identificação é telefone sem DDD
        if (WebTerminal.tipoCliente != TipoCliente.CPFCNPJ && (identificacao.length() == 8 || identificacao.length() == 9)) {
            // Phone without area code, 8 or 9 digits. For example, "987654321" gives number
            // 987654321, and the typed CPF becomes the document.
            cliente.Telefone1Numero = Integer.parseInt(identificacao);
            cliente.Documento1 = novoCpf;
        }
        // Identificação é telefone com DDD
        else if (WebTerminal.tipoCliente != TipoCliente.CPFCNPJ && (identificacao.length() == 10 || identificacao.length() == 11)) {
            // São 2 números de DDD
            cliente.Telefone1DDD = Integer.parseInt(identificacao.substring(0, 2));
            // O resto é o número
            cliente.Telefone1Numero = Integer.parseInt(identificacao.substring(2));
            // Phone with area code, 10 or 11 digits. For example, "11987654321" gives DDD 11 and
            // number 987654321. On non-CPFCNPJ terminals an 11-digit value is always taken as a
            // phone.
            cliente.Documento1 = novoCpf;
        }
        // Identificação é documento
        else if (WebTerminal.tipoCliente != TipoCliente.TELEFONE && (identificacao.length() == 11 || identificacao.length() == 14)) {
            // On document identification the typed CPF is not used.
            cliente.Documento1 = identificacao;
        }
        API.Service.InserirCliente(cliente).enqueue(new Promise<>(new PromiseThen<ResultadoOuErro>() {
            @Override
            public void Then(ResultadoOuErro resultado) {
                // Id 0 means the client was not inserted. The server message is shown and the flow
                // stops.
                if (resultado.Id == 0)
                    ShowErro(resultado.Mensagem, null);
                else {
                    // The new id is needed by AbrirComanda.
                    cliente.IDCliente = resultado.Id;
                    VerificaStatusComanda();
                }
            }
        }, this));
    }

    /**
     * Verifica se pode abrir a comanda
     */
    void ValidarComanda() {
        // Mostra que vai validar
        DialogShow("Validando comanda...");

        // Instancia o objeto de validação / abertura
        final ComandaAbrir comanda = new ComandaAbrir();
        comanda.Comanda = numeroComanda;
        comanda.ClienteID = cliente.IDCliente;
        comanda.PDVID = WebDispositivo.idPDV;
        comanda.UsuarioID = WebDispositivo.idUsuario;
        // Validar true marks this as the check call. AbrirComanda sends the same data with Validar
        // false plus the entrada type.
        comanda.Validar = true;
        API.Service.ComandaAbrir(comanda).enqueue(new Promise<>(new PromiseThen<ResultadoOuErro>() {
            @Override
            public void Then(ResultadoOuErro resultado) {
                // Se não validou, informa
                if (resultado.Mensagem.equals("OK")) {
                    // Only the exact message "OK" continues. Any other text is reported as the
                    // error.
                    SelecionaEntrada();
                } else {
                    Catch(resultado.Mensagem);
                }
            }
        }, this));
    }

    /**
     * Pergunta o tipo da entrada
     */
    void SelecionaEntrada() {

        // The list asked for at the start may still be on its way or have failed: it is asked for
        // again, and the choice follows its answer.
        if (tiposEntradas == null) {
            API.Service.ListaTipoEntradas().enqueue(new Promise<List<TipoEntrada>>(new PromiseThen<List<TipoEntrada>>() {
                @Override
                public void Then(List<TipoEntrada> _tiposEntradas) {
                    tiposEntradas = _tiposEntradas;
                    SelecionaEntrada();
                }
            }, this));
            return;
        }

        // Prepara o array de descrições, e a entrada padrão
        List<CharSequence> descricoes = new ArrayList<>();
        // Position in the list, used to pre-check the Padrao entry.
        int indice = 0;
        int defaultEntradaIndice = 0;
        // Without a Padrao entry the first one shows checked, so it is also the one sent.
        if (tiposEntradas.size() > 0)
            idTipoEntrada = tiposEntradas.get(0).IDTipoEntrada;

        for (TipoEntrada entrada : tiposEntradas) {
            descricoes.add(entrada.Nome);
            // Se for padrão, ajusta o índice
            if (entrada.Padrao) {
                // If several entries are Padrao, the last one wins, both for the id and for the
                // checked item.
                idTipoEntrada = entrada.IDTipoEntrada;
                defaultEntradaIndice = indice;
            }
            indice++;
        }

        CharSequence[] items = descricoes.toArray(new CharSequence[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Tipo de Entrada")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("ABRIR COMANDA", new DialogInterface.OnClickListener() {

                    // A null cliente means the data came from the new-client form.
                    public void onClick(DialogInterface dialog, int which) {
                        // Se não tem cliente, manda cadastrar
                        if (cliente == null)
                            CadastraGravar();
                        // Se ok, então abre a comanda
                        else
                            VerificaStatusComanda();
                    }
                })
                .setNegativeButton("Cancelar", null)
                .setSingleChoiceItems(items, defaultEntradaIndice, new DialogInterface.OnClickListener() {

                    // which is an index into items, built in the same order as tiposEntradas.
                    public void onClick(DialogInterface dialog, int which) {
                        // Atualiza o tipo de entrada
                        idTipoEntrada = tiposEntradas.get(which).IDTipoEntrada;
                    }
                });

        // The progress dialog is hidden so the choice dialog is usable.
        DialogHide();

        // Mostra a tela
        builder.show();
    }

    /***
     * Verifica se a comanda ainda está livre
     */
    void VerificaStatusComanda() {
        // Status is checked again just before opening, since time passed while the user was
        // choosing.
        API.Service.ComandaStatus(numeroComanda).enqueue(new Promise<>(new PromiseThen<StatusComanda>() {
            @Override
            public void Then(StatusComanda status) {
                // Only status 10 continues to opening. Any other status ends with the "no longer
                // free" error.
                if (status.status == 10)
                    AbrirComanda();
                else
                    Catch("A comanda não está mais livre");
            }
        }, this));
    }

    /**
     * Abre a comanda
     */
    void AbrirComanda() {
        // Mostra que vai abrir
        DialogShow("Abrindo Comanda...");

        // Instancia o objeto de validação / abertura
        ComandaAbrir comanda = new ComandaAbrir();
        comanda.Comanda = numeroComanda;
        comanda.ClienteID = cliente.IDCliente;
        comanda.PDVID = WebDispositivo.idPDV;
        comanda.UsuarioID = WebDispositivo.idUsuario;
        // The chosen or default entrada type is sent only in this opening call.
        comanda.IDTipoEntrada = idTipoEntrada;
        comanda.Validar = false;

        API.Service.ComandaAbrir(comanda).enqueue(new Promise<>(new PromiseThen<ResultadoOuErro>() {
            @Override
            public void Then(ResultadoOuErro resultado) {
                // Se não abriu, informa
                if (resultado.Id == 0) {
                    // Id 0 means the comanda was not opened.
                    Catch(resultado.Mensagem);
                } else {

                    // A local check after opening, with mesa 0 and this comanda. Only "OK"
                    // resolves the result.
                    String erro = WebPedido.validarMesaComanda(0, numeroComanda);

                    // Se der erro, mostra a mensagem
                    if (!erro.equals("OK"))
                        Catch(erro);
                    else {
                        // Resolved with the opening id before the progress dialog is hidden.
                        finalResult.Resolve(resultado.Id);
                        DialogHide();
                    }
                }
            }
        }, this));
    }
}
