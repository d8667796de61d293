package br.com.alvonia.gedi.interfaces;

/**
 * Power management module. No member of it is called here.
 */
public interface IPM {
}
