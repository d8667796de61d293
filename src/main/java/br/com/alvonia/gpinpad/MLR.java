/*
 * Streams binary data to the pinpad as a sequence of MLR requests, each carrying one or more
 * SPE_DATAIN blocks. sendData reads the stream in chunks of up to 995 bytes and packs them into
 * one command until the running total would pass 1990 bytes. It then sends that command and starts
 * a new one. Each command is built lazily on its first getCLRDATA call, and after that addBlock
 * throws.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.io.InputStream;

public final class MLR extends Command {
  static final String ID = "MLR";
  private static final int MAX_DATA_PER_MLR = 1990;

  // Parameters
  private final AbecsBuilder builder = new AbecsBuilder(ID);
  private int payloadSize;

  // Clear
  private AbecsBuffer clrData;

  /**
   * Returns the last reply, the first non-OK reply, or null for an empty stream. Example with full
   * 995-byte reads of a 2500-byte stream: the first 995 bytes start a command and the next 995 are
   * added, for a total of 1990. The third read brings the total to 2500, past the limit, so the
   * 1990-byte command is sent and a new one starts with the remaining 510 bytes, which is sent
   * after the loop. An IOException is reported to the notifier and rethrown.
   */
  static Response sendData(
      Connection port, InputStream in, ConnectionThread.Notifier notifier) throws IOException {
    try {
      Response response = null;
      MLR cmd = null;
      byte[] data = new byte[995];
      int dataSize = 0;

      int readed;
      while ((readed = in.read(data)) != -1) {
        dataSize += readed;
        if (cmd == null) {
          cmd = new MLR(data, 0, readed);
        } else if (dataSize > MAX_DATA_PER_MLR) {
          response = cmd.send(port);
          if (notifier != null) {
            notifier.notifyCommandSend(cmd);
            notifier.notifyResponseRead(response);
          }

          // Stops at the first failing reply; the rest of the stream stays unread and unsent.
          if (!response.getId().equals(ID)
              || response.getStatusCode() != Response.Status.OK.getCode()) {
            return response;
          }

          cmd = new MLR(data, 0, readed);
          dataSize = readed;
        } else {
          cmd.addBlock(data, 0, readed);
        }
      }

      if (cmd != null) {
        response = cmd.send(port);
        if (notifier != null) {
          notifier.notifyCommandSend(cmd);
          notifier.notifyResponseRead(response);
        }
      }

      return response;
    } catch (IOException err) {
      if (notifier != null) {
        notifier.notifyError(err);
      }

      throw err;
    }
  }

  public static Response sendData(Connection port, InputStream in) throws IOException {
    return sendData(port, in, (ConnectionThread.Notifier) null);
  }

  public static Promise asyncSendData(ConnectionThread ct, final InputStream in) {
    return new Promise(
        ct.getNotifyExecutor(), (controller) -> {
          ct.execute(() -> {
            try {
              Response response =
                  MLR.sendData(ct.getConnection(), in, new ConnectionThread.Notifier(ct));
              // A null reply from an empty stream is rejected, not resolved.
              if (response != null && response.getId().equals(ID)
                  && response.getStatusCode() == Response.Status.OK.getCode()) {
                controller.resolve(response);
              } else {
                controller.reject(response);
              }
            } catch (IOException err) {
              controller.reject(err);
            }
          });
        });
  }

  public MLR(byte[] data, int offset, int length) {
    super(ID, false);
    this.builder.addParameter(new SPE_DATAIN(data, offset, length));
    this.payloadSize = length;
  }

  public MLR(byte[] data) {
    this(data, 0, data == null ? 0 : data.length);
  }

  /**
   * Refused once clrData exists, because the built buffer would not include the new block.
   * payloadSize is used only by toString.
   */
  public MLR addBlock(byte[] data, int offset, int length) throws IllegalStateException {
    if (this.clrData != null) {
      throw new IllegalStateException("Command already built");
    } else {
      this.builder.addParameter(new SPE_DATAIN(data, offset, length));
      this.payloadSize += length;
      return this;
    }
  }

  public MLR addBlock(byte[] data) throws IllegalStateException {
    return this.addBlock(data, 0, data.length);
  }

  protected AbecsBuffer getCLRDATA() {
    if (this.clrData == null) {
      this.clrData = this.builder.build();
    }

    return this.clrData;
  }

  public String toString() {
    return String.format("%s { payloadSize: %d }", super.toString(), this.payloadSize);
  }
}
