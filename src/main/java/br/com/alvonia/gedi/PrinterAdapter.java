/*
 * Declares no members of its own; subclasses implement IPRNTR directly.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.interfaces.IPRNTR;

public abstract class PrinterAdapter implements IPRNTR {
}
