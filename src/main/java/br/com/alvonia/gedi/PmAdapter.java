/*
 * Declares no members of its own; subclasses implement IPM directly.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.interfaces.IPM;

public abstract class PmAdapter implements IPM {
}
