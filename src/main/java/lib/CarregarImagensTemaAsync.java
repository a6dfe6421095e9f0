/*
 * Downloads theme image files in the background. For each node other than text and comment nodes,
 * it resolves the node's text against the theme URL and writes the response body to a file named
 * after the node, under external storage plus Util.Path. onPreExecute creates that directory
 * first, and each failure is logged and stored in BitmapUtil.lastError without stopping the loop.
 * When a non-empty language list is given, every node is skipped and nothing is fetched.
 */
package lib;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CarregarImagensTemaAsync extends AsyncTask<Boolean, String, Void> {
	private final NodeList mImageList;
	private final String mCaminho;
	private final URI mUrl;
	private final List<String> mIdiomas;

	public CarregarImagensTemaAsync(NodeList imageList, String urlTema, List<String> idiomas) throws URISyntaxException {
		mImageList = imageList;
		mUrl = new URI(urlTema);
		mIdiomas = idiomas;
		// BitmapUtil reads from this same base directory, so loadBitmap finds files saved here by
		// their name.
		mCaminho = Environment.getExternalStorageDirectory().getPath() + Util.Path;
	}

	@Override
	protected void onPreExecute() {
		File caminho = new File(mCaminho);
		// mkdirs also returns false when the directory already exists, so a logged false does not
		// by itself mean an error.
		boolean mkdirs = caminho.mkdirs();
		Log.d(Util.APP, "Mkdirs: " + mkdirs);
	}

	@Override
	protected Void doInBackground(Boolean... params) {
		for (int i = 0; i < mImageList.getLength(); i++) {
			Node img = mImageList.item(i);
			String nome = img.getNodeName();

			if (nome.equals("#text") || nome.equals("#comment"))
				continue;

			// Pretty-printed theme XML surrounds the address with whitespace, which resolve refuses.
			String urlStr = img.getTextContent().trim();

			// TODO Abaixo só roda se o tema não possuir imagens por idioma

			if (mIdiomas != null && !mIdiomas.isEmpty())
				continue;

			URI resolved = mUrl.resolve(urlStr);
			String urlFinal = resolved.toString();

			HttpURLConnection con = null;

			try {
				con = WebUtil.Connect(urlFinal);
				// Short timeouts keep one unreachable image from holding up the loop: 1 s to
				// connect and 3 s per read.
				con.setConnectTimeout(1000);
				con.setReadTimeout(3000);
				con.setDoInput(true);
				// getResponseCode opens the connection itself, so no separate connect call is
				// needed.
				int statusCode = con.getResponseCode();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					File arquivoDestino = new File(mCaminho, nome);
					FileOutputStream out = new FileOutputStream(arquivoDestino);
					try {
						IOUtils.copy(con.getInputStream(), out);
					} finally {
						out.close();
					}

					Log.i(Util.APP, "OK " + urlFinal);
				} else {
					BitmapUtil.lastError = "Erro ao encontrar imagem " + urlFinal + " - Status: " + statusCode;
					Log.d(Util.APP, "ERRO(" + nome + "): " + urlFinal + " - Status: " + statusCode);
				}
			} catch (IOException e) {
				BitmapUtil.lastError = "Erro ao carregar imagem do tema " + nome;
				Log.d(Util.APP, "ERRO(" + nome + "): " + urlFinal + " - " + e.getMessage());
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
		}

		return null;
	}
}
