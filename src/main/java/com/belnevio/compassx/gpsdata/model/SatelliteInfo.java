/*
 * Plain mutable record of public fields, set and read directly by callers.
 */
package com.belnevio.compassx.gpsdata.model;

public class SatelliteInfo {
    public int number;
    public float snr;
    public float elevationDegrees;
    public float azimuth;
    public boolean isFixed;
    public int type;
}
