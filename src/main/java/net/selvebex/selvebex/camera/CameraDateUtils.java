/*
 * Converts a Date to text in UTC with millisecond precision and back, so formatDate output parses
 * back to the same instant; each call makes its own formatter.
 */
package net.selvebex.selvebex.camera;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class CameraDateUtils {


  public static final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

  public static String formatDate(Date date) {
    if (date == null) {
      return null;
    }
    DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
    f.setTimeZone(utcTimeZone);
    return f.format(date);
  }

  public static Date parseDate(String dateStr) {
    try {
      DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
      f.setTimeZone(utcTimeZone);
      return f.parse(dateStr);
    } catch (ParseException ignore) {
    } catch (NullPointerException ignore) { }
    // Reached on a malformed string or a null input, so callers get null instead of an exception.
    return null;
  }
}
