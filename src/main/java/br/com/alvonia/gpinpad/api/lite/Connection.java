/*
 * Carries framed packets between host and device over a byte stream pair supplied by subclasses.
 * Both streams are wrapped lazily: the input wrapper polls availability to enforce a per-read
 * timeout, and both wrappers mirror bytes to an optional logger. sendPacket frames data as STX,
 * payload, ETX and an XOR checksum, resending on NAK; readPacket parses the same framing and
 * answers a bad checksum or late byte with NAK. With a key set, payloads are AES-CBC encrypted
 * behind a length and CRC header and prefixed by DC2. A lock flag makes sendPacket refuse to send
 * until release or an answered sendCAN clears it.
 */
package br.com.alvonia.gpinpad.api.lite;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base class for ABECS connections.
 */
public abstract class Connection implements AutoCloseable {

  /**
   * Receives each byte crossing the wrapped streams, with in set to true for bytes read and false
   * for bytes written.
   */
  public interface Logger {

    void log(byte b, boolean in);
  }
  static final int ABECS_ACK = 6;
  static final int ABECS_CAN = 24;
  static final int ABECS_DC2 = 18;
  static final int ABECS_DC3 = 19;
  static final int ABECS_DC3_OFFSET = 32;
  /**
   * Also the AES block size, so encrypted payloads are padded to multiples of 16 bytes.
   */
  static final int ABECS_ENCRYPTION_KEY_SIZE = 16;
  static final int ABECS_EOT = 4;
  static final int ABECS_ETB = 23;
  static final int ABECS_NAK = 21;
  static final int ABECS_SYN = 22;
  static final int ALVONIA_NULL = 0;
  static final int ALVONIA_SOH = 1;
  static final int ALVONIA_STX = 2;
  static final int ALVONIA_ETX = 3;
  static final int ALVONIA_EOT = 4;
  static final int ALVONIA_ACK = 6;
  static final int ALVONIA_NAK = 21;
  static final int ALVONIA_ETB = 23;
  static final int ALVONIA_CAN = 24;
  static final int MAX_CAN_ATTEMPTS = 3;
  static final int MAX_NAK_ATTEMPTS = 3;
  /**
   * purge stops once no byte arrives for this long.
   */
  static final int PURGE_TIMEOUT_MILLIS = 500;
  static final int READ_PACKET_TIMEOUT_MILLIS = 10000;
  static final int SEND_PACKET_RESPONSE_TIMEOUT_MILLIS = 2000;
  static final IvParameterSpec ABECS_AES_IV = new IvParameterSpec(new byte[16]);
  /**
   * Adds timeout behaviour to available()-based polling, since the wrapped stream's own read may
   * block without limit.
   */
  static class InputStreamWrapper extends InputStream {

        private final InputStream wrapped;
    private final Logger logger;
    /**
     * With 0, read(boolean) neither sleeps nor times out: it keeps polling available() until data
     * arrives.
     */
    private long readTimeout = 0;

    private InputStreamWrapper(InputStream wrapped, Logger logger) {
      this.wrapped = wrapped;
      this.logger = logger;
    }
    private void setReadTimeout(long value) {
      if (value < 0) {
        String message = "Invalid timeout: " + value;
        throw new IllegalArgumentException(message);
      }
      readTimeout = value;
    }

    /**
     * Polls available() and sleeps between checks, throwing TimeoutException once readTimeout has
     * elapsed with no data; the nap is computed once from a tenth of the timeout with bounds 1 and
     * 500, e.g. 2000 ms gives a tenth of 200.
     */
    private int read(boolean log) throws IOException {
      Long start = null;
      long nap = 0;
      while (available() <= 0) {
        if (start == null) {
          start = System.currentTimeMillis();
          nap = Utils.truncate(readTimeout / 10L, 1L, 500L).longValue();
        }
        long duration = System.currentTimeMillis() - start;
        if (duration < readTimeout) {
          try {
            Thread.sleep(nap);
          } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into an
            // InterruptedIOException.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
          }
        } else if (readTimeout > 0) {
          throw new TimeoutException();
        }
      }
      int b = wrapped.read();
      // Only bytes actually received are logged, and skip passes false so skipped bytes are not
      // logged.
      if (log && (logger != null) && (b >= 0)) {
        logger.log((byte) b, true);
      }
      return b;
    }

    @Override
    public long skip(long n) throws IOException {
      long k = 0;
      // Skips by reading one byte at a time, so each byte waits up to the read timeout and end of
      // stream stops early.
      for ( ; k < n && read(false) >= 0; ++k);
      return k;
    }

    @Override
    public int available() throws IOException {
      return wrapped.available();
    }

    @Override
    public void close() throws IOException {
      wrapped.close();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
      int k = 0;
      for ( ; k < length; ++k)  {
        int b = read();
        if (b >= 0) {
          buffer[k + offset] = (byte) b;
        } else if (k == 0) {
          return -1;
        } else {
          break;
        }
      }
      return k;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
      return read(buffer, 0, buffer.length);
    }

    @Override
    public int read() throws IOException {
      return read(true);
    }

  }

  /**
   * Writes through to the wrapped stream first and logs afterwards, so a failed write logs
   * nothing.
   */
  static class OutputStreamWrapper extends OutputStream {

        private final OutputStream wrapped;
    private final Logger logger;

    private OutputStreamWrapper(OutputStream wrapped, Logger logger) {
      this.wrapped = wrapped;
      this.logger = logger;
    }

    @Override
    public void close() throws IOException {
      wrapped.close();
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
      wrapped.write(buffer, offset, length);
      if ((logger != null) && (buffer.length > 0)) {
        for (int k = 0; k < length; ++k) {
          logger.log(buffer[k + offset], false);
        }
      }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
      wrapped.write(buffer);
      if ((logger != null) && (buffer.length > 0)) {
        for (byte b : buffer) {
          logger.log(b, false);
        }
      }
    }

    @Override
    public void write(int i) throws IOException {
      wrapped.write(i);
      // Negative values are still written but are not logged.
      if ((logger != null) && (i >= 0)) {
        logger.log((byte) i, false);
      }
    }

    @Override
    public void flush() throws IOException {
      wrapped.flush();
    }

  }
  /**
   * init reads the logger field when get() is first called, after the constructor has assigned it,
   * and defers calling the subclass's getInputStream until then.
   */
  private final Utils.Lazy<InputStreamWrapper> inputStreamLazy = new Utils.Lazy<InputStreamWrapper>() {

    @Override
    protected InputStreamWrapper init() {
      return new InputStreamWrapper(getInputStream(), logger);
    }

  };
  private final Utils.Lazy<OutputStreamWrapper> outputStreamLazy = new Utils.Lazy<OutputStreamWrapper>() {

    @Override
    protected OutputStreamWrapper init() {
      return new OutputStreamWrapper(getOutputStream(), logger);
    }
    
  };
  /**
   * Negative values are rejected by the wrapper with IllegalArgumentException.
   */
  final void setReadTimeout(int millis) {
    inputStreamLazy.get().setReadTimeout(millis);
  }
  private final Logger logger;
  Map<String, Object> attributes = new HashMap<>();


  /**
   * Builds the plaintext as a two-byte length, a two-byte CRC16 of the data, the data and zero
   * padding, encrypts it with AES-CBC and returns DC2 followed by the ciphertext; the caller's
   * buffer position is restored through mark/reset. In cleartext mode the buffer is returned
   * unchanged.
   */
  final AbecsBuffer encryptCLRDATA(AbecsBuffer buffer) {
    if (!isSecure()) {
      return buffer;
    }

    Buffer.State state = buffer.mark();
    byte[] data = buffer.readBytes();
    buffer.reset(state);

    byte[] paddedData = new byte[AbecsBuffer.MAX_CAPACITY];
    AbecsBuffer abecsBuffer = new AbecsBuffer(paddedData, true);
    abecsBuffer.writeX(2, data.length);

    CRC16 crc = new CRC16(data);
    abecsBuffer.writeX(2, crc.get());
    abecsBuffer.write(data);

    // Padding always adds between 1 and 16 zeros: 10 data bytes give 14, padded by 2 to 16; 12
    // data bytes give 16, padded by a whole extra block to 32.
    int padding = data.length + 4;
    padding = padding + (ABECS_ENCRYPTION_KEY_SIZE - (padding % ABECS_ENCRYPTION_KEY_SIZE));
    padding -= (data.length + 4);
    for (int k = 0; k < padding; ++k)  {
      abecsBuffer.write((byte) ALVONIA_NULL);
    }

    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, encryptionKey, ABECS_AES_IV);
      AbecsBuffer output = new AbecsBuffer();
      output.write((byte) ABECS_DC2);
      // Only the bytes written into abecsBuffer are encrypted, not the whole MAX_CAPACITY array.
      byte[] encrypted = cipher.doFinal(paddedData, 0, abecsBuffer.availableRead());
      output.write(encrypted);
      return output;
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
             | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
      // No way
      throw new RuntimeException(e);
    }
  }

  /**
   * Expects DC2 followed by whole AES blocks, e.g. 33 bytes for two blocks; decrypts, reads the
   * length and CRC header, takes that many data bytes and checks their CRC16. The input buffer's
   * position is restored in every path that gets past the size check.
   */
  final AbecsBuffer decryptPKTDATA(AbecsBuffer buffer) {
    if (!isSecure()) {
      return buffer;
    }

    if ((buffer.availableRead() - 1) % ABECS_ENCRYPTION_KEY_SIZE != 0) {
      throw new ProtocolException("Invalid packet size");
    }

    Buffer.State state = buffer.mark();
    int b = buffer.readByte() & 0xFF;
    if (b != ABECS_DC2) {
      buffer.reset(state);
      throw new ProtocolException("Missing DC2");
    }

    try {
      byte[] encryptedData = buffer.readBytes();
      buffer.reset(state);

      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, encryptionKey, ABECS_AES_IV);
      byte[] decrypted = cipher.doFinal(encryptedData);

      AbecsBuffer abecsBuffer = new AbecsBuffer(decrypted, false);
      int length = abecsBuffer.readX(2).intValue();

      short datacrc = abecsBuffer.readX(2).shortValue();
      byte[] data = abecsBuffer.readBytes(length);

      if (datacrc != new CRC16(data).get()) {
        throw new ProtocolException("Invalid DATACRC");
      }

      return new AbecsBuffer(data, false);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
             | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
      // No way
      throw new RuntimeException(e);
    } catch (RuntimeException e) {
      throw new ProtocolException(e);
    }
  }

  /**
   * Null means cleartext mode.
   */
  private SecretKey encryptionKey = null;

  /**
   * locked may be true with lockCmd null when set through lock().
   */
  private boolean locked = false;
  private Command lockCmd = null;
  
  /**
   * Default constructor.
   */
  public Connection() {
    this(null);
  }

  public Connection(Logger logger) {
    this.logger = logger;
  }

  /**
   * Discards pending input until no byte arrives within the purge timeout.
   */
  public final synchronized void purge() throws IOException {
    // Reads and discards bytes until one read waits 500 ms without data; the timeout stays at 500
    // ms afterwards, so callers must set their own again.
    setReadTimeout(PURGE_TIMEOUT_MILLIS);
    InputStream is = inputStreamLazy.get();
    try {
      while(true) {
        is.read();
      }
    } catch (TimeoutException e) {
      // Do nothing
    }
  }

  /**
   * Is the connection encrypted?
   *
   * @return {@code true} if secure, {@code false} otherwise
   */
  public final synchronized boolean isSecure() {
    return encryptionKey != null;
  }

  /**
   * Sets the encryption key.
   *
   * @param key can be {@code null}
   */
  public final synchronized void setSecure(byte[] key) {
    // A null key clears encryption; any other length than 16, including empty, is rejected.
    if ((key != null) && (key.length != ABECS_ENCRYPTION_KEY_SIZE)) {
      throw new ProtocolException("Invalid key size: %d", key.length);
    }
    encryptionKey = ((key == null) || (key.length == 0)) ? null : new SecretKeySpec(key, "AES");
  }

  /**
   * Gets the lock command.
   * 
   * @return the lock command
   */
  final synchronized Command getLockCmd() {
    return lockCmd;
  }

  /**
   * Sets the command holding the lock and locks or releases the connection accordingly.
   * 
   * @param value  the blocking command that has set the lock
   * @throws IllegalArgumentException if {@code value} is not blocking
   */
  final synchronized void setLockCmd(Command value) {
    // Null clears both the lock and the command; a blocking command sets both.
    if ((value != null) && !value.isBlocking()) {
      String message = String.format("%s is not a blocking command", value.getId());
      throw new IllegalArgumentException(message);
    }
    locked = value != null;
    lockCmd = value;
  }

  /**
   * Connection is locked?
   * 
   * @return {@code true} if locked, {@code false} otherwise
   */
  public final synchronized boolean isLocked() {
    return locked;
  }

  /**
   * Locks the connection.
   * 
   * @throws IllegalStateException if already locked
   */
  public final synchronized void lock() throws IllegalStateException {
    // Sets the flag without recording a command, so the lock message then carries no command id.
    if (isLocked()) {
      String l = (lockCmd != null) ? String.format(" (%s)", lockCmd.getId()) : ""; 
      String message = String.format("Connection is already locked%s", l);
      throw new IllegalStateException(message);
    }
    locked = true;
  }

  /**
   * Releases the connection.
   *
   * @return {@code true} if released, {@code false} if already released
   */
  public final synchronized boolean release() {
    if (!locked) {
      return false;
    }
    locked = false;
    lockCmd = null;
    return true;
  }

  /**
   * Writes and flushes a CAN byte to the output stream, and then waits for an EOT
   * byte in response from the input stream.
   *
   * @throws IOException if all attempts fail
   */
  public final synchronized void sendCAN() throws IOException {
    // Sends up to three CAN bytes, each waiting 2 s for a reply; EOT releases the lock and ends
    // the loop, any other byte causes a purge, and a timeout just moves to the next attempt.
    OutputStream os = outputStreamLazy.get();
    InputStream is = inputStreamLazy.get();

    setReadTimeout(SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);
    boolean eot = false;
    for (int count = 0; !eot && (count < MAX_CAN_ATTEMPTS); ++count) {
      os.write(ALVONIA_CAN);
      os.flush();
      try {
        int response = is.read();
        if (response == ALVONIA_EOT) {
          release();
          eot = true;
        } else {
          purge();
          // Restores the response timeout that purge replaced with its 500 ms.
          setReadTimeout(SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);
        }
      } catch (TimeoutException e) {
        // Do nothing
      }
    }
    if (!eot) {
      throw new IOException("EOT not received");
    }
  }

  /**
   * Writes the buffered contents (encrypted if secure) as a packet to the output stream.
   *
   * @param abecsBuffer the buffered contents to write
   * @throws IllegalStateException if the connection is locked
   * @throws IOException           if the packet is rejected
   */
  public final synchronized void sendPacket(AbecsBuffer abecsBuffer) throws IllegalStateException, IOException {

    // Checked before encryption, so a locked connection writes nothing.
    if (isLocked()) {
      String l = (lockCmd != null) ? String.format(" (%s)", lockCmd.getId()) : ""; 
      String message = String.format("Connection is locked%s", l);
      throw new IllegalStateException(message);
    }

    if (isSecure()) {
      abecsBuffer = encryptCLRDATA(abecsBuffer);
    }

    // The caller's buffer position is left unchanged.
    Buffer.State state = abecsBuffer.mark();
    byte[] data = abecsBuffer.readBytes();
    abecsBuffer.reset(state);

    OutputStream os = outputStreamLazy.get();
    InputStream is = inputStreamLazy.get();

    setReadTimeout(SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);

    boolean ok = false;
    for (int count = 0; !ok && (count < MAX_NAK_ATTEMPTS); ++count) {
      // The checksum is the XOR of STX, every payload byte and ETX; payload {0x41} gives
      // 0x02^0x41=0x43, then ^0x03=0x40.
      int cks = ALVONIA_STX;
      os.write(ALVONIA_STX);
      for (int k = 0; k < data.length; ++k) {
        int b = data[k] & 0xFF;
        os.write(b);
        cks = cks ^ b;
      }
      os.write(ALVONIA_ETX);
      cks ^= ALVONIA_ETX;
      os.write((byte) cks);
      os.flush();

      // A timeout here is not retried and leaves sendPacket as TimeoutException; NAK resends the
      // whole frame, ACK ends the loop, and any other value including end of stream raises
      // ProtocolException.
      int response = is.read();
      System.out.println("Response " + response);
      switch (response) {
        case ALVONIA_ACK:
          System.out.println("ALVONIA_ACK ");
          ok = true;
          break;
        case ALVONIA_NAK:
          System.out.println("ALVONIA_NAK ");
          break;
        default: {
          throw new ProtocolException("Unknown packet response: 0x%02X", response); 
        }
      }
    }
    if (!ok) {
      throw new IOException("Packet was rejected");
    }
  }

  /**
   * Reads a packet from the input stream.
   *
   * @return the contents read
   *
   * @throws IOException                if an I/O error occurs
   */
  public final synchronized AbecsBuffer readPacket() throws IOException, TimeoutException {
    // Up to three attempts; each purges, clears the buffer and sends NAK after a checksum mismatch
    // or a late byte, and a successful frame returns without writing any reply byte.
    InputStream is = inputStreamLazy.get();
    OutputStream os = outputStreamLazy.get();

    boolean retry = false;

    AbecsBuffer abecsBuffer = new AbecsBuffer();
    for (int count = 0; count < MAX_NAK_ATTEMPTS; ++count) {
      retry = false;
      try {
        // Waits up to 100000 ms for STX and for the byte after it.
        setReadTimeout(READ_PACKET_TIMEOUT_MILLIS*10);

        int b = is.read();
        System.out.println("B = " + b );
        if (b == -1) throw new IOException("Port is not open");

        if (b != ALVONIA_STX) throw new ProtocolException("Expected STX, read 0x%02X", b);

        // The two bytes after STX enter the checksum but are never written into the returned
        // buffer.
        int cks = ALVONIA_STX ^ is.read() ;

        // From here on a timeout is answered with NAK instead of being thrown
        retry = true;
        cks = cks ^ is.read();

        // Later bytes must arrive within 2 s each.
        setReadTimeout(SEND_PACKET_RESPONSE_TIMEOUT_MILLIS);
        while (true) {
          b = is.read();
          if (b == ALVONIA_ETX) {
            break;
          }
          cks = cks ^ b ;
          System.out.println("PKTDATA") ;
          System.out.println( (byte) b) ;
          abecsBuffer.write( (byte) b) ;
        }
        // ETX also enters the checksum: STX, 0x10, 0x20, 0x41, ETX gives 0x02^0x10^0x20^0x41^0x03
        // = 0x70, and the returned buffer holds only 0x41.
        cks = cks ^ b ;
        System.out.println("CKS " + cks);
        
        b = is.read() ;
        System.out.println("B " + b);

        if ( cks == b ){
          System.out.println("Sucess");
          return abecsBuffer;
        }else{
          System.out.println("NAK");

          purge();

          abecsBuffer.clear();
          os.write(ALVONIA_NAK);
          os.flush();
          continue;
        }
      } catch (TimeoutException e) {
        // A timeout before the flag is set, while waiting for STX or the byte after it, ends
        // readPacket with TimeoutException.
        if (!retry) {
          throw e;
        }
      }
      // Reached only after a caught timeout with retry set, since success returns and a checksum
      // mismatch continues past this block.
      if (retry ) {
        System.out.println("Timeout");
        purge();
        abecsBuffer.clear();
        os.write(ALVONIA_NAK);
        os.flush();
      }
    }

    System.out.println( "Retorna");
    System.out.println( abecsBuffer ) ;
    throw new IOException("Packet was not received");
  }
  
  /**
   * Subclasses supply the raw streams that the lazy wrappers use.
   */
  protected abstract InputStream getInputStream();

  protected abstract OutputStream getOutputStream();

}
