/*
 * Maps ISO 4217 numeric currency codes to one shared parameter instance per code. The static block
 * indexes every Currency known to the JDK by numeric code. getInstance returns the cached instance
 * or creates one, and the constructor registers itself in PARAM_CODE_MAP under the same lock, so
 * one code yields one object. FACTORY decodes a 3-digit numeric field from another parameter into
 * that cached instance and leaves the source buffer where it started.
 */
package br.com.alvonia.gpinpad;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public final class SPE_TRNCURR extends Parameter {
  public static final int ID = 0x0022;

  static final Map<Integer, Currency> CURRENCY_CODE_MAP = new HashMap<>();
  static final Map<Integer, SPE_TRNCURR> PARAM_CODE_MAP = new HashMap<>();
  static final Factory FACTORY;

  static {
    for (final Currency currency : Currency.getAvailableCurrencies())
      CURRENCY_CODE_MAP.put(currency.getNumericCode(), currency);

    FACTORY = parameter -> {
      if (parameter.getId() != ID)
        throw new RuntimeException(String.format("Unexpected ID: 0x%04X (expected: 0x%04x)", parameter.getId(), ID));

      final AbecsBuffer data = parameter.getParamData();
      final Buffer.State state = data.mark();

      // The field is exactly three numeric positions; any other length is a protocol error.
      if (data.availableRead() != 3)
        throw new ProtocolException("Invalid data length: %d (expected: 3)", data.availableRead());

      try {
        final int numericCode = data.readN(3).intValue();
        final SPE_TRNCURR currency = SPE_TRNCURR.getInstance(numericCode);

        // A code with no JDK Currency has no instance, so decoding fails rather than returning
        // null.
        if (currency == null)
          throw new UnsupportedOperationException(String.format("Unsupported currency code: %03d", numericCode));

        return currency;

      } finally {
        data.reset(state);
      }
    };
  }

  // ---

  // 3 positions (3) Numeric (ISO4217)
  public static SPE_TRNCURR getInstance(int numericCode) {
    // The lock covers both lookup and creation, and the constructor re-enters the same monitor to
    // register itself. Two threads therefore cannot create two instances for one code.
    synchronized (PARAM_CODE_MAP) {
      SPE_TRNCURR instance = PARAM_CODE_MAP.get(numericCode);

      if (instance == null) {
        final Currency currency = CURRENCY_CODE_MAP.get(numericCode);

        // Unknown numeric codes return null and create nothing.
        if (currency != null)
          instance = new SPE_TRNCURR(currency);
      }

      return instance;
    }
  }

  // ISO4217
  public static SPE_TRNCURR getInstance(String currencyCode) {
    if (currencyCode == null)
      return null;

    try {
      // For example, "BRL" resolves to numeric code 986 and then to the cached instance. A string
      // the JDK does not recognise makes Currency.getInstance throw, which yields null.
      return getInstance(Currency.getInstance(currencyCode).getNumericCode());

    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  // ---

  private final Currency currency;

  SPE_TRNCURR(Currency currency) {
    super(ID, 3);

    if (currency == null)
      throw new IllegalArgumentException("Missing currency");

    this.currency = currency;

    getParamData().writeN(3, currency.getNumericCode());

    synchronized (PARAM_CODE_MAP) {
      // put returning an earlier value means an instance for this code already existed, which the
      // locked getInstance path is meant to prevent.
      if (PARAM_CODE_MAP.put(currency.getNumericCode(), this) != null)
        throw new RuntimeException("This point should not have been reached");
    }
  }

  public Currency getCurrency() {
    return currency;
  }

  @Override
  public String toString() {
    return String.format("%03d (%s)", currency.getNumericCode(), currency.getCurrencyCode());
  }
}
