/*
 * Keeps the current table or comanda session in static fields and exchanges XML requests with the
 * Pedido.asmx SOAP service. validarMesaComanda has to succeed first, because it fills the session
 * id, order ids, totals and client data that every later request reads. preparaPedido resolves
 * each item's print area and builds an adicionarProdutos document into the private PedidoXML
 * field, and enviaPedido then sends that stored document. fechar and retornarPedido build their
 * own requests from the same session fields. The request methods return "OK" on success and
 * otherwise a message string.
 */
package br.com.calvovio.pdv7;

import android.content.Context;
import android.util.Log;

import br.com.calvovio.pdv7.data.Pedido;
import br.com.calvovio.pdv7.data.PedidoProduto;
import br.com.calvovio.pdv7.data.Produtos;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import lib.Util;
import lib.WebServiceKSoap2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebPedido {
	// Variaveis globais da Webmesa
	public static Integer idMesa = null;
    public static Long idComanda = null;
    /**
     * Server-issued session identifier copied into every later request.
     */
    public static String guidIdentificacao = null;
    public static String cliente = null;
    public static String cpf;
	public static int idTipoPedido = 0;
	public static int idPedido = 0;
	public static int qtdItens;
	public static double valorProdutos;
	public static double valorServico;
	public static double porcentagemServico;
	public static double valorEntrada;
	public static double valorConsumacaoMinima;
	public static double valorTotal;
	public static String referenciaLocalizacao;

	/**
	 * Null when the tag is missing or not numeric; fechar then leaves the quantidadePessoas tag
	 * out.
	 */
	public static Integer quantidadePessoas;




	/**
	 * Both arguments are unboxed, so neither may be null; a positive comanda number selects the
	 * ValidarComanda operation, otherwise the mesa number goes to ValidarMesa, and only a status
	 * of "1" overwrites the session fields.
	 */
	public static String validarMesaComanda(Integer numeroMesa, Long numeroComanda) {
		Dictionary<String, Object> Param = new Hashtable<String, Object>();

		String WEB_URL = "http://" + WebTerminal.server + "/" + "Pedido.asmx";
		WebServiceKSoap2 ws = new WebServiceKSoap2(WEB_URL);
		Boolean result;

		if (numeroComanda > 0) {
			Param.put("numero", numeroComanda);
			Log.i(Util.APP, "validarMesaComanda() " + numeroComanda);
			result = ws.Invoque("ValidarComanda", Param);
		} else {
			Param.put("numero", numeroMesa);
			Log.i(Util.APP, "validarMesaComanda() " + numeroMesa);

			result = ws.Invoque("ValidarMesa", Param);
		}
		if (result) {
			try {
				String response = ws.getResponseString();

				Log.i(Util.APP, "validarMesaComanda() " + response);

				if (response == null)
					return "XML no recebido";

				// If the status value comes back null, equals throws and the catch below returns
				// the exception message instead of "OK".
				if (ws.getResponseXMLvalue("status").equals("1")) {
					idMesa = numeroMesa;
					idComanda =  numeroComanda;
					
					guidIdentificacao = ws.getResponseXMLvalue("guidIdentificacao");
					cliente = ws.getResponseXMLvalue("cliente");
					cpf = ws.getResponseXMLvalue("cpf");

					idPedido = Util.getInt(ws.getResponseXMLvalue("idPedido"));

					idTipoPedido = Util.getInt(ws.getResponseXMLvalue("idTipoPedido"));

					valorProdutos = Util.GetDouble(ws.getResponseXMLvalue("valorProdutos"));
					valorServico = Util.GetDouble(ws.getResponseXMLvalue("valorServico"));
					valorEntrada = Util.GetDouble(ws.getResponseXMLvalue("valorEntrada"));
					valorConsumacaoMinima = Util.GetDouble(ws.getResponseXMLvalue("valorConsumacaoMinima"));
					valorTotal = Util.GetDouble(ws.getResponseXMLvalue("valorTotal"));
					porcentagemServico = Util.GetDouble(ws.getResponseXMLvalue("porcentagemServico"));
					qtdItens = Util.getInt(ws.getResponseXMLvalue("qtdItens"));

					// In COMANDA mode with a table also given, the table number itself becomes the
					// location, e.g. mesa 12 gives "12", instead of the server's value.
					if (numeroMesa > 0 && WebTerminal.usarComanda.startsWith("COMANDA")) {
						referenciaLocalizacao = numeroMesa.toString();
					} else {
						referenciaLocalizacao = ws.getResponseXMLvalue("referenciaLocalizacao");
					}

					// A non-numeric value such as "abc" falls to the catch and leaves null rather
					// than failing the validation.
					try {
 					    String quantidadePessoas_src = ws.getResponseXMLvalue("quantidadePessoas");
					    quantidadePessoas = quantidadePessoas_src!=null ? Integer.valueOf(quantidadePessoas_src) : null;
					} catch (NumberFormatException e) {
					  quantidadePessoas = null;
					}

					try {
						// Numero longo: usa o numero devolvido pelo servidor
						if (numeroComanda > 1000000) {
							// A typed number above 1000000, e.g. 12345678, is replaced by the
							// server's numero, which preparaPedido later sends as <numero>; a
							// missing or unparsable tag keeps the typed number.
							String tag = ws.getResponseXMLvalue("numero");
							if (tag != null) {
								idComanda = Long.parseLong(tag);
							}
						}
					} catch (Exception ignored) {
					}
					return "OK";
				}

				// Any status other than "1" returns the server's own error text.
				return ws.getResponseXMLvalue("descricaoErro");

			} catch (Exception e) {
				Log.e(Util.APP, "validarMesaComanda() ERRO", e);
				return e.getMessage();
			}
		}
		// Reached only when the SOAP call itself failed.
		return ws.getError();
	}
	
	/**
	 * The table wins whenever idMesa is positive; idMesa 0 shows the comanda.
	 */
	public static String info(){
		if(idMesa > 0)
			return "Mesa: " + idMesa;
		else
			return "Comanda: " + idComanda;
	}

	/**
	 * Clears PedidoXML first so a failed preparation leaves enviaPedido with "Dados Vazios"; each
	 * item's idArea is changed in place, and "AREAS" is returned when some item still has no area.
	 */
	public static String preparaPedido(Context context, List<Pedido> listaProdutos, int mesa_idArea){
		
		PedidoXML = null;
		
		if(listaProdutos.size() == 0)
			return "Nenhum item selecionado";
        
		int ctrlAreas = 0;
		for (Pedido pedido : listaProdutos) {
            Produtos produto = Produtos.getByID(context, pedido.idProduto);
            List<Integer> produto_areas = produto.getAreas();


            
            // A table without an area discards whatever area the item carried.
            if(mesa_idArea == 0)
            	pedido.idArea = 0;

            
        	if(!WebTerminal.usarAreas)
        		pedido.idArea = 0;
        	else
        	{
        		// A default area wins and stops the search, but a table match does not stop it, so
        		// a later default overrides it: areas [2,5], default {5}, table area 2 ends with
        		// 5.
        		if(produto_areas.size() > 1)
        		{
        			for (Integer produto_area : produto_areas) {
        				if(!WebTerminal.areasPadrao.isEmpty())
        				{
        					if(WebTerminal.areasPadrao.contains(produto_area)){
        						// achou area padrão
        						pedido.idArea = produto_area;
        						break;
        					}
        				}
        				if(produto_area == mesa_idArea){
        					// achou area de escolha na mesa
        					pedido.idArea = mesa_idArea;
        				}
					}
        			
        			// With no match, an area already on the item from before is kept; only an item
        			// still at 0 is left uncounted.
        			if(pedido.idArea == 0)
        				continue;        			
        		}
        		else if(produto_areas.size() == 1)
        			pedido.idArea = produto_areas.get(0);
        	}
        	
        	ctrlAreas++;
			
		}

		// Example: three items, one unresolved, gives ctrlAreas 2 < 3, so "AREAS" is returned and
		// no XML is stored.
		if(ctrlAreas < listaProdutos.size())
			return "AREAS";
		//-------------------------------------- montar xml ---------------------------------------
		StringBuilder xml = new StringBuilder();
		
		// Here the comanda number takes precedence, while fechar and retornarPedido send the table
		// number first.
		long numero = idComanda > 0 ? idComanda : idMesa;
		xml.append("<adicionarProdutos>");
		{
			xml.append("<guidIdentificacao>");
			xml.append(guidIdentificacao);
			xml.append("</guidIdentificacao>");

			// With both table and comanda, the table number is sent as location; otherwise the
			// stored reference goes only when solicitarRef is on and the value is neither null nor
			// the text "null".
			if(idComanda > 0 && idMesa > 0) {
				xml.append("<referenciaLocalizacao>");
				xml.append(idMesa.toString());
				xml.append("</referenciaLocalizacao>");
			} else if (WebTerminal.solicitarRef) {
				if (referenciaLocalizacao != null && !referenciaLocalizacao.equals("null")){
					xml.append("<referenciaLocalizacao>");
					xml.append(escapeXml(referenciaLocalizacao));
					xml.append("</referenciaLocalizacao>");
				}
			}


			xml.append("<idTipoPedido>");
			xml.append(idTipoPedido);
			xml.append("</idTipoPedido>");

			xml.append("<idPedido>");
			xml.append(idPedido);
			xml.append("</idPedido>");

			xml.append("<idUsuario>");
			xml.append(WebDispositivo.idUsuario);
			xml.append("</idUsuario>");

			xml.append("<idPDV>");
			xml.append(WebDispositivo.idPDV);
			xml.append("</idPDV>");
			
			// A fresh random guid is generated on every preparation, so preparing again yields a
			// different order guid.
			xml.append("<guidPedido>");
			xml.append(UUID.randomUUID());
			xml.append("</guidPedido>");
			
			xml.append("<numero>");
			xml.append(numero);
			xml.append("</numero>");

			xml.append("<listaProdutos>");
            for (Pedido pedido : listaProdutos) {
                //region Produto
                xml.append("<produto>");
                {
                    xml.append("<idProduto>");
                    xml.append(pedido.idProduto);
                    xml.append("</idProduto>");

                    xml.append("<qtd>");
                    // The cast truncates fractional quantities, e.g. 1.5 is sent as 1.
                    xml.append((int) pedido.qtd);
                    xml.append("</qtd>");

                    xml.append("<viagem>");
                    xml.append(pedido.viagem ? "1" : "0");
                    xml.append("</viagem>");

                    if (WebTerminal.askprice) {
                        xml.append("<valor>");
                        xml.append(Util.doubleAsString(pedido.valor));
                        xml.append("</valor>");
                    }

                    xml.append("<notas>");
                    xml.append(escapeXml(pedido.observacoes));
                    xml.append("</notas>");

					// The print area tag is omitted when the item has no area.
					xml.append(pedido.idArea > 0 ? "<idAreaImpressao>"+pedido.idArea+"</idAreaImpressao>" : "");

                    //region ListaModificacoes
                    xml.append("<listaModificacoes>");
                    {
						// Entries without a parent are written with only their idProduto; at the
						// first entry with a parent, that parent's whole tree is written by
						// FinalizaModificacoes and the loop stops, so later entries are not
						// written.
						if(pedido.listaModificacao != null && pedido.listaModificacao.size() > 0) {
							for (PedidoProduto PP : pedido.listaModificacao) {
						 		if (PP.PedidoProdutoPai == null) {
									xml.append("<PedidoProduto>");
									{
										xml.append("<idProduto>");
										xml.append(PP.produto.idProduto);	//idProdutoModi Modificação
										xml.append("</idProduto>");
									}
									xml.append("</PedidoProduto>");
								}else {
									FinalizaModificacoes(PP.PedidoProdutoPai, xml, false);
									break;
								}
							}
						}
                    }
                    xml.append("</listaModificacoes>");
                    //endregion
                }
                xml.append("</produto>");
                //endregion
            }
			xml.append("</listaProdutos>");
			xml.append("</adicionarProdutos>");
		}
		
		PedidoXML = xml.toString();
		return "OK";
	}

	// Escapa texto livre antes de inseri-lo no XML
	private static String escapeXml(Object valor) {
		// String.valueOf turns null into the text "null", so a missing note is sent as that text;
		// quotes are left as they are.
		return String.valueOf(valor).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Writes the modification tree depth-first, each entry followed by its own children; the top
	 * call passes false so first-level entries carry no parent id, while nested calls pass true
	 * and add the idPedidoProduto of each entry's PedidoProdutoPai; a null or empty list ends the
	 * recursion.
	 */
	public static void FinalizaModificacoes(PedidoProduto PedModRecursivo, StringBuilder xml, boolean recursividadePai){
		if(PedModRecursivo.listaModificacao == null|| PedModRecursivo.listaModificacao.size() == 0 )
			return;

		for (PedidoProduto PP : PedModRecursivo.listaModificacao) {
			xml.append("<PedidoProduto>");
			xml.append("<idProduto>");
			xml.append(PP.produto.idProduto);	//idProdutoModi Modificação
			xml.append("</idProduto>");
			xml.append("<Produto>");
			xml.append(escapeXml(PP.produto.prod.produto));
			xml.append("</Produto>");
			xml.append("<idPedidoProduto>");
			xml.append(PP.idPedidoProduto);
			xml.append("</idPedidoProduto>");

			if (recursividadePai){
				xml.append("<idPedidoProdutoPai>");
				xml.append(PP.PedidoProdutoPai.idPedidoProduto);
				xml.append("</idPedidoProdutoPai>");
			}

			xml.append("<valor>");
			xml.append(Util.doubleAsString(PP.valor));
			xml.append("</valor>");
			xml.append("<observacao>");
			xml.append(escapeXml(PP.observacoes));
			xml.append("</observacao>");


			xml.append("</PedidoProduto>");

			FinalizaModificacoes(PP, xml, true);
		}
	}

	/**
	 * Written only by preparaPedido and read by enviaPedido; it is not cleared after sending, so a
	 * second send repeats the same document and guidPedido.
	 */
	private static String PedidoXML;

    /**
     * Requires a preparaPedido that returned "OK"; sends the stored document to AdicionarProdutos.
     */
    public static String enviaPedido(){
		if(PedidoXML == null)
			return "Dados Vazios";
		
		Dictionary<String, Object> Param = new Hashtable<String, Object>();
		Param.put("xmlSolicitacao", PedidoXML);
		
		String WEB_URL = "http://" + WebTerminal.server + "/" + "Pedido.asmx";
		WebServiceKSoap2 ws = new WebServiceKSoap2(WEB_URL);
		boolean result = ws.Invoque("AdicionarProdutos", Param);
		if(result)
		{
			try{
				String response = ws.getResponseString();
				Log.i(Util.APP, "Pedido() " + response);
				if(response == null)
					return "XML não recebido";
				
				if(ws.getResponseXMLvalue("status").equals("1"))
					return "OK";
				else
				{
					Log.e(Util.APP, "Pedido() WS-ERRO " + response);
					// A server-side rejection returns "OK-" followed by the description, which
					// differs from the exact "OK" of success.
					return "OK-" + ws.getResponseXMLvalue("descricaoErro");
				}
				
			} catch(Exception e) {
				Log.e(Util.APP, "Pedido() ERRO",e);
				return "Pedido não enviado";
			}
		}
		Log.d(Util.APP, "Pedido() ws.getError(): " + ws.getError());
		return "Pedido não enviado";
	}
	
	/**
	 * Builds a close-account request carrying exactly one payment type and the table number in
	 * preference to the comanda number, then sends it to SolicitarFechamentoConta.
	 */
	public static String fechar(int idTipoPagamento){
		StringBuilder xml = new StringBuilder();
		
		xml.append("<solicitarFechamentoConta>");
		{
			xml.append("<guidIdentificacao>");
			xml.append(guidIdentificacao);
			xml.append("</guidIdentificacao>");
			
			xml.append("<idTipoPedido>");
			xml.append(idTipoPedido);
			xml.append("</idTipoPedido>");

			xml.append("<idPedido>");
			xml.append(idPedido);
			xml.append("</idPedido>");

			xml.append("<idUsuario>");
			xml.append(WebDispositivo.idUsuario);
			xml.append("</idUsuario>");

			xml.append("<idPDV>");
			xml.append(WebDispositivo.idPDV);
			xml.append("</idPDV>");
			
			xml.append("<numero>");
			xml.append(idMesa > 0 ? idMesa : idComanda);
			xml.append("</numero>");
			
			if (quantidadePessoas != null) {
				xml.append("<quantidadePessoas>");
				xml.append(quantidadePessoas);
				xml.append("</quantidadePessoas>");
			}
			
			xml.append("<ListaTipoPagamentos>");
			{
				xml.append("<tipoPagamento>");
				{
					xml.append("<idTipoPagamento>");
					xml.append(idTipoPagamento);
					xml.append("</idTipoPagamento>");	
				}
				xml.append("</tipoPagamento>");				
			}
			xml.append("</ListaTipoPagamentos>");
			
			// With solicitarpessoas on, client data goes with infoMesa 1 (cpf unescaped, cliente
			// escaped); otherwise only infoMesa 0 is sent.
			if(WebTerminal.solicitarpessoas) {
				xml.append("<infoMesa>");
				xml.append(1);
				xml.append("</infoMesa>");

				xml.append("<cpf>");
				xml.append(cpf);
				xml.append("</cpf>");

				xml.append("<tipoCliente>");
				xml.append(WebTerminal.tipoCliente.getTipoCliente());
				xml.append("</tipoCliente>");

				xml.append("<cliente>");
				xml.append(escapeXml(cliente));
				xml.append("</cliente>");

			}else{
                xml.append("<infoMesa>");
                xml.append(0);
                xml.append("</infoMesa>");
            }

			// The account print setting is sent only when positive.
			if(WebTerminal.impressaoConta > 0) {
				xml.append("<impressaoConta>");
				xml.append(Integer.toString(WebTerminal.impressaoConta));
				xml.append("</impressaoConta>");
			}
		}
		xml.append("</solicitarFechamentoConta>");
		
		String WEB_URL = "http://" + WebTerminal.server + "/" + "Pedido.asmx";
		WebServiceKSoap2 ws = new WebServiceKSoap2(WEB_URL);
		
		Dictionary<String, Object> Param = new Hashtable<String, Object>();
		String xmlSolicitacao = xml.toString();
		Param.put("xmlSolicitacao", xmlSolicitacao);
		Log.i(Util.APP, "fechar() " +xmlSolicitacao);
			
		if(ws.Invoque("SolicitarFechamentoConta", Param)) {
			try {
				String response = ws.getResponseString();
				Log.i(Util.APP, "fechar() " + response);
				if(response == null)
					return "XML no recebido";
				
				if(ws.getResponseXMLvalue("status").equals("1"))
					return "OK";
				else
					return ws.getResponseXMLvalue("descricaoErro");
				
			}catch(Exception e){
				Log.e(Util.APP, "fechar() ERRO",e);
				return e.getMessage();
			}
		}
		return ws.getError();
	}
	
	/**
	 * Asks RetornarPedido for the current order and replaces the contents of the caller's list
	 * with the returned products.
	 */
	public static String retornarPedido(Context context, List<Pedido> listaPedidoProdutos) {
		String WEB_URL = "http://" + WebTerminal.server + "/" + "Pedido.asmx";
		WebServiceKSoap2 ws = new WebServiceKSoap2(WEB_URL);
		
		Dictionary<String, Object> Param = new Hashtable<String, Object>();
		StringBuilder xml = new StringBuilder();
		
		xml.append("<pedido>");
		xml.append("<guidIdentificacao>");
		xml.append(guidIdentificacao);
		xml.append("</guidIdentificacao>");
		xml.append("<idTipoPedido>");
		xml.append(idTipoPedido);
		xml.append("</idTipoPedido>");
		xml.append("<idPedido>");
		xml.append(idPedido);
		xml.append("</idPedido>");
		xml.append("<idUsuario>");
		xml.append(WebDispositivo.idUsuario);
		xml.append("</idUsuario>");
		xml.append("<idPDV>");
		xml.append(WebDispositivo.idPDV);
		xml.append("</idPDV>");
		xml.append("<numero>");
		xml.append(idMesa > 0 ? idMesa : idComanda);
		xml.append("</numero>");
		xml.append("</pedido>");
		String xmlSolicitacao = xml.toString();
		
		Param.put("xmlSolicitacao", xmlSolicitacao);
		Log.i(Util.APP, "retornarPedido() " +xmlSolicitacao);
			
		if(ws.Invoque("RetornarPedido", Param)) {
			try {
				String response = ws.getResponseString();
				Log.i(Util.APP, "retornarPedido() " + response);
				if(response == null)
					return "XML no recebido";
				
				if(ws.getResponseXMLvalue("status").equals("1")) {
					NodeList listaProduto = ws.getResponseXML().getElementsByTagName("listaProduto");
					// Only a response with exactly one listaProduto element touches the list;
					// otherwise the list is left as it was and "OK" is still returned.
					if(listaProduto.getLength() == 1) {
						Node ProRet = listaProduto.item(0);
						NodeList produtosRet = ProRet.getChildNodes();
						// Cleared before filling so the list holds only server items; the index
						// passed to Pedido counts every child node, so it can skip numbers.
						listaPedidoProdutos.clear();
						for(int i = 0; i < produtosRet.getLength() ; i++) {
							Node produtoRet = produtosRet.item(i);
							if (produtoRet.getNodeName().equals("produto"))
								listaPedidoProdutos.add(new Pedido(context, i, produtoRet.getChildNodes()));
						}
					}					
					return "OK";
				}
				else
					return ws.getResponseXMLvalue("descricaoErro");
				
			} catch(Exception e) {
				Log.e(Util.APP, "fechar() ERRO",e);
				// Any exception while reading or parsing the response is reported as no order
				// found.
				return "Nenhum pedido encontrado!";
			}
		}
		return ws.getError();
	}
}
