/*
 * Declares an empty event class with no fields or methods.
 */
package br.com.calvovio.pdv7;

public class DisponibilidadeEvent {
}
