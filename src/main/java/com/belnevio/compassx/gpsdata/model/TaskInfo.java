/*
 * Pairs a message kind with an untyped payload; TaskScheduler queues these and republishes copies.
 */
package com.belnevio.compassx.gpsdata.model;

import com.belnevio.compassx.gpsdata.common.Enums;

public class TaskInfo {
    public Enums.LiveDataMsg liveDataMsg;
    public Object data;

    public TaskInfo(Enums.LiveDataMsg liveDataMsg, Object data) {
        this.liveDataMsg = liveDataMsg;
        this.data = data;
    }
}
