/*
 * Sets the static WebTask.running flag to false when the application reports that it is
 * terminating.
 */
package br.com.calvovio.comanda1;

import android.app.Application;

import br.com.calvovio.pdv7.WebTask;

public class ComandaApplication extends Application {

    @Override
    public void onTerminate() {
        super.onTerminate();
        WebTask.running = false;
    }
}
