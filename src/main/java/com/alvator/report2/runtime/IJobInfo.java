/*
 * Describes a finished or running job as named properties read through typed getters, with shared
 * string and integer constants that callers and implementations can use for property names, job
 * states and status codes.
 */
package com.alvator.report2.runtime;

public interface IJobInfo
{

    /**
     * Interface fields are implicitly public, static and final, so these four state strings are
     * readable by any caller.
     */
    static final String JOB_RECEIVED   = "received";
    static final String JOB_STARTED    = "started";
    static final String JOB_ENDED      = "ended";
    static final String JOB_EXCEPTION  = "exception";
    
    /**
     * Property-name keys; the typed getters take a name as their argument.
     */
    static final String NAME           = "name";
    static final String ID             = "id";
    static final String PAGE_COUNT     = "page-count";
    static final String RECORD_COUNT   = "record-count";
    static final String MIME_TYPE      = "mime-type";
    static final String BYTE_SIZE      = "byte-size";
    static final String ELAPSED_TIME   = "elapsed-time";
    static final String LOG_FILE       = "log-file";
    static final String STATUS_CODE    = "status-code";
    static final String PROGRESS       = "progress";
    static final String RESULT         = "result";
    static final String RESULT_UNZIPPED         = "result-unzipped";
    
    /**
     * NOVALUE is negative, so it can never equal a status code; those run 0 to 9, then jump to 20
     * and 100.
     */
    static final int    NOVALUE                 = -1;
    static final int    STATUS_UNKNOWN          =  0;
    static final int    STATUS_OK               =  1;
    static final int    STATUS_NO_DETAILS       =  2;
    static final int    STATUS_NO_DATASOURCE    =  3;
    static final int    STATUS_LOGGED_EXCEPTION =  4;
    static final int    STATUS_CANCELLED        =  5;
    static final int    STATUS_TIMEOUT          =  6;
    static final int    STATUS_NO_REPORT        =  7;
    static final int    STATUS_UNABLE_TO_COMPLETE = 8;
    static final int    STATUS_NO_JOB           =  9;
    static final int    STATUS_RENDER_TIMEOUT   = 20;
    static final int    STATUS_QUEUE_FULL       = 100;
    
    /**
     * IllegalArgumentException is unchecked, so callers are not forced to catch it.
     */
    public String getString(String property) throws IllegalArgumentException;
    public int    getInteger(String property) throws IllegalArgumentException;
    public long   getLong(String property) throws IllegalArgumentException;
    public String[] getPropertyNames();
}
