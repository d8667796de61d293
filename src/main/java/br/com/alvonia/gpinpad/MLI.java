/*
 * Starts a file transfer to the pinpad with an MLI request that names the file and describes it
 * through SPE_MFINFO. sendFile runs the whole exchange on one connection: MLI, then the file
 * contents as MLR chunks, then a closing MLE. It stops at the first reply that is not an OK for
 * the request just sent. asyncSendFile runs that chain on the connection thread and settles a
 * Promise with the final reply.
 */
package br.com.alvonia.gpinpad;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MLI extends Command {
  private static final String ID = "MLI";

  // Parameters
  private final SPE_MFNAME mfname;
  private final SPE_MFINFO mfinfo;

  // Clear
  private final AbecsBuffer clrdata;

  /**
   * Returns the first failing reply, or the MLE reply when every step succeeded. The notifier is
   * told about each command and its reply after the reply arrives. If the stream yields no bytes,
   * MLR.sendData returns null and the code goes straight to MLE.
   */
  private static Response sendFile(
      Connection port, File file, String fileName, ConnectionThread.Notifier notifier)
      throws IOException {
    Command cmd = new MLI(file, fileName);
    Response response = cmd.send(port);
    if (notifier != null) {
      notifier.notifyCommandSend(cmd);
      notifier.notifyResponseRead(response);
    }

    if (response.getId().equals(ID) && response.getStatusCode() == Response.Status.OK.getCode()) {
      // try-with-resources closes the file stream before MLE is sent, even when the MLR step fails
      // or throws.
      try (InputStream in = new FileInputStream(file)) {
        response = MLR.sendData(port, in, notifier);
        if (response != null && (!response.getId().equals(MLR.ID) || response.getStatusCode() != Response.Status.OK.getCode())) {
          return response;
        }
      }

      cmd = new MLE();
      response = cmd.send(port);
      if (notifier != null) {
        notifier.notifyCommandSend(cmd);
        notifier.notifyResponseRead(response);
      }

      return response;
    } else {
      return response;
    }
  }

  public static Response sendFile(Connection port, File file, String fileName) throws IOException {
    return sendFile(port, file, fileName, (ConnectionThread.Notifier) null);
  }

  public static Promise asyncSendFile(ConnectionThread ct, final File file, final String fileName) {
    return new Promise(
        ct.getNotifyExecutor(), (controller) -> {
          ct.execute(() -> {
            try {
              Response response =
                  sendFile(ct.getConnection(), file, fileName, new ConnectionThread.Notifier(ct));
              // Only an OK MLE reply counts as success. A failed MLI or MLR reply is passed to
              // reject as it is, and an IOException rejects with the exception.
              if (response.getId().equals(MLE.ID)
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

  /**
   * Both parameters are required and are encoded into the buffer immediately, so the instance
   * never changes after construction.
   */
  public MLI(SPE_MFNAME mfname, SPE_MFINFO mfinfo) {
    super(ID, false);
    if (mfname == null) {
      throw new IllegalArgumentException("Missing SPE_MFNAME");
    } else if (mfinfo == null) {
      throw new IllegalArgumentException("Missing SPE_MFINFO");
    } else {
      this.mfname = mfname;
      this.mfinfo = mfinfo;
      this.clrdata = (new AbecsBuilder(ID)).addParameter(mfname).addParameter(mfinfo).build();
    }
  }

  public MLI(File file, String name) throws IOException {
    this(new SPE_MFNAME(name), new SPE_MFINFO(file));
  }

  public MLI(InputStream in, String name, SPE_MFINFO.FileType type) throws IOException {
    this(new SPE_MFNAME(name), new SPE_MFINFO(in, type));
  }

  public SPE_MFNAME getSPE_MFNAME() {
    return this.mfname;
  }

  public SPE_MFINFO getSPE_MFINFO() {
    return this.mfinfo;
  }

  protected AbecsBuffer getCLRDATA() {
    return this.clrdata;
  }

  public String toString() {
    return String.format(
        "%s { SPE_MFNAME: \"%s\", SPE_MFINFO: { %s } }", super.toString(), this.mfname, this.mfinfo);
  }
}
