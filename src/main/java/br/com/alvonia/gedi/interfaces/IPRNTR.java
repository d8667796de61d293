package br.com.alvonia.gedi.interfaces;

/**
 * Printer module. No member of it is called here.
 */
public interface IPRNTR {
}
