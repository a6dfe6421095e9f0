/*
 * Holds the seven display strings for an order summary that FragmentConfirmadosBindingImpl copies
 * into its TextViews. Every field is a plain String, so any number formatting must be done before
 * a setter is called.
 */
package br.com.calvovio.comanda1.adapter;

public class PedidoViewModel {


    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getTotalProdutos() {
        return totalProdutos;
    }

    public void setTotalProdutos(String totalProdutos) {
        this.totalProdutos = totalProdutos;
    }

    public String getServico() {
        return servico;
    }

    public void setServico(String servico) {
        this.servico = servico;
    }

    public String getConsumacaoMinima() {
        return consumacaoMinima;
    }

    public void setConsumacaoMinima(String consumacaoMinima) {
        this.consumacaoMinima = consumacaoMinima;
    }

    public String getEntrada() {
        return entrada;
    }

    public void setEntrada(String entrada) {
        this.entrada = entrada;
    }

    public String getMesaComanda() {
        return mesaComanda;
    }

    public void setMesaComanda(String mesaComanda) {
        this.mesaComanda = mesaComanda;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Fields start null. No setter notifies the binding, so FragmentConfirmadosBindingImpl
     * re-reads them only when setPedido or invalidateAll schedules a rebind.
     */
    private String cliente;
    private String totalProdutos;
    private String servico;
    private String consumacaoMinima;
    private String entrada;
    private String mesaComanda;
    private String total;
}
