/*
 * Receives the message passed to Promise.Reject, from the server's ErroResult or a local
 * exception.
 */
package br.com.calvovio.pdv7.WS2;

public interface PromiseCatch {
    void Catch(String erro);
}
