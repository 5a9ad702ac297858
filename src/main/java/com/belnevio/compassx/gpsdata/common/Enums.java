/*
 * Message kinds tagging each TaskInfo; TaskScheduler forwards every kind except Undefined to
 * observers.
 */
package com.belnevio.compassx.gpsdata.common;

public class Enums {
    public enum LiveDataMsg {Save, LocationService, UpdateSatelDialogSatelInfo, UpdateSatelDialogDopInfo, UpdateSatelDialogDeclinAccurInfo, PermissionGranted, GPSDisabled, UpdateLocationInfo, GetWhetherDone, Copy, PrepareShare, Share, ShowToastMsg, Undefined}
}
