/*
 * Full-screen activity that shows a web page in a WebViewFragment, or an image when there is no
 * network. The title, address and image name come from intent extras on first creation and from
 * saved state after that. Each resume checks connectivity and picks either the page or the image
 * view. Pages get a JavaScript bridge that can pop up a dialog or close the activity.
 */
package lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFragment;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.daldelix.lib.R;

import static lib.Util.APP;

public class UrlActivity extends Activity{

    /**
     * Keys shared by the intent extras and the saved-state bundle.
     */
    public static final String TITULO = "titulo";
    public static final String URI = "uri";
    public static final String IMAGEM = "imagem";

    private String mTitulo;
    private String mUri;
    private String mImage;
    private LinearLayout mLayout;
    private WebViewFragment mWebViewFragment;
    /**
     * Created on the first offline resume and reused after that.
     */
    private ImageView mImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);
        mLayout = (LinearLayout) findViewById(R.id.url_main_layout);
        Button fechar = (Button) findViewById(R.id.url_btn_fechar);
        fechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if(savedInstanceState == null){
            // First creation needs an extras bundle on the intent; getExtras returns null when no
            // extras were added.
            Bundle bundle = getIntent().getExtras();
            mTitulo = bundle.getString(TITULO);
            mUri = bundle.getString(URI);
            mImage = bundle.getString(IMAGEM);
        } else {
            mTitulo = savedInstanceState.getString(TITULO);
            mUri = savedInstanceState.getString(URI);
            mImage = savedInstanceState.getString(IMAGEM);
        }
        setTitle(mTitulo);
        mWebViewFragment = new WebViewFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The fragment replaces the main layout's content; the offline image view is added later
        // into this same layout.
        ft.replace(R.id.url_main_layout, mWebViewFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebView mWebView = mWebViewFragment.getWebView();
        if(isNetworkAvailable()) {
            // The page comes back when the network does.
            mWebView.setVisibility(View.VISIBLE);
            if (mImageView != null)
                mImageView.setVisibility(View.GONE);
            // A plain WebViewClient keeps link clicks inside this WebView instead of handing them
            // to a browser.
            mWebView.setWebViewClient(new WebViewClient());
            addJavascriptInterface(mWebView);
            // The page is loaded again on every resume, not only the first.
            mWebView.loadUrl(mUri);
        }else if (mImageView != null) {
            // The image was added on an earlier resume.
            mWebView.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
        }else{
            mWebView.setVisibility(View.GONE);
            ImageView image = new ImageView(this);
            mImageView = image;
            mLayout.addView(image);
            // addView has already given the image default layout params, so they can be read here
            // and widened to fill the layout.
            ViewGroup.LayoutParams llp = image.getLayoutParams();
            llp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            image.setLayoutParams(llp);
            // Tapping the image closes the activity, the same as the close button.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlActivity.this.finish();
                }
            });
            // Hands the image name from the extras to CustomLayout.setImage, along with the new
            // view.
            CustomLayout.setImage(this, mImage, null, image);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated activity can restore all three values without its starting
        // intent.
        outState.putString(TITULO, mTitulo);
        outState.putString(URI, mUri);
        outState.putString(IMAGEM, mImage);
        super.onSaveInstanceState(outState);
    }

    /**
     * The page is the whole screen, so back closes it instead of taking the page off and leaving
     * a blank screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    private void addJavascriptInterface(WebView webView) {
        // @JavascriptInterface only takes effect from API 17; below that, JavaScript stays off and
        // no bridge is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setJavaScriptEnabled(true);
            // Page scripts reach the JsCallback methods through the global object jscallback, for
            // example jscallback.end().
            webView.addJavascriptInterface(new JsCallback(),
                    "jscallback");
        } else {
            Log.e(APP, "JavascriptInterface não disponível para API < 17");
        }
    }

    boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline; a connection still
        // being set up counts as online.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Bridge methods run on a WebView background thread, so each one posts its work to the UI
     * thread.
     */
    class JsCallback {

        @JavascriptInterface
        public void showDialog(final String titulo, final String mensagem) {
            UrlActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The title and message are the strings the page script passed in; OK only
                    // dismisses the dialog.
                    new AlertDialog.Builder(UrlActivity.this)
                            .setTitle(titulo)
                            .setMessage(mensagem)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }

        @JavascriptInterface
        public void end() {
            UrlActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UrlActivity.this.finish();
                }
            });
        }
    }
}
