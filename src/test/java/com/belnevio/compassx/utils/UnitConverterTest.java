/*
 * Checks the unit conversions (10 m/s is 36 km/h) and the compass-point sectors: the change comes
 * between 22 and 23 degrees, 360 is N, and -90 wraps to W.
 */
package com.belnevio.compassx.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConverterTest {
    @Test
    public void unitsAndCompassPointBoundaries() {
        assertEquals(36.0, UnitConverter.mpsToKmh(10), 1e-9);
        assertEquals(22.369, UnitConverter.mpsToMph(10), 1e-3);
        assertEquals(328.084, UnitConverter.meterToFeet(100), 1e-3);

        int[] degrees = {0, 22, 23, 67, 68, 112, 113, 180, 247, 293, 337, 338, 360, -90};
        String[] points = {"N", "N", "NE", "NE", "E", "E", "SE", "S", "SW", "NW", "NW", "N", "N", "W"};
        for (int i = 0; i < degrees.length; i++)
            assertEquals(degrees[i] + "°", points[i], UnitConverter.headingSymbol(degrees[i]));
    }
}
