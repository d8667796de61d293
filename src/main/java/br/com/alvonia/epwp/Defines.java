/*
 * Empty interface in the epwp package; it declares no constants or methods.
 */
package br.com.alvonia.epwp;

public interface Defines {
}
