package com.calnenia.lcelectric.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;

/**
 * Picks a location by typed latitude and longitude and returns it as a LatLng under "selectlocation".
 */
public class MapLocationActivity extends NavigationActivity {

    private EditText latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择位置");
        setContentView(R.layout.activity_map_location);
        latitude = (EditText) findViewById(R.id.edittext_map_latitude);
        longitude = (EditText) findViewById(R.id.edittext_map_longitude);
        findViewById(R.id.button_map_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double lat, lng;
                try {
                    lat = Double.parseDouble(latitude.getText().toString());
                    lng = Double.parseDouble(longitude.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "请输入经纬度", Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("selectlocation", new LatLng(lat, lng)));
                finish();
            }
        });
    }
}
