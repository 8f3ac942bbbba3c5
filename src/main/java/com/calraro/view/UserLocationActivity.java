/*
 * Shows on a map a location that was shared. It reads "username" and "message" from the intent,
 * the message being "latitude,longitude", and when the map is ready it animates to that point and
 * adds a marker titled with the username. It also measures the time between onStart and onStop and
 * adds it to that day's usage total in the database helper, under the date taken in onCreate.
 */
package com.calraro.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calraro.Apllicaitonclass.UILApplication;
import com.calraro.R;
import com.calraro.Utils.Utils;

import java.util.Calendar;

public class UserLocationActivity extends Activity implements OnMapReadyCallback {
    private ImageButton btnBack;
    private UILApplication uilApplication;
    private String message = "";
    private String username;
    /**
     * Holds the onStart timestamp until onStop, which then reuses it for the elapsed duration.
     */
    private long usagetimediff;
    private String currentDate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlocation);

        Calendar c = Calendar.getInstance();
        // The date is taken once, at creation, so time spent after midnight is still counted under
        // the creation day.
        currentDate = Utils.USAGE_FORMAT_DATE.format(c.getTime());

        uilApplication = (UILApplication) getApplicationContext();

        if (getIntent().getExtras() != null) {
            username = getIntent().getExtras().getString("username", "Unknown");
            message = getIntent().getExtras().getString("message", "");
        } else {
            username = "Unknown";
        }

        btnBack = (ImageButton) findViewById(R.id.activity_userlocation_btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
            }
        });

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.activity_userlocation_map);
        // onMapReady is called back later, once the map is available, and it depends on message
        // being set here first.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        usagetimediff = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // For example, onStart at 1,000,000 ms and onStop at 1,045,000 ms add 45,000 ms.
        usagetimediff = System.currentTimeMillis() - usagetimediff;
        uilApplication.getDatabaseHelper().deleteUsage();
        // When the date already has a row, the stored string is parsed as a long, added to this
        // visit's time and written back. Otherwise a new row is inserted.
        if (uilApplication.getDatabaseHelper().getUsageInfo(currentDate) != null) {
            usagetimediff = usagetimediff + Long.parseLong(uilApplication.getDatabaseHelper().getUsageInfo(currentDate));
            uilApplication.getDatabaseHelper().updateDateUsage(currentDate, String.valueOf(usagetimediff),0);
        } else {
            uilApplication.getDatabaseHelper().insertPageUsage(currentDate, String.valueOf(usagetimediff),0);
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {

        // The message holds the shared location as "latitude,longitude"
        if (!TextUtils.isEmpty(message)) {
            // "12.5,77.6" gives LatLng(12.5, 77.6). A message without a comma throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            LatLng lat = new LatLng(Double.parseDouble(message.split(",")[0]), Double.parseDouble(message.split(",")[1]));
            // Without location permission granted, this call throws a SecurityException.
            map.setMyLocationEnabled(true);
            // Zoom in, animating the camera.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(lat, 13));
            // Add a marker at the shared location
            map.addMarker(new MarkerOptions()
                    .title(username)
                    .position(lat));
        }

    }
}
