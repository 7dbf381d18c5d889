/*
 * Shows CronosurfGLWatchFace.dialogMessage with an OK button and acts on the launching extras when
 * OK is pressed. The message "90501" is replaced by a permission text, and OK then opens the
 * system screen for letting this package write settings. Otherwise OK confirms a pending about
 * notice when b_aboutInfo is set, or restores the current color slot to its default when
 * b_resetCol is set. The activity finishes on OK and whenever it is paused.
 */
package com.privetro.cronosurf.wear;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetro.cronosurf.R;

public class WearDialog extends Activity {

    Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wear_dialog);
        resources = getResources();

        final WearDialog dlg = this;

        final Button button = findViewById(R.id.bnOk);
        final TextView tv_show_toast = findViewById(R.id.tv_show_toast);

        final Bundle extras = getIntent().getExtras();

        // b_wrapDlg shrinks the dialog's width to its content; without it the layout keeps its own
        // width.
        if (extras != null && extras.getBoolean("b_wrapDlg", false)) {
            final LinearLayout layout = findViewById(R.id.ll_wearDlg);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layout.setLayoutParams(params);
        }


        // "90501" requests the write-settings permission dialog
        if (CronosurfGLWatchFace.dialogMessage.equals("90501")) {
            tv_show_toast.setText(R.string.str_permsission_bri);
        } else
            tv_show_toast.setText(CronosurfGLWatchFace.dialogMessage);

        button.setOnClickListener(view ->{

                if (CronosurfGLWatchFace.dialogMessage.equals("90501")) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + dlg.getPackageName()));
                    startActivity(intent);
                }else {
                    if (extras != null) {
                        // The about check takes priority: b_resetCol is looked at only when the
                        // about condition fails.
                        if (CronosurfGLWatchFace.aboutPending && extras.getBoolean("b_aboutInfo", false))
                            CronosurfGLWatchFace.aboutConfirmed = true;
                        else if (extras.getBoolean("b_resetCol", false)) {
                            CronosurfGLWatchFace.colors[CronosurfGLWatchFace.colorIndex] = CronosurfGLWatchFace.defaultColors[CronosurfGLWatchFace.colorIndex];
                            // Restores only the entry at colorIndex and applies it at once through
                            // applyColor.
                            CronosurfGLWatchFace.applyColor(CronosurfGLWatchFace.colors[CronosurfGLWatchFace.colorIndex]);
                        }
                    }
                }
                    // Runs on every path, so the dialog also closes after the settings screen is
                    // launched.
                    dlg.finish();
            });


    }

    @Override
    public void onDestroy() {

        WearDialog.super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the dialog in any way, including opening the settings screen, finishes it, so it
        // never waits in the back stack.
        finish();
    }
}
