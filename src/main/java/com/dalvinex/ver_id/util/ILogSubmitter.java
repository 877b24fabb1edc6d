package com.dalvinex.ver_id.util;

import com.dalvinex.ver_id.model.LogEntry;

/**
 * Interface allowing implementations to receive log entries
 */
@Deprecated
public interface ILogSubmitter {

    /**
     * Submit log entries
     * @param logEntries Log entries to submit
     * @throws Exception An exception may be thrown if the log entries cannot be submitted
     */
    void submitLog(LogEntry[] logEntries) throws Exception;
}
