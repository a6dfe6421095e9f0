package lib;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Results of the last Load are held in static fields, so concurrent calls overwrite each other.
 */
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

	public static Boolean Load(String URL, String action, String FileName, Boolean UseCache, Integer TimeOut) {
		Error = null;
		XML = null;
		try {
			String TempPath = Environment.getExternalStorageDirectory().getPath() + Path;
			File localXML = new File(TempPath, FileName);
			// getDate is the day of month only, so the cache counts as fresh whenever the file's
			// day number equals today's, whatever the month.
			int LastModified = new Date(localXML.lastModified()).getDate();
			int ThisDay = new Date().getDate();

			if (UseCache && localXML.exists() && (ThisDay == LastModified)) {
				FileInputStream fIn = new FileInputStream(localXML);
				InputStreamReader isr = new InputStreamReader(fIn);
				char[] inputBuffer = new char[fIn.available()];
				isr.read(inputBuffer);
				XML = new String(inputBuffer);
				isr.close();
				fIn.close();
				return true;
			}

			WebServiceKSoap2 WS = new WebServiceKSoap2(URL);
			if (WS.Invoque(action, null)) {
				XML = WS.getResponseString();
				// The cache file is written only after a successful call.
				if (UseCache) {
					localXML.getParentFile().mkdir();
					FileOutputStream out = new FileOutputStream(localXML);
					out.write(XML.getBytes());
					out.close();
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
