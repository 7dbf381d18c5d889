/*
 * Displays CronosurfGLWatchFace.dialogMessage in a title-less activity that behaves like a toast,
 * closing itself when tapped or after 2000 ms, or 3700 ms when the launching intent sets
 * b_showToast_long.
 */
package com.privetro.cronosurf.wear;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privetro.cronosurf.R;

public class ShowToastDlg extends Activity {

    Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_toast_dlg);
        resources = getResources();

        final ShowToastDlg dlg = this;

        final ConstraintLayout cl_toast = findViewById(R.id.cl_toast);
        cl_toast.setOnClickListener(view ->{

                // The zero transition override skips the exit animation; the timed close below
                // closes the same way.
                dlg.finishAfterTransition();
                dlg.overridePendingTransition(0,0);
            });

        // The launching intent must carry an extras bundle; only the flag inside it has a default.
        final boolean b_showToast_long = getIntent().getExtras().getBoolean("b_showToast_long", false);

        TextView tv_show_toast = findViewById(R.id.tv_show_toast);
        tv_show_toast.setText(CronosurfGLWatchFace.dialogMessage);

        // Bound to the main looper, so the timed close runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dlg.finishAfterTransition();
                dlg.overridePendingTransition(0,0);
            }
        }, b_showToast_long? 3700: 2000);

    }

    @Override
    public void onDestroy() {

        ShowToastDlg.super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
