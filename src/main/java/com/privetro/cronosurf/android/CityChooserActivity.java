package com.privetro.cronosurf.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.privetro.cronosurf.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.clock.ClockApp;

import static app.clock.ClockApp.cityIndex;
import static app.clock.ClockApp.cityLats;
import static app.clock.ClockApp.cityNames;

/**
 * Lets the user pick the weather city for ClockApp's current city slot from R.raw.cities (or type
 * one, numeric OpenWeatherMap ids included, and confirm it with the ID button). The "_clear" entry
 * empties the slot. A new city resets the update time and the coordinates, so the next fetch
 * goes to the network.
 */
public class CityChooserActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citychooser);

        List<String> cities = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.cities)))) {
            String line;
            while ((line = br.readLine()) != null)
                if (!line.trim().isEmpty()) cities.add(line.trim());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        AutoCompleteTextView cityInput = findViewById(R.id.ac_city);
        cityInput.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, cities));
        cityInput.setText(cityNames[cityIndex]);
        cityInput.setOnItemClickListener((parent, view, position, id) -> setCity(cityInput.getText().toString()));
        findViewById(R.id.bnID).setOnClickListener(v -> setCity(cityInput.getText().toString().trim()));
        findViewById(R.id.bnCancel).setOnClickListener(v -> finish());
    }

    void setCity(String city) {
        if (city.equals("_clear")) city = "";
        if (!city.equals(cityNames[cityIndex])) {
            cityNames[cityIndex] = city;
            ClockApp.lastCityUpdate = 0;
            cityLats[cityIndex] = 99f;
        }
        finish();
    }
}
