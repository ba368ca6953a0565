/*
 * Static helpers shared by the screens. They format numbers by size, parse the service's date
 * strings at several precisions, load the app's two bundled fonts as typefaces or text spans, and
 * build an HTTP Basic authorization header from credentials stored in shared preferences.
 */
package se.belreren.daniel.eibsolar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Base64;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

public class HelperClass {

    /**
     * Fewer decimals as the value grows: 3.456 gives "3.46", 45.67 gives "45.7" and 456.7 gives
     * "457". Negative values take the first branch. String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    public static String formatNumber(double x) {
        if (x < 10)
            return String.format("%.2f", x);
        else if (x < 100)
            return String.format("%.1f", x);
        else
            return String.format("%.0f", x);
    }

    /**
     * Joda tries every parser and keeps the one that matches most of the text, so "2015-06" parses
     * as the first of that month at midnight in the default zone. Text that no parser fully
     * matches throws IllegalArgumentException. The null printer makes this formatter parse-only.
     */
    public static DateTime jsonToDate(String date) {
        DateTimeParser[] parsers = {
                DateTimeFormat.forPattern( "yyyy-MM-dd'T'HH:mm:ss.SSSZ" ).getParser(),
                DateTimeFormat.forPattern( "yyyy-MM-dd'T'HH:mm:ss.SSS" ).getParser(),
                DateTimeFormat.forPattern( "yyyy-MM-dd" ).getParser(),
                DateTimeFormat.forPattern( "yyyy-MM" ).getParser(),
                DateTimeFormat.forPattern( "yyyy" ).getParser()
        };
        DateTimeFormatter formatter = new DateTimeFormatterBuilder().append( null, parsers ).toFormatter();
        return formatter.parseDateTime(date);
    }

    /**
     * Each call loads a new Typeface from assets; nothing is cached. The primary pair uses the
     * Light font and the secondary pair the Bold one.
     */
    public static Typeface getTypefacePrimary(AssetManager assets) {
        return Typeface.createFromAsset(assets, "fonts/VAGRoundedStd-Light.otf");
    }

    public static TypefaceSpan getTypefaceSpanPrimary(Context context) {
        return new TypefaceSpan(context, "fonts/VAGRoundedStd-Light.otf");
    }

    public static Typeface getTypefaceSecondary(AssetManager assets) {
        return Typeface.createFromAsset(assets, "fonts/VAGRoundedStd-Bold.otf");
    }

    public static TypefaceSpan getTypefaceSpanSecondary(Context context) {
        return new TypefaceSpan(context, "fonts/VAGRoundedStd-Bold.otf");
    }

    /**
     * Reads the credentials under "username" and "password" from this app's private preferences
     * file.
     */
    public static String getBase64AuthHeader(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("se.belreren.daniel.eibsolar", Context.MODE_PRIVATE);
        String username = settings.getString("username", null);
        String password = settings.getString("password", null);
        return getBase64AuthHeader(username, password);
    }

    public static String getBase64AuthHeader(String username, String password) {
        // NO_WRAP keeps the Base64 text on one line, as a header value needs. getBytes uses the
        // platform default charset.
        return "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
    }
}
