/*
 * Queues TaskInfo messages in FIFO order and republishes them through one LiveData, so observers
 * bound to a lifecycle receive them one at a time. scheduleTask appends a message and then tries
 * to drain. Draining runs only while the LiveData has an active observer and stops otherwise,
 * leaving the rest for ON_RESUME. A busy flag stops draining from re-entering itself, and destroy
 * swaps in a new LiveData.
 */
package com.belnevio.compassx.gpsdata.observer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.belnevio.compassx.PrepareActivity;
import com.belnevio.compassx.gpsdata.model.TaskInfo;

import java.util.LinkedList;
import java.util.Queue;

public class TaskScheduler implements LifecycleObserver {
    //收到LiveDataMessage之后检查这个列表是否空，不空则从列表头部移除
    private final Queue<TaskInfo> pendingTasks = new LinkedList<>();
    private PrepareActivity context;
    private Boolean busy = false;
    private MutableLiveData<TaskInfo> taskInfoForObserve = new MutableLiveData<>();

    public TaskScheduler(PrepareActivity context) {
        this.context = context;
    }

    private void doPendings() {
        // setValue notifies observers synchronously, so an observer that calls scheduleTask
        // re-enters here; that nested call only queues its message, and the outer loop picks it
        // up.
        synchronized (busy) {
            if (busy)
                return;
            busy = true;
        }

        try {
            TaskInfo message;
            // LiveData keeps only its latest value, so messages stay queued while no observer is
            // active and are handed on one by one once one is, at the latest on resume.
            while (!pendingTasks.isEmpty() && taskInfoForObserve.hasActiveObservers()) {
                message = pendingTasks.poll();
                if (message == null)
                    break;

                // Undefined reaches the default branch and is dropped without notifying anyone.
                switch (message.liveDataMsg) {
                    case PermissionGranted:
                    case GPSDisabled:
                    case LocationService:
                    case Save:
                    case Copy:
                    case ShowToastMsg:
                    case UpdateSatelDialogSatelInfo:
                    case UpdateSatelDialogDopInfo:
                    case UpdateSatelDialogDeclinAccurInfo:
                    case UpdateLocationInfo:
                    case GetWhetherDone:
                    case PrepareShare:
                    case Share:
                        // setValue is the main-thread LiveData setter, so scheduleTask and resume
                        // have to run on the main thread.
                        taskInfoForObserve.setValue(new TaskInfo(message.liveDataMsg, message.data));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Clearing the flag in finally lets later calls drain again, even after an exception
            // ended the loop early.
            synchronized (busy) {
                busy = false;
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void pause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void stop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void destroy() {
        // Observers of the old LiveData get nothing more and must fetch the new one, while queued
        // tasks are kept.
        taskInfoForObserve = new MutableLiveData<>();
        context = null;
    }

    public LiveData<TaskInfo> getTaskInfoForObserve() {
        return taskInfoForObserve;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        // Drains anything left queued while the observers were inactive, or after an earlier
        // drain was cut short by an exception.
        doPendings();
    }

    /**
     * Adds the message to the queue and delivers it at once if an observer is active; otherwise it
     * waits in the queue.
     */
    public void scheduleTask(TaskInfo message) {


        try {
            synchronized (pendingTasks) {
                pendingTasks.add(message);
            }

            doPendings();
        } catch (Exception ignored) {
        }
    }
}
