/*
 * Full-screen list of coordinate display formats, each row showing its name and a sample value.
 * Tapping a row stores that row's index as AppManager's cordType, saves it, and redraws the list
 * so the dot moves to the chosen row. Row order therefore fixes the stored values, so the two
 * arrays must keep matching order.
 */
package com.belnevio.compassx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.compassx.utils.AppManager;

public class DisplayingCoordActivity extends AppCompatActivity {
    /**
     * Finishes the activity to return to the previous screen.
     */
    public void btnBack_Click(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_displaying_coord);
        RecyclerView recyclerView = findViewById(R.id.recView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CoordAdapter());
    }

    /**
     * arrTitles and arrCoord are parallel, with index i describing format i. The item count comes
     * from arrTitles, so arrCoord must be at least as long.
     */
    private class CoordAdapter extends RecyclerView.Adapter {
        String arrTitles[] = {"Dec Degs",
                "Dec Degs Micro",
                "Dec Mins",
                "Deg Min Secs",
                "Dec Mins Secs",
                "UTM",
                "MGRS, USNG"};
        String arrCoord[] = {"38.959390°  -95.265483°",
                "38.959390N  95.265483W",
                "3857.5634N  09515.92890W",
                "38°57'33.804\"N  95°15'55.739\"W",
                "385733.804N  0951555.739W",
                "15S 303704E  4314710N",
                "15S UD 03704 14710",};

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            ImageView imgDot;
            TextView txtTitle;
            TextView txtCoord;

            RegularViewHolder(View itemView) {
                super(itemView);
                imgDot = itemView.findViewById(R.id.imgDot);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtCoord = itemView.findViewById(R.id.txtCoord);
            }
        }

        CoordAdapter() {
        }

        @Override
        public int getItemCount() {
            return arrTitles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder coordHolder = (RegularViewHolder) holder;
            coordHolder.txtTitle.setText(arrTitles[position]);
            coordHolder.txtCoord.setText(arrCoord[position]);
            // The dot is selected only for the row whose position equals the saved cordType, so at
            // most one row shows it.
            coordHolder.imgDot.setSelected(AppManager.getInstance().cordType == position);
            // The position is stored as a tag so the click listener reads the row's current index
            // when tapped. Bind refreshes the tag on every rebind.
            coordHolder.itemView.setTag(position);
            coordHolder.itemView.setOnClickListener(v -> {
                AppManager.getInstance().cordType = (int) v.getTag();
                AppManager.getInstance().save();
                // Rebinding all rows clears the dot on the previously chosen row as well as
                // setting the new one.
                notifyDataSetChanged();
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_cord, parent, false);
            return new RegularViewHolder(itemView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls updateScreenTimeOut on every return to the foreground, not only on creation.
        AppManager.getInstance().updateScreenTimeOut(this);
    }
}
