/*
 * Holds one product linked to an order item, with price, quantity, viagem flag, notes and a nested
 * modification tree.
 */
package br.com.calvovio.pdv7.data;

import java.util.List;

/**
 * This class represents an item linked to the order.
 *
 */

public class PedidoProduto {
    public static int idMin = 0;

    public ProdutoModificacaoItem produto;
    public PedidoProduto PedidoProdutoPai;
    public int idPedidoProduto;
    public double valor;
    public double quantidade;
    public boolean viagem;
    public String observacoes;
    public PainelModificacao painelModificacao;
    public List<PedidoProduto> listaModificacao;

    public PedidoProduto() {
        // Each new instance takes the next negative id: -1, then -2, and so on.
        idMin--;
        this.idPedidoProduto = idMin;
        this.quantidade = 1;
        this.viagem = false;
    }
}
