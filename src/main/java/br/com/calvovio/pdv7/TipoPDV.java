/*
 * Point-of-sale kinds, each carrying the id that PDV sends as idTipoPDV.
 */
package br.com.calvovio.pdv7;

public enum TipoPDV {
    NENHUM(0), TERMINAL(20), COMANDA(40), SAIDA(50), CARDAPIO(60), TICKET(230);
    private final int idTipoPdv;
    TipoPDV(int id) { this.idTipoPdv = id; }
    public int getIdTipoPdv() {
        return idTipoPdv;
    }
}
