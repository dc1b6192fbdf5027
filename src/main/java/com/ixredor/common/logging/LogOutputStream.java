package com.ixredor.common.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.slf4j.Logger;

/**
 * Output stream that writes each line to a logger.
 */
public class LogOutputStream extends OutputStream {
    /** The logger to write to */
    private Logger logger;

    /** The level to log at */
    private Level level;

    /** The buffer containing the current line */
    private StringBuilder buffer;

    /** The bytes of the current line not yet decoded into the buffer */
    private ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /**
     * Create a new stream to write to the logger
     *
     * @param logger The logger to write to
     * @param level The level to log at
     */
    public LogOutputStream(Logger logger, Level level) {
        this.logger = logger;
        this.level = level;
        buffer = new StringBuilder();
    }

    /**
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int i) {
        pending.write(i);
        // A line is logged only once a newline byte arrives; text before it stays buffered until
        // then or until an explicit flush.
        if ((byte) i == '\n') {
            flush();
        }
    }

    /**
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() {
        try {
            // Trimming drops the trailing newline and surrounding spaces, so blank or
            // whitespace-only lines log nothing.
            buffer.append(pending.toString());
            pending.reset();
            String log = buffer.toString().trim();

            // trim before we determine the length
            if (log.trim().length() > 0) {
                // Levels other than these five, such as FATAL, ALL or OFF, log nothing, and the
                // buffered text is still discarded.
                if (level == Level.ERROR) {
                    logger.error(log);
                } else if (level == Level.WARN) {
                    logger.warn(log);
                } else if (level == Level.INFO) {
                    logger.info(log);
                } else if (level == Level.DEBUG) {
                    logger.debug(log);
                } else if (level == Level.TRACE) {
                    logger.trace(log);
                }
             }

            // The buffer is cleared whether or not anything was logged, so each line is emitted at
            // most once.
            buffer.delete(0, buffer.length());
            super.flush();
        } catch (Throwable t) {
            // Any failure, including one from the logger, is rethrown as is, although flush here
            // declares no exception.
            throw sneakyThrow(t);
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged; the return type only
        // lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
