/*
 * Mutable record of five public String fields, with no constructor or validation.
 */
package br.com.alvonia.epwp.util;

public class Capk {
    public String rid;
    public String keyId;
    public String modul;
    public String exponent;
    public String checkSum;
}
