/* Stand-in for the ERP host platform (not the real library): clock helpers the plug-in calls. */
package com.meldaria.util;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;

public class TimeUtils {

    /** Today's midnight, in milliseconds. */
    public static long getToday() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static Timestamp getNow() {
        return new Timestamp(System.currentTimeMillis());
    }
}
