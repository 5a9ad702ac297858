/*
 * Single-method callback that receives one string chosen by the caller.
 */
package com.belnevio.compassx.gpsdata.interfaces;

public interface IStringCallback {
    void execute(String func);
}
