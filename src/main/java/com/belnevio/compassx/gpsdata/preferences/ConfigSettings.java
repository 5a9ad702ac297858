/*
 * Stores and reads the app's display settings as key-value pairs through the shared preference
 * objects held by the PrepareActivity it is built with. Each setter writes one value under its key
 * and calls apply at once. The getter for the same key reads that value back, or returns a fixed
 * default when nothing has been stored yet. Two settings are strings, unit and north reference,
 * and the rest are booleans covering satellite constellations, keeping the screen on, calibration
 * and seven coordinate radio buttons. Nothing is cached here, so each getter returns whatever was
 * last written under its key, by this class or by any other code that uses the same key.
 */
package com.belnevio.compassx.gpsdata.preferences;

import com.belnevio.compassx.PrepareActivity;

public class ConfigSettings {

    /**
     * The activity's SharedPrefs and SharedPrefsEditor fields must be usable before any getter or
     * setter runs, since every method goes straight through them.
     */
    public ConfigSettings(PrepareActivity context) {
        this.context = context;
    }

    private final PrepareActivity context;

    /**
     * These strings are the names the values are stored under. Changing one makes values saved
     * under the old name unreachable, and each setter and its matching getter must keep using the
     * same constant.
     */
    private final String UNIT_SHOWN_KEY = "unit_shown";
    private final String NORTH_SHOWN_KEY = "north_shown";
    private final String GPS_SHOWN_KEY = "gps_shown";
    private final String GLONAS_SHOWN_KEY = "glonas_shown";
    private final String GALILEO_SHOWN_KEY = "galileo_shown";
    private final String BEIDOU_SHOWN_KEY = "beidou_shown";
    private final String QZSS_SHOWN_KEY = "qzss_shown";
    private final String SBAS_SHOWN_KEY = "sbas_shown";
    private final String IRNSS_SHOWN_KEY = "irnss_shown";
    private final String UNKNOWN_SHOWN_KEY = "unknown_shown";
    private final String KEEP_SCREEN_ON_SHOWN_KEY = "keep_screen_on_shown";
    private final String CALIBRATION_SHOWN_KEY = "calibration_shown";
    /**
     * The seven radio button keys are stored independently, so nothing here keeps them mutually
     * exclusive. All seven read as true until they are written.
     */
    private final String COORDINATE_RADIO_BTN_ONE_SHOWN_KEY = "coordinate_radio_btn_one_shown";
    private final String COORDINATE_RADIO_BTN_TWO_SHOWN_KEY = "coordinate_radio_btn_two_shown";
    private final String COORDINATE_RADIO_BTN_THREE_SHOWN_KEY = "coordinate_radio_btn_three_shown";
    private final String COORDINATE_RADIO_BTN_FOUR_SHOWN_KEY = "coordinate_radio_btn_four_shown";
    private final String COORDINATE_RADIO_BTN_FIVE_SHOWN_KEY = "coordinate_radio_btn_five_shown";
    private final String COORDINATE_RADIO_BTN_SIX_SHOWN_KEY = "coordinate_radio_btn_six_shown";
    private final String COORDINATE_RADIO_BTN_SEVEN_SHOWN_KEY = "coordinate_radio_btn_seven_shown";

    /**
     * The string is stored as given; nothing limits it to values like the getter's default.
     */
    public void setUnit(String value) {
        context.SharedPrefsEditor.putString(UNIT_SHOWN_KEY, value).apply();
    }
    public void setNorth(String value) {
        context.SharedPrefsEditor.putString(NORTH_SHOWN_KEY, value).apply();
    }
    /**
     * Each boolean setter follows one pattern: put one key, then apply, so a call never waits to
     * be batched with another setting.
     */
    public void setGPS(boolean value) {
        context.SharedPrefsEditor.putBoolean(GPS_SHOWN_KEY, value).apply();
    }
    public void setGLONAS(boolean value) {
        context.SharedPrefsEditor.putBoolean(GLONAS_SHOWN_KEY, value).apply();
    }
    public void setQZSS(boolean value) {
        context.SharedPrefsEditor.putBoolean(QZSS_SHOWN_KEY, value).apply();
    }
    public void setGALILEO(boolean value) {
        context.SharedPrefsEditor.putBoolean(GALILEO_SHOWN_KEY, value).apply();
    }
    public void setBEIDOU(boolean value) {
        context.SharedPrefsEditor.putBoolean(BEIDOU_SHOWN_KEY, value).apply();
    }
    public void setSBAS(boolean value) {
        context.SharedPrefsEditor.putBoolean(SBAS_SHOWN_KEY, value).apply();
    }
    public void setIRNSS(boolean value) {
        context.SharedPrefsEditor.putBoolean(IRNSS_SHOWN_KEY, value).apply();
    }
    public void setUNKNOWN(boolean value) {
        context.SharedPrefsEditor.putBoolean(UNKNOWN_SHOWN_KEY, value).apply();
    }
    public void setKEEPSCREENON(boolean value) {
        context.SharedPrefsEditor.putBoolean(KEEP_SCREEN_ON_SHOWN_KEY, value).apply();
    }
    public void setCalibration(boolean value) {
        context.SharedPrefsEditor.putBoolean(CALIBRATION_SHOWN_KEY, value).apply();
    }
    public void setCoordRadioBtnOne(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORDINATE_RADIO_BTN_ONE_SHOWN_KEY, value).apply();
    }
    public void setCoordRadioBtnTwo(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORDINATE_RADIO_BTN_TWO_SHOWN_KEY, value).apply();
    }
    public void setCoordRadioBtnThree(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORDINATE_RADIO_BTN_THREE_SHOWN_KEY, value).apply();
    }
    public void setCoordRadioBtnFour(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORDINATE_RADIO_BTN_FOUR_SHOWN_KEY, value).apply();
    }
    public void setCoordRadioBtnFive(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORDINATE_RADIO_BTN_FIVE_SHOWN_KEY, value).apply();
    }
    public void setCoordRadioBtnSix(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORDINATE_RADIO_BTN_SIX_SHOWN_KEY, value).apply();
    }
    public void setCoordRadioBtnSeven(boolean value) {
        context.SharedPrefsEditor.putBoolean(COORDINATE_RADIO_BTN_SEVEN_SHOWN_KEY, value).apply();
    }

    /**
     * Returns "metric" when the key has never been written.
     */
    public String getUnit() {
        return context.SharedPrefs.getString(UNIT_SHOWN_KEY, "metric");
    }
    /**
     * Returns "magnetic_north" when the key has never been written.
     */
    public String getNorth(){
        return context.SharedPrefs.getString(NORTH_SHOWN_KEY, "magnetic_north");
    }
    /**
     * Every constellation flag, including unknown, reads as true until it is set.
     */
    public boolean getGPS() {
        return context.SharedPrefs.getBoolean(GPS_SHOWN_KEY, true);
    }
    public boolean getGLONAS() {
        return context.SharedPrefs.getBoolean(GLONAS_SHOWN_KEY, true);
    }
    public boolean getQZSS() {
        return context.SharedPrefs.getBoolean(QZSS_SHOWN_KEY, true);
    }
    public boolean getGALILEO() {
        return context.SharedPrefs.getBoolean(GALILEO_SHOWN_KEY, true);
    }
    public boolean getBEIDOU() {
        return context.SharedPrefs.getBoolean(BEIDOU_SHOWN_KEY, true);
    }
    public boolean getSBAS() {
        return context.SharedPrefs.getBoolean(SBAS_SHOWN_KEY, true);
    }
    public boolean getIRNSS() {
        return context.SharedPrefs.getBoolean(IRNSS_SHOWN_KEY, true);
    }
    public boolean getUNKNOWN() {
        return context.SharedPrefs.getBoolean(UNKNOWN_SHOWN_KEY, true);
    }
    /**
     * Unlike the other booleans here, this one defaults to false.
     */
    public boolean getKEEPSCREENON() {
        return context.SharedPrefs.getBoolean(KEEP_SCREEN_ON_SHOWN_KEY, false);
    }
    /**
     * Calibration reads as true until it is set.
     */
    public boolean getCalibration() {
        return context.SharedPrefs.getBoolean(CALIBRATION_SHOWN_KEY, true);
    }
    public boolean getCoordRadioBtnOne() {
        return context.SharedPrefs.getBoolean(COORDINATE_RADIO_BTN_ONE_SHOWN_KEY, true);
    }
    public boolean getCoordRadioBtnTwo() {
        return context.SharedPrefs.getBoolean(COORDINATE_RADIO_BTN_TWO_SHOWN_KEY, true);
    }
    public boolean getCoordRadioBtnThree() {
        return context.SharedPrefs.getBoolean(COORDINATE_RADIO_BTN_THREE_SHOWN_KEY, true);
    }
    public boolean getCoordRadioBtnFour() {
        return context.SharedPrefs.getBoolean(COORDINATE_RADIO_BTN_FOUR_SHOWN_KEY, true);
    }
    public boolean getCoordRadioBtnFive() {
        return context.SharedPrefs.getBoolean(COORDINATE_RADIO_BTN_FIVE_SHOWN_KEY, true);
    }
    public boolean getCoordRadioBtnSix() {
        return context.SharedPrefs.getBoolean(COORDINATE_RADIO_BTN_SIX_SHOWN_KEY, true);
    }
    public boolean getCoordRadioBtnSeven() {
        return context.SharedPrefs.getBoolean(COORDINATE_RADIO_BTN_SEVEN_SHOWN_KEY, true);
    }
}
