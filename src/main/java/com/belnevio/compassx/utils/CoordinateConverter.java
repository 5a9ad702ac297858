/*
 * Formats latitude and longitude values as strings in several notations and converts to and from
 * MGRS and UTM with the World Wind coordinate classes. The hemisphere-lettered formats work on the
 * absolute value and pick the letter from the sign and the isLatitude flag. The three
 * degree/minute formats return a fixed string with no letter for an input of exactly zero.
 */
package com.belnevio.compassx.utils;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;
import gov.nasa.worldwind.geom.coords.UTMCoord;

import java.util.Locale;

public class CoordinateConverter {
    public static String decDegs(double aVal) {
        // The sign is kept and Locale.US fixes the decimal point: -33.5 gives "-33.500000°".
        return String.format(Locale.US, "%.6f°", aVal);
    }

    public static String decDegsMicro(double aVal, boolean isLatitude) {
        String fmt;
        if (isLatitude) {
            fmt = "%.6f" + (aVal < 0 ? "S" : "N");
        } else {
            fmt = "%.6f" + (aVal < 0 ? "W" : "E");
        }
        // Formatting uses the default locale. -33.5 as latitude gives "33.500000S"; zero counts as
        // N or E.
        return String.format(fmt, Math.abs(aVal));
    }

    /**
     * Fields run together with no separators; longitude degrees are padded to three digits, minutes
     * and seconds to two.
     * For 12.5125 as longitude: 12°, then 0.5125×60 = 30.75 gives 30', then 0.75×60 gives
     * "0123045.000E". Exactly zero returns the fixed string with no hemisphere letter.
     */
    public static String decMinSecs(double aVal, boolean isLatitude) {
        if (aVal == 0) {
            return "00°00'00''";
        } else {
            boolean isNegative = aVal < 0;
            if (isNegative) aVal = -1 * aVal;
            int degrees = (int) aVal;
            // degrees is the truncated absolute value, so minutes and seconds are never negative.
            double minutes = Math.abs(aVal - degrees) * 60d;
            int wholeMinutes = (int) minutes;
            double secs = Math.abs(minutes - wholeMinutes) * 60d;
            String fmt;
            if (isLatitude) {
                fmt = "%d%02d%06.3f" + (isNegative ? "S" : "N");
            } else {
                fmt = "%03d%02d%06.3f" + (isNegative ? "W" : "E");
            }
            return String.format(fmt, degrees, wholeMinutes, secs);
        }
    }

    /**
     * Degrees, then decimal minutes padded to two digits, so 12.5125 as longitude gives "01230.7500E".
     */
    public static String decMins(double aVal, boolean isLatitude) {
        if (aVal == 0) {
            return "00°00'00''";
        } else {
            boolean isNegative = aVal < 0;
            if (isNegative) aVal = -1 * aVal;
            int degrees = (int) aVal;
            double minutes = Math.abs(aVal - degrees) * 60d;
            String fmt;
            if (isLatitude) {
                fmt = "%d%07.4f" + (isNegative ? "S" : "N");
            } else {
                fmt = "%03d%07.4f" + (isNegative ? "W" : "E");
            }
            return String.format(fmt, degrees, minutes);
        }
    }

    /**
     * Fields are separated by symbols and not padded: 12.5125 as longitude gives 0.5125 × 60 =
     * 30.75, then 0.75 × 60 = 45, so the result is "12°30'45.000''E". Formatting uses the default
     * locale.
     */
    public static String degMinSecs(double aVal, boolean isLatitude) {
        if (aVal == 0) {
            return "00°00'00''";
        } else {
            boolean isNegative = aVal < 0;
            if (isNegative) aVal = -1 * aVal;
            int degrees = (int) aVal;
            double minutes = Math.abs(aVal - degrees) * 60d;
            int wholeMinutes = (int) minutes;
            double secs = Math.abs(minutes - wholeMinutes) * 60d;
            String fmt;
            if (isLatitude) {
                fmt = "%d°%d'%.3f''" + (isNegative ? "S" : "N");
            } else {
                fmt = "%d°%d'%.3f''" + (isNegative ? "W" : "E");
            }
            return String.format(fmt, degrees, wholeMinutes, secs);
        }
    }

    /**
     * @param mgrsString MGRS 坐标字符串
     * @return double[0] 代表纬度，double[1] 代表经度
     */
    public static double[] latLonFromMgrs(String mgrsString) {
        // The library parses the string with a null globe, and the result holds latitude then
        // longitude in degrees.
        MGRSCoord mgrsCoord = MGRSCoord.fromString(mgrsString, null);
        return new double[]{mgrsCoord.getLatitude().degrees, mgrsCoord.getLongitude().degrees};
    }

    /**
     * @param latitude  纬度
     * @param longitude 经度
     */
    public static String mgrsFromLatLon(double latitude, double longitude) {
        // The MGRS text is whatever the library's toString produces for the coordinate.
        MGRSCoord mgrsCoord = MGRSCoord.fromLatLon(
                Angle.fromDegrees(latitude), Angle.fromDegrees(longitude));
        return mgrsCoord.toString();
    }

    public static String utmFromLatLon(double latitude, double longitude) {
        UTMCoord utmCoord = UTMCoord.fromLatLon(Angle.fromDegrees(latitude), Angle.fromDegrees(longitude));
        return utmCoord.toString();
    }
}
