/*
 * Sends debug messages to an SLF4J logger named by the tag when that library can be loaded, and
 * otherwise to android.util.Log.d under the same tag.
 */
package app.lorvaria;

public class LogWrapper {
    /**
     * Shared by all instances: once one constructor hits NoClassDefFoundError, every later
     * instance skips the SLF4J lookup and keeps a null logger.
     */
    public static boolean loggerEnabled = true;
    public String tag;
    public org.slf4j.Logger logger;

    public LogWrapper(String tag){
        this.tag = tag;
        logger = null;
        if (!loggerEnabled) return;
        try {
            // When the SLF4J classes are not on the classpath, this call throws
            // NoClassDefFoundError, which the catch below absorbs.
            logger = org.slf4j.LoggerFactory.getLogger(tag);
        } catch (NoClassDefFoundError e) {
            // Disable logger
            loggerEnabled = false;
        }
    }

    public void debug(String data){
        if (logger != null) {
            logger.debug(data);
        } else {
            android.util.Log.d(tag, data);
        }
    }

    /**
     * When falling back to android.util.Log, this mimics SLF4J substitution by hand.
     */
    public void debugFormatted(String format, Object... params) {
        if (logger != null) {
            logger.debug(format, params);
        } else {
            // Formatting SLF4J string
            StringBuffer sb = new StringBuffer(format);
            int i = 0;

            for (Object obj : params) {
                // Each parameter replaces the first remaining {} in order, and parameters beyond
                // the placeholders are dropped; e.g. "a {} b" with (1, 2) gives "a 1 b" because
                // the second indexOf returns -1.
                i = sb.indexOf("{}");
                if (i >= 0) {
                    sb.replace(i, i + 2, String.valueOf(obj));
                }
            }

            android.util.Log.d(tag, sb.toString());
        }
    }
}
