/*
 * Writes to a Commons Logging log named after the given class, putting a caller-supplied code in
 * front of each message.
 */
package cn.com.qj.bff.common.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志：代码 + 内容（异常带堆栈）
 */
public class BffLogger {
    private final Log log;

    public BffLogger(Class<?> type) {
        this.log = LogFactory.getLog(type);
    }

    public void info(String code, Object message) {
        log.info(code + " " + message);
    }

    public void error(String code, Object message) {
        // A Throwable goes to the log as the cause so its stack trace is kept, with only the code
        // as text.
        if (message instanceof Throwable) {
            log.error(code, (Throwable) message);
        } else {
            log.error(code + " " + message);
        }
    }
}
