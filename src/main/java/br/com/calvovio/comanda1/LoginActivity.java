/*
 * Runs the login screen: it picks terminal or comanda mode from the "terminal" preference,
 * collects a code on the on-screen keypad and hands it to AutenticacaoServices, then acts on the
 * string left in autenticacao.result when Then is called. A "PDV OK" result starts LoadServices
 * and polls its status every 30 ms through run() until loading ends. A "download:" result builds
 * an APK link and, once storage write permission is held, queues it with DownloadManager. urlAPK
 * and changePermissions are shared between Then, onRequestPermissionsResult and downloadUpdate,
 * and a broadcast receiver opens the installer when the queued download succeeds.
 */
package br.com.calvovio.comanda1;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calvovio.pdv7.FragmentTeclado;
import br.com.calvovio.pdv7.Services.AutenticacaoServices;
import br.com.calvovio.pdv7.Services.LoadServices;
import br.com.calvovio.pdv7.TipoPDV;
import br.com.calvovio.pdv7.WS2.PromiseThen;
import br.com.calvovio.pdv7.WebDispositivo;
import br.com.calvovio.pdv7.WebTerminal;

import java.io.File;

import lib.Util;

/**
 * Serves as its own keypad click listener, authentication callback (PromiseThen<Boolean>) and
 * polling task (Runnable), so all three roles share the activity's views and fields.
 */
public class LoginActivity extends Activity implements View.OnClickListener, PromiseThen<Boolean>, Runnable {
    /**
     * Request code sent with the storage permission request and checked in
     * onRequestPermissionsResult to recognise the reply.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;

    TextView tvInfo;
    Button btEnter;

    FragmentTeclado fTeclado;

    AutenticacaoServices autenticacao;

    /**
     * Created in Then on the UI thread before the first run(), so each reposted poll runs on that
     * same thread.
     */
    Handler thrMonitor;

    /**
     * APK link built in Then from a "download:" result; it is kept so the delayed download after
     * permission approval can reach it, and it is cleared once that attempt ends.
     */
    String urlAPK;
    /**
     * Set on the first granted permission reply so that repeated replies do not queue the download
     * twice.
     */
    Boolean changePermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        urlAPK = null;
        changePermissions = false;

        SharedPreferences p =  PreferenceManager.getDefaultSharedPreferences(this);

        // The mode is read before any other setup because it sets Util.APP, WebDispositivo.tipoPdv
        // and the orientation; MesaComandaActivity reads the same tipoPdv to pick its orientation
        // and its order screen.
        if (p.getBoolean("terminal", false)) {
            Util.APP = "PDV7-Terminal";
            WebDispositivo.tipoPdv = TipoPDV.TERMINAL;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            Util.APP = "PDV7-Comanda";
            WebDispositivo.tipoPdv = TipoPDV.COMANDA;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        fTeclado   = (FragmentTeclado)getFragmentManager().findFragmentById(R.id.ftc);
        fTeclado.Configure(true, true, 10);

        btEnter   = (Button)findViewById(R.id.btEnter);
        btEnter.setOnClickListener(this);
        // Stays hidden until authentication fails or loading ends; Then and run() make it visible
        // again.
        btEnter.setVisibility(View.INVISIBLE);

        tvInfo   = (TextView)findViewById(R.id.tvInfo);
        tvInfo.setVisibility(View.VISIBLE);

        // This activity is passed both as the context and as the callback, so the service can
        // report back through Then.
        autenticacao = new AutenticacaoServices(LoginActivity.this, tvInfo, LoginActivity.this);
        autenticacao.Init();
    }

    @Override
    public void Then(Boolean sucesso) {
        if (!sucesso) {
            tvInfo.setText(autenticacao.result);
            btEnter.setVisibility(View.VISIBLE);
        }
        else if (autenticacao.result.equals("EXIT")) {
           // finish() is overridden to also exit the process.
           finish();
        }
        else if (autenticacao.result.equals("CONFIG")) {
            Util.StartActivityAnim(LoginActivity.this, MyConfig.class);
        }
        else if (autenticacao.result.equals("PDV OK")) {
            btEnter.setVisibility(View.INVISIBLE);
            WebTerminal.initSQLite(this);
            LoadServices.Start(this);

            // Polling starts with a direct run() call; run() then reschedules itself on this
            // handler.
            thrMonitor = new Handler();
            run();
        }
        else if (autenticacao.result.equals("OK")) {
            Util.StartActivityAnim(LoginActivity.this, MesaComandaActivity.class);
        }
        else if (autenticacao.result.indexOf("download:") == 0) {
            urlAPK = "http://" + WebTerminal.server + "/" + autenticacao.result.substring(9);

            String cMsg = "<b>Versão Desatualizada</b><br/><a href='" + urlAPK + "'>Clique aqui para baixar</a>";

            // The link stays on screen as a manual fallback if the automatic download cannot
            // start.
            tvInfo.setText(Html.fromHtml(cMsg));
            tvInfo.setMovementMethod(LinkMovementMethod.getInstance());

            try {
                if (canReadWriteExternal()) {
                    downloadUpdate(urlAPK);
                } else {
                    // In this case the download starts from onRequestPermissionsResult once the
                    // user grants the permission.
                    requestPermission();
                }
            }
            catch (Exception ex) {
                Log.e(Util.APP, "Erro no download automatico", ex);
            }
        }
    }

    @Override
    public void run() {
        tvInfo.setText(LoadServices.LoadStatus);

        if (LoadServices.LoadStatus.equals("OK")) {
            btEnter.setVisibility(View.VISIBLE);
        }
        else if (LoadServices.LoadError != null) {
            br.com.calvovio.pdv7.Error.Show(LoginActivity.this, LoadServices.LoadError);
            btEnter.setVisibility(View.VISIBLE);
        }
        else {
            thrMonitor.postDelayed(this, 30);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only leaves while idPDV is 0; once a device id is set, a toast tells the user to
        // enter the password to exit.
        if (WebDispositivo.idPDV==0)
            super.onBackPressed();
        else
            Toast.makeText(LoginActivity.this, "Digite a senha para sair", Toast.LENGTH_LONG).show();
    }

    @Override
    public void finish() {
        // System.exit(0) ends the whole process, so every finish() of this screen stops the app
        // rather than just closing the activity; this includes the "EXIT" result and the installer
        // handoff.
        super.finish();

        System.exit(0);
    }

    @Override
    public void onClick(View v) {
        Util.Vibrate(this,100);

        autenticacao.ValidaUsuario(fTeclado.getValor());

        fTeclado.clear();
    }

    /*****************************************************************************************************************************
     * CONTROLE DE NATIVIDADE DE ATUALIZAÇÃO DO APK
     *******************************************************************************************************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            switch (requestCode) {
                case REQUEST_WRITE_PERMISSION:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (changePermissions) {
                            return;
                        }
                        changePermissions = true;
                        Toast.makeText(this, "Gravação permitida", Toast.LENGTH_SHORT).show();
                        // The download is queued 1000 ms later, and urlAPK is cleared in finally
                        // whether or not downloadUpdate threw.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    downloadUpdate(urlAPK);
                                } catch (Exception ex) {
                                    Log.e(Util.APP, "Erro ao baixar a atualização", ex);
                                } finally {
                                    urlAPK = null;
                                }
                            }
                        }, 1000);
                    }
            }
        }
        catch(Exception ex) {

        }
    }

    private void requestPermission() {
        // Runtime permission requests exist from Android 6.0 (API 23); below that nothing is
        // requested, which matches canReadWriteExternal returning true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        }
    }

    private boolean canReadWriteExternal() {
        // Below API 23 the storage permission is granted at install, so only newer versions check
        // it at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //if android is less than 6.0
            return true;
        }
        else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else
                return true;
        }
    }

    /**
     * Queues the APK with DownloadManager into the public Downloads folder, then registers a
     * receiver that opens the package installer when that download reports success. It shows a
     * Toast, so it needs a looper thread; both callers run on the UI thread.
     */
    public void downloadUpdate(String url)
    {
        Toast.makeText(this, "Gravando nova versão na pasta Download...", Toast.LENGTH_LONG).show();

        // A trailing "?" is dropped so that it does not end up in the file name.
        if (url.endsWith("?"))
            url = url.substring(0,url.length()-1);

        int ndx = url.indexOf("comanda-");

        String fileName = "update.apk";

        if (ndx > 0)
            fileName = url.substring(ndx);

        final Uri uri;

        File file;

        DownloadManager.Request request;

        final DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);

        String         filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/";
        uri                     = Uri.parse("file://"+filePath + fileName);
        file                    = new File(filePath + fileName);

        // Any earlier file at the destination path is removed before the download is queued.
        if (file.exists())
            file.delete();

        request = new DownloadManager.Request(Uri.parse(url));

        request.setDescription("Baixando Atualização");
        request.setTitle("PDV7");
        // Restricted to Wi-Fi, so on mobile data the download waits until Wi-Fi is available.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(uri);

        // This id ties the completion broadcast back to this request.
        final long downloadId = dm.enqueue(request);

        // Final copy of fileName for the anonymous receiver, because fileName itself is reassigned
        // above.
        final String      sfileName = fileName;

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                Cursor c = null;
                try {
                    DownloadManager.Query q = new DownloadManager.Query();

                    q.setFilterById(downloadId);

                    c = dm.query(q);

                    if (!c.moveToFirst()) {
                        return;
                    }

                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    if (DownloadManager.STATUS_SUCCESSFUL != status) {
                        return;
                    }

                    String          localFilename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The column holds a file:// URI; its path is the file.
                        Uri installUri = FileProvider.getUriForFile(ctxt,
                                "br.com.calvovio.comanda1.provider",
                                new File(Uri.parse(localFilename).getPath())
                        );

                        Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);

                        // Grants the installer read access to the content URI.
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        install.setDataAndType(installUri, dm.getMimeTypeForDownloadedFile(downloadId));

                        startActivity(install);

                        // The receiver is unregistered before finish() ends the process.
                        unregisterReceiver(this);

                        LoginActivity.this.finish();

                    }
                    else {
                        Intent o = new Intent(Intent.ACTION_VIEW);
                        o.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        o.setDataAndType(uri, "application/vnd.android.package-archive");

                        startActivity(o);

                        unregisterReceiver(this);

                        LoginActivity.this.finish();
                    }
                }
                catch(Exception ex) {
                    // On failure the file name is appended to tvInfo so the user can find the
                    // download manually.
                    Log.e(Util.APP, "Erro no recebimento do download automatico", ex);

                    tvInfo.append(Html.fromHtml("<br/><br/>Atualização em Download: <b>" + sfileName + "</b>"));
                }
                finally {
                    // The cursor is closed on every path, including the early returns.
                    if (c != null)
                        c.close();
                }
            }
        };

        // Registered only after the request is queued; it hears every completed download until one
        // matching downloadId succeeds.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
