package lib;

import android.annotation.SuppressLint;
import android.util.Log;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class WebHTTPS {
	/**
	 * Delegates to the default hostname verifier.
	 */
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	private static boolean trustAllEnable = false;

	/**
	 * Builds the socket factory from the platform's default trust store. It runs at most once per
	 * process, and the flag is set before the attempt, so a failure is not retried.
	 */
	@SuppressLint("TrulyRandom")
	public static void trustAllHosts() {
		if (trustAllEnable)
			return;
		trustAllEnable = true;

		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, tmf.getTrustManagers(), new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			Log.e(Util.APP, "WebHTTPS.trustAllHosts() ERROR", e);
		}
	}
}
