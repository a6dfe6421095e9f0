/*
 * Receives the value Promise.Resolve passes on, the decoded body of an HTTP 200 response.
 */
package br.com.calvovio.pdv7.WS2;

public interface PromiseThen<T> {
    void Then(T arg);
}
