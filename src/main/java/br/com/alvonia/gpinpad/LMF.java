/*
 * Sends a parameterless LMF request and collects every PP_MFNAME parameter of the reply into a
 * read-only set of names.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class LMF extends Command {
  private static final String ID = "LMF";

  // Clear
  private final AbecsBuffer clrdata;

  /**
   * The request has no parameters, so its buffer is built once here and reused.
   */
  public LMF() {
    super(ID, false);
    this.clrdata = (new AbecsBuilder(ID)).build();
  }

  protected AbecsBuffer getCLRDATA() {
    return this.clrdata;
  }

  public LMF.Response send(Connection port) throws IOException {
    return (LMF.Response) super.send(port);
  }

  protected LMF.Response readResponse(Connection port) throws IOException {
    return new LMF.Response(super.readResponse(port));
  }

  public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {
    private final Set<String> fileSet;

    Response(br.com.alvonia.gpinpad.Response response) {
      super(response);
      // A TreeSet with CASE_INSENSITIVE_ORDER keeps names sorted regardless of case and merges
      // names that differ only by case, keeping the first one seen. For example, "a.bin" followed
      // by "A.BIN" leaves only "a.bin".
      Set<String> fileSet = new TreeSet(String.CASE_INSENSITIVE_ORDER);

      for (Parameter parameter : this.getParameters(32862)) {
        fileSet.add(((PP_MFNAME) parameter).toString());
      }

      this.fileSet = Collections.unmodifiableSet(fileSet);
    }

    public Set<String> getFileSet() {
      return this.fileSet;
    }

    public LMF getCommand() {
      return (LMF) super.getCommand();
    }

    /**
     * Lists the names only for status OK, in the set's case-insensitive order.
     */
    public String toString() {
      if (this.getStatus() != Status.OK) {
        return super.toString();
      } else {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append(" { ");
        int count = 0;

        for (String fileName : this.fileSet) {
          if (count > 0) {
            builder.append(", ");
          }

          builder
              .append("PP_MFNAME: \"")
              .append(fileName)
              .append("\"");
          ++count;
        }

        return builder.append(" }").toString();
      }
    }
  }
}
