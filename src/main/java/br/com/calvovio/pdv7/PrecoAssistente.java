/*
 * Prices an order item and its nested modifications from the modification panels set up for each
 * product. Finaliza handles the root item first, then walks listaModificacao depth-first, so each
 * nested item has its own panels applied. At each level, FinalizaNivel works through the panel
 * list from the front and dispatches on the panel operation. The operation helpers price the items
 * chosen in that panel and in its related panels, and they remove those related panels from the
 * shared list so they are not processed again. Every price comes from ProdutoValor, which picks
 * one of three product prices according to the panel's setting.
 */
package br.com.calvovio.pdv7;

import android.content.Context;
import android.util.Log;

import br.com.calvovio.pdv7.data.PainelModificacao;
import br.com.calvovio.pdv7.data.PedidoProduto;
import br.com.calvovio.pdv7.data.Produtos;

import java.util.ArrayList;
import java.util.List;

import lib.Util;

public class PrecoAssistente {
	/**
	 * The root is processed with jaZerado false, so a panel can zero its own price; nested levels
	 * pass true, so their own valor is never zeroed here.
	 */
	public static void Finaliza(Context context, PedidoProduto pedidoProduto) {
		FinalizaNivel(context, pedidoProduto, false);
		FinalizaModificacoes(context, pedidoProduto);
	}

	/**
	 * Each modification is priced by its own panels before its children are visited. The method
	 * returns at once on a null or empty list, which is also what ends the recursion at leaf
	 * items.
	 */
	private static void FinalizaModificacoes(Context context, PedidoProduto rootProduto) {
		if (rootProduto.listaModificacao == null || rootProduto.listaModificacao.size() == 0)
			return;
		for (PedidoProduto pedidoProduto : rootProduto.listaModificacao) {
			FinalizaNivel(context, pedidoProduto, true);
			FinalizaModificacoes(context, pedidoProduto);
		}
	}

	/**
	 * The method always works on index 0 and removes it at the end. The helpers may shorten the
	 * list in the meantime by deleting related panels, which is why the loop tests size rather
	 * than stepping an index.
	 */
	private static void FinalizaNivel(Context context, PedidoProduto rootProduto, boolean jaZerado) {
		List<PainelModificacao> paineis = Produtos.extractPaineis(context, rootProduto.produto.prod);
		while (paineis.size() > 0) {
			PainelModificacao painel = paineis.get(0);
			if (painel.idPainelModificacaoOperacao == 1) {
				CalculaSoma(painel, paineis, rootProduto.listaModificacao);
			} else if (painel.idPainelModificacaoOperacao == 2) {
				EscolheMaiorValor(painel, paineis, rootProduto.listaModificacao);
			} else if (painel.idPainelModificacaoOperacao == 3) {
				CalculaMedia(painel, paineis, rootProduto.listaModificacao);
			} else {
				Log.e("Erro", "Tipo de painel invalido: " + painel.idPainelModificacaoOperacao);
			}

			// A panel with IgnorarValorItem 2 sets the item's own valor to 0. The flag then stops
			// this check for the rest of the level.
			if (!jaZerado && painel.IgnorarValorItem == 2) {
				rootProduto.valor = 0.0;
				jaZerado = true;
			}

			paineis.remove(0);
		}
	}

	/**
	 * Linear search by idPainelModificacao; returns the first matching index, or -1 when there is
	 * none.
	 */
	private static int FindPainelInPainels(int idPainelProcurado, List<PainelModificacao> painels) {
		for (int index = 0; index < painels.size(); ++index) {
			PainelModificacao painel = painels.get(index);
			if (idPainelProcurado == painel.idPainelModificacao)
				return index;
		}

		return -1;
	}

	private static void CalculaSoma(PainelModificacao painelPrincipal, List<PainelModificacao> paineisDisponiveis, List<PedidoProduto> listaModificacao) {
		// Define o valor para o painel principal aqui
		DefinePrecoPainel(painelPrincipal, painelPrincipal.idPainelModificacao, listaModificacao);

		if ("".equals(painelPrincipal.idsPaineisRelacionados))
			return;

		String[] idsArray = painelPrincipal.idsPaineisRelacionados.split(",");
		for (int index = 0; index < idsArray.length; ++index) {
			int idPainelProcurado = Util.getInt(idsArray[index]);
			int indexEncontrado = FindPainelInPainels(idPainelProcurado, paineisDisponiveis);
			// Index 0 is the panel being processed, so testing > 0 both skips missing ids (-1) and
			// never removes the current panel, which FinalizaNivel removes itself.
			if (indexEncontrado > 0) {
				// Items of a related panel are priced with the main panel's idValorUtilizado, not
				// with their own panel's setting.
				DefinePrecoPainel(painelPrincipal, paineisDisponiveis.get(indexEncontrado).idPainelModificacao, listaModificacao);
				paineisDisponiveis.remove(indexEncontrado);
			}
		}
	}

	private static void CalculaMedia(PainelModificacao painelPrincipal, List<PainelModificacao> paineisDisponiveis, List<PedidoProduto> listaModificacao) {
		// Holds the indices into listaModificacao of every item that receives the shared value at
		// the end.
		List<Integer> idsPedidoProdutoRelacionados = new ArrayList<>();
		double soma = 0.0;
		int contagem = 0;

		//Calcula o valor do produto deste painel
		for (int indexPedidos = 0; indexPedidos < listaModificacao.size(); ++indexPedidos) {
			PedidoProduto pedidoP = listaModificacao.get(indexPedidos);
			if (pedidoP.painelModificacao.idPainelModificacao != painelPrincipal.idPainelModificacao)
				continue;
			idsPedidoProdutoRelacionados.add(indexPedidos);
			pedidoP.valor = ProdutoValor(pedidoP.produto.prod, painelPrincipal);
			soma += pedidoP.valor;
			contagem++;
		}

		if (!"".equals(painelPrincipal.idsPaineisRelacionados)) {
			String[] idsArray = painelPrincipal.idsPaineisRelacionados.split(",");
			for (int index = 0; index < idsArray.length; ++index) {
				int idPainelProcurado = Util.getInt(idsArray[index]);
				int indexEncontrado = FindPainelInPainels(idPainelProcurado, paineisDisponiveis);
				if (indexEncontrado > 0) {
					for (int indexPedidos = 0; indexPedidos < listaModificacao.size(); ++indexPedidos) {
						PedidoProduto pedidoP = listaModificacao.get(indexPedidos);

						if (pedidoP.painelModificacao.idPainelModificacao != paineisDisponiveis.get(indexEncontrado).idPainelModificacao)
							continue;

						idsPedidoProdutoRelacionados.add(indexPedidos);
						pedidoP.valor = ProdutoValor(pedidoP.produto.prod, painelPrincipal);
						soma += pedidoP.valor;
						contagem++;
					}

					paineisDisponiveis.remove(indexEncontrado);
				}
			}
		}

		// When no item belongs to these panels, nothing was priced and nothing is overwritten;
		// this also avoids dividing by zero.
		if (contagem > 0) {
			double media = soma / contagem;
			media /= contagem;
			for (Integer id : idsPedidoProdutoRelacionados) {
				PedidoProduto pedidoP = listaModificacao.get(id);
				pedidoP.valor = media;
			}
		}
	}

	private static void EscolheMaiorValor(PainelModificacao painelPrincipal, List<PainelModificacao> paineisDisponiveis, List<PedidoProduto> listaModificacao) {
		List<Integer> idsPedidoProdutoRelacionados = new ArrayList<>();
		double maiorValor = 0.0;
		int idMaiorValor = 0;

		//Calcula o valor do produto deste painel
		for (int indexPedidos = 0; indexPedidos < listaModificacao.size(); ++indexPedidos) {
			PedidoProduto pedidoP = listaModificacao.get(indexPedidos);
			if (pedidoP.painelModificacao.idPainelModificacao != painelPrincipal.idPainelModificacao)
				continue;

			idsPedidoProdutoRelacionados.add(indexPedidos);
			// Each item is priced first, so the highest current price wins.
			pedidoP.valor = ProdutoValor(pedidoP.produto.prod, painelPrincipal);
			// The strict > keeps the first item on ties: prices 5, 8, 8 keep the first 8 and zero
			// both the 5 and the second 8.
			if (pedidoP.valor > maiorValor) {
				maiorValor = pedidoP.valor;
				idMaiorValor = indexPedidos;
			}
		}

		if (!"".equals(painelPrincipal.idsPaineisRelacionados)) {
			String[] idsArray = painelPrincipal.idsPaineisRelacionados.split(",");
			for (int index = 0; index < idsArray.length; ++index) {
				int idPainelProcurado = Util.getInt(idsArray[index]);
				int indexEncontrado = FindPainelInPainels(idPainelProcurado, paineisDisponiveis);
				if (indexEncontrado > 0) {
					for (int indexPedidos = 0; indexPedidos < listaModificacao.size(); ++indexPedidos) {
						PedidoProduto pedidoP = listaModificacao.get(indexPedidos);
						if (pedidoP.painelModificacao.idPainelModificacao != paineisDisponiveis.get(indexEncontrado).idPainelModificacao)
							continue;

						idsPedidoProdutoRelacionados.add(indexPedidos);
						pedidoP.valor = ProdutoValor(pedidoP.produto.prod, painelPrincipal);
						if (pedidoP.valor > maiorValor) {
							maiorValor = pedidoP.valor;
							idMaiorValor = indexPedidos;
						}
					}

					paineisDisponiveis.remove(indexEncontrado);
				}
			}
		}

		// Every collected item except the winner is set to 0, so the panel group charges a single
		// price.
		for (int id : idsPedidoProdutoRelacionados) {
			if (id == idMaiorValor)
				continue;
			listaModificacao.get(id).valor = 0.0;
		}
	}

	/**
	 * Reprices every item chosen from panel painelModificacaoId, using the price selection of
	 * painel.
	 */
	private static void DefinePrecoPainel(PainelModificacao painel, int painelModificacaoId, List<PedidoProduto> listaModificacao) {
		for (int index = 0; index < listaModificacao.size(); ++index) {
			PedidoProduto pedidoP = listaModificacao.get(index);
			if (pedidoP.painelModificacao.idPainelModificacao != painelModificacaoId)
				continue;
			pedidoP.valor = ProdutoValor(pedidoP.produto.prod, painel);
		}
	}

	/**
	 * Example: idValorUtilizado 3 with ValorUnitario3 at -1 falls through to produto.valor. Any
	 * setting other than 2 or 3 also uses produto.valor.
	 */
	public static double ProdutoValor(Produtos produto, PainelModificacao painel) {
		if (painel.idValorUtilizado == 2 && produto.ValorUnitario2 >= 0.0)//Valor 2
			return produto.ValorUnitario2;
		if (painel.idValorUtilizado == 3 && produto.ValorUnitario3 >= 0.0)//Valor 3
			return produto.ValorUnitario3;

		return produto.valor;//Valor 1 -normal
	}
}
