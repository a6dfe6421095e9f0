/*
 * Fetches a SOAP response as text, reusing a copy saved on external storage when that copy was
 * written today. Load clears and then fills two static fields, XML with the response and Error
 * with the failure message, so callers must read getXML or getErro after Load returns and before
 * another call. These fields are shared by all callers, so overlapping calls overwrite each
 * other's results.
 */
package lib;

import android.os.Environment;
import android.text.format.DateUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class WebCache {
	private static String Error;
	private static String XML;
	public static String Path = "/temp";

	public static String getXML() {
		return XML;
	}

	public static String getErro() {
		return Error;
	}

	/**
	 * Returns true with XML set, from the cache or the service, or false with Error set; the
	 * action is invoked with no parameters.
	 */
	public static Boolean Load(String URL, String action, String FileName, Boolean UseCache, Integer TimeOut) {
		Error = null;
		XML = null;
		try {
			String TempPath = Environment.getExternalStorageDirectory().getPath() + Path;
			File localXML = new File(TempPath, FileName);
			// The cache counts as fresh when the file was written today.
			boolean Today = DateUtils.isToday(localXML.lastModified());

			if (UseCache && localXML.exists() && Today) {
				FileInputStream fIn = new FileInputStream(localXML);
				InputStreamReader isr = new InputStreamReader(fIn);
				try {
					XML = IOUtils.toString(isr);
				} finally {
					isr.close();
					fIn.close();
				}
				return true;
			}

			WebServiceKSoap2 WS = new WebServiceKSoap2(URL);
			if (WS.Invoque(action, null)) {
				XML = WS.getResponseString();
				if (UseCache) {
					// mkdir creates only the last folder level; if its parent is missing, the
					// write below throws and Load returns false.
					localXML.getParentFile().mkdir();
					FileOutputStream out = new FileOutputStream(localXML);
					try {
						out.write(XML.getBytes());
					} finally {
						out.close();
					}
				}
				return true;
			}
			Error = WS.getError();
		} catch (Exception ex) {
			Error = ex.getMessage();
		}
		return false;
	}
}
