/*
 * Keeps the local SQLite table of products in step with the server and shows those products in a
 * grid. Sync input arrives either as XML node lists or as Produto model objects. fill walks the
 * list, updateInsertDelete turns each entry into an insert, update or delete through
 * saveUpdateProduto, and image URLs found on the way are kept in the static URLs map. LoadImages
 * then downloads those images on a two-thread pool with CarregarImagemProdutoAsync and writes the
 * local file names back to each row. The static counters current and total feed the progress text,
 * so they are reset before each run; for display, getAdapter supplies filtered cursors and
 * bindView fills each grid cell.
 */
package br.com.calvovio.pdv7.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calvovio.pdv7.IPDV7main;
import br.com.calvovio.pdv7.Idioma;
import br.com.calvovio.pdv7.R;
import br.com.calvovio.pdv7.Services.LoadServices;
import br.com.calvovio.pdv7.Services.ProdutoServices;
import br.com.calvovio.pdv7.TipoPDV;
import br.com.calvovio.pdv7.WS2.Model.AreaImpressao;
import br.com.calvovio.pdv7.WS2.Model.Produto;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebTerminal;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.AdapterData;
import lib.BitmapUtil;
import lib.CustomLayout;
import lib.DataObject;
import lib.IAdapterItem;
import lib.Util;
import lib.WebUtil;
import lib.annotations.Ignorar;
import lib.annotations.PK;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("DefaultLocale")
public class Produtos extends DataObject implements IAdapterItem {

    /**
     * Base folder for downloaded and fallback images: the external storage path followed by
     * Util.Path. bindView resolves imagemThumbLocal and semImagem against it.
     */
    @Ignorar
    private static final String cRoot = Environment.getExternalStorageDirectory().getPath()
            + Util.Path;

    /**
     * Gets show and hide calls around a LoadImages run. LoadImages sets it back to null at its
     * end, so each run needs it assigned again.
     */
    public static ProdutosInteraction listener;
    /**
     * When true, image tasks stop advancing the progress counter. The first task that sees it
     * calls shutdownNow on the pool, which drops the queued downloads, but that task still
     * finishes its own product.
     */
    @Ignorar
    public static boolean interrompido;
    /**
     * Shared progress counters: current counts processed items and total counts the items
     * expected. updateCurrent and updateCurrentImage turn them into status text, so fill and
     * LoadImages reset both before a run.
     */
    @Ignorar
    private static int current;
    @Ignorar
    private static int total;
    @Ignorar
    private static int requested;
    /**
     * Counts failed thumbnail loads in bindView; it is used only in the debug log line.
     */
    @Ignorar
    private static int received;
    /**
     * File name under cRoot that is shown when a thumbnail fails to load. An empty string turns
     * this fallback off.
     */
    @Ignorar
    private static String semImagem;
    /**
     * When false, bindView leaves text and background colours as the layout sets them.
     */
    @Ignorar
    private static boolean useDefaultColors = true;
    /**
     * Tells bindView how many units of a product are already chosen, so the cell can be
     * highlighted and show the count.
     */
    @Ignorar
    private static ProdutoQTDListener countProd;
    /**
     * Image URLs waiting for download, keyed by idProduto. Sync adds an entry only when both the
     * full and the thumbnail URL are known, and LoadImages reads it. Nothing in this class removes
     * entries, so they stay between runs, and a later put for the same id replaces the old one.
     */
    @Ignorar
    private static final SparseArray<ImageHelper> URLs = new SparseArray<>();
    @Ignorar
    private static final SparseArray<Target> mTargets = new SparseArray<>();
    /**
     * Server product id. load is called with it, URLs is keyed by it, and equals and hashCode
     * compare only this field.
     */
    @PK
    public int idProduto;
    public int idTipoProduto;
    public int idCategoria;
    public String produto;
    public String descricao;
    public Date ultimaAlteracao;
    public double valor;
    public double ValorUnitario2;
    public double ValorUnitario3;
    public String imagemThumb;
    public boolean disponivel;
    public Date ultimaDisponibilidade;
    public String imagemLocal;
    public String imagemThumbLocal;
    public String imagem;
    public boolean AssistenteModificacoes;
    public int idProdutoPai;
    /**
     * Comma-separated ids of modification panels, for example "3,7,9". getPaineisModificacoes
     * parses it back into a list.
     */
    public String idsPaineisModificacoes;
    public List<PainelModificacao> listaPainelModificacaoObj;
    /**
     * Comma-separated ids of print areas, built and read the same way as idsPaineisModificacoes.
     */
    public String idsAreas;

    public Produtos() {
    }

    /**
     * Builds an in-memory product stamped with the current time as its last change. Nothing is
     * written to the database.
     */
    public Produtos(int idProduto, String produto, int idProdutoPai, double valor) {
        super();
        this.idProduto = idProduto;
        this.produto = produto;
        this.idProdutoPai = idProdutoPai;
        this.valor = valor;
        this.ultimaAlteracao = new Date();
    }

    public static void setSemImagem(String semImagem) {
        Produtos.semImagem = semImagem;
    }

    public static void setUseDefaultColors(boolean useDefaultColors) {
        Produtos.useDefaultColors = useDefaultColors;
    }

    public static void setItemCountProdListiner(ProdutoQTDListener p) {
        countProd = p;
    }

    /**
     * Loads each modification panel listed in the product's ids, fills its product modifications
     * and returns the panels with their starting choices. Ids that fail to load are skipped, so
     * the result can be shorter than the id list.
     */
    public static List<PainelModificacao> extractPaineis(Context ctx, Produtos prod) {
        SQLiteData db = SQLiteData.getInstance(ctx);
        List<PainelModificacao> result = new ArrayList<>();

        for (int idPainel : prod.getPaineisModificacoes()) {
            PainelModificacao painel = new PainelModificacao();
            painel.connect(db);
            if (painel.load(idPainel)) {
                painel.fillProdutoModificacao(ctx);

                for (ProdutoModificacao pm : painel.produtoModificacaoList) {
                    // A positive SelecionadoPadrao marks the modification as selected by default;
                    // every other value clears it.
                    pm.SelecionadoItem = pm.SelecionadoPadrao > 0;
                }
                result.add(painel);
            }
        }
        return result;
    }

    /**
     * Advances the sync counter and writes the status line. With current 3 and total 12 the
     * percentage is 300 / 12.0 = 25.0%. The method is synchronized because the counters are static
     * and shared.
     */
    private static synchronized void updateCurrent() {
        ++current;
        LoadServices.LoadStatus = String.format("Atualizando produto %d de %d (%.1f%%)\n%s", current, total, ((current * 100) / (double) total), ProdutoServices.stateLoad);
    }

    /**
     * Does the same count for image downloads. It is called from pool threads, hence synchronized.
     * Once interrompido is set, the counter and BitmapUtil.lastLoad stop changing.
     */
    private static synchronized void updateCurrentImage() {
        if (!interrompido) {
            ++current;
            BitmapUtil.lastLoad = String.format("Baixando imagem %d de %d (%.1f%%)", current, total, ((current * 100) / (double) total));
        }
    }

    /**
     * Applies the child nodes of one product element to the database and returns the save result.
     * Children are read in document order onto a single object, so order matters. An idProduto
     * child loads the existing row, or only sets the id for a new one, and clears that product's
     * stored translations. An ativo of 0 ends the method at once. It deletes only when a row was
     * already loaded, that is when idProduto came first; otherwise it returns true and saves
     * nothing.
     */
    public static boolean updateInsertDelete(SQLiteData db, NodeList lista) {
        Produtos prod;
        // The counter advances before any parsing, so deleted products also move the progress
        // forward.
        updateCurrent();
        prod = new Produtos();
        prod.connect(db);
        Node no;
        String name;
        String value;
        boolean result = false;

        for (int j = 0; j < lista.getLength(); ++j) {
            no = lista.item(j);
            name = no.getNodeName();
            value = no.getTextContent();

            switch (name) {
                case "ativo":
                    if (Util.getInt(value) == 0) {
                        return prod.idKey == 0 || prod.delete();
                    }
                    break;
                case "AssistenteModificacoes":
                    prod.AssistenteModificacoes = Util.getInt(value) == 1;
                    break;
                case "idProduto":
                    int idProd = Util.getInt(value);

                    // saveUpdateProduto later picks insert or update from idKey, so whether load
                    // finds the row here decides which one happens.
                    if (!prod.load(idProd)) {
                        prod.idProduto = idProd;
                    }
                    ProdutosTraducao.deletarTraducao(db, idProd);
                    break;
                case "idTipoProduto":
                    prod.idTipoProduto = Util.getInt(value);
                    break;
                case "nome":
                    prod.produto = value != null ? value : "";
                    break;
                case "descricao":
                    prod.descricao = value != null ? value : "";
                    break;
                case "valorUnitario":
                    prod.valor = Util.GetDouble(value);
                    break;
                case "valorUnitario2":
                    prod.ValorUnitario2 = Util.GetDouble(value);
                    break;
                case "valorUnitario3":
                    prod.ValorUnitario3 = Util.GetDouble(value);
                    break;
                case "dtUltimaAlteracao":
                    prod.ultimaAlteracao = Util.getDate(value, new Date());
                    break;
                case "disponivel":
                    prod.disponivel = Util.getInt(value) == 1;
                    break;
                case "dtAlteracaoDisponibilidade":
                    prod.ultimaDisponibilidade = Util.getDate(value, new Date());
                    break;
                case "urlImagemThumb":
                    // A relative path becomes an absolute URL on WebTerminal.server over http. An
                    // empty value stays empty, so no download is queued for it.
                    prod.imagemThumb = value.length() == 0 ? "" : "http://" + WebTerminal.server + "/" + value;
                    break;
                case "urlImagem":
                    prod.imagem = value.length() == 0 ? "" : "http://" + WebTerminal.server + "/" + value;
                    break;
                case "listaCategoria":
                    // Only the first categoria element is read, and from it the first positive
                    // idCategoriaProduto. If none is positive, idCategoria keeps its earlier
                    // value.
                    NodeList lCats = no.getChildNodes();

                    for (int k = 0; k < lCats.getLength(); ++k) {
                        no = lCats.item(k);

                        if (no.getNodeName().equals("categoria")) {
                            NodeList lCat2 = no.getChildNodes();

                            for (int l = 0; l < lCat2.getLength(); ++l) {
                                no = lCat2.item(l);

                                if (no.getNodeName().equals("idCategoriaProduto")) {
                                    int idCat = Util.getInt(no.getTextContent());
                                    if (idCat > 0) {
                                        prod.idCategoria = idCat;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                case "listaPainelModificacao":
                    // Each id is appended with a trailing comma, and the last comma is cut off
                    // afterwards. Panels 3, 7 and 9 become "3,7,9", and a list with no ids stays
                    // "".
                    prod.idsPaineisModificacoes = "";
                    lCats = no.getChildNodes();

                    for (int k = 0; k < lCats.getLength(); ++k) {
                        no = lCats.item(k);

                        if (no.getNodeName().equals("painelModificacao")) {
                            NodeList lCat2 = no.getChildNodes();

                            for (int l = 0; l < lCat2.getLength(); ++l) {
                                no = lCat2.item(l);

                                if (no.getNodeName().equals("idPainelModificacao")) {
                                    String v = no.getTextContent();
                                    prod.idsPaineisModificacoes += Util.getInt(v) + ",";
                                }
                            }
                        }
                    }

                    if (prod.idsPaineisModificacoes.length() > 0) {
                        prod.idsPaineisModificacoes = prod.idsPaineisModificacoes.substring(0, prod.idsPaineisModificacoes.length() - 1);
                    }
                    break;
                case "listaAreaImpressao":
                    prod.idsAreas = "";
                    lCats = no.getChildNodes();

                    for (int k = 0; k < lCats.getLength(); ++k) {
                        no = lCats.item(k);

                        if (no.getNodeName().equals("areaImpressao")) {
                            NodeList lCat2 = no.getChildNodes();

                            for (int l = 0; l < lCat2.getLength(); ++l) {
                                no = lCat2.item(l);
                                if (no.getNodeName().equals("idAreaImpressao")) {
                                    String v = no.getTextContent();
                                    prod.idsAreas += Util.getInt(v) + ",";
                                }
                            }
                        }
                    }

                    if (prod.idsAreas.length() > 0) {
                        prod.idsAreas = prod.idsAreas.substring(0, prod.idsAreas.length() - 1);
                    }
                    break;
                case "traducoes":
                    // Each traducao element builds at most one ProdutosTraducao for its idioma
                    // attribute, created on the first child the loop recognises. An id child that
                    // loads an existing record makes the save an update; otherwise the record is
                    // inserted.
                    NodeList nodeTraducoes = no.getChildNodes();

                    for (int k = 0; k < nodeTraducoes.getLength(); ++k) {
                        Node nodeTraducao = nodeTraducoes.item(k);

                        if ("traducao".equals(nodeTraducao.getNodeName())) {
                            try {
                                String idioma = nodeTraducao
                                        .getAttributes()
                                        .getNamedItem("idioma")
                                        .getTextContent();
                                NodeList filhosTraducao = nodeTraducao.getChildNodes();
                                ProdutosTraducao pt = null;

                                for (int l = 0; l < filhosTraducao.getLength(); ++l) {
                                    Node filhoTraducao = filhosTraducao.item(l);

                                    if ("id".equals(filhoTraducao.getNodeName())) {
                                        if (pt == null) {
                                            pt = new ProdutosTraducao();
                                            pt.idioma = idioma;
                                            pt.connect(db);
                                        }

                                        // Only a translation that is found locally gets
                                        // idTraducaoProduto set, and that is the value that later
                                        // chooses update over insert.
                                        if (pt.load(Util.getInt(filhoTraducao.getTextContent()))) {
                                            pt.idTraducaoProduto = Util.getInt(filhoTraducao
                                                    .getTextContent());
                                            pt.idioma = idioma;
                                        }
                                    } else if ("produtotrad".equals(filhoTraducao.getNodeName())) {
                                        if (pt == null) {
                                            pt = new ProdutosTraducao();
                                            pt.idioma = idioma;
                                            pt.connect(db);
                                        }

                                        // Integer.valueOf throws on a blank or non-numeric value.
                                        // The catch below logs it and skips only this translation;
                                        // the loop goes on with the next one.
                                        pt.produto = Integer.valueOf(filhoTraducao.getTextContent());
                                    } else if ("nome".equals(filhoTraducao.getNodeName())) {
                                        if (pt == null) {
                                            pt = new ProdutosTraducao();
                                            pt.idioma = idioma;
                                            pt.connect(db);
                                        }

                                        pt.nome = filhoTraducao.getTextContent() == null
                                                ? ""
                                                : filhoTraducao.getTextContent();
                                    } else if ("descricao".equals(filhoTraducao.getNodeName())) {
                                        if (pt == null) {
                                            pt = new ProdutosTraducao();
                                            pt.idioma = idioma;
                                            pt.connect(db);
                                        }

                                        pt.descricao = filhoTraducao.getTextContent() == null
                                                ? ""
                                                : filhoTraducao.getTextContent();
                                    }
                                }

                                if (pt != null) {
                                    if (pt.idTraducaoProduto == 0) {
                                        pt.insert();
                                    } else {
                                        pt.update();
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(Util.APP, e.getMessage(), e);
                            }
                        }
                    }

                    break;

            }
        }

        // Local file names are cleared on every sync. The row then has no cached image until
        // LoadImages or bindView writes a new name.
        prod.imagemLocal = "";
        prod.imagemThumbLocal = "";
        ImageHelper ih = new ImageHelper();

        // In this XML path, downloads are queued only for CARDAPIO devices, and further below only
        // when both URLs are present.
        if (WebDispositivo.tipoPdv == TipoPDV.CARDAPIO) {
            if (prod.imagemThumb != null && !"".equals(prod.imagemThumb)) {
                ih.setUrlThumb(prod.imagemThumb);
            }

            if (prod.imagem != null && !"".equals(prod.imagem)) {
                ih.setUrl(prod.imagem);
            }
        }

        // The row is saved before its URLs are queued, so LoadImages can load it by id.
        result = saveUpdateProduto(prod);

        if (ih.getUrl() != null && ih.getUrlThumb() != null) {
            URLs.put(prod.idProduto, ih);
        }

        return result;
    }

    /**
     * Applies one web-service model object. A product that is missing locally and is inactive or
     * excluded is ignored; one that is present in that state is deleted. Otherwise every field is
     * copied over, panel and area ids are joined as comma lists, image URLs are made absolute, the
     * row is saved and its category links are rewritten.
     */
    public static void updateInsertDelete(SQLiteData db, Produto prod) {
        updateCurrent();

        Produtos p = new Produtos();
        p.connect(db);

        try {
            if (!p.load(prod.IDProduto)) {
                if (!prod.Ativo || prod.Excluido) {
                    return;
                }

                p.idProduto = prod.IDProduto;
            } else if (!prod.Ativo || prod.Excluido) {
                p.delete();
                return;
            }

            p.idTipoProduto = prod.IDTipoProduto;
            p.produto = prod.Nome == null ? "" : prod.Nome;
            p.descricao = prod.Descricao == null ? "" : prod.Descricao;
            p.valor = prod.ValorUnitario;
            p.ValorUnitario2 = prod.ValorUnitario2;
            p.ValorUnitario3 = prod.ValorUnitario3;
            p.AssistenteModificacoes = prod.AssistenteModificacoes;
            p.ultimaAlteracao = prod.DtUltimaAlteracao;
            p.disponivel = prod.Disponibilidade;
            p.ultimaDisponibilidade = prod.DtAlteracaoDisponibilidade;
            p.idsPaineisModificacoes = "";

            for (br.com.calvovio.pdv7.WS2.Model.PainelModificacao painel : prod.PaineisDeModificacao) {
                p.idsPaineisModificacoes += painel.IDPainelModificacao + ",";
            }

            if (p.idsPaineisModificacoes.length() > 0) {
                p.idsPaineisModificacoes = p.idsPaineisModificacoes.substring(0, p.idsPaineisModificacoes.length() - 1);
            }

            p.idsAreas = "";

            for (AreaImpressao area : prod.AreasDeImpressao) {
                p.idsAreas += area.IDArea + ",";
            }

            if (p.idsAreas.length() > 0) {
                p.idsAreas = p.idsAreas.substring(0, p.idsAreas.length() - 1);
            }

            p.imagemLocal = "";
            p.imagemThumbLocal = "";
            ImageHelper ih = new ImageHelper();

            // Unlike the XML path, URLs are queued here on any device type, but still only when
            // both are non-empty.
            if (prod.urlImagemThumb == null || prod.urlImagemThumb.length() == 0) {
                p.imagemThumb = "";
            } else {
                p.imagemThumb = "http://" + WebTerminal.server + "/" + prod.urlImagemThumb;
                ih.setUrlThumb(p.imagemThumb);
            }

            if (prod.urlImagem == null || prod.urlImagem.length() == 0) {
                p.imagem = "";
            } else {
                p.imagem = "http://" + WebTerminal.server + "/" + prod.urlImagem;
                ih.setUrl(p.imagem);
            }

            // The first category is saved with the row (the wizard lists related categories by it).
            p.idCategoria = prod.Categorias != null && prod.Categorias.length > 0 ? prod.Categorias[0].IDCategoria : 0;

            // A failed save returns here, so neither URLs nor the category links are touched.
            if (!saveUpdateProduto(p)) {
                return;
            }

            if (ih.getUrl() != null && ih.getUrlThumb() != null) {
                URLs.put(p.idProduto, ih);
            }

            if (prod.Categorias != null && prod.Categorias.length > 0) {
                ProdutoCategoria.UpdateInsertDelete(db, p.idProduto, prod.Categorias);
            } else {
                ProdutoCategoria.UpdateInsertDelete(db, p.idProduto, null);
            }
        } catch (Exception e) {
            // Errors are logged with the product id, and the connection is closed only on this
            // path.
            Log.e(Util.APP, "updateInsertDelete() " + p.idProduto, e);
            p.disconect();
        }
    }

    /**
     * An idKey of 0 means no row was loaded, so the product is inserted, and a positive insert
     * result counts as success; otherwise the loaded row is updated. The method is synchronized on
     * the class, so concurrent callers save one at a time.
     */
    private static synchronized boolean saveUpdateProduto(Produtos p) {
        return p.idKey == 0 ? p.insert() > 0 : p.update();
    }

    /**
     * Syncs a full XML product list. It resets the counters and the image status, applies each
     * element, then starts the image downloads. It returns false if any element failed to save,
     * but it still processes the rest.
     */
    public static boolean fill(Context ctx, NodeList lProd) {
        boolean result = true;
        current = 0;
        int size = lProd.getLength();
        BitmapUtil.lastLoad = null;
        BitmapUtil.lastError = null;
        total = size;

        for (int i = 0; i < size; ++i) {
            Node no = lProd.item(i);

            if (!updateInsertDelete(SQLiteData.getInstance(ctx), no.getChildNodes())) {
                result = false;
            }
        }

        // LoadImages returns as soon as the downloads are queued, so images may still be arriving
        // after fill returns.
        LoadImages(ctx);
        return result;
    }

    /**
     * Array version of fill: it counts and saves in the same way, but it doesn't start LoadImages
     * and reports no result.
     */
    public static void fill(Context ctx, Produto[] lProd) {
        final int size = lProd.length;
        current = 0;
        total = size;
        SQLiteData db = SQLiteData.getInstance(ctx);

        for (int i = 0; i < size; ++i) {
            updateInsertDelete(db, lProd[i]);
        }
    }

    /**
     * Downloads the queued images, but only for CARDAPIO devices with WebTerminal.verifImagens on.
     * Each product id in URLs becomes one task on a two-thread pool. The task loads the row,
     * downloads the thumbnail and the full image through CarregarImagemProdutoAsync, stores the
     * returned local names and updates the row. Products whose row no longer loads are skipped.
     */
    public static void LoadImages(Context ctx) {
        final Context context = ctx;
        BitmapUtil.lastLoad = null;
        BitmapUtil.lastError = null;

        if (WebDispositivo.tipoPdv == TipoPDV.CARDAPIO && WebTerminal.verifImagens && URLs != null && URLs.size() > 0) {

            if (listener != null) {
                listener.showInterruptButton();
            }

            LoadServices.LoadStatus = "Preparando imagens de produtos...";
            // total now becomes the number of images, so the progress text counts downloads
            // instead of products.
            total = URLs.size();
            current = 0;
            final ExecutorService executorService = Executors.newFixedThreadPool(2);

            for (int j = 0; j < URLs.size(); ++j) {
                final int key = URLs.keyAt(j);
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        updateCurrentImage();

                        // The pool is shut down from inside a task, but this task carries on and
                        // downloads its own product.
                        if (interrompido) {
                            executorService.shutdownNow();
                        }

                        try {
                            final Produtos p = new Produtos();
                            p.connect(SQLiteData.getInstance(context));

                            if (p.load(key)) {
                                ImageHelper ih = URLs.get(key);

                                if (ih.getUrlThumb() != null) {
                                    // get() blocks this pool thread until the download task ends,
                                    // so at most two products download at a time. A null result,
                                    // from a failed connection, is stored as it is.
                                    p.imagemThumbLocal = new CarregarImagemProdutoAsync().execute(ih.getUrlThumb()).get();
                                }

                                if (ih.getUrl() != null) {
                                    p.imagemLocal = new CarregarImagemProdutoAsync().execute(ih.getUrl()).get();
                                }

                                p.update();
                                p.disconect();
                            }
                        } catch (InterruptedException | ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            // The queued downloads still run; the pool's threads end after the last one.
            executorService.shutdown();
        }

        // This runs right after the tasks are queued, not after they finish, so the control is
        // hidden while downloads may still go on.
        if (listener != null) {
            listener.hideInterruptButton();
            listener = null;
        }
    }

    /**
     * Wires grid clicks to main.SelectProduto, with false for a tap and true for a long press.
     * Returning true consumes the long press, so no tap follows it. The returned adapter lists
     * only products with idTipoProduto 10.
     */
    public static AdapterData<Produtos> getAdapter(final GridView gvProdutos, int layoutId,
            final IPDV7main main) {
        gvProdutos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Util.HideKeyboard(view);
                Produtos p = (Produtos) ((AdapterData) parent.getAdapter()).getObject(position);
                main.SelectProduto(p, false);
            }
        });
        gvProdutos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Util.HideKeyboard(view);
                Produtos p = (Produtos) ((AdapterData) parent.getAdapter()).getObject(position);
                main.SelectProduto(p, true);
                return true;
            }
        });
        return new AdapterData<Produtos>(Produtos.class, gvProdutos, layoutId) {
            @Override
            public Cursor getFilter(Integer categoria, String filtro) {
                SQLiteDatabase sql = SQLiteData.getInstance(gvProdutos.getContext()).getReadableDatabase();

                if (categoria > 0) {
                    return sql.rawQuery("SELECT Produtos.* FROM Produtos INNER JOIN ProdutoCategoria ON ProdutoCategoria.idProduto = Produtos.idProduto WHERE Produtos.idTipoProduto=10 AND ProdutoCategoria.idCategoria=" + categoria + " ORDER BY produto", null);
                } else if (filtro != null && filtro.length() != 0) {
                    int id = Util.getInt(filtro);

                    if (id > 0) {
                        return sql.rawQuery("SELECT * FROM Produtos WHERE idTipoProduto=10 AND idProduto=" + id, null);
                    } else {
                        return sql.rawQuery("SELECT * FROM Produtos WHERE idTipoProduto=10 AND produto LIKE ? ORDER BY produto", new String[]{filtro.length() > 3 ? "%" + filtro + "%" : filtro + "%"});
                    }
                } else {
                    return sql.rawQuery("SELECT * FROM Produtos WHERE idTipoProduto=10 ORDER BY produto", null);
                }
            }
        };
    }

    /**
     * Opens a connection just for the count and closes it right after.
     */
    public static int count(Context ctx) {
        Produtos bean = new Produtos();
        bean.connect(SQLiteData.getInstance(ctx));
        int result = bean.count(null, null);
        bean.disconect();
        return result;
    }

    /**
     * Returns the newest ultimaAlteracao in the table, parsed with the UTC format. The epoch, new
     * Date(0), is the fallback for an empty result, and it is also returned when an exception is
     * caught.
     */
    public static Date ultimaAlteracao(Context ctx) {
        Date result = new Date(0);
        Cursor cursor;

        try {
            SQLiteDatabase db = SQLiteData.getInstance(ctx).getReadableDatabase();
            cursor = db.rawQuery("SELECT max(ultimaAlteracao) FROM Produtos", null);
            if (cursor.moveToFirst()) {
                result = Util.GetDateTime(cursor.getString(0), result, Util.dateformatUTC);
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e(Util.APP, "ultimaAlteracao()", e);
        }

        return result;
    }

    /**
     * Works like ultimaAlteracao, but over the availability change dates.
     */
    public static Date ultimaDisponibilidade(Context ctx) {
        Date result = new Date(0);
        Cursor cursor;

        try {
            SQLiteDatabase db = SQLiteData.getInstance(ctx).getReadableDatabase();
            cursor = db.rawQuery("SELECT max(ultimaDisponibilidade) FROM Produtos", null);
            if (cursor.moveToFirst()) {
                result = Util.GetDateTime(cursor.getString(0), result, Util.dateformatUTC);
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.e(Util.APP, "ultimaDisponibilidade()", e);
        }

        return result;
    }

    /**
     * Applies an availability message: idProduto, disponibilidade (1 means available) and its
     * change date, which defaults to now. Unknown children are ignored. Nothing is written for a
     * missing or non-positive id, or for a product that isn't stored locally.
     */
    public static void updateDisponibilidade(Context ctx, NodeList filhos) {
        Date dtAlteracao = new Date();
        int idProduto = 0;
        boolean disponibilidade = false;

        for (int j = 0; j < filhos.getLength(); ++j) {
            final Node filho = filhos.item(j);
            final String nomeNode = filho.getNodeName();
            final String sValue = filho.getTextContent();

            switch (nomeNode) {
                case "idProduto":
                    idProduto = Util.getInt(sValue);
                    break;
                case "disponibilidade":
                    disponibilidade = Util.getInt(sValue) == 1;
                    break;
                case "dtAlteracaoDisponibilidade":
                    dtAlteracao = Util.getDate(sValue, new Date());
                    break;
            }
        }

        if (idProduto > 0) {
            Produtos p = new Produtos();
            p.connect(SQLiteData.getInstance(ctx));

            try {
                if (p.load(idProduto)) {
                    p.disponivel = disponibilidade;
                    p.ultimaDisponibilidade = dtAlteracao;
                    p.update();
                }
            } catch (Exception e) {
                Log.e(Util.APP, "Erro ao atualizar ultima disponibilidade", e);
            } finally {
                try {
                    p.disconect();
                } catch (Exception e) {
                    Log.e(Util.APP, "Erro ao fechar conexo", e);
                }
            }
        }
    }

    /**
     * The object is returned whatever load reports, each time over a connection that is opened and
     * closed here.
     */
    public static Produtos getByID(Context ctx, int idProduto) {
        Produtos p = new Produtos();
        p.connect(SQLiteData.getInstance(ctx));
        p.load(idProduto);
        p.disconect();
        return p;
    }

    /**
     * Runs one getByID per matching id, each with its own connection, and keeps the order of the
     * query.
     */
    public static List<Produtos> getByIDCategoria(Context ctx, String idCategoria) {
        List<Produtos> produtos = new ArrayList<>();
        SQLiteDatabase db = SQLiteData.getInstance(ctx).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT idProduto FROM Produtos WHERE idCategoria = ? ORDER BY Produto", new String[]{String.valueOf(idCategoria)});

        while (cursor.moveToNext()) {
            produtos.add(getByID(ctx, Integer.parseInt(cursor.getString(0))));
        }

        cursor.close();
        db.close();

        return produtos;
    }

    /**
     * Returns 0 when no row has this id.
     */
    public static double getValor(Context ctx, int idProduto) {
        double valor = 0;
        SQLiteDatabase db = SQLiteData.getInstance(ctx).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT valor from Produtos WHERE idProduto = ?", new String[]{String.valueOf(idProduto)});
        if (cursor.moveToFirst()) {
            valor = cursor.getDouble(0);
        }
        cursor.close();
        db.close();

        return valor;
    }

    public static String getProduto(Context ctx, int idProduto) {
        String s = "";
        SQLiteDatabase db = SQLiteData.getInstance(ctx).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT produto from Produtos WHERE idProduto = ?", new String[]{String.valueOf(idProduto)});
        if (cursor.moveToFirst()) {
            s = cursor.getString(0);
        }
        cursor.close();
        db.close();

        return s;
    }

    /**
     * Returns name and price as a pair. For an unknown id the name is the id as text and the price
     * is 0.0, so both slots are always filled.
     */
    public static Object[] getProdutoValor(Context ctx, int idProduto) {
        Object[] res = new Object[2];

        SQLiteDatabase db = SQLiteData.getInstance(ctx).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT produto, valor from Produtos WHERE idProduto = ?", new String[]{String.valueOf(idProduto)});
        if (cursor.moveToFirst()) {
            res[0] = cursor.getString(0);
            res[1] = cursor.getDouble(1);
        } else {
            res[0] = String.valueOf(idProduto);
            res[1] = (double) 0;
        }
        cursor.close();
        db.close();

        return res;
    }

    /**
     * Uses the translation for the given language when ProdutosTraducao finds one, else the stored
     * name.
     */
    public String getProduto(Context c, Idioma idioma) {
        ProdutosTraducao pt = ProdutosTraducao.buscarPorProduto(c, this, idioma);
        return pt != null ? pt.getNome() : produto;
    }

    public String getDescricao(Context c, Idioma idioma) {
        ProdutosTraducao pt = ProdutosTraducao.buscarPorProduto(c, this, idioma);
        return pt != null ? pt.getDescricao() : descricao;
    }

    /**
     * Parses the comma list written during sync back into ids.
     */
    public List<Integer> getPaineisModificacoes() {
        return Util.StringArrayInt(idsPaineisModificacoes);
    }

    public List<Integer> getAreas() {
        return Util.StringArrayInt(idsAreas);
    }

    @Override
    public int getID() {
        return idProduto;
    }

    @Override
    public boolean isList() {
        // Type 10 is the same type that every adapter query filters on.
        return idTipoProduto == 10;
    }

    /**
     * Reloads this object from the database before drawing, so the cell shows the stored row. On
     * CARDAPIO devices the thumbnail comes from the local file when imagemThumbLocal names an
     * existing file; otherwise Picasso downloads imagemThumb into a Target that saves the bitmap
     * and records its name. Available products show name, description, price and chosen quantity;
     * unavailable ones show only the name in the inactive view.
     */
    @Override
    public void bindView(final Context context, View v, BaseAdapter adapter) {
        connect(SQLiteData.getInstance(context));
        load(idProduto);

        TextView tvProduto = (TextView) v.findViewById(R.id.tvProduto);
        TextView tvProdutoInativo = (TextView) v.findViewById(R.id.tvProdutoInativo);
        final TextView tvQTD = (TextView) v.findViewById(R.id.tvQTD);
        TextView tvValor = (TextView) v.findViewById(R.id.tvValor);
        TextView tvDescricao = (TextView) v.findViewById(R.id.tvDescricao);
        final ImageView ivFoto = (ImageView) v.findViewById(R.id.ivFoto);

        if (WebDispositivo.tipoPdv == TipoPDV.CARDAPIO) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ivFoto.setImageBitmap(bitmap);

                    try {
                        Produtos produto = new Produtos();
                        produto.connect(SQLiteData.getInstance(context));

                        if (produto.load(idProduto)) {
                            produto.idKey = idProduto;
                            String target = Produtos.this.imagemThumb;

                            // Local file name derived from the image URL
                            if (target.startsWith("http")) {
                                // With ".../img?id=5&t=thumb", the part after "?" loses its "="
                                // and gets "-" for "&", giving "id5-tthumb", then ".png" is added.
                                // With ".../img/Abc.JPG", the last path part gives "abc.jpg".
                                // CarregarImagemProdutoAsync applies the same rule, so both
                                // produce the same name for a given URL.
                                int idx = target.indexOf("?");

                                if (idx > 0) {
                                    target = target.substring(idx + 1).replace("/", "-").replace("=", "");
                                } else {
                                    target = target.substring(target.lastIndexOf("/") + 1);
                                }

                                target = target.replace("&", "-").toLowerCase();

                                if (!target.endsWith(".jpg") && !target.endsWith(".jpeg") && !target.endsWith(".png")) {
                                    target += ".png";
                                }
                            }

                            // A value that doesn't start with http is used unchanged as the file
                            // name for both the row and the saved bitmap.
                            produto.imagemThumbLocal = target;
                            produto.update();
                            BitmapUtil.saveBitmap(bitmap, target);
                        }
                        produto.disconect();
                    } catch (Exception e) {
                        String s = "Produto: " + Integer.toString(idProduto) + " - " + produto + " (" + imagemThumb + ") " + e.getMessage();
                        Log.e(Util.APP, s, e);
                    }

                    mTargets.remove(ivFoto.getId());
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Log.d(Util.APP, "*************RECEIVED " + String.valueOf(++received));
                    if (!"".equals(semImagem)) {
                        File file = new File(cRoot, semImagem);
                        Picasso.with(context).load(file).into(ivFoto);
                    }
                    mTargets.remove(ivFoto.getId());
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    if (placeHolderDrawable != null) {
                        ivFoto.setImageBitmap(CustomLayout.drawableToBitmap(placeHolderDrawable));
                    }
                }
            };
            // The file is resolved under cRoot and is used only when imagemThumbLocal is non-empty
            // and the file exists.
            File file = new File(cRoot, imagemThumbLocal);
            // Picasso holds a Target only by weak reference, so the view's tag keeps it alive
            // until the load ends.
            ivFoto.setTag(target);

            if (!"".equals(imagemThumbLocal) && file.exists()) {
                CustomLayout.setImage(context, file, ivFoto, semImagem);
            } else {
                Picasso.with(context).load(Uri.parse(imagemThumb)).placeholder(R.drawable.carregando).into(target);
            }
        }

        if (disponivel) {
            tvProduto.setText(getProduto(context, WebTerminal.idiomaAtual));
            tvProduto.setVisibility(View.VISIBLE);

            if (useDefaultColors) {
                tvProduto.setTextColor(tvProduto.getContext().getResources().getColor(R.color.fontcolor_produto));
            }

            if (tvDescricao != null) {
                tvDescricao.setText(getDescricao(context, WebTerminal.idiomaAtual));
            }
            tvProdutoInativo.setVisibility(View.GONE);

            if (tvValor != null) {
                tvValor.setVisibility(View.VISIBLE);

                if (valor > 0) {
                    // A zero or negative price leaves the price text empty.
                    tvValor.setText(String.format("R$ %.2f", valor));
                } else {
                    tvValor.setText("");
                }
            }

            // Without a countProd listener, the background and the quantity badge keep whatever
            // the reused view showed before.
            if (countProd != null) {
                int qtd = countProd.getProdutoQTD(idProduto);

                if (qtd > 0) {
                    if (useDefaultColors) {
                        tvProduto.setBackgroundColor(tvProduto.getContext().getResources().getColor(R.color.background_produtoselect));
                    }
                    tvQTD.setText(String.format("%d", qtd));
                    tvQTD.setVisibility(View.VISIBLE);
                } else {
                    if (useDefaultColors) {
                        tvProduto.setBackgroundColor(tvProduto.getContext().getResources().getColor(R.color.background_produto));
                    }
                    tvQTD.setVisibility(View.GONE);
                }
            }
        } else {
            // An unavailable product hides the normal name, quantity and price and shows its name
            // in the inactive view, even when units were already chosen.
            tvProduto.setVisibility(View.GONE);

            tvProdutoInativo.setText(getProduto(context, WebTerminal.idiomaAtual));
            tvProdutoInativo.setVisibility(View.VISIBLE);

            if (useDefaultColors) {
                tvProdutoInativo.setTextColor(tvProdutoInativo.getContext().getResources().getColor(R.color.fontcolor_produtoinativo));
            }

            tvQTD.setText("");
            tvQTD.setVisibility(View.GONE);

            if (tvValor != null) {
                tvValor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Equality and hash use only idProduto, so two loads of the same product are equal in lists
     * and sets.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Produtos outro = (Produtos)o;

        return  idProduto == outro.idProduto;
    }

    @Override
    public int hashCode() {
        return idProduto;
    }

    /**
     * Called by LoadImages to show a control before the downloads are queued and to hide it
     * afterwards.
     */
    public interface ProdutosInteraction {
        void showInterruptButton();

        void hideInterruptButton();
    }

    /**
     * Queried by bindView for each available product when the listener is set.
     */
    public interface ProdutoQTDListener {
        int getProdutoQTD(int idProduto);
    }

    /**
     * Holds the full-image and thumbnail URLs of one product. LoadImages downloads only the ones
     * that are non-null.
     */
    static class ImageHelper {
        private String url;
        private String urlThumb;

        public ImageHelper() {
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrlThumb() {
            return urlThumb;
        }

        public void setUrlThumb(String urlThumb) {
            this.urlThumb = urlThumb;
        }
    }

    /**
     * Downloads one image URL into the folder on external storage. It returns the local file name
     * derived from the URL, or null when no URL was given or the connection threw.
     */
    static class CarregarImagemProdutoAsync extends AsyncTask<String, Void, String> {

        private final String mCaminho = Environment.getExternalStorageDirectory().getPath() + Util.Path;

        public CarregarImagemProdutoAsync() {
        }

        @Override
        protected void onPreExecute() {
            // Creates the folder before the download. mkdirs also returns false when the folder
            // already exists, and that result is only logged.
            boolean result = new File(mCaminho).mkdirs();
            Log.d(Util.APP, "Mkdirs: " + result);
        }

        @Override
        protected String doInBackground(String... params) {
            if (params.length < 1 || params[0] == null) {
                return null;
            }

            String target = params[0];

            // Local file name derived from the image URL
            if (target.startsWith("http")) {
                // The name rule must match the one in bindView, so that both write and look up the
                // same file.
                int idx = target.indexOf("?");

                if (idx > 0) {
                    target = target.substring(idx + 1).replace("/", "-").replace("=", "");
                } else {
                    target = target.substring(target.lastIndexOf("/") + 1);
                }

                target = target.replace("&", "-").toLowerCase();

                if (!target.endsWith(".jpg") && !target.endsWith(".jpeg") && !target.endsWith(".png")) {
                    target += ".png";
                }
            }

            HttpURLConnection conn = null;

            try {
                // Allows one second to connect and ten seconds for each read.
                conn = WebUtil.Connect(params[0]);
                conn.setConnectTimeout(1000);
                conn.setReadTimeout(10000);
                conn.setDoInput(true);

                int status = conn.getResponseCode();

                if (status == HttpURLConnection.HTTP_OK) {
                    File arquivo = new File(mCaminho, target);
                    FileOutputStream out = new FileOutputStream(arquivo);
                    arquivo.getParentFile().mkdirs();

                    try {
                        IOUtils.copy(conn.getInputStream(), out);
                    } finally {
                        out.close();
                    }
                } else {
                    Log.e(Util.APP, "Erro ao acessar imagem " + params[0] + ". Codigo: " + status);
                }

                // The derived name is returned for any status code, so a non-200 answer still
                // records a name whose file wasn't written.
                return target;
            } catch (IOException e) {
                Log.e(Util.APP, "Erro ao carregar imagem " + params[0], e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return null;
        }
    }
}
