/*
 * Checks the text formats and grid conversions of CoordinateConverter against fixed expected
 * strings. The default locale is pinned to US around each test, because the formatted numbers
 * depend on it.
 */
package com.belnevio.compassx.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CoordinateConverterTest {
    private Locale saved;

    @Before
    public void usLocale() {
        saved = Locale.getDefault();
        // The US locale makes the formatter use '.' as the decimal separator; the caller's locale
        // is put back afterwards.
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void formatsGiveHemispheresPaddingAndZero() {
        assertEquals("38.959390°", CoordinateConverter.decDegs(38.95939));
        assertEquals("-95.265483°", CoordinateConverter.decDegs(-95.265483));

        assertEquals("33.500000S", CoordinateConverter.decDegsMicro(-33.5, true));
        assertEquals("33.500000N", CoordinateConverter.decDegsMicro(33.5, true));
        assertEquals("95.265483W", CoordinateConverter.decDegsMicro(-95.265483, false));
        assertEquals("12.512500E", CoordinateConverter.decDegsMicro(12.5125, false));

        // 38.95939 gives 38 degrees, and 0.95939 × 60 = 57.5634 minutes. Latitude degrees are
        // padded to two digits and longitude degrees to three.
        assertEquals("3857.5634N", CoordinateConverter.decMins(38.95939, true));
        assertEquals("01230.7500E", CoordinateConverter.decMins(12.5125, false));
        assertEquals("09515.9290W", CoordinateConverter.decMins(-95.265483, false));
        assertEquals("3330.0000S", CoordinateConverter.decMins(-33.5, true));
        // A minute under 10 keeps two digits (Lima).
        assertEquals("1202.7840S", CoordinateConverter.decMins(-12.0464, true));
        assertEquals("07702.5680W", CoordinateConverter.decMins(-77.0428, false));

        // The leftover 0.5634 minutes × 60 = 33.804 seconds.
        assertEquals("385733.804N", CoordinateConverter.decMinSecs(38.95939, true));
        assertEquals("0123045.000E", CoordinateConverter.decMinSecs(12.5125, false));
        assertEquals("1051245.000W", CoordinateConverter.decMinSecs(-105.2125, false));
        // Minutes and seconds under 10 keep two digits.
        assertEquals("120247.040S", CoordinateConverter.decMinSecs(-12.0464, true));
        assertEquals("0770234.080W", CoordinateConverter.decMinSecs(-77.0428, false));
        assertEquals("50105.000N", CoordinateConverter.decMinSecs(5.0180555556, true));

        // The degree field has no zero padding here, as "5°15'0.000''E" shows.
        assertEquals("12°30'45.000''S", CoordinateConverter.degMinSecs(-12.5125, true));
        assertEquals("95°15'55.739''W", CoordinateConverter.degMinSecs(-95.265483, false));
        assertEquals("5°15'0.000''E", CoordinateConverter.degMinSecs(5.25, false));

        // Exactly zero: the fixed text, no hemisphere letter.
        assertEquals("00°00'00''", CoordinateConverter.decMins(0, false));
        assertEquals("00°00'00''", CoordinateConverter.decMinSecs(0, true));
        assertEquals("00°00'00''", CoordinateConverter.degMinSecs(0, false));
        assertEquals("0.000000N", CoordinateConverter.decDegsMicro(0, true));
    }

    @Test
    public void utmAndMgrsAndBack() {
        // The last digits may differ by a unit in the last place between machines.
        assertTrue(CoordinateConverter.utmFromLatLon(38.95939, -95.265483)
                .matches("15 N 303704\\.94549\\d*E 4314710\\.87905\\d*N"));
        String mgrs = CoordinateConverter.mgrsFromLatLon(38.95939, -95.265483);
        assertEquals("15SUD 03705 14711", mgrs);
        // The MGRS string converts back to within 2e-5 degrees of the start point.
        assertArrayEquals(new double[]{38.95939, -95.265483}, CoordinateConverter.latLonFromMgrs(mgrs), 2e-5);
        // Southern hemisphere, east of Greenwich.
        assertEquals('S', CoordinateConverter.utmFromLatLon(-33.86, 151.21).charAt(3));
    }
}
