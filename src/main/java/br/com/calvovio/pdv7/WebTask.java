/*
 * Polls the produto.asmx service in the background for category and product availability changes.
 * The constructor starts the polling thread itself; every tenth of a minute it wakes, and on every
 * thirtieth wake it queries categories, then products, changed since the last local check date,
 * applies each returned entry to local data, and posts one DisponibilidadeEvent through EventBus
 * when anything arrived. Setting the static running flag to false ends the loop after the current
 * sleep.
 */
package br.com.calvovio.pdv7;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import br.com.calvovio.pdv7.data.Categorias;
import br.com.calvovio.pdv7.data.Produtos;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import lib.Util;
import lib.WebServiceKSoap2;

import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebTask implements Runnable {
	/**
	 * Shared by all instances and set true by every constructor; volatile so a false written by
	 * another thread stops the loop at its next check.
	 */
	public static volatile boolean running = false;
	/**
	 * Set by any returned entry and reset after the event is posted, so one event covers both
	 * queries.
	 */
	private boolean alterado = false;

	/**
	 * Held weakly; context.get() can return null once the context is gone, and that null is passed
	 * on as is.
	 */
	private final WeakReference<Context> context;

	public WebTask(Context context) {
		this.context = new WeakReference<>(context);
		running = true;
		Thread tasks = new Thread(this);
		tasks.start();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void run() {
		int tick = 0;
		try {
			while(running) {
				Util.Sleep(10 * 1000);
				tick++;
				try {
					// 30 wakes of 10 s make about five minutes, so the first check comes after
					// about five minutes, not at start.
					if (tick % 30 != 0)
						continue;

					Log.i(Util.APP, "WebComandoTask() Validando disponibilidade de Categorias");
					checkCategorias();
					// Five-second pause between the category and product queries.
					Util.Sleep(5000);
					Log.i(Util.APP, "WebComandoTask() Validando disponibilidade de Produtos");
					checkProdutos();

					if(alterado) {
						EventBus.getDefault().post(new DisponibilidadeEvent());
						alterado = false;
					}

				} catch (Exception e) {
					Log.e(Util.APP, "ERRO ao consultar disponibilidade", e);
				}
			}
		} catch (Exception e) {
			Log.e(Util.APP, "ERRO WebComandoTask:run()", e);
		}
		Log.i(Util.APP, "WebComandoTask() END");
	}

	private void checkCategorias() throws Exception {
		// The last local availability date is sent so the server returns only changes since then.
		Date ultima = Categorias.ultimaDisponibilidade(context.get());
		String WEB_URL = "http://" + WebTerminal.server + "/" + "produto.asmx";
		WebServiceKSoap2 ws = new WebServiceKSoap2(WEB_URL, false);

		Dictionary<String, Object> Param = new Hashtable<String, Object>();
		Param.put("dtUltimaVerificacao", Util.GetDateString(ultima, Util.dateformatSOAP));
		if(ws.Invoque("ListarDisponibilidadeCategorias", Param)) {
			String response = ws.getResponseString();

			Log.d(Util.APP, "checkCategorias() " + response);
			if(response == null)
				return;

			if(ws.getResponseXMLvalue("status").equals("1")) {
				NodeList listaCategorias = ws.getResponseXML().getElementsByTagName("listaCategorias");
				for (int i = 0; i < listaCategorias.getLength(); i++) {
					NodeList categorias = listaCategorias.item(i).getChildNodes();
					for (int j = 0; j < categorias.getLength(); j++) {
						Node categoria = categorias.item(j);
						// Every categoria node counts as a change, even if its values match the
						// local data.
						if (categoria.getNodeName().equals("categoria")) {
							alterado = true;
							Categorias.updateDisponibilidade(context.get(), categoria.getChildNodes());
						}
					}
				}
			}
		}
	}

	private void checkProdutos() throws Exception {
		// Same request and parsing pattern as checkCategorias, using the product date and
		// listaProduto/produto nodes.
		Date ultima = Produtos.ultimaDisponibilidade(context.get());
		String WEB_URL = "http://" + WebTerminal.server + "/" + "produto.asmx";
		WebServiceKSoap2 ws = new WebServiceKSoap2(WEB_URL, false);

		Dictionary<String, Object> Param = new Hashtable<String, Object>();
		Param.put("dtUltimaVerificacao", Util.GetDateString(ultima, Util.dateformatSOAP));
		if(ws.Invoque("ListarDisponibilidadeProdutos", Param)) {
			String response = ws.getResponseString();

			Log.d(Util.APP, "checkProdutos() " + response);
			if(response == null)
				return;

			if(ws.getResponseXMLvalue("status").equals("1")) {
				NodeList listaProduto = ws.getResponseXML().getElementsByTagName("listaProduto");
				for (int i = 0; i < listaProduto.getLength(); i++) {
					NodeList produtos = listaProduto.item(i).getChildNodes();
					for (int j = 0; j < produtos.getLength(); j++) {
						Node produto = produtos.item(j);
						if (produto.getNodeName().equals("produto")) {
							alterado = true;
							Produtos.updateDisponibilidade(context.get(), produto.getChildNodes());
						}
					}
				}
			}
		}
	}
}
