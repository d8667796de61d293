/*
 * Builds an FCX request from a required option string plus an optional ARC, EMV data, tag list and
 * timeout, and wraps the pinpad's reply. The setters are fluent, each accepts one call, and all
 * must come before the first getCLRDATA, which lays out the body once and caches it; after that
 * every setter throws. readResponse wraps the reply so a message with ID "NTM" exposes its
 * notification text, while an OK FCX reply exposes its result flags, EMV data and issuer results
 * looked up by parameter identifier.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <h3>ABECS Message FCX</h3>
 */
public final class FCX extends Command {

  // <editor-fold defaultstate="collapsed" desc="Attributes">
  static final String ID = "FCX";

  //region Data / Parameters
  final SPE_FCXOPT options;
  /**
   * Optional parameters; null means unset, and getCLRDATA leaves an unset one out of the body.
   */
  SPE_ARC arc;
  SPE_EMVDATA emvData;
  SPE_TAGLIST tagList;
  SPE_TIMEOUT timeout;
  /**
   * Built body; once non-null it marks the command as built and freezes every setter.
   */
  AbecsBuffer clrdata;
  //endregion
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="FCX::ctor">
  public FCX(final String fcxOpt) {
    super(ID, true);
    options = new SPE_FCXOPT(fcxOpt);
  }
  // </editor-fold>

  private void checkCommandBuilt() throws IllegalStateException {
    // Called first by every setter, so nothing can change after the body has been built and
    // cached.
    if (clrdata != null) {
      throw new IllegalStateException("Command already built");
    }
  }

  /**
   * Rejects a second assignment of the same property, even with an equal value; it runs after
   * checkCommandBuilt, so a built command reports that error first.
   */
  private void checkPropertySet(final Object property) throws IllegalStateException {
    if (property != null) {
      throw new IllegalStateException("Property already set");
    }
  }

  public String getOptions() {
    return options.getStrFlags();
  }

  public String getARC() {
    return arc == null ? null : arc.getARC();
  }

  public FCX setARC(final String arc) throws IllegalStateException  {
    checkCommandBuilt();
    checkPropertySet(this.arc);
    this.arc = new SPE_ARC(arc);
    return this;
  }

  public byte[] getEmvData() {
    return emvData == null ? null : emvData.getData();
  }

  public FCX setEmvData(final byte[] data) throws IllegalStateException {
    checkCommandBuilt();
    checkPropertySet(emvData);
    emvData = new SPE_EMVDATA(data);
    return this;
  }

  public FCX setEmvData(final String hex) {
    checkCommandBuilt();
    checkPropertySet(emvData);
    emvData = new SPE_EMVDATA(hex);
    return this;
  }

  public byte[] getTagList() {
    return  tagList == null ? null : tagList.getData();
  }

  public FCX setTagList(final byte[] data) throws IllegalStateException {
    checkCommandBuilt();
    checkPropertySet(tagList);
    tagList = new SPE_TAGLIST(data);
    return this;
  }

  public FCX setTagList(final String hex) {
    checkCommandBuilt();
    checkPropertySet(tagList);
    tagList = new SPE_TAGLIST(hex);
    return this;
  }

  public int getTimeout() {
    // Returns -1 when no timeout was set.
    return timeout == null ? -1 : timeout.getTimeout();
  }

  public FCX setTimeout(final int millis) throws IllegalStateException {
    checkCommandBuilt();
    checkPropertySet(timeout);
    timeout = new SPE_TIMEOUT(millis);
    return this;
  }

  @Override
  public Response send(final Connection connection) throws IOException {
    return (Response) super.send(connection);
  }

  @Override
  protected AbecsBuffer getCLRDATA() {
    // Built only once; later calls, including repeated sends, reuse the cached buffer.
    if (clrdata == null) {
      final AbecsBuilder builder = new AbecsBuilder(ID);
      builder.addParameter(options);
      if (arc == null) {
        // Options '0' and '1' require an ARC
        final char fcxRes = options.getStrFlags().charAt(0);
        // The exception is thrown before clrdata is assigned, so the command stays unbuilt and
        // setARC can still be called before trying again.
        if (fcxRes == 0x30 || fcxRes == 0x31) {
          throw new IllegalStateException("Missing ARC");
        }
      } else {
        builder.addParameter(arc);
      }
      // Optional parameters are appended in a fixed order after the options: ARC, EMV data, tag
      // list, timeout.
      if (emvData != null) {
        builder.addParameter(emvData);
      }
      if (tagList != null) {
        builder.addParameter(tagList);
      }
      if (timeout != null) {
        builder.addParameter(timeout);
      }
      clrdata = builder.build();
    }
    return clrdata;
  }

  @Override
  public Response readResponse(final Connection connection) throws IOException {
    final Response rsp;
    final br.com.alvonia.gpinpad.Response parsedRsp = super.readResponse(connection);
    // A null from the base reader is passed through instead of being wrapped.
    if (parsedRsp == null) {
      rsp = null;
    } else {
      rsp = new Response(parsedRsp);
    }
    return rsp;
  }

  @Override
  public String toString() {
    // A LinkedHashMap keeps insertion order, so fields always print in the order the parameters
    // are sent, with unset ones shown as "(UNDEFINED)".
    final Map<String,Object> map = new LinkedHashMap<>();
    map.put("SPE_FCXOPT", options);
    map.put("SPE_ARC", arc);
    map.put("SPE_EMVDATA", emvData);
    map.put("SPE_TAGLIST", tagList);
    map.put("SPE_TIMEOUT", timeout);
    final StringBuilder sb = new StringBuilder(super.toString()).append(" { ");
    int count = 0;
    for (Map.Entry<String,Object> entry: map.entrySet()) {
      if (count > 0) {
        sb.append(", ");
      }
      if (entry.getValue() instanceof SPE_DSPMSG) {
        final String value = String.format("\"%s\"",entry.getValue().toString());
        sb.append(entry.getKey()).append(": ").append(value);
      } else {
        sb.append(entry.getKey()).append(": ").append(entry.getValue() == null ? "(UNDEFINED)" : entry.getValue().toString());
      }
      count++;
    }
    return sb.append(" }").toString();
  }

  // <editor-fold defaultstate="collapsed" desc="FCX::Response">
  public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse {

    final String notificationMessage;

    Response(final br.com.alvonia.gpinpad.Response response) {
      super(response);
      // The cast assumes that the base response for an "NTM" reply is a Notification; any other
      // type fails with ClassCastException.
      if (getId().equals("NTM")) {
        notificationMessage = ((br.com.alvonia.gpinpad.Response.Notification) response).getMessage();
      } else {
        notificationMessage = null;
      }
    }

    public String getNotificationMessage() {
      return notificationMessage;
    }

    /**
     * Each getter returns the first parameter with the given identifier, or null when the reply
     * lacks it.
     */
    public String getFcxRes() {
      final PP_FCXRES fcxRes = (PP_FCXRES) getFirstParameter(32856);
      return fcxRes == null ? null : fcxRes.getStrFlags();
    }

    public byte[] getEmvData() {
      final PP_EMVDATA emvData = (PP_EMVDATA) getFirstParameter(32852);
      return emvData == null ? null : emvData.getData();
    }

    public byte[] getIsResults() {
      final PP_ISRESULTS isResults = (PP_ISRESULTS) getFirstParameter(32857);
      return isResults == null ? null : isResults.getData();
    }

    @Override
    public FCX getCommand() {
      return (FCX) super.getCommand();
    }

    @Override
    public String toString() {
      if (getId().equals("NTM")) {
        return new br.com.alvonia.gpinpad.Response.Notification(this).toString();
      } else if (getId().equals(FCX.ID) && getStatus() == Status.OK) {
        // The lambdas defer each lookup until the loop, so all three parameters share one
        // formatting path.
        final Map<String, ParamGetter> map = new LinkedHashMap<>();
        map.put("PP_FCXRES", () -> getFirstParameter(32856));
        map.put("PP_EMVDATA", () -> getFirstParameter(32852));
        map.put("PP_ISRESULTS", () -> getFirstParameter(32857));
        final StringBuilder sb = new StringBuilder(super.toString()).append(" { ");
        int count = 0;
        for (Map.Entry<String, ParamGetter> entry : map.entrySet()) {
          if (count > 0) {
            sb.append(", ");
          }
          final Parameter parameter = entry.getValue().getParam();
          sb.append(entry.getKey()).append(": ").append(parameter == null ? "(UNDEFINED)" : parameter);
          count++;
        }
        return sb.append(" }").toString();
      } else {
        return super.toString();
      }
    }

  }

  /**
   * Single-method interface, so the parameter lookups in toString can be written as lambdas.
   */
  private interface ParamGetter {
    Parameter getParam();
  }
  // </editor-fold>

}
