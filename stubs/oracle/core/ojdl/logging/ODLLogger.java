// Stand-in for the maker's diagnostic logger, which no registry serves: a plain
// java.util.logging.Logger whose records go to restcli<N>.log in the temporary folder, not to
// the console.
package oracle.core.ojdl.logging;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class ODLLogger extends Logger {

    protected ODLLogger(String name) {
        super(name, null);
        setUseParentHandlers(false);
        try {
            FileHandler handler = new FileHandler("%t/restcli%g.log", 1 << 20, 2, true);
            handler.setFormatter(new SimpleFormatter());
            addHandler(handler);
        } catch (IOException | SecurityException e) {
            // no log file: records are dropped
        }
    }

    public static synchronized ODLLogger getODLLogger(String name) {
        LogManager manager = LogManager.getLogManager();
        Logger logger = manager.getLogger(name);
        if (!(logger instanceof ODLLogger)) {
            logger = new ODLLogger(name);
            manager.addLogger(logger);
        }
        return (ODLLogger) logger;
    }
}
