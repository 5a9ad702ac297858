/*
 * Adapter that shows one bar per satellite in a RecyclerView. Each bar's height and colour come
 * from the satellite's signal-to-noise value, and satellites used in the fix are marked. Callers
 * fill the list with addAll, empty it with clear, and set the total available height with
 * setRowHeight; binding reads both the list and that height. Neither addAll nor clear notifies the
 * RecyclerView, so the caller has to trigger a redraw after changing the data.
 */
package com.belnevio.compassx.gpsdata.satellites;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.compassx.PrepareActivity;
import com.belnevio.compassx.R;
import com.belnevio.compassx.gpsdata.model.SatelliteInfo;

import java.util.ArrayList;

public class SatelliteRva extends RecyclerView.Adapter<SatelliteRva.SatelliteHolder>{

    private PrepareActivity context;
    private ArrayList<SatelliteInfo> satellitesInfo;

    /**
     * Bar heights are computed as fractions of this value. It stays 0 until setRowHeight is
     * called, and until then every bar binds at height 0.
     */
    private double totalHeight;

    public SatelliteRva(PrepareActivity context){
        super();
        this.satellitesInfo = new  ArrayList<>();
        this.context= context;
    }

    public void addAll(ArrayList<SatelliteInfo> data){
        this.satellitesInfo.addAll(data);
    }

    public void clear(){this.satellitesInfo.clear();}

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it affect what is
     * displayed.
     */
    public ArrayList<SatelliteInfo> getSatelLites(){return satellitesInfo;}

    class SatelliteHolder extends RecyclerView.ViewHolder{
        private TextView number, snr;
        private View row, numberView;
        private TextView name;

        public SatelliteHolder(View itemView){
            super(itemView);

            number = itemView.findViewById(R.id.satelLiteCellNumber);
            snr = itemView.findViewById( R.id.satelLiteCellSNR );
            row = itemView.findViewById(R.id.satelLiteCellRow);
            numberView = itemView.findViewById(R.id.satelLiteCellNumberView);
            name = itemView.findViewById( R.id.satelLiteCellName );
        }
    }

    @Override
    public SatelliteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.satel_lite_cell, parent, false);
        return new SatelliteHolder(view);
    }

    @Override
    public void onBindViewHolder(SatelliteHolder holder, int position) {
        try{
            SatelliteInfo currentSatellite = satellitesInfo.get(position);
            int height = 0;
            // The SNR is truncated to an int before both the label and the height are computed, so
            // 24.9 is shown and scaled as 24.
            int currentAverageSNR = (int) currentSatellite.snr;
            holder.snr.setText(String.valueOf(currentAverageSNR));
            holder.number.setText(String.valueOf(currentSatellite.number));
            // Types 0 to 7 each pick a constellation name; any other type value sets no name text.
            if (currentSatellite.type == 0) {
                holder.name.setText( context.getResources().getString(R.string.sat_unk));
            }
            else if (currentSatellite.type == 1) {
                holder.name.setText( context.getResources().getString(R.string.sat_gps));
            }
            else if (currentSatellite.type == 2) {
                holder.name.setText( context.getResources().getString(R.string.sat_sba));
            }
            else if (currentSatellite.type == 3) {
                holder.name.setText( context.getResources().getString(R.string.sat_glo));
            }
            else if (currentSatellite.type == 4) {
                holder.name.setText( context.getResources().getString(R.string.sat_qzs));
            }
            else if (currentSatellite.type == 5) {
                holder.name.setText( context.getResources().getString(R.string.sat_bei));
            }
            else if (currentSatellite.type == 6) {
                holder.name.setText( context.getResources().getString(R.string.sat_gal));
            }
            else if (currentSatellite.type == 7) {
                holder.name.setText( context.getResources().getString(R.string.sat_irn));
            }

            // Each band maps its SNR range linearly onto a slice of totalHeight, with its own
            // colour. Under 10 maps to 0-10%, under 20 to 10-20%, under 30 to 20-33%, under 50 to
            // 33-48%, and anything higher to 48-66%.
            if (currentAverageSNR < 10) {
                double a = 0;
                double b = totalHeight * 10 / 100;
                int valueSNR = 10 - currentAverageSNR;
                double range = (b - a) / 10;
                height = (int) (b - range * valueSNR);
                holder.row.setBackgroundColor( context.getResources().getColor(R.color.snr_red));
            } else if (currentAverageSNR < 20) {
                double a = totalHeight * 10 / 100;
                double b = totalHeight * 20 / 100;
                int valueSNR = 20 - currentAverageSNR;
                double range = (b - a) / 10;
                height = (int) (b - range * valueSNR);
                holder.row.setBackgroundColor(context.getResources().getColor(R.color.snr_orange));
            } else if (currentAverageSNR < 30) {
                // Example with totalHeight 500 and SNR 25: a is 100 and b is 165, so range is 6.5
                // per unit. The height is 165 - 5 * 6.5 = 132.5, truncated to 132.
                double a = totalHeight * 20 / 100;
                double b = totalHeight * 33 / 100;
                int valueSNR = 30 - currentAverageSNR;
                double range = (b - a) / 10;
                height = (int) (b - range * valueSNR);
                holder.row.setBackgroundColor(context.getResources().getColor(R.color.snr_yellow));
            } else if (currentAverageSNR < 50) {
                double a = totalHeight * 33 / 100;
                double b = totalHeight * 48 / 100;
                int valueSNR = 50 - currentAverageSNR;
                // This band spans 20 SNR units, so its slice is divided by 20 rather than 10.
                double range = (b - a) / 20;
                height = (int) (b - range * valueSNR);
                holder.row.setBackgroundColor(context.getResources().getColor(R.color.snr_light_green));
            } else {
                double a = totalHeight * 48 / 100;
                double b = totalHeight * 66 / 100;
                // The top band assumes SNR runs up to 100. A value above 100 makes valueSNR
                // negative and the bar taller than 66% of totalHeight.
                int valueSNR = 100 - currentAverageSNR;
                double range = (b - a) / 50;
                height = (int) (b - range * valueSNR);
                holder.row.setBackgroundColor(context.getResources().getColor(R.color.snr_green));
            }
            // The cast requires the row's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.row.getLayoutParams();
            params.height = height;

            holder.row.setLayoutParams(params);

            // Fixed satellites get the in-use box with black number text, and all others get the
            // in-view box with white text. Both branches set both properties, so a recycled holder
            // never keeps its previous look.
            if (currentSatellite.isFixed) {
                holder.numberView.setBackgroundResource(R.drawable.box_layout_graph_in_use);
                holder.number.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                holder.numberView.setBackgroundResource(R.drawable.box_layout_graph_in_view);
                holder.number.setTextColor(context.getResources().getColor(R.color.white));
            }
        }catch (Exception exe){
        }
    }

    @Override
    public int getItemCount() {
        return satellitesInfo.size();
    }

    /**
     * Stores the height used by later binds. Bars already on screen keep their old size until they
     * are bound again.
     */
    public void setRowHeight(int height){totalHeight = height;}

}
