/*
 * Adapts a Retrofit Callback to a then/catch pair: onResponse and onFailure end either in Resolve
 * with the body or in Reject with a message. Only HTTP 200 resolves; any other status, a network
 * failure or an exception while handling the response is rejected. With no PromiseCatch,
 * rejections are dropped, and after API.Configure both callbacks run on the main thread.
 */
package br.com.calvovio.pdv7.WS2;

import android.util.Log;

import br.com.calvovio.pdv7.WS2.Model.ErroResult;

import lib.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Promise<T> implements Callback<T> {
    PromiseThen<T> callResult;
    PromiseCatch callErro;
    private Boolean Only200ok;

    public Promise(PromiseThen<T> callResult, PromiseCatch callErro, Boolean Only200ok) {
        this.callResult = callResult;
        this.callErro = callErro;
        this.Only200ok = Only200ok;
    }

    /**
     * Without a catch handler every error is ignored, apart from the log written in onFailure.
     */
    public Promise(PromiseThen<T> callResult, Boolean Only200ok) {
        this.callResult = callResult;
        this.callErro = null;
        this.Only200ok = Only200ok;
    }

    /**
     * This form defaults Only200ok to true, so server error bodies are not read.
     */
    public Promise(PromiseThen<T> callResult, PromiseCatch callErro) {
        this.callResult = callResult;
        this.callErro = callErro;
        this.Only200ok = true;
    }

    public PromiseCatch GetCallCatch() {
        if (callErro != null) {
            return callErro;
        } else return null;
    }

    public void Resolve(T arg) {
        if (callResult != null)
            callResult.Then(arg);
    }

    public void Reject(String erro) {
        if (callErro != null) callErro.Catch(erro);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            int httpstatus = response.code();
            // Any other success code, such as 201 or 204, goes to the reject branch.
            if (httpstatus == 200)
                Resolve(response.body());
            else {
                if (!Only200ok) {
                    // A 500 with an empty body makes fromJson return null, giving "Erro HTTP
                    // Status: 500"; a body that is not JSON throws and ends in the catch as
                    // "onResponse() " plus the parser message.
                    String responseErrorBody = response.errorBody().string();
                    ErroResult err = API.gson.fromJson(responseErrorBody, ErroResult.class);
                    if (err != null)
                        Reject(err.Mensagem);
                    else Reject("Erro HTTP Status: " + httpstatus);
                } else
                    Reject("Erro HTTP Status: " + httpstatus);
            }
        } catch (Exception ex) {
            Log.e(Util.APP, ex.getMessage(), ex);
            Reject("onResponse() " + ex.getMessage());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable ex) {
        try {
            Log.e(Util.APP, ex.getMessage(), ex);
            Reject(ex.getMessage());
        } catch (Exception finalex) {
            Log.e(Util.APP, ex.getMessage(), finalex);
            Reject("onFailure() " + finalex.getMessage());
        }
    }
}
