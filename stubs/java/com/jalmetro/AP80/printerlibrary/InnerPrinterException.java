// Stand-in for the vendor printer library's exception: the printer service cannot be bound.
package com.jalmetro.AP80.printerlibrary;

public class InnerPrinterException extends Exception {

    public InnerPrinterException(String message) {
        super(message);
    }
}
