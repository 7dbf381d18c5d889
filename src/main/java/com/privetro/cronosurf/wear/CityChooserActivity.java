/*
 * Lets the user choose the city for one of two location slots held as static state in
 * CronosurfGLWatchFace, where cityNames holds both names and cityIndex picks the slot being
 * edited. Names come from a raw text resource and feed an autocomplete field preset with the
 * current slot's name. Picking a suggestion writes that slot or, if the other slot already holds
 * that name, clears the current one and moves cityIndex over. Text starting with a digit can
 * instead be stored verbatim through the ID button after a confirming dialog.
 */
package com.privetro.cronosurf.wear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.privetro.cronosurf.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CityChooserActivity extends Activity {

    /**
     * Filled by loadCities and handed straight to the adapter in onCreate; stays null if the
     * resource cannot be read.
     */
    String[] cities = null;

    /**
     * Reads the resource line by line, decoded with the platform default charset, trims each line
     * and keeps only non-empty ones, so blank lines and surrounding spaces never reach the
     * suggestions; file order is kept.
     */
    private void loadCities() {
        List<String> tempCityList = new ArrayList<>();

        try (InputStream in_s = getResources().openRawResource(R.raw.cities)) {

            DataInputStream in = new DataInputStream(in_s);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));


            String strLine;

            while ((strLine = br.readLine()) != null) {
                String theLine = strLine.trim();
                if (theLine.length() != 0)
                    tempCityList.add(theLine);
            }

            // Assigned only after the whole file is read, so an IOException partway through leaves
            // cities as it was and is only logged.
            cities = tempCityList.toArray(new String[0]);
        }catch (IOException ioe){
            ioe.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.citychooser);

        // Must run before the adapter is built, because the adapter takes the cities array as it
        // stands at that moment.
        loadCities();

        //Create the adapter and set it to AutoCompleteTextView
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(
                        this,
                        android.R.layout.simple_dropdown_item_1line,
                        cities
                );

        final AutoCompleteTextView cityInput = findViewById(R.id.ac_city);
        cityInput.setAdapter(adapter);
        // Starts from the name stored in the slot being edited, which may be empty.
        cityInput.setText(CronosurfGLWatchFace.cityNames[CronosurfGLWatchFace.cityIndex]);
        cityInput.isInputMethodTarget();

        Handler handler = new Handler();
        // After 170 ms a synthetic down/up tap at the field's top-left corner focuses it, the text
        // is selected so typing replaces the old name, and any suggestion list that opened is
        // closed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cityInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));
                cityInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
                cityInput.selectAll();
                cityInput.dismissDropDown();
            }
        }, 170);

        final Button cancel = findViewById(R.id.bnCancel);
        final Button bnID = findViewById(R.id.bnID);

        // Enabled only when the stored name is non-empty and starts with a digit, e.g. "123"
        // enables it and "Oslo" does not; the text watcher below applies the same test after each
        // edit.
        bnID.setEnabled((CronosurfGLWatchFace.cityNames[CronosurfGLWatchFace.cityIndex].length() > 0)
                && (Character.isDigit(CronosurfGLWatchFace.cityNames[CronosurfGLWatchFace.cityIndex].charAt(0))));

        cityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Slots are 0 and 1, so the other slot is 1 while editing 0 and 0 otherwise.
                int otherLoc = (CronosurfGLWatchFace.cityIndex == 0) ? 1 : 0;

                // Example: editing slot 0 while slot 1 holds "Oslo" and the user picks "Oslo"
                // makes slot 0 empty and moves cityIndex from 0 to 1; from slot 1 the increment
                // wraps back to 0.
                if (CronosurfGLWatchFace.cityNames[otherLoc].equals(cityInput.getText().toString())) {
                    // City already used by the other location: clear this one and switch over
                    CronosurfGLWatchFace.cityNames[CronosurfGLWatchFace.cityIndex] = "";
                    if (++CronosurfGLWatchFace.cityIndex > 1)
                        CronosurfGLWatchFace.cityIndex = 0;
                } else {
                    // Location data is reset only when the name really changes, so picking the
                    // same city again keeps locationUpdateTime and the stored latitude.
                    if (!CronosurfGLWatchFace.cityNames[CronosurfGLWatchFace.cityIndex].equals(cityInput.getText().toString())) {// There was a change
                        CronosurfGLWatchFace.cityNames[CronosurfGLWatchFace.cityIndex] = cityInput.getText().toString();

                        if (CronosurfGLWatchFace.cityNames[CronosurfGLWatchFace.cityIndex].equals("_clear"))    // Clear loc area
                            CronosurfGLWatchFace.cityNames[CronosurfGLWatchFace.cityIndex] = "";

                        CronosurfGLWatchFace.locationUpdateTime = 0L;
                        CronosurfGLWatchFace.cityLatitudes[CronosurfGLWatchFace.cityIndex] = 99.0F;
                    }
                }

                finish();
            }
        });

        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables the button before charAt is reached, because && stops at
                // the length test.
                bnID.setEnabled((s.length() > 0) && (Character.isDigit(s.charAt(0))));

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        bnID.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores the typed text as-is on Continue. It skips the "_clear" mapping and does
                // not reset locationUpdateTime or cityLatitudes.
                TextView tv = new AlertDialog.Builder(CityChooserActivity.this)
                        .setMessage(R.string.str_cityId)
                        .setPositiveButton(R.string.dlg_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only Continue writes the slot; the negative button just
                                // dismisses the dialog and leaves the name unchanged.
                                CronosurfGLWatchFace.cityNames[CronosurfGLWatchFace.cityIndex] = cityInput.getText().toString();
                                finish();   // Continue
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel
                            }
                        })
                        .show()
                        .findViewById(android.R.id.message);
                // The message view is looked up on the dialog returned by show(), once its views
                // exist, and the smaller text size is applied afterwards.
                tv.setTextSize(13);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up/Home item is handled here; any other item falls through to the default
        // handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
