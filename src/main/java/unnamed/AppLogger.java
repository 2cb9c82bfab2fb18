/*
 * Static shorthands that send messages to one shared java.util.logging logger at warning, severe
 * and info levels.
 */
package unnamed;

import java.util.logging.Logger;

public abstract class AppLogger {
    public static final Logger LOG = Logger.getLogger(AppLogger.class.getName());

    public static void logWarning(String message) {
        LOG.warning(message);
    }

    public static void logError(String message) {
        LOG.severe(message);
    }

    public static void info(String message) {
        LOG.info(message);
    }
}
