/*
 * Formats a date as ISO 8601 with milliseconds in the default zone, inserting a colon into the
 * offset: "+0300" becomes "+03:00".
 */
package ru.pelraro.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;

class ISO8601DateParser {

    static String toString(Date date) {
        String s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date);
        String outputString = s.substring(0, s.length() - 2);
        outputString += ':';
        outputString += s.substring(s.length() - 2);
        return outputString;
    }
}
