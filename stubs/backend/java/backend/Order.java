// Stand-in for the point-of-sale backend (not the real server): the order of one table or tab.
package backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** An order as the stand-in keeps it. Public so tests can look at what the app sent. */
public final class Order {
    public static final int MESA = 1, COMANDA = 2;

    public final int id;
    public final String guid;
    /** {@link #MESA} or {@link #COMANDA} (also the idTipoPedido sent to the app). */
    public final int tipo;
    public final long numero;
    public final Date abertoEm = new Date();
    public final double porcentagemServico;

    public int idCliente;
    public String cliente = "";
    public String cpf = "";
    public int idTipoEntrada;
    public double valorEntrada, valorConsumacaoMinima, valorPago;
    /** Location reference: null = none (tables), "" = not set yet (tabs). */
    public String referencia;
    public Integer quantidadePessoas;
    public final List<Item> itens = new ArrayList<>();
    final Set<String> guidsPedido = new HashSet<>();

    public boolean aberto = true;
    public Date fechadoEm;
    /** What SolicitarFechamentoConta sent: infoMesa, tipoCliente, impressaoConta (null when absent). */
    public Integer infoMesa, tipoCliente, impressaoConta;

    Order(int id, String guid, int tipo, long numero, double porcentagemServico) {
        this.id = id; this.guid = guid; this.tipo = tipo; this.numero = numero; this.porcentagemServico = porcentagemServico;
    }

    public double valorProdutos() {
        double v = 0;
        for (Item i : itens) v += i.total();
        return round2(v);
    }

    public double valorServico() { return round2(valorProdutos() * porcentagemServico / 100.0); }

    public double valorTotal() { return round2(valorProdutos() + valorServico() + valorEntrada); }

    public int qtdItens() {
        double q = 0;
        for (Item i : itens) q += i.qtd;
        return (int) Math.round(q);
    }

    static double round2(double v) { return Math.round(v * 100.0) / 100.0; }

    /** One order line. */
    public static final class Item {
        public final int idProduto;
        public final String nome;
        public final double qtd;
        public final double valorUnitario;
        public boolean viagem;
        public String notas = "";
        public int idAreaImpressao;
        public final List<Mod> modificacoes = new ArrayList<>();
        /** The guidPedido of the AdicionarProdutos call that brought it, and who sent it. */
        public String guidPedido;
        public int idUsuario, idPDV;

        Item(int idProduto, String nome, double qtd, double valorUnitario) {
            this.idProduto = idProduto; this.nome = nome; this.qtd = qtd; this.valorUnitario = valorUnitario;
        }

        /** qtd x (unit price + each modification's qty x price). */
        public double total() {
            double unit = valorUnitario;
            for (Mod m : modificacoes) unit += m.qtd * m.valorUnitario;
            return qtd * unit;
        }

        @Override public String toString() { return qtd + " x " + idProduto + " " + nome + " @" + valorUnitario + " " + modificacoes; }
    }

    /** One modification (option) of a line; per unit of the line. */
    public static final class Mod {
        public final int idProduto;
        public final String nome;
        public double qtd = 1;
        public final double valorUnitario;
        public String observacao = "";
        /** The wizard's tree ids (negative, sent by the app); 0 for the simple dialog. */
        public int idPedidoProduto, idPedidoProdutoPai;

        Mod(int idProduto, String nome, double valorUnitario) {
            this.idProduto = idProduto; this.nome = nome; this.valorUnitario = valorUnitario;
        }

        @Override public String toString() { return idProduto + " " + nome + " @" + valorUnitario; }
    }
}
