/*
 * Static, stateless helpers. They turn meters per second and meters into the units the readouts
 * show, and a heading in degrees into one of eight compass points.
 */
package com.belnevio.compassx.utils;

/**
 * Unit conversions for the speed, accuracy and altitude readouts, and the compass point written
 * after a heading.
 */
public class UnitConverter {

    private static final String[] HEADING_SYMBOLS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /**
     * Meters per second to kilometers per hour.
     */
    public static double mpsToKmh(double mps) {
        return mps * 3.6;
    }

    /**
     * Meters per second to miles per hour (one mile is 1609.344 m).
     */
    public static double mpsToMph(double mps) {
        // Example: 10 m/s gives 36000 / 1609.344 ≈ 22.37 mph.
        return mps * 3600.0 / 1609.344;
    }

    /**
     * One foot is 0.3048 m.
     */
    public static double meterToFeet(double meter) {
        // Example: 100 m gives about 328.08 ft.
        return meter / 0.3048;
    }

    /**
     * Each of the eight points covers 45°, centred on its direction: N is 338..22, NE 23..67,
     * E 68..112 and so on. Any angle, 360 or negative included, is first brought into 0..359.
     */
    public static String headingSymbol(int degrees) {
        // Java's % keeps the sign of its left operand, so the added 360 and second % lift
        // negatives into range. Example: -30 gives -30, then 330.
        int d = ((degrees % 360) + 360) % 360;
        // Adding 22.5 shifts every boundary by half a sector, and % 8 folds 338..359 back to N.
        // Example: 100 gives 122.5 / 45 = 2.72, which is index 2, E.
        return HEADING_SYMBOLS[(int) ((d + 22.5) / 45) % 8];
    }
}
