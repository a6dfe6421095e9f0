/*
 * Loads images for views from a local cache under external storage or from the network, and reads,
 * writes and decodes bitmap files. load turns an http address into a cache file name. If that file
 * is missing or a download is forced, load starts a background thread that fetches with getBitmap,
 * stores with saveBitmap and posts the bitmap to a Handler, which applies it to the view.
 * Otherwise load reads the bitmap synchronously through CustomLayout.GetImage or loadBitmap,
 * falling back to the cSemImagem image. A synchronized counter caps running downloads at
 * THRESHOLD, and lastError, lastBitmapStatus and lastLoad hold the latest outcome in shared static
 * fields.
 */
package lib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public abstract class BitmapUtil {
	public static int loading = android.R.drawable.ic_menu_rotate;
	/**
	 * Maximum number of download threads that load lets run at once; with 1, each new download
	 * waits until the previous one has finished.
	 */
	private static final int THRESHOLD = 1;

	public static List<String> imageList = new ArrayList<String>();
	public static int imageCount = 0;

	/**
	 * Set by getBitmap on a non-200 status and by CarregarImagensTemaAsync on failures; nothing
	 * shown clears it, so it holds only the most recent error.
	 */
	public static String lastError;
	/**
	 * HTTP status code of the most recent getBitmap request.
	 */
	public static int lastBitmapStatus;
	/**
	 * Address passed to the most recent getBitmap call, before any trailing slash is added.
	 */
	public static String lastLoad;

	/**
	 * Counts download threads started by load that have not finished yet; worker threads decrement
	 * it concurrently, so it is read and changed only through the synchronized accessors below.
	 */
	private static int requestCount = 0;

	private synchronized static int getRequestCount() {
		return requestCount;
	}

	private synchronized static void addRequest() {
		requestCount++;
	}

	private synchronized static void removeRequest() {
		requestCount--;
	}

	/**
	 * Parses a color string with Color.parseColor; unparseable input is logged and yields
	 * Color.RED instead of throwing.
	 */
	public static int colorFrom(String cor) {
		try {
			return Color.parseColor(cor);
		} catch (Exception e) {
			Log.d(Util.APP, "ERRO COLOR: " + cor);
			return Color.RED;
		}
	}

	/**
	 * @param cFileURL
	 *            endereço online
	 * @param cSemImagem
	 *            endereço da imagem SEM IMAGEM.png
	 */
	@Deprecated
	public static String load(final Object view, final String cFileURL, final String cSemImagem, final boolean forceDownload, final String this_) {
		// Delegates with guardar set to true, which only matters when the target is a String
		// handed to CustomLayout.SetImage.
		return load(view, cFileURL, cSemImagem, forceDownload, this_, true);
	}

	@Deprecated
	@SuppressLint("DefaultLocale")
	public static String load(final Object view, final String cFileURL, final String cSemImagem, final boolean forceDownload, final String this_, final boolean guardar) {
		// With no address and no fallback image name there is nothing to show, so it returns null
		// before creating a Handler.
		if ((cFileURL == null || cFileURL.length() == 0) && cSemImagem == null)
			return null;

		// Without a view, no Handler is made and loaded bitmaps are never posted. new Handler()
		// binds to the calling thread's Looper, so the caller must run on a thread with a Looper,
		// such as the UI thread, and the view updates then run there.
		Handler mCallback = view == null ? null : new Handler() {
			@Override
			public void handleMessage(Message message) {
				Bitmap bmp = (Bitmap) message.obj;

				// #CACHE#
				String cache = cFileURL;
				if (cFileURL != null && cFileURL.startsWith("http")) {
					int x = cache.indexOf("?");
					if (x > 0)
						cache = cache.substring(x + 1).replace("/", "-").replace("=", "");
					else
						cache = cache.substring(cache.lastIndexOf("/") + 1);
					cache = cache.replace("&", "-").toLowerCase();

					if (!(cache.endsWith(".jpg") || cache.endsWith(".jpeg") || cache.endsWith(".png")))
						cache += ".jpg/";
				}

				try {
					if (bmp != null)
						Log.i(Util.APP, "load() mCallback() bmp: " + bmp.getWidth() + "x" + bmp.getHeight() + " => " + view.toString());
					// A String target is passed as a name to CustomLayout.SetImage; other View
					// types receive the bitmap as a background drawable.
					if (view instanceof ImageView)
						((ImageView) view).setImageBitmap(bmp);
					else if (view instanceof ImageButton)
						((ImageButton) view).setImageBitmap(bmp);
					else if (view instanceof Button)
						((Button) view).setBackgroundDrawable(new BitmapDrawable(bmp));
					else if (view instanceof RelativeLayout)
						((RelativeLayout) view).setBackgroundDrawable(new BitmapDrawable(bmp));
					else if (view instanceof View)
						((View) view).setBackgroundDrawable(new BitmapDrawable(bmp));
					else if (view instanceof String)
						CustomLayout.SetImage((String) view, bmp, guardar);
				} catch (Exception e) {
					Log.e(Util.APP, "ERRO load() Handler mCallback ", e);
				}

			}
		};

		try {
			String cLocal = cFileURL;
			if (cFileURL != null && cFileURL.startsWith("http")) {
				// #CACHE#
				int x = cLocal.indexOf("?");
				if (x > 0)
					cLocal = cLocal.substring(x + 1).replace("/", "-").replace("=", "");
				else
					cLocal = cLocal.substring(cLocal.lastIndexOf("/") + 1);
				cLocal = cLocal.replace("&", "-").toLowerCase();

				if (!(cLocal.endsWith(".jpg") || cLocal.endsWith(".jpeg") || cLocal.endsWith(".png")))
					cLocal += ".jpg";
				// otherwise the local cached file is used
				if (forceDownload || !Util.Exist(cLocal, this_)) {
					final String cFileSave = cLocal;
					final String this_img = this_;
					final Handler mCallback_ = mCallback;

					Thread thread = new Thread() {
						public void run() {
							try {
								// If the download fails, CustomLayout.SetImage is called with null
								// for a String target and the fallback image is used if one is
								// named. A successful download is saved to the cache before it is
								// posted, so the next call can read it from disk.
								Bitmap bmp = getBitmap(cFileURL);
								if (bmp == null) {
									if (view instanceof String)
										CustomLayout.SetImage((String) view, null);

									if (cSemImagem != null)
										bmp = CustomLayout.GetImage(cSemImagem);
								} else
									BitmapUtil.saveBitmap(bmp, cFileSave, this_img);
								if (bmp != null) {
									Message msg = new Message();
									msg.obj = bmp;
									if (mCallback_ != null)
										mCallback_.sendMessage(msg);
								}
							} catch (Exception e) {
								if (view instanceof String)
									CustomLayout.SetImage((String) view, null);
							} finally {
								// Runs on every exit from the thread, so the slot taken by
								// addRequest is always released; without it, later downloads would
								// wait forever.
								removeRequest();
							}
						}
					};

					// busy-waits until fewer than THRESHOLD downloads are running
					while (getRequestCount() >= BitmapUtil.THRESHOLD)
						;
					// The slot is taken before start, so the count already includes this thread
					// when the next caller checks it.
					addRequest();
					thread.start();

					// Returns the cache file name at once, before the download finishes; the view
					// is updated later through the Handler.
					return cLocal;
				}
			}

			Bitmap bmp = null;
			// An address without a dot is treated as an image name for CustomLayout.GetImage; if
			// that yields nothing, the same string is tried as a file.
			if (cFileURL != null && !cFileURL.contains(".")) // GetBitmap() name
				bmp = CustomLayout.GetImage(cFileURL);

			if (bmp == null)
				bmp = loadBitmap(cLocal, this_);
			if (bmp == null)
				if (cSemImagem != null)
					bmp = CustomLayout.GetImage(cSemImagem);

			if (bmp != null) {
				if (mCallback != null) {
					Message msg = new Message();
					msg.obj = bmp;
					mCallback.sendMessage(msg);
				}
				// This path returns the original address, while the download path returns the
				// cache name; null means no image was found.
				return cFileURL;
			}
		} catch (Exception e) {
			Log.e(Util.APP, "ERRO load()", e);
			throw new AndroidRuntimeException(e);
		}

		return null;
	}

	/**
	 * Fetches and decodes one image over HTTP through WebUtil.Connect and records the address and
	 * status in the shared fields. A non-200 status returns null, and so does a body that
	 * BitmapFactory cannot decode. Connection errors are logged and rethrown, and the connection
	 * is closed in every case.
	 */
	public static Bitmap getBitmap(String cFileURL) throws Exception {
		HttpURLConnection con = null;
		try {
			lastLoad = cFileURL;
			if (cFileURL.endsWith(".png") || cFileURL.endsWith(".jpg") || cFileURL.endsWith(".gif") || cFileURL.endsWith(".jpeg"))
				cFileURL += "/";

			con = WebUtil.Connect(cFileURL);
			con.setDoInput(true);

			con.connect();
			lastBitmapStatus = con.getResponseCode();
			if (lastBitmapStatus != HttpURLConnection.HTTP_OK) {
				lastError = cFileURL + " ERRO: " + lastBitmapStatus;
				Log.d(Util.APP, "getBitmap(" + cFileURL + ") Status: " + lastBitmapStatus);
				return null;
			} else {
				Bitmap bm = BitmapFactory.decodeStream(con.getInputStream());
				if (bm != null)
					Log.i(Util.APP, "getBitmap(" + cFileURL + ") OK " + bm.getWidth() + "x" + bm.getHeight());
				return bm;
			}
		} catch (Exception e) {
			Log.d(Util.APP, "getBitmap(" + cFileURL + ") ERRO ", e);
			throw e;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	@Deprecated
	public static Bitmap loadBitmap(String cFile, String this_) {
		// With a blank folder name the file is read from the base directory; otherwise from
		// /this_/cFile under it, so this_ = shop and cFile = pic.png give /shop/pic.png.
		if (this_ == null || this_.trim().length() <= 0)
			return loadBitmap(cFile);
		else
			return loadBitmap("/" + this_ + "/" + cFile);
	}

	@Deprecated
	public static Bitmap loadBitmap(String cFile) {
		if (cFile == null || "".equals(cFile))
			return null;

		// Files live under external storage plus Util.Path, the same base directory that
		// saveBitmap writes to.
		String cPath = Environment.getExternalStorageDirectory().getPath() + Util.Path;
		File pic = new File(cPath, cFile);

		try {
			if (pic.exists()) {
				FileInputStream in = new FileInputStream(pic);
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				Log.i(Util.APP, "loadBitmap(" + cFile + ") bmp: " + bmp.getWidth() + "x" + bmp.getHeight());
				return bmp;
			} else {
				Log.d(Util.APP, "loadBitmap(" + cFile + ") não existe");
				return null;
			}
		} catch (Exception e) {
			// A file that exists but fails to read or decode is deleted, so the next load
			// downloads it again. When decodeStream returns null, the size log above throws and
			// leads here too.
			if (pic.exists()) {
				Log.d(Util.APP, "loadBitmap(" + cFile + ") excluindo imagem corrompida!", e);
				pic.delete();
			}
			return null;
		}
	}

	/**
	 * Uses the same folder rule as loadBitmap(String, String), so a file saved here is found by
	 * the matching load call.
	 */
	public static Boolean saveBitmap(Bitmap bmp, String cFile, String this_) {
		if (this_ == null || this_.trim().length() <= 0)
			return saveBitmap(bmp, cFile);
		else
			return saveBitmap(bmp, "/" + this_ + "/" + cFile);
	}

	@SuppressLint("DefaultLocale")
	public static Boolean saveBitmap(Bitmap bmp, String cFile) {
		// Returns null rather than false when no file name is given, so callers can see three
		// outcomes.
		if (cFile == null || cFile.length() == 0)
			return null;

		FileOutputStream out = null;
		try {
			String cPath = Environment.getExternalStorageDirectory().getPath() + Util.Path;
			File pic = new File(cPath, cFile);
			// Creates only the immediate parent directory; mkdir does not create missing
			// ancestors.
			pic.getParentFile().mkdir();
			Log.i(Util.APP, "saveBitmap() " + pic.getAbsolutePath());

			// The format follows the lowercased extension: PNG is written lossless at quality 100
			// and JPEG at quality 85. Any other extension, including .jpeg, writes nothing and
			// returns false.
			if (cFile.toLowerCase().endsWith(".png")) {
				out = new FileOutputStream(pic);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else if (cFile.toLowerCase().endsWith(".jpg")) {
				out = new FileOutputStream(pic);
				bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
			} else
				return false;

			out.close();
			return true;
		} catch (Exception e) {
			Log.d(Util.APP, "saveBitmap(" + cFile + ") ERRO!", e);
			return false;
		} finally {
			// Closes the stream on every exit, including failures after it was opened; closing it
			// a second time after the close above has no effect.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.d(Util.APP, "saveBitmap(" + cFile + ") ERRO!", e);
				}
			}
		}
	}
}
