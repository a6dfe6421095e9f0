/*
 * Declares the server's REST endpoints for Retrofit, which implements them as API.Service. Each
 * path is resolved against the base URL given to API.Configure. @Query values go into the query
 * string, @Path values replace the braces in the path, and @Body objects are sent as JSON through
 * API's Gson. Every method returns a Call that callers run with enqueue and a Promise.
 */
package br.com.calvovio.pdv7.WS2;

import br.com.calvovio.pdv7.WS2.Model.Categoria;
import br.com.calvovio.pdv7.WS2.Model.Cliente;
import br.com.calvovio.pdv7.WS2.Model.ComandaAbrir;
import br.com.calvovio.pdv7.WS2.Model.ConfigKeyPar;
import br.com.calvovio.pdv7.WS2.Model.FecharPedido;
import br.com.calvovio.pdv7.WS2.Model.PdvRequest;
import br.com.calvovio.pdv7.WS2.Model.PdvResult;
import br.com.calvovio.pdv7.WS2.Model.Produto;
import br.com.calvovio.pdv7.WS2.Model.ProdutoDisponibilidade;
import br.com.calvovio.pdv7.WS2.Model.ResultadoOuErro;
import br.com.calvovio.pdv7.WS2.Model.SaldoComanda;
import br.com.calvovio.pdv7.WS2.Model.StatusComanda;
import br.com.calvovio.pdv7.WS2.Model.TipoEntrada;
import br.com.calvovio.pdv7.WS2.Model.UsuarioRequest;
import br.com.calvovio.pdv7.WS2.Model.UsuarioResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IAPI {

    @GET("api/categorias")
    Call<Categoria[]> Categorias(@Query("data") String data);

    /**
     * ProdutoServices passes id 0, categoria 0, tipo 0, "all" for both flags and onlyids 1, and
     * raises top by limit for each page: its second request sends top=300&limit=300.
     */
    @GET("api/produtos")
    Call<Produto[]> Produto(@Query("id") int id,
                            @Query("data") String data,
                            @Query("categoria") int categoria,
                            @Query("tipo") int tipo,
                            @Query("disponivel") String disponivel,
                            @Query("ativo") String ativo,
                            @Query("onlyids") int onlyids,
                            @Query("top") int top,
                            @Query("limit") int limit
    );

    @GET("api/produtos/disponibilidade")
    Call<ProdutoDisponibilidade[]> ProdutoDisponibilidade(@Query("data") String data);

    @POST("api/autenticacao/usuario")
    Call<UsuarioResult> Autenticar(@Body
                                           UsuarioRequest usuarioRequest);

    @POST("api/autenticacao/pdv")
    Call<PdvResult> ValidarPDV(@Body
                                       PdvRequest pdvRequest);

    /**
     * Same URL as BuscaPorTelefone; only the query parameter differs, documento here and telefone
     * there.
     */
    @GET("api/clientes")
    Call<List<Cliente>> BuscaPorDocumento(@Query("documento") String documento);

    @GET("api/clientes")
    Call<List<Cliente>> BuscaPorTelefone(@Query("telefone") String telefone);

    @POST("api/comandas/abrir")
    Call<ResultadoOuErro> ComandaAbrir(@Body
                                               ComandaAbrir comandaAbrir);

    @POST("api/pedidos/fechar")
    Call<ResultadoOuErro> FecharPedido(@Body FecharPedido fecharPedido);

    /**
     * The number fills the path: 15 gives api/comandas/15/status.
     */
    @GET("api/comandas/{numero}/status")
    Call<StatusComanda> ComandaStatus(@Path("numero") long numeroComanda);

    @GET("api/comandas/{numero}/saldo")
    Call<SaldoComanda> ComandaSaldo(@Path("numero") long numeroComanda);

    @GET("api/comandas/tipoentradas")
    Call<List<TipoEntrada>> ListaTipoEntradas();

    @POST("api/clientes/inserir")
    Call<ResultadoOuErro> InserirCliente(@Body Cliente cliente);

    @GET("api/configuracao/{chave}")
    Call<ResultadoOuErro> LerConfiguracao(@Path("chave") String chave, @Query("tipoPDV") int tipoPDV, @Query("idPDV") int idPDV);

    /**
     * POST with the key list as a JSON array body, while the PDV type, PDV id and sistema flag go
     * in the query string.
     */
    @POST("api/configuracao/chaves")
    Call<List<ConfigKeyPar>> LerConfiguracoes(@Body String[] chaves, @Query("tipoPDV") int tipoPDV, @Query("idPDV") int idPDV, @Query("sistema") boolean lerSystema);
}
