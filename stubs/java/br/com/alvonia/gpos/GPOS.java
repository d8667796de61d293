// Stand-in for the vendor's POS handle: it only holds the device API, which GediInitThread sets.
package br.com.alvonia.gpos;

import br.com.alvonia.gedi.GEDI;

public class GPOS {
  public GEDI a;
}
