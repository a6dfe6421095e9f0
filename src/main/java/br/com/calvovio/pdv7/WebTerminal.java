/*
 * Static holder of settings shared by the whole terminal, such as server, passwords and display
 * flags, which services read and write directly. It also has helpers that open the SQLite database
 * once, save the device ids to the default SharedPreferences and start the data load. Two more
 * helpers fetch print areas from the server into parallel value/name arrays. The class is abstract
 * and has only static members, so nothing is ever instantiated.
 */
package br.com.calvovio.pdv7;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.calvovio.pdv7.Services.LoadServices;
import br.com.calvovio.pdv7.data.Areas;
import br.com.calvovio.pdv7.data.Produtos;
import br.com.calvovio.pdv7.data.SQLiteData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lib.Util;
import lib.WebCache;
import lib.xmlUtil;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class WebTerminal {
	/**
	 * Stays "?" until PDV validation returns a service version.
	 */
	public static String VersaoWS = "?";
	public static String VersaoAPP = "?";

	public static String server;
	public static boolean verifImagens;
	public static String senhaSaida;
	public static String senhaConfig;
	public static String senhaMesa;
	public static String usarComanda;
	public static String abrirComanda = "NAO";
	public static boolean referenciaMesa = false;
	public static boolean solicitarRef = false;
	public static boolean askprice = false;
	public static boolean solicitarpessoas;
	public static boolean mostrarResumo = true;
	public static boolean mostrarLista = true;
	public static boolean autenticarSempre = false;
	public static String identificacao;
	public static boolean ProdutoViagem = false;
	public static boolean ComandaComCheckin = false;
	public static boolean MostrarFecharConta = false;
	public static boolean usarAreas;
	public static ArrayList<Integer> areasPadrao;

	/**
	 * Parallel arrays: index i of a Values array and of its Name array describe the same area;
	 * they start empty rather than null.
	 */
	private static CharSequence[] AreasValues=new CharSequence[0];
	private static CharSequence[] AreasName=new CharSequence[0];
	private static CharSequence[] areasContaValues=new CharSequence[0];
	private static CharSequence[] areasContaName=new CharSequence[0];

	public static final String prefServer = "server";
	private static WeakReference<SharedPreferences> sharedPreferences;

	public static TipoCliente tipoCliente = TipoCliente.NENHUM;
	public static boolean ClienteCPFObrigatorio;
	public static boolean ClienteRGObrigatorio;
	public static boolean ClienteDataNascimentoObrigatorio;

	public static Idioma idiomaAtual = Idioma.xx_XX;

	public static int impressaoConta = -1;

	/**
	 * The database is opened writable once and closed again, and then sqlData.OK is checked.
	 * LoadError is set in advance, so every failure path leaves that message, and it is cleared
	 * only on success.
	 */
	public static Boolean initSQLite(Activity activity) {
		try {
			LoadServices.LoadError = "Erro ao abrir SQLite";

			Log.i(Util.APP,"init() SQLite Start");
			SQLiteData sqlData = SQLiteData.getInstance(activity);
			SQLiteDatabase db = sqlData.getWritableDatabase();
			db.close();

			if (!sqlData.OK) {
				return false;
			}
			Log.i(Util.APP,"init() SQLite OK");
		} catch (Exception ex) {
			Log.e(Util.APP,"init() SQLite exception", ex);
			return false;
		}
		LoadServices.LoadError=null;

		return true;
	}

	/**
	 * Stores four ids under fixed keys; apply writes them asynchronously.
	 */
	public static void save(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("idTipoPedidoCardapio", WebPedido.idTipoPedido);
		editor.putInt("idPDVCardapio",WebDispositivo.idPDV);
		editor.putInt("idAcessoCardapio",WebDispositivo.idUsuario);
		editor.putString("dataLayoutCardapio", WebDispositivo.dataLayout);
		editor.apply();
	}

	/**
	 * Any result from the PDV check other than "OK" is returned as is. On "OK" the background load
	 * starts. An exception yields its message, or its class name when the message is null, and the
	 * same text goes into LoadStatus.
	 */
	public static String load(Context context, Produtos.ProdutosInteraction produtosInteraction) {
		String retorno = "";
		LoadServices.LoadError = null;

		Log.i(Util.APP,"load() Start");

		try {
			retorno = WebDispositivo.PDV(context, server, WebDispositivo.tipoPdv);
			if (!retorno.equals("OK")) {
				Log.i(Util.APP,"load() OK");
				return retorno;
			}

			LoadServices.Start(context);

			return "OK";


		} catch (Exception ex) {
			Log.e(Util.APP,"load() ERRO", ex);

			String msg = ex.getMessage();
			if (msg == null) msg = ex.getClass().getName();
			LoadServices.LoadStatus = "ERRO:\n" + msg;

			Log.i(Util.APP,"load() OK");
			return msg;
		}
	}

	public static void loadAreas(String server) {
		try {
			// A blank server leaves the existing area arrays untouched.
			if (server==null || server.length()==0) return;

			Log.i(Util.APP,"loadAreas()");

			String url="http://"+server+"/AreaImpressao.asmx";
			// The list is parsed only when the cached or remote XML loaded; otherwise the previous
			// arrays stay.
			if (WebCache.Load(url, "ListarAreaImpressao", "areas.xml", false, -1)) {
				org.w3c.dom.Document doc_areas = xmlUtil.XMLFromString(WebCache.getXML(), xmlUtil.TrataString);

				NodeList nodeList = doc_areas.getElementsByTagName("areaImpressao");
				List<CharSequence> Values = new ArrayList<CharSequence>();
				List<CharSequence> Name = new ArrayList<CharSequence>();

				// A leading "0" entry is the no-area choice, so a successful load always yields at
				// least one element.
				Values.add("0");
				Name.add("(nunhuma)");

				for (int idx=0;idx < nodeList.getLength(); ++idx) {
					Node node = nodeList.item(idx);
					NodeList child = node.getChildNodes();

					Areas area = new Areas(child);
					// Entries with a non-positive id are skipped.
					if (area.idArea>0) {
						Values.add(Integer.toString(area.idArea));
						Name.add(area.Nome);
					}
				}

				// The arrays are replaced only after the whole list has parsed, so an exception
				// part way keeps the old values.
				AreasValues = new CharSequence[Values.size()];
				AreasName = new CharSequence[Name.size()];
				Values.toArray(AreasValues);
				Name.toArray(AreasName);

			}

		} catch (Exception ex) {
			Log.e(Util.APP,"loadAreas() ERRO", ex);
		}

		return;
	}


	/**
	 * Builds the account area list from the same source: areas of Tipo 2 are excluded and there is
	 * no no-area entry.
	 */
	static void loadAreasConta(String server) {
		try {
			if (server==null || server.length()==0) return;

			Log.i(Util.APP,"loadAreas()");

			String url="http://"+server+"/AreaImpressao.asmx";
			if (!WebCache.Load(url, "ListarAreaImpressao", "areas.xml", false, -1)) {
				return;
			}

			org.w3c.dom.Document doc_areas = xmlUtil.XMLFromString(WebCache.getXML(), xmlUtil.TrataString);

			NodeList nodeList = doc_areas.getElementsByTagName("areaImpressao");
			List<CharSequence> Values = new ArrayList<CharSequence>();
			List<CharSequence> Name = new ArrayList<CharSequence>();

			Areas areaDefault=null;

			for (int idx=0;idx < nodeList.getLength(); ++idx) {
				Node node = nodeList.item(idx);
				NodeList child = node.getChildNodes();

				Areas area = new Areas(child);
				if (area.idArea>0 && area.Tipo!=2) {
					Values.add(Integer.toString(area.idArea));
					Name.add(area.Nome);
					// If several areas have Tipo 1, the last one in the list wins.
					if (area.Tipo==1) areaDefault=area;
				}
			}

			// With no Tipo 1 area every eligible area is offered; otherwise only that one is. E.g.
			// (3, Tipo 0), (4, Tipo 1), (5, Tipo 2) gives the single entry "4".
			if (areaDefault==null) {
				areasContaValues = new CharSequence[Values.size()];
				areasContaName = new CharSequence[Name.size()];
				Values.toArray(areasContaValues);
				Name.toArray(areasContaName);
			} else {
				areasContaValues = new CharSequence[1];
				areasContaName = new CharSequence[1];

				areasContaValues[0] = Integer.toString(areaDefault.idArea);
				areasContaName[0] = areaDefault.Nome;
			}

		} catch (Exception ex) {
			Log.e(Util.APP,"loadAreas() ERRO", ex);
		}

		return;
	}

}
