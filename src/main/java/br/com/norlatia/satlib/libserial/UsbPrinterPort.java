/*
 * Declares what a caller does with a port: open it on a connection, read, write, set baud rate,
 * data bits, stop bits and parity, close it, and reach its driver. Every method but getDriver may
 * throw IOException.
 */
package br.com.norlatia.satlib.libserial;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One port of a USB-attached SAT, as a UsbPrinterDriver hands it out.
 */
public interface UsbPrinterPort {

    public UsbPrinterDriver getDriver();

    public void open(UsbDeviceConnection connection) throws IOException;

    public void close() throws IOException;

    public int read(final byte[] dest, final int length) throws IOException;

    public int write(final byte[] src, final int timeoutMillis) throws IOException;

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

}
