/*
 * Static helpers for an Android app: screen and keyboard handling, parsing of numbers and dates
 * from any object, spinner binding, raw-resource reading and small text files. The number and date
 * parsers return zero or the caller's default instead of throwing. The file helpers build their
 * location from the external storage directory plus the mutable Path field, so changing Path moves
 * all of them together. WriteText, LoadText, GetDateFile and Exist therefore work on the same
 * folder, and TryWriteText wraps WriteText to return a flag instead of throwing.
 */
package lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat") public abstract class Util {
	/**
	 * Log tag used by this class and by the other classes shown here.
	 */
	public static String APP = "PDVSeven";
	/**
	 * Folder appended to the external storage path by the file helpers; it is a public, non-final
	 * static, so changing it at runtime affects every later file call.
	 */
	public static String Path = "/temp";
	public static String dateformatBR = "dd/MM/yyyy HH:mm:ss";
	public static String dateformatSOAP = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	public static String dateformatUTC = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * Holds the same pattern as dateformatUTC; getDate strips ".SSS" from it to get the pattern
	 * without milliseconds.
	 */
	public static String dateformatUTCMS = "yyyy-MM-dd HH:mm:ss.SSS";

	/**
	 * Kept in the same order as EstadosNomes, so one index gives both the code and the name of a
	 * state.
	 */
	public static String[] EstadosSiglas = { "AC", "AL", "AM", "AP", "BA", "CE", "DF", "ES", "GO", "MA", "MG", "MS", "MT", "PA", "PB", "PE", "PI", "PR", "RJ", "RN", "RO", "RR", "RS", "SC", "SE", "SP", "TO" };
	public static String[] EstadosNomes = { "Acre", "Alagoas", "Amazonas", "Amap", "Bahia", "Cear", "Distrito Federal", "Esprito Santo", "Goias", "Maranho", "Minas Gerais", "Mato Grosso do Sul",
			"Mato Grosso", "Para", "Paraba", "Pernambuco", "Piau", "Paran", "Rio de Janeiro", "Rio Grande do Norte", "Rondonia", "Roraima", "Rio Grande do Sul", "Santa Catarina", "Sergipe", "So Paulo",
			"Tocantins", };

	/**
	 * The flag hides the status bar, and the caller's visibility bits are then applied to the
	 * decor view.
	 */
	@SuppressLint("NewApi")
	public static void setFullScreen(Activity activity, int visibility) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
	}

	public static boolean isTablet(WindowManager w) {
		DisplayMetrics metrics = new DisplayMetrics();
		w.getDefaultDisplay().getMetrics(metrics);
		// Pixels divided by density give dp; for example 1280 px at density 2.0 is 640 dp.
		float widthInDp = metrics.widthPixels / metrics.density;
		float heightInDp = metrics.heightPixels / metrics.density;
		// A side over 1023 dp counts as a tablet: 1280x800 px at density 1.0 is a tablet, while
		// the same pixels at density 2.0 (640x400 dp) are not.
		boolean tablet = (widthInDp > 1023) || (heightInDp > 1023);
		Log.d(APP, "Width: " + widthInDp + " Height: " + heightInDp + " isTablet: " + tablet);

		return tablet;
	}

	public static String getScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int densityDpi = 0;
		// Uses the physical horizontal dpi, not the density bucket, so the dp figures can differ
		// from widthPixels / density.
		densityDpi = (int) metrics.xdpi;
		int densityDpiY = (int) metrics.ydpi;
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		double d = densityDpi;
		// Converts pixels to dp as px * 160 / dpi; for example 1080 px at 480 dpi gives 360 dp.
		double px = width * (160.0 / d);
		d = densityDpiY;
		double py = height * (160.0 / d);

		// Returns two lines, for example "1080px / 1920px\n360dp / 640dp"; the dp values are
		// truncated toward zero.
		return width + "px / " + height + "px\n" + (int) px + "dp / " + (int) py + "dp";
	}

	// auxiliar
	public static void HideKeyboard(View clickview) {
		// The view's window token tells the input method which window to close the keyboard for.
		InputMethodManager imm = (InputMethodManager) clickview.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(clickview.getWindowToken(), 0);
	}

	public static void ShowKeyboard(View clickview) {
		InputMethodManager imm = (InputMethodManager) clickview.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it; the input method can still
		// decline.
		imm.showSoftInput(clickview, InputMethodManager.SHOW_IMPLICIT);
	}

	// auxiliar
	public static TextView.OnEditorActionListener endEditorHideKeyboard() {
		return new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int i, KeyEvent e) {
				HideKeyboard(v);
				// Returning false leaves the action unconsumed, so the default action for the
				// editor still runs after the keyboard is hidden.
				return false;
			}
		};
	}

	/**
	 * Null or empty input gives an empty list.
	 */
	public static List<Integer> StringArrayInt(String str) {
		List<Integer> arr = new ArrayList<Integer>();
		if ((str == null) || (str.length() == 0))
			return arr;
		// Each piece goes through getInt, so "1,,x,3" becomes [1, 0, 0, 3]; spaces are not
		// trimmed, so "1, 2" yields [1, 0].
		String[] list = str.split(",");
		for (String item : list)
			arr.add(getInt(item));

		return arr;
	}

	/**
	 * Returns 0 for null, empty or unparsable input, and getLong and GetDouble follow the same
	 * rule for their types.
	 */
	public static Integer getInt(Object obj) {
		try {
			if (obj == null)
				return 0;
			String str = obj.toString();
			if (str.length() == 0)
				return 0;
			return Integer.parseInt(str);
		} catch (Exception e) {
			return 0;
		}
	}

	public static Long getLong(Object obj) {
		try {
			if (obj == null)
				return (long) 0;
			String str = obj.toString();
			if (str.length() == 0)
				return (long) 0;
			return Long.parseLong(str);
		} catch (Exception e) {
			return (long) 0;
		}
	}

	public static double GetDouble(Object obj) {
		try {
			if (obj == null)
				return 0;
			String str = obj.toString();
			if (str.length() == 0)
				return 0;
			// A comma is read as the decimal point, so "1,5" gives 1.5; "1.234,56" becomes
			// "1.234.56", which fails to parse and returns 0.
			return Double.parseDouble(str.replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Tries four patterns in turn and returns the first that parses; a Date argument is returned
	 * as is, and null, empty or unparsable input returns def.
	 */
	public static Date getDate(Object obj, Date def) {
		if (obj == null)
			return def;
		if (obj instanceof Date)
			return (Date) obj;
		String str = obj.toString();
		if (str.length() == 0)
			return def;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateformatUTC);
			return sdf.parse(str);
		} catch (Exception e) {	}
		try {
			// The same date without milliseconds, e.g. "2024-05-01 12:30:00".
			SimpleDateFormat sdf = new SimpleDateFormat(dateformatUTCMS.replace(".SSS", ""));
			return sdf.parse(str);
		} catch (Exception e) {	}
		// Brazilian day-first form, for example "01/05/2024 12:30:00".
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateformatBR);
			return sdf.parse(str);
		} catch (Exception e) {	}
		try {
			// SOAP form with the literal T, for example "2024-05-01T12:30:00.000".
			SimpleDateFormat sdf = new SimpleDateFormat(dateformatSOAP);
			return sdf.parse(str);
		} catch (Exception e) {	}

		return def;
	}
	
	public static String doubleAsString(double valueD){
		// The pt-BR locale uses a dot for thousands and a comma for decimals, so 1234.5 becomes
		// "1.234,50".
		DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("pt", "BR"));
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		return df.format(valueD);
	}

	/**
	 * Parses with the caller's pattern and, if that fails, retries with ".SSS" removed; a Date
	 * argument is returned unchanged, and null or empty input returns def.
	 */
	public static Date GetDateTime(Object obj, Date def, String format) {
		try {
			if (obj == null)
				return def;
			if (obj instanceof Date)
				return (Date) obj;
			String str = obj.toString();
			if (str.length() == 0)
				return def;
			Date result = new Date();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				result = sdf.parse(str);
			} catch (ParseException e) {
				Log.e(Util.APP, "Erro no parse U1", e);
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(format.replace(".SSS", ""));
					result = sdf.parse(str);
				} catch (Exception i) {
					Log.e(Util.APP, "Erro no parse U2", i);
				}
			}
			// If both attempts fail, result keeps the current time set before the first parse, and
			// def is not used.
			return result;
		} catch (Exception e) {
			return def;
		}
	}

	public static String GetDateString(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);	
	}
	
	/**
	 * Fills the spinner with the given items and selects the one equal to selected; a null
	 * selected is treated as an empty string.
	 */
	public static void SpinnerBind(Spinner spinner, String itens[], String selected) {
		if (selected == null)
			selected = "";

		ArrayList<String> strArray = new ArrayList<String>();
		// When selected appears more than once, the last index wins; with no match setSelection is
		// skipped and the spinner keeps the adapter's default position.
		int select = -1;
		for (int i = 0; i < itens.length; i++) {
			strArray.add(itens[i]);
			if (itens[i].equals(selected))
				select = i;
		}

		ArrayAdapter<String> data = new ArrayAdapter<String>(spinner.getContext(), android.R.layout.simple_spinner_item, strArray);
		data.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(data);

		if (select != -1)
			spinner.setSelection(select);
	}

	/**
	 * Reads a raw resource as UTF-8 and returns its text, or null after printing the stack trace
	 * if opening or reading fails.
	 */
	public static String ReadTextFile(Context context, int resId) {
		try {
			InputStream f = context.getResources().openRawResource(resId);
			InputStreamReader fr = new InputStreamReader(f, "UTF8");
			BufferedReader br = new BufferedReader(fr);
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				while ((line = br.readLine()) != null) {
					sb.append(line);
					// Every line, the last included, gets a '\n', so the result always ends with a
					// newline even if the resource did not.
					sb.append('\n');
				}
			} finally {
				br.close();
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String getDefaultPath() {
		return Environment.getExternalStorageDirectory().getPath() + Path;
	}

	/**
	 * Returns the file's last-modified time, or null when the file under the default folder does
	 * not exist.
	 */
	public static Date GetDateFile(String File) {
		String path = Environment.getExternalStorageDirectory().getPath() + Path;
		File file = new File(path, File);
		return file.exists() ? new Date(file.lastModified()) : null;
	}

	/**
	 * Returns null when the file is missing or cannot be opened; the exceptions are logged rather
	 * than thrown.
	 */
	public static String LoadText(String File) throws IOException {
		try {
			String path = Environment.getExternalStorageDirectory().getPath() + Path;
			File file = new File(path, File);
			if (!file.exists())
				return null;

			FileInputStream fIn = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fIn);
			BufferedReader br = new BufferedReader(isr);

			String line = "";
			String txtVal = "";
			try {
				while ((line = br.readLine()) != null) {
					// Lines are joined without separators, so line breaks in the file are lost; if
					// reading fails partway the text read so far is returned.
					txtVal = txtVal + line;
				}
			} catch (Exception ex) {
				Log.e(Util.APP, "LoadText('" + File + "') ERRO", ex);
			}
			br.close();
			return txtVal;
		} catch (Exception ex) {
			Log.e(Util.APP, "LoadText('" + File + "') ERRO", ex);
		}
		return null;
	}

	/**
	 * Overwrites the file under the default folder and returns its absolute path; the text is
	 * encoded with the platform's default charset.
	 */
	public static String WriteText(String File, String text, Date data) throws IOException {
		String path = Environment.getExternalStorageDirectory().getPath() + Path;
		File file = new File(path, File);
		// Missing parent folders are created too.
		file.getParentFile().mkdirs();

		Log.i(APP, "WriteText() " + file.getAbsolutePath());
		FileOutputStream stream = new FileOutputStream(file);
		try {
			// The stream is closed in finally so the file handle is released even when the write
			// throws.
			stream.write(text.getBytes());
		} finally {
			stream.close();
		}
		// The date is set after the write, which would reset it.
		if (data != null)
			file.setLastModified(data.getTime());
		return file.getAbsolutePath();
	}

	/**
	 * Returns false and logs the error instead of throwing when WriteText fails.
	 */
	public static Boolean TryWriteText(String File, String text, Date data) {
		try {
			WriteText(File, text, data);
			return true;
		} catch (Exception ex) {
			Log.e(Util.APP, "TryWriteText(" + text + ") ERRO!", ex);
			return false;
		}
	}

	/**
	 * Looks for FileName inside a subfolder named FileTipo, for example ("a.xml", "cache") checks
	 * "/cache/a.xml" under the default folder.
	 */
	public static Boolean Exist(String FileName, String FileTipo) {
		return Exist("/" + FileTipo + "/" + FileName);
	}

	public static Boolean Exist(String File) {
		try {
			String path = Environment.getExternalStorageDirectory().getPath() + Path;
			File file = new File(path, File);
			return file.exists();
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Deletes a file or folder and returns true only if the target itself was removed; null means
	 * the default folder.
	 */
	public static boolean deleteDirectory(String path, boolean recursivo) {
		File dir;
		if (path == null) {
			dir = new File(Environment.getExternalStorageDirectory().getPath(), Path);
		} else {
			// The path is first taken as given; if nothing exists there, it is retried relative to
			// the default folder.
			dir = new File(path);
			if (!dir.exists())
				dir = new File(Environment.getExternalStorageDirectory().getPath() + Path, path);
		}
		if (!dir.exists())
			return false;

		boolean result = true;
		if (dir.isDirectory()) {
			String[] list = dir.list();
			result = (list != null);
			// The loop stops at the first failed deletion, leaving the remaining entries in place.
			for (int i = 0; result && (i < list.length); i++) {
				File filho = new File(dir, list[i]);
				if (filho.isDirectory()) {
					// Without recursivo, subfolders are skipped, so the final delete of a folder
					// that has subfolders fails and returns false.
					if (recursivo)
						result = deleteDirectory(filho.getAbsolutePath(), recursivo);
				} else {
					result = filho.delete();
				}
			}
			if (!result)
				return false;
		}
		return dir.delete();
	}

	/**
	 * An interrupt ends the sleep early and is swallowed, so the thread's interrupted status is
	 * cleared and not passed on.
	 */
	public static void Sleep(int miliseconds) {
		try {
			Thread.sleep(miliseconds);
		} catch (InterruptedException ex) {
		}
	}

	/**
	 * Any failure, such as a missing vibrator service or permission, is logged and ignored.
	 */
	public static void Vibrate(Activity activity, int miliseconds) {
		try {
			Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(miliseconds);
		} catch (Exception ex) {
			Log.e(APP, "Vibrate", ex);
		}
	}

	/**
	 * Starts the activity with a fade-in and fade-out transition; on releases before Jelly Bean it
	 * starts it with no custom animation.
	 */
	@SuppressLint("NewApi")
	public static void StartActivityAnim(Context contexto, Class<?> activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			contexto.startActivity(new Intent(contexto, activity));
			return;
		}

		ActivityOptions options = ActivityOptions.makeCustomAnimation(contexto, android.R.anim.fade_in, android.R.anim.fade_out);

		Intent t = new Intent(contexto, activity);
		contexto.startActivity(t, options.toBundle());
	}

	/**
	 * Returns the app's versionName, or "Erro: " followed by the exception message if the package
	 * lookup fails.
	 */
	public static String GetVersion(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "Erro: " + e.getMessage();
		}
	}
}
