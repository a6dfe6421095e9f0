/*
 * Host callbacks that refresh products and select one, with a modification flag.
 */
package br.com.calvovio.pdv7;

import br.com.calvovio.pdv7.data.Produtos;

public interface IPDV7main {
    void ProdutosRefresh();
    void SelectProduto(Produtos produto, boolean isModificacao);
}
