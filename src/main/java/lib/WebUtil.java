/*
 * Builds and sends plain HTTP requests with HttpURLConnection and reads text and JSON replies.
 * getConnection opens the connection through Connect and chooses the method from the request body:
 * no body gives a GET, and a String or byte array is sent as a POST. The POST body is written
 * before the connection is returned, so callers only have to read the response, for example with
 * getBuffer.
 */
package lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class WebUtil {
	public static final int TimeOut = 30000;

	/**
	 * Joins lines without separators and decodes with the platform's default charset.
	 */
	public static String getBuffer(InputStream in) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(in));
		String result = "", line;
		while ((line = rd.readLine()) != null)
			result += line;
		return result;
	}

	public static String getJSONString(String info, String variavel) throws Exception {
		JSONObject jObject = new JSONObject(info);
		// getString throws a JSONException when the key is missing.
		return jObject.getString(variavel);
	}

	/**
	 * HTTPS connections keep the platform's certificate and host name checks. Connecting and
	 * reading wait at most TimeOut ms each.
	 */
	public static HttpURLConnection Connect(String Url) throws IOException {
		URL url = new URL(Url);
		HttpURLConnection conexao = (HttpURLConnection) url.openConnection();

		conexao.setConnectTimeout(TimeOut);
		conexao.setReadTimeout(TimeOut);
		return conexao;
	}

	public static HttpURLConnection getConnection(String Url, Object Request, String SoapAction) throws Exception {
		HttpURLConnection conexao = Connect(Url);

		conexao.setDoInput(true);

		// The type is matched by class name: a String is sent as UTF-8 bytes, an array is cast to
		// byte[], and null means no body.
		String type = (Request == null) ? "" : Request.getClass().getName();
		byte[] b;
		String Params = null;
		if (type.endsWith("String")) {
			Params = (String) Request;
			b = Params.getBytes("UTF-8");
		} else if ((Request != null) && Request.getClass().isArray()) {
			b = (byte[]) Request;
		} else if (Request == null) {
			b = null;
		} else {
			throw new Exception("Tipo de dado n\ufffdo suportado");
		}

		// Caso não sejam passados parâmetros, faz um GET
		if ((Params == null) && (b == null)) {
			conexao.setRequestMethod("GET");
		} else {
			// Permite envio de dados
			conexao.setDoOutput(true);
			// não permite o uso de cache
			conexao.setUseCaches(false);

			// Configura Header da requisição; conforme tipo
			if (SoapAction != null) {
				conexao.setRequestProperty("Content-type", "text/xml; charset=utf-8");
				conexao.setRequestProperty("SOAPAction", '"' + SoapAction + '"');
			} else if ((Params == null) && (b != null)) {
				conexao.setRequestProperty("Content-type", "application/octet-stream");
			} else if (Params.startsWith("{")) {
				conexao.setRequestProperty("Content-type", "application/json");
			} else {
				conexao.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			}

			conexao.setRequestMethod("POST");
			// The length is counted in bytes, not characters, so multi-byte UTF-8 text is measured
			// correctly; an empty String still gives a POST with length 0.
			conexao.setRequestProperty("Content-length", Integer.toString(b.length));

			// Envia os dados
			OutputStream os = conexao.getOutputStream();
			try {
				os.write(b);
			} finally {
				os.close();
			}
		}

		return conexao;
	}
}
