/*
 * Manages the dialogs for a PrepareActivity: a calibration prompt, a GPS-enable prompt, a short
 * toast, and a satellites dialog that a LiveData stream of TaskInfo messages keeps up to date. The
 * constructor subscribes to the activity's TaskInfo LiveData. The observer sends three message
 * kinds to private updaters, which write per-constellation satellite counts, an SNR bar, accuracy
 * in meters and feet, declination and DOP values into the dialog's views. showSatellitesDialog
 * must run first, because it creates the dialog, looks up every view those updaters write to and
 * fills in the first accuracy and DOP text. Until then the updaters find a missing dialog or null
 * views and change nothing on screen. The GPS prompt passes the user's choice back through the
 * activity's scheduleTask.
 */
package com.belnevio.compassx.gpsdata.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.belnevio.compassx.PrepareActivity;
import com.belnevio.compassx.R;
import com.belnevio.compassx.gpsdata.model.SatelliteInfo;
import com.belnevio.compassx.gpsdata.model.TaskInfo;

import java.util.ArrayList;

/**
 * Keeps the satellites dialog and its looked-up views in fields so the LiveData callbacks and
 * showSatellitesDialog work on the same views. Each call to showSatellitesDialog creates a new
 * dialog and rebinds every one of these fields to it.
 */
public class CommonUtility {

    /**
     * The owning activity serves several roles: the Context for dialogs and toasts, the
     * LifecycleOwner for the LiveData subscription, and the source of configSettings and
     * scheduleTask.
     */
    private final PrepareActivity context;

    /**
     * Stays null until showSatellitesDialog runs. updateSatelDialogSatelInfo checks that it is
     * non-null and showing before it touches any view.
     */
    public Dialog satelLiteDialog;

    /**
     * Ring and satellite-icon views, one pair per constellation row. updateSatelDialogSatelInfo
     * switches each pair between green/on and gray/off, depending on whether that row has any
     * satellite in view.
     */
    private ImageView satelDlgUnkCycle, satelDlgGpsCycle, satelDlgGalCycle, satelDlgQzsCycle, satelDlgGloCycle, satelDlgBeiCycle,
            satelDlgSbaCycle, satelDlgIrnCycle;
    private ImageView satelDlgUnkSatelImg, satelDlgGpsSatelImg, satelDlgGalSatelImg, satelDlgQzsSatelImg, satelDlgGloSatelImg,
            satelDlgBeiSatelImg, satelDlgSbaSatelImg, satelDlgIrnSatelImg;

    /**
     * Count texts for the overall total and for each constellation row, as in-view and in-use
     * pairs. Each in-use text turns white when its count is above zero and gray otherwise.
     */
    private TextView satelDlgInView, satelDlgInUse, satelDlgUnkInView, satelDlgUnkInUse, satelDlgGpsInView, satelDlgGpsInUse,
            satelDlgGalInView, satelDlgGalInUse, satelDlgQzsInView, satelDlgQzsInUse, satelDlgGloInView, satelDlgGloInUse,
            satelDlgBeiInView, satelDlgBeiInUse, satelDlgSbaInView, satelDlgSbaInUse, satelDlgIrnInView, satelDlgIrnInUse;

    /**
     * Accuracy and declination texts, written only by updateSatelDialogDeclinAccurInfo and only
     * after showSatellitesDialog has bound them.
     */
    private TextView accurHorizontalMeter, accurHorizontalFoot, accurVerticalMeter, accurVerticalFoot, declination;
    private TextView satelDlgHdop, satelDlgVdop, satelDlgPdop, satelDlgTdop, satelDlgGdop;

    /**
     * The five segments of the signal-strength bar. Their LinearLayout weights and visibility
     * together show the average SNR band.
     */
    private View redView, orangeView, yellowView, lightGreenView, greenView;

    private String north;
    private String units;

    private boolean gpsState, glonasState, galileoState, beidouState, irnssState, sbasState, unknownState, qzssState;

    private boolean keepScreenOnState;

    /**
     * Taken from the activity in the constructor and observed for the activity's lifecycle.
     */
    private LiveData<TaskInfo> taskInfoChanged;
    /**
     * LiveData calls observers on the main thread, so this callback can write views directly. Each
     * message kind carries its own payload shape, and message kinds not listed in the switch are
     * ignored.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            try {
                Object[] payload;
                // A null taskInfo or a null liveDataMsg throws NullPointerException here, and the
                // catch at the bottom absorbs it.
                switch (taskInfo.liveDataMsg) {
                    case UpdateSatelDialogSatelInfo:
                        // The element type is unchecked. A list holding other objects fails when
                        // an element is read as SatelliteInfo inside updateSatelDialogSatelInfo,
                        // and that method's own catch absorbs the failure.
                        if (taskInfo.data instanceof ArrayList) {
                            @SuppressWarnings("unchecked")
                            ArrayList<SatelliteInfo> satelliteInformations = (ArrayList<SatelliteInfo>) taskInfo.data;

                            updateSatelDialogSatelInfo(satelliteInformations);
                        }
                        break;
                    case UpdateSatelDialogDeclinAccurInfo:
                        // Payload order is horizontal accuracy (Float), vertical accuracy (Float),
                        // then the declination string. A shorter array or a different boxed type
                        // throws, and the update is skipped.
                        if (taskInfo.data instanceof Object[]) {
                            payload = (Object[]) taskInfo.data;

                            // Casting an Object to float unboxes a Float. A Double or Integer in
                            // the slot throws ClassCastException instead of converting.
                            float horizontalAccuracy = (float) (payload[0]);
                            float verticalAccuracy = (float) (payload[1]);
                            String declinationText = (String) (payload[2]);

                            updateSatelDialogDeclinAccurInfo(horizontalAccuracy, verticalAccuracy, declinationText);
                        }
                        break;
                    case UpdateSatelDialogDopInfo:
                        // Payload order is hdop, vdop, pdop, all as ready-formatted strings that
                        // are shown unchanged.
                        if (taskInfo.data instanceof Object[]) {
                            payload = (Object[]) taskInfo.data;
                            String hdop = (String) (payload[0]);
                            String vdop = (String) (payload[1]);
                            String pdop = (String) (payload[2]);

                            updateSatelDialogDopInfo(hdop, vdop, pdop);
                        }
                        break;
                }
            } catch (Exception ex) {
                // A malformed message is logged and dropped. The observer stays registered, so the
                // next message is still handled.
                ex.printStackTrace();
            }
        }
    };

    /**
     * Requires an activity whose getTaskInfoForObserve returns a LiveData. Registering with the
     * activity as owner means LiveData removes the observer when the activity is destroyed.
     */
    public CommonUtility(PrepareActivity context) {
        this.context = context;

        // The field is always null at this point in construction, so each instance subscribes
        // exactly once.
        if (this.taskInfoChanged == null) {
            this.taskInfoChanged = context.getTaskInfoForObserve();
            this.taskInfoChanged.observe(context, taskInfoObserver);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateSatelDialogDeclinAccurInfo(float horizontalAccuracy, float verticalAccuracy, String declination) {
        String meterHorizontalValue = "", footHorizontalValue = "", meterVerticalValue = "", footVerticalValue = "";
        try {
            meterHorizontalValue = String.valueOf(horizontalAccuracy);

            // A float's string form has a point for ordinary values. NaN and Infinity have none,
            // so they skip the cut and are shown whole, for example "NaN M". The end index
            // indexOf+2 keeps one digit: "12.75" becomes "12.7".
            if (meterHorizontalValue.contains("."))
                meterHorizontalValue = meterHorizontalValue.substring(0, (meterHorizontalValue.indexOf(".") + 2));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Returning here leaves all five texts untouched, instead of showing a partial set.
            return;
        }

        // meters to feet
        double horizontalFoot = horizontalAccuracy * 3.28;
        // 3.28 is the approximate feet-per-meter factor. The product is a double, so its string
        // has many digits before the cut: 2.0 m gives 6.56, shown as "6.5 F".
        try {
            footHorizontalValue = String.valueOf(horizontalFoot);
            if (footHorizontalValue.contains("."))
                footHorizontalValue = footHorizontalValue.substring(0, (footHorizontalValue.indexOf(".") + 2));

            meterVerticalValue = String.valueOf(verticalAccuracy);
            if (meterVerticalValue.contains("."))
                meterVerticalValue = meterVerticalValue.substring(0, (meterVerticalValue.indexOf(".") + 2));
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        double verticalFoot = verticalAccuracy * 3.28;
        try {
            footVerticalValue = String.valueOf(verticalFoot);
            if (footVerticalValue.contains("."))
                footVerticalValue = footVerticalValue.substring(0, (footVerticalValue.indexOf(".") + 2));

            // Before showSatellitesDialog has run, these view fields are null. The
            // NullPointerException is caught below and nothing is shown.
            accurHorizontalMeter.setText(meterHorizontalValue + " M");
            accurHorizontalFoot.setText(footHorizontalValue + " F");
            accurVerticalMeter.setText(meterVerticalValue + " M");
            accurVerticalFoot.setText(footVerticalValue + " F");
            // The declination string is not truncated. It is shown as received with a space and a
            // degree sign appended.
            this.declination.setText(declination + " \u00B0");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The strings are shown exactly as the caller formatted them. Like the other updaters, this
     * does nothing visible before the dialog's views are bound, because the null-view failure is
     * caught.
     */
    private void updateSatelDialogDopInfo(String hdop, String vdop, String pdop) {
        try {
            satelDlgHdop.setText(hdop);
            satelDlgVdop.setText(vdop);
            satelDlgPdop.setText(pdop);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateSatelDialogSatelInfo(ArrayList<SatelliteInfo> satelliteInformations) {
        try {
            // Skips the update while there is no dialog or it is hidden, so no views are written
            // until the dialog is actually on screen.
            if (satelLiteDialog == null || !satelLiteDialog.isShowing())
                return;

            float totalSNR = 0;
            int satellitesCount = 0, satellitesCountUsedInFix = 0, gpsSatellitesCount = 0, gpsSatellitesCountUsedInFix = 0, gloSatellitesCount = 0, gloSatellitesCountUsedInFix = 0,
                    qzsSatellitesCount = 0, qzsSatellitesCountUsedInFix = 0, beiSatellitesCount = 0, beiSatellitesCountUsedInFix = 0, sbaSatellitesCount = 0, sbaSatellitesCountUsedInFix = 0,
                    irnSatellitesCount = 0, irnSatellitesCountUsedInFix = 0, galSatellitesCount = 0, galSatellitesCountUsedInFix = 0, unkSatellitesCount = 0,
                    unkSatellitesCountUsedInFix = 0;

            // Every element counts toward the total in view and the SNR sum, whether or not it is
            // used in the fix.
            for (int satIndex = 0; satIndex < satelliteInformations.size(); satIndex++) {
                final SatelliteInfo satelliteInfo = satelliteInformations.get(satIndex);
                satellitesCount++;
                totalSNR += satelliteInfo.snr;
                // A fixed satellite is counted both here and in its type row, so each row's in-use
                // count never exceeds its in-view count.
                if (satelliteInfo.isFixed)
                    satellitesCountUsedInFix++;

                // The type codes map to rows as 1 GPS, 2 SBAS, 3 GLONASS, 4 QZSS, 5 BeiDou,
                // 6 Galileo and 7 IRNSS. Any other value, including 0 or negative, goes to the
                // unknown row.
                if (satelliteInfo.type == 1) {
                    gpsSatellitesCount++;
                    if (satelliteInfo.isFixed)
                        gpsSatellitesCountUsedInFix++;
                } else if (satelliteInfo.type == 2) {
                    sbaSatellitesCount++;
                    if (satelliteInfo.isFixed)
                        sbaSatellitesCountUsedInFix++;
                } else if (satelliteInfo.type == 3) {
                    gloSatellitesCount++;
                    if (satelliteInfo.isFixed)
                        gloSatellitesCountUsedInFix++;
                } else if (satelliteInfo.type == 4) {
                    qzsSatellitesCount++;
                    if (satelliteInfo.isFixed)
                        qzsSatellitesCountUsedInFix++;
                } else if (satelliteInfo.type == 5) {
                    beiSatellitesCount++;
                    if (satelliteInfo.isFixed)
                        beiSatellitesCountUsedInFix++;
                } else if (satelliteInfo.type == 6) {
                    galSatellitesCount++;
                    if (satelliteInfo.isFixed)
                        galSatellitesCountUsedInFix++;
                } else if (satelliteInfo.type == 7) {
                    irnSatellitesCount++;
                    if (satelliteInfo.isFixed)
                        irnSatellitesCountUsedInFix++;
                } else {
                    unkSatellitesCount++;
                    if (satelliteInfo.isFixed)
                        unkSatellitesCountUsedInFix++;
                }
            }
            // average SNR drives the colored signal bar
            float snr = totalSNR / satellitesCount;
            // With an empty list, 0f/0 is NaN, every range test fails, and the else branch hides
            // the whole bar. In each band, the earlier segments get weight 1 and the current
            // segment gets snr divided by that band's upper bound. For example, an average of 15
            // gives red 1, orange 0.75, and the rest hidden.
            if ((0 <= snr) && (snr < 10)) {
                LinearLayout.LayoutParams redViewLayoutParams = (LinearLayout.LayoutParams) redView.getLayoutParams();
                // For example, an average of 4 gives red a weight of 0.4. An average of exactly 0
                // gives a zero-weight red segment that is still marked visible.
                redViewLayoutParams.weight = (snr / 10);
                redView.setLayoutParams(redViewLayoutParams);

                redView.setVisibility(View.VISIBLE);
                orangeView.setVisibility(View.GONE);
                yellowView.setVisibility(View.GONE);
                lightGreenView.setVisibility(View.GONE);
                greenView.setVisibility(View.GONE);
            } else if ((10 <= snr) && (snr < 20)) {
                LinearLayout.LayoutParams redViewLayoutParams = (LinearLayout.LayoutParams) redView.getLayoutParams();
                redViewLayoutParams.weight = 1;
                redView.setLayoutParams(redViewLayoutParams);

                LinearLayout.LayoutParams orangeViewLayoutParams = (LinearLayout.LayoutParams) orangeView.getLayoutParams();
                // Within this band, 10 through 19.99 gives orange a weight from 0.5 up to just
                // under 1.
                orangeViewLayoutParams.weight = (snr / 20);
                orangeView.setLayoutParams(orangeViewLayoutParams);

                redView.setVisibility(View.VISIBLE);
                orangeView.setVisibility(View.VISIBLE);
                yellowView.setVisibility(View.GONE);
                lightGreenView.setVisibility(View.GONE);
                greenView.setVisibility(View.GONE);
            } else if ((20 <= snr) && (snr < 30)) {
                LinearLayout.LayoutParams redViewLayoutParams = (LinearLayout.LayoutParams) redView.getLayoutParams();
                redViewLayoutParams.weight = 1;
                redView.setLayoutParams(redViewLayoutParams);

                LinearLayout.LayoutParams orangeViewLayoutParams = (LinearLayout.LayoutParams) orangeView.getLayoutParams();
                orangeViewLayoutParams.weight = 1;
                orangeView.setLayoutParams(orangeViewLayoutParams);

                LinearLayout.LayoutParams yellowViewLayoutParams = (LinearLayout.LayoutParams) yellowView.getLayoutParams();
                // For example, an average of 24 gives yellow a weight of 0.8.
                yellowViewLayoutParams.weight = (snr / 30);
                yellowView.setLayoutParams(yellowViewLayoutParams);

                redView.setVisibility(View.VISIBLE);
                orangeView.setVisibility(View.VISIBLE);
                yellowView.setVisibility(View.VISIBLE);
                lightGreenView.setVisibility(View.GONE);
                greenView.setVisibility(View.GONE);
            } else if ((30 <= snr) && (snr < 50)) {
                LinearLayout.LayoutParams redViewLayoutParams = (LinearLayout.LayoutParams) redView.getLayoutParams();
                redViewLayoutParams.weight = 1;
                redView.setLayoutParams(redViewLayoutParams);

                LinearLayout.LayoutParams orangeViewLayoutParams = (LinearLayout.LayoutParams) orangeView.getLayoutParams();
                orangeViewLayoutParams.weight = 1;
                orangeView.setLayoutParams(orangeViewLayoutParams);

                LinearLayout.LayoutParams yellowViewLayoutParams = (LinearLayout.LayoutParams) yellowView.getLayoutParams();
                yellowViewLayoutParams.weight = 1;
                yellowView.setLayoutParams(yellowViewLayoutParams);

                LinearLayout.LayoutParams lightGreenViewLayoutParams = (LinearLayout.LayoutParams) lightGreenView.getLayoutParams();
                // For example, an average of 45 gives light green a weight of 0.9.
                lightGreenViewLayoutParams.weight = (snr / 50);

                redView.setVisibility(View.VISIBLE);
                orangeView.setVisibility(View.VISIBLE);
                yellowView.setVisibility(View.VISIBLE);
                lightGreenView.setVisibility(View.VISIBLE);
                greenView.setVisibility(View.GONE);
            } else if ((50 <= snr) && (snr < 100)) {
                LinearLayout.LayoutParams redViewLayoutParams = (LinearLayout.LayoutParams) redView.getLayoutParams();
                redViewLayoutParams.weight = 1;
                redView.setLayoutParams(redViewLayoutParams);

                LinearLayout.LayoutParams orangeViewLayoutParams = (LinearLayout.LayoutParams) orangeView.getLayoutParams();
                orangeViewLayoutParams.weight = 1;
                orangeView.setLayoutParams(orangeViewLayoutParams);

                LinearLayout.LayoutParams yellowViewLayoutParams = (LinearLayout.LayoutParams) yellowView.getLayoutParams();
                yellowViewLayoutParams.weight = 1;
                yellowView.setLayoutParams(yellowViewLayoutParams);

                LinearLayout.LayoutParams lightGreenViewLayoutParams = (LinearLayout.LayoutParams) lightGreenView.getLayoutParams();
                lightGreenViewLayoutParams.weight = 1;
                lightGreenView.setLayoutParams(lightGreenViewLayoutParams);

                LinearLayout.LayoutParams greenViewLayoutParams = (LinearLayout.LayoutParams) greenView.getLayoutParams();
                // For example, an average of 60 gives green a weight of 0.6. Averages of 100 or
                // more fall to the else branch and hide every segment.
                greenViewLayoutParams.weight = (snr / 100);
                greenView.setLayoutParams(greenViewLayoutParams);

                redView.setVisibility(View.VISIBLE);
                orangeView.setVisibility(View.VISIBLE);
                yellowView.setVisibility(View.VISIBLE);
                lightGreenView.setVisibility(View.VISIBLE);
                greenView.setVisibility(View.VISIBLE);
            } else {
                // Reached for NaN (empty list), negative averages and averages of 100 or above.
                redView.setVisibility(View.GONE);
                orangeView.setVisibility(View.GONE);
                yellowView.setVisibility(View.GONE);
                lightGreenView.setVisibility(View.GONE);
                greenView.setVisibility(View.GONE);
            }

            // Overall totals across all types, including the unknown row.
            satelDlgInView.setText(String.valueOf(satellitesCount));
            satelDlgInUse.setText(String.valueOf(satellitesCountUsedInFix));

            // White marks that at least one satellite contributes to the fix, and gray marks none.
            // Every row below repeats this rule with its own in-use count.
            if (satellitesCountUsedInFix > 0)
                satelDlgInUse.setTextColor(context.getResources().getColor(R.color.white));
            else
                satelDlgInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));

            satelDlgGpsInView.setText(String.valueOf(gpsSatellitesCount));
            satelDlgGpsInUse.setText(String.valueOf(gpsSatellitesCountUsedInFix));

            if (gpsSatellitesCountUsedInFix > 0)
                satelDlgGpsInUse.setTextColor(context.getResources().getColor(R.color.white));
            else
                satelDlgGpsInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));

            // The ring and icon reflect satellites in view, not in use. A constellation that is
            // seen but not used shows a green ring next to a gray in-use count.
            if (gpsSatellitesCount > 0) {
                satelDlgGpsCycle.setBackgroundResource(R.drawable.green_cycle);
                satelDlgGpsSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_on_icon));
            } else {
                satelDlgGpsCycle.setBackgroundResource(R.drawable.gray_cycle);
                satelDlgGpsSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_off_icon));
            }

            satelDlgGalInView.setText(String.valueOf(galSatellitesCount));
            satelDlgGalInUse.setText(String.valueOf(galSatellitesCountUsedInFix));

            if (galSatellitesCountUsedInFix > 0)
                satelDlgGalInUse.setTextColor(context.getResources().getColor(R.color.white));
            else
                satelDlgGalInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));

            if (galSatellitesCount > 0) {
                satelDlgGalCycle.setBackgroundResource(R.drawable.green_cycle);
                satelDlgGalSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_on_icon));
            } else {
                satelDlgGalCycle.setBackgroundResource(R.drawable.gray_cycle);
                satelDlgGalSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_off_icon));
            }

            satelDlgQzsInView.setText(String.valueOf(qzsSatellitesCount));
            satelDlgQzsInUse.setText(String.valueOf(qzsSatellitesCountUsedInFix));

            if (qzsSatellitesCountUsedInFix > 0)
                satelDlgQzsInUse.setTextColor(context.getResources().getColor(R.color.white));
            else
                satelDlgQzsInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));

            if (qzsSatellitesCount > 0) {
                satelDlgQzsCycle.setBackgroundResource(R.drawable.green_cycle);
                satelDlgQzsSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_on_icon));
            } else {
                satelDlgQzsCycle.setBackgroundResource(R.drawable.gray_cycle);
                satelDlgQzsSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_off_icon));
            }

            satelDlgGloInView.setText(String.valueOf(gloSatellitesCount));
            satelDlgGloInUse.setText(String.valueOf(gloSatellitesCountUsedInFix));

            if (gloSatellitesCountUsedInFix > 0)
                satelDlgGloInUse.setTextColor(context.getResources().getColor(R.color.white));
            else
                satelDlgGloInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));

            if (gloSatellitesCount > 0) {
                satelDlgGloCycle.setBackgroundResource(R.drawable.green_cycle);
                satelDlgGloSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_on_icon));
            } else {
                satelDlgGloCycle.setBackgroundResource(R.drawable.gray_cycle);
                satelDlgGloSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_off_icon));
            }

            satelDlgBeiInView.setText(String.valueOf(beiSatellitesCount));
            satelDlgBeiInUse.setText(String.valueOf(beiSatellitesCountUsedInFix));

            if (beiSatellitesCountUsedInFix > 0)
                satelDlgBeiInUse.setTextColor(context.getResources().getColor(R.color.white));
            else
                satelDlgBeiInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));

            if (beiSatellitesCount > 0) {
                satelDlgBeiCycle.setBackgroundResource(R.drawable.green_cycle);
                satelDlgBeiSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_on_icon));
            } else {
                satelDlgBeiCycle.setBackgroundResource(R.drawable.gray_cycle);
                satelDlgBeiSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_off_icon));
            }

            satelDlgSbaInView.setText(String.valueOf(sbaSatellitesCount));
            satelDlgSbaInUse.setText(String.valueOf(sbaSatellitesCountUsedInFix));

            if (sbaSatellitesCountUsedInFix > 0)
                satelDlgSbaInUse.setTextColor(context.getResources().getColor(R.color.white));
            else
                satelDlgSbaInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));

            if (sbaSatellitesCount > 0) {
                satelDlgSbaCycle.setBackgroundResource(R.drawable.green_cycle);
                satelDlgSbaSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_on_icon));
            } else {
                satelDlgSbaCycle.setBackgroundResource(R.drawable.gray_cycle);
                satelDlgSbaSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_off_icon));
            }

            satelDlgIrnInView.setText(String.valueOf(irnSatellitesCount));
            satelDlgIrnInUse.setText(String.valueOf(irnSatellitesCountUsedInFix));

            if (irnSatellitesCountUsedInFix > 0)
                satelDlgIrnInUse.setTextColor(context.getResources().getColor(R.color.white));
            else
                satelDlgIrnInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));

            if (irnSatellitesCount > 0) {
                satelDlgIrnCycle.setBackgroundResource(R.drawable.green_cycle);
                satelDlgIrnSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_on_icon));
            } else {
                satelDlgIrnCycle.setBackgroundResource(R.drawable.gray_cycle);
                satelDlgIrnSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_off_icon));
            }

            // The unknown row collects every type value outside 1 through 7, so the row totals
            // always add up to the overall in-view count.
            satelDlgUnkInView.setText(String.valueOf(unkSatellitesCount));
            satelDlgUnkInUse.setText(String.valueOf(unkSatellitesCountUsedInFix));

            if (unkSatellitesCountUsedInFix > 0)
                satelDlgUnkInUse.setTextColor(context.getResources().getColor(R.color.white));
            else
                satelDlgUnkInUse.setTextColor(context.getResources().getColor(R.color.satellite_dialog_gray));

            if (unkSatellitesCount > 0) {
                satelDlgUnkCycle.setBackgroundResource(R.drawable.green_cycle);
                satelDlgUnkSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_on_icon));
            } else {
                satelDlgUnkCycle.setBackgroundResource(R.drawable.gray_cycle);
                satelDlgUnkSatelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.satteliete_off_icon));
            }
        } catch (Exception ex) {
            // A failure partway through, such as a null view, leaves the rows already written
            // updated and the later rows showing their previous values.
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call. It can be cancelled with back, and it offers close, OK and
     * "don't show again"; only the last of these changes a setting.
     */
    public void showCalibrationDlg() {
        try {
            final Dialog calibrationDlg = new Dialog(context);
            calibrationDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            calibrationDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            calibrationDlg.setCancelable(true);
            calibrationDlg.setContentView(R.layout.calibration_dialog);

            LinearLayout calibrationDlgClose = calibrationDlg.findViewById(R.id.calibrationDlgClose);
            calibrationDlgClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    calibrationDlg.dismiss();
                }
            });
            Button calibrationDlgDontShowAgainLyt = calibrationDlg.findViewById(R.id.calibrationDlgDontShowAgainLyt);
            calibrationDlgDontShowAgainLyt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Writes false to the calibration setting before dismissing. The shown code
                    // does not read that setting, so the caller decides whether to call this
                    // method again.
                    context.configSettings.setCalibration(false);
                    calibrationDlg.dismiss();
                }
            });

            Button calibrationDlgOk = calibrationDlg.findViewById(R.id.calibrationDlgOk);
            calibrationDlgOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    calibrationDlg.dismiss();
                }
            });

            calibrationDlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Not cancellable, so the back key cannot close it and the user must pick a button. Each
     * button sends its own message with a null payload through the activity's scheduleTask.
     */
    public void showGPSEnableDialog() {
        try {
            final Dialog gpsEnableDialog = new Dialog(context);
            gpsEnableDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gpsEnableDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            gpsEnableDialog.setCancelable(false);
            gpsEnableDialog.setContentView(R.layout.gps_enable_dialog);

            Button gpsEnableDlgNoBtn = gpsEnableDialog.findViewById(R.id.gpsEnableDlgNoBtn);
            gpsEnableDlgNoBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gpsEnableDialog.dismiss();
                    // The No path dismisses first, then reports GPSDisabled.
                    context.scheduleTask(Enums.LiveDataMsg.GPSDisabled, null);
                }
            });
            Button gpsEnableDlgYesBtn = gpsEnableDialog.findViewById(R.id.gpsEnableDlgYesBtn);
            gpsEnableDlgYesBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The Yes path reports LocationService first, then dismisses.
                    context.scheduleTask(Enums.LiveDataMsg.LocationService, null);
                    gpsEnableDialog.dismiss();
                }
            });
            gpsEnableDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds and shows a new satellites dialog and stores it in satelLiteDialog, so later observer
     * updates go to this newest dialog. The accuracy, declination and DOP arguments fill in the
     * first text. margin is a pixel offset for the pointer triangle.
     */
    public void showSatellitesDialog(String declinationText, float horizontalAccuracy, float verticalAccuracy, String hdop, String vdop, String pdop, int margin) {
        try {
            satelLiteDialog = new Dialog(context);
            satelLiteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            satelLiteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            satelLiteDialog.setCancelable(true);
            Window window = satelLiteDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Anchors the dialog at the top-left and spans the full width. Clearing
            // FLAG_DIM_BEHIND keeps the screen behind it undimmed.
            wlp.gravity = Gravity.TOP | Gravity.LEFT;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
            satelLiteDialog.setContentView(R.layout.satellites_dialog);

            ImageView satellitesDlgTriangle = satelLiteDialog.findViewById(R.id.satellitesDlgTriangle);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) satellitesDlgTriangle.getLayoutParams();
            // The params object is changed in place before show(), so the first layout pass picks
            // up the top margin.
            layoutParams.setMargins(0, margin, 0, 0);

            LinearLayout satellitesDlgVerAccuracyRow = satelLiteDialog.findViewById(R.id.satellitesDlgVerAccuracy);
            // The vertical accuracy row is shown only from API 26, the platform level from which
            // Location reports vertical accuracy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                satellitesDlgVerAccuracyRow.setVisibility(View.VISIBLE);
            else
                satellitesDlgVerAccuracyRow.setVisibility(View.GONE);

            // All lookups must finish before the update calls below, because both those calls and
            // the later observer updates write through these fields.
            satelDlgInView = satelLiteDialog.findViewById(R.id.satellitesDlgInView);
            satelDlgInUse = satelLiteDialog.findViewById(R.id.satellitesDlgInUse);

            satelDlgGpsCycle = satelLiteDialog.findViewById(R.id.satellitesDlgGpsCycle);
            satelDlgGpsSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgGpsSatelImg);
            satelDlgGpsInView = satelLiteDialog.findViewById(R.id.satellitesDlgGpsInView);
            satelDlgGpsInUse = satelLiteDialog.findViewById(R.id.satellitesDlgGpsInUse);

            satelDlgGalCycle = satelLiteDialog.findViewById(R.id.satellitesDlgGalCycle);
            satelDlgGalSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgGalSatelImg);
            satelDlgGalInView = satelLiteDialog.findViewById(R.id.satellitesDlgGalInView);
            satelDlgGalInUse = satelLiteDialog.findViewById(R.id.satellitesDlgGalInUse);

            satelDlgQzsCycle = satelLiteDialog.findViewById(R.id.satellitesDlgQzsCycle);
            satelDlgQzsSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgQzsSatelImg);
            satelDlgQzsInView = satelLiteDialog.findViewById(R.id.satellitesDlgQzsInView);
            satelDlgQzsInUse = satelLiteDialog.findViewById(R.id.satellitesDlgQzsInUse);

            satelDlgGloCycle = satelLiteDialog.findViewById(R.id.satellitesDlgGloCycle);
            satelDlgGloSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgGloSatelImg);
            satelDlgGloInView = satelLiteDialog.findViewById(R.id.satellitesDlgGloInView);
            satelDlgGloInUse = satelLiteDialog.findViewById(R.id.satellitesDlgGloInUse);

            satelDlgBeiCycle = satelLiteDialog.findViewById(R.id.satellitesDlgBeiCycle);
            satelDlgBeiSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgBeiSatelImg);
            satelDlgBeiInView = satelLiteDialog.findViewById(R.id.satellitesDlgBeiInView);
            satelDlgBeiInUse = satelLiteDialog.findViewById(R.id.satellitesDlgBeiInUse);

            satelDlgSbaCycle = satelLiteDialog.findViewById(R.id.satellitesDlgSbaCycle);
            satelDlgSbaSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgSbaSatelImg);
            satelDlgSbaInView = satelLiteDialog.findViewById(R.id.satellitesDlgSbaInView);
            satelDlgSbaInUse = satelLiteDialog.findViewById(R.id.satellitesDlgSbaInUse);

            satelDlgIrnCycle = satelLiteDialog.findViewById(R.id.satellitesDlgIrnCycle);
            satelDlgIrnSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgIrnSatelImg);
            satelDlgIrnInView = satelLiteDialog.findViewById(R.id.satellitesDlgIrnInView);
            satelDlgIrnInUse = satelLiteDialog.findViewById(R.id.satellitesDlgIrnInUse);

            satelDlgUnkCycle = satelLiteDialog.findViewById(R.id.satellitesDlgUnkCycle);
            satelDlgUnkSatelImg = satelLiteDialog.findViewById(R.id.satellitesDlgUnkSatelImg);
            satelDlgUnkInView = satelLiteDialog.findViewById(R.id.satellitesDlgUnkInView);
            satelDlgUnkInUse = satelLiteDialog.findViewById(R.id.satellitesDlgUnkInUse);

            accurHorizontalMeter = satelLiteDialog.findViewById(R.id.satellitesDlgAccurHorizontalMeter);
            accurHorizontalFoot = satelLiteDialog.findViewById(R.id.satellitesDlgAccurHorizontalFoot);
            accurVerticalMeter = satelLiteDialog.findViewById(R.id.satellitesDlgAccurVerticalMeter);
            accurVerticalFoot = satelLiteDialog.findViewById(R.id.satellitesDlgAccurVerticalFoot);

            satelDlgHdop = satelLiteDialog.findViewById(R.id.satelLitesDlgHdop);
            satelDlgVdop = satelLiteDialog.findViewById(R.id.satelLitesDlgVdop);
            satelDlgPdop = satelLiteDialog.findViewById(R.id.satelLitesDlgPdop);
            satelDlgTdop = satelLiteDialog.findViewById(R.id.satelLitesDlgTdop);
            satelDlgGdop = satelLiteDialog.findViewById(R.id.satelLitesDlgGdop);
            declination = satelLiteDialog.findViewById(R.id.satelLitesDlgDeclination);

            redView = satelLiteDialog.findViewById(R.id.satelLitesDlgRedView);
            orangeView = satelLiteDialog.findViewById(R.id.satelLitesDlgOrangeView);
            yellowView = satelLiteDialog.findViewById(R.id.satelLitesDlgYellowView);
            lightGreenView = satelLiteDialog.findViewById(R.id.satelLitesDlgLightGreenView);
            greenView = satelLiteDialog.findViewById(R.id.satelLitesDlgGreenView);

            // Fills in the text before show(). Satellite rows and the SNR bar stay at their layout
            // defaults until the next UpdateSatelDialogSatelInfo message, because that updater
            // skips a dialog that is not yet showing.
            updateSatelDialogDeclinAccurInfo(horizontalAccuracy, verticalAccuracy, declinationText);
            updateSatelDialogDopInfo(hdop, vdop, pdop);

            satelLiteDialog.show();
        } catch (Exception ex) {
            // If a step fails partway, satelLiteDialog is already assigned but never shown, so the
            // satellite updater keeps skipping it.
            ex.printStackTrace();
        }
    }

    /**
     * Shows the message briefly, using the activity as the Context.
     */
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
