/*
 * A log4j appender, added to the root logger by ConfigureLog4J, that stores each logging event as
 * a row in ErrorLogDB. The row holds the device id, logger name, level, message and current date.
 * device_id stays 0 until setDevice_id is called, and ErrorLogService uploads only rows above 0.
 */
package com.renroza.bsafe.logging;

import android.content.Context;

import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.util.OEDate;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class LogSqliteAppender extends AppenderSkeleton {
    public static final Logger aLog = Logger.getLogger(LogSqliteAppender.class);
    private ErrorLogDB errorDB = null;
    private int device_id = 0;
    private Context mContext;

    public LogSqliteAppender(Layout messageLayout, Context context) {
        setLayout(messageLayout);
        mContext = context;
        errorDB = new ErrorLogDB(mContext);
    }

    public LogSqliteAppender(Context context) {
        // Defaults to a "%m%n" layout, though append stores the raw message and requiresLayout
        // returns false.
        this(new PatternLayout("%m%n"), context);
    }

    public int getDevice_id() {
        return device_id;
    }
    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    @Override
    protected void append(LoggingEvent le) {
        try {
            OEValues values = new OEValues();
            values.put("device_id", getDevice_id());
            values.put("class", le.getLoggerName());
            values.put("level", le.getLevel().toString());
            values.put("description", le.getMessage().toString());
            values.put("created_date", OEDate.getDate());
            // A failure while storing is caught and logged, so a failed insert does not throw back
            // into the logging call.
            errorDB.create(values);
        } catch (Exception ex) {
            aLog.error(ex);
        }
    }

    @Override
    public boolean requiresLayout() { return false; }

    @Override
    public void close() {    }
}
