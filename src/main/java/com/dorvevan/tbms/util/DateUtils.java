/*
 * Gathers helpers for dates and for starting screens and other apps. parseCalendar, daysBetween
 * and isSameDay work in the device's default time zone through Calendar. The start helpers add
 * FLAG_ACTIVITY_NEW_TASK whenever the context may not be an activity.
 */
package com.dorvevan.tbms.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Dates and screen starts shared by the screens and models.
 */
public class DateUtils {
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * Longest pattern first: parse accepts a matching prefix and ignores what follows, so trying
     * "yyyy-MM-dd" first would read "2024-01-02 10:30" and drop the time.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public static void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the context may be an application or service context, which cannot start
        // an activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The first of "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" and "yyyy-MM-dd" that fits, else null. */
    public static Calendar parseCalendar(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            // A new format for each try, since SimpleDateFormat keeps state and is not
            // thread-safe; Locale.US keeps the parsing independent of the device language.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects out-of-range fields such as "2024-02-30" instead of rolling
            // them into March.
            format.setLenient(false);
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(text.trim()));
                return calendar;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    /** Each extra keeps its own type: Integer, Long, Boolean and String as such, else Serializable. */
    public static void startActivity(Context context, Class<?> cls, Map<String, Object> extras) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        // An activity context can start activities in its own task; any other context needs a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                Object value = entry.getValue();
                // Integer, Long and Boolean are Serializable too, so they must be matched before
                // the last branch to keep their own extra types; null and other values are
                // skipped.
                if (value instanceof Integer) {
                    intent.putExtra(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(entry.getKey(), (Long) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(entry.getKey(), (Boolean) value);
                } else if (value instanceof String) {
                    intent.putExtra(entry.getKey(), (String) value);
                } else if (value instanceof Serializable) {
                    intent.putExtra(entry.getKey(), (Serializable) value);
                }
            }
        }
        context.startActivity(intent);
    }

    /** Opens a QQ chat with the number; false when there is no number or nothing can open it. */
    public static boolean openQQ(Context context, String qq) {
        if (context == null || TextUtils.isEmpty(qq)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no app handles the scheme, false is returned instead of letting startActivity
            // throw.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and the catch
            // turns that into false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Calendar days from the local date of fromMillis to that of toMillis; the time of day is ignored. */
    public static long daysBetween(long fromMillis, long toMillis) {
        // Example: 23:00 on one day to 01:00 on the next gives 1, and the reverse order gives -1.
        return epochDay(toMillis) - epochDay(fromMillis);
    }

    private static long epochDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Counting by LocalDate avoids dividing milliseconds by a day length, which would go wrong
        // on days of 23 or 25 hours.
        return java.time.LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)).toEpochDay();
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        // Null on either side gives false; comparing era and year keeps the same day number in
        // different years apart.
        return a != null && b != null && a.get(Calendar.ERA) == b.get(Calendar.ERA)
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** 星期日 to 星期六. */
    public static String formatWeekday(Calendar calendar) {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the subtraction gives 0 to 6.
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }
}
