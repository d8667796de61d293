/*
 * Provides a raw USB bulk-transfer port for the SAT device. `open` claims every interface on the
 * given connection and takes its endpoints from the last interface. `read` and `write` then move
 * bytes over the bulk IN and OUT endpoints, and `close` drops the connection. `read` keeps surplus
 * bytes from one 4096-byte transfer in `readBuffer` between calls, so leftover data belongs to
 * this instance. The modem-line and serial-parameter methods do nothing, because this link has no
 * such lines.
 */
package br.com.norlatia.satlib.libserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

public abstract class CommonPrinterClass extends CommonPort {
    
    private UsbEndpoint mControlEndpoint;
    private UsbEndpoint mInterruptEndpoint;
    private UsbEndpoint mReadEndpoint;
    private UsbEndpoint mWriteEndpoint;

    private final boolean mEnableAsyncReads = false;
    /**
     * Holds the bytes from the last bulk transfer. `readSize` counts how many are still unread,
     * always starting at index 0.
     */
    private byte[] readBuffer = new byte[4096];
    private int readSize = 0;

    public CommonPrinterClass(UsbDevice device, int portNumber) {
        super(device, portNumber);
    }
    
    /**
     * Only one open is allowed at a time. If any claim throws, the finally block resets
     * `mConnection` to null, so `open` can be tried again.
     */
    public void open(UsbDeviceConnection connection) throws IOException {
        if(mConnection != null) {
            throw new IOException("Already open");
        }
        mConnection = connection;
        boolean opened = false;
        try {
            for (int i=0;i<mDevice.getInterfaceCount();i++) {
                UsbInterface mInterface = mDevice.getInterface(i);
                // The claim is forced, so a kernel driver holding the interface is detached first.
                if (!mConnection.claimInterface(mInterface, true)) {
                    throw new IOException("Could not claim interface.");
                }
            }
            // endpoints are taken from the last interface
            final int numInterfaces = mDevice.getInterfaceCount();
            UsbInterface intf = mDevice.getInterface(numInterfaces-1);
            for(int i = 0; i < intf.getEndpointCount(); i++) {
                UsbEndpoint ep = intf.getEndpoint(i);
                // A bulk IN endpoint becomes the read side and any other bulk endpoint becomes the
                // write side. If there are several of one kind, the last one seen wins.
                if(ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if(ep.getDirection() == UsbConstants.USB_DIR_IN)
                        mReadEndpoint = ep;
                    else
                        mWriteEndpoint = ep;
                } else if(ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    mInterruptEndpoint = ep;
                } else if(ep.getType() == UsbConstants.USB_ENDPOINT_XFER_CONTROL) {
                    mControlEndpoint = ep;
                }
            }
            opened = true;
        } finally {
            if(!opened) {
                mConnection = null;
            }
        }
    }

    /**
     * `mConnection` is nulled even when `close` throws, so a later `open` is accepted.
     */
    public void close() throws IOException {
        if(mConnection == null) {
            throw new IOException("Already closed");
        }
        try {
            mConnection.close();
        } finally {
            mConnection = null;
        }
    }

   /**
    * Loops until `length` bytes are copied or a transfer returns a negative count. Buffered bytes
    * are served first, and a new 1 ms bulk transfer is made only when the buffer is empty. For
    * example, if 10 bytes are buffered and `length` is 4, the 4 bytes are copied and 6 shift to
    * the front. A following call with `length` 8 takes those 6, sets `readSize` to 0, and
    * transfers again for the last 2.
    */
   public int read(final byte[] dest, final int length) throws IOException {
            try{
            synchronized (mReadBufferLock) {
                int len = 0;
                while(len < length){
                    int requestTotal = length - len;
                    if(this.readSize <= 0){
                        this.readSize = mConnection.bulkTransfer(mReadEndpoint, this.readBuffer, 4096, 1);
                        if(this.readSize <0){
                            break;
                        }
                    }
                        if(this.readSize < requestTotal){
                        System.arraycopy(this.readBuffer, 0, dest, len, this.readSize);
                        len += this.readSize;
                            this.readSize = 0;
                        } else {
                        System.arraycopy(this.readBuffer, 0, dest, len, requestTotal);
                                len += requestTotal;
                        this.readSize -= requestTotal;
                        // keep the unread rest at the start of the buffer
                        System.arraycopy(this.readBuffer, requestTotal, this.readBuffer, 0, this.readSize);
                    }    
                }
                // When nothing arrived, the call waits one second before returning 0.
                if(len ==0){
                    Thread.sleep(1000);
                }

                return len;
                }
            }catch(InterruptedException ex){
                Thread.currentThread().interrupt();
                return 0;
            }catch(Exception ex){
                throw new IOException(ex);
            }
    }

    /**
     * Sends the whole array in one bulk transfer and returns Android's result: the bytes sent, or
     * a negative value on failure.
     */
    public int write(final byte[] src, final int timeoutMillis) throws IOException {
        synchronized (mWriteBufferLock) {
            return mConnection.bulkTransfer(mWriteEndpoint, src, src.length, timeoutMillis);
        }
    }

    public boolean getCD() throws IOException
    {
        return false;
    }

    public boolean getCTS() throws IOException
    {
        return false;
    }

    public boolean getDSR() throws IOException
    {
        return false;
    }

    public boolean getDTR() throws IOException
    {
        return false;
    }

    public boolean getRI() throws IOException
    {
        return false;
    }

    public boolean getRTS() throws IOException
    {
        return false;
    }

    public void setDTR(boolean value) throws IOException
    {
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException
    {
    }

    public void setRTS(boolean value) throws IOException
    {
    }

    /**
     * Reports success without discarding anything, so any bytes left in `readBuffer` stay there.
     */
    public boolean purgeHwBuffers(boolean flushRX, boolean flushTX) throws IOException
    {
      
      return true;
    }

}
