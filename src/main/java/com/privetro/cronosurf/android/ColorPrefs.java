/*
 * A settings-screen preference that shows five preset colour buttons plus an edit button and a
 * revert button, and keeps the shared preset table in ClockApp in step with what the user picks.
 * onBindViewHolder gives each button its own rounded drawable and routes every click to
 * handleAction. handleAction either selects a preset, opens the colour picker, or opens a revert
 * dialog. Selection and edits write straight into ClockApp.presetIndex and ClockApp.presets,
 * re-apply the theme colour and push the change out through SettingsFragment.sendWearData. The
 * selected preset is marked by a stroke in its own colour, while the other buttons get a
 * transparent stroke.
 */
package com.privetro.cronosurf.android;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.privetro.cronosurf.R;

import app.clock.ClockApp;

import settings.SettingsFragment;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ColorPrefs extends Preference implements View.OnClickListener {
    /**
     * Sets the length of both arrays and of every loop, so it must match the five bnCol ids bound
     * in onBindViewHolder and handled in handleAction.
     */
    protected final int colorCount=5;
    protected final int strokeWidth=4;
    protected final float cornerRadius=15.f;
    protected Button[] colorButtons=new Button[colorCount];
    /**
     * Filled only in onBindViewHolder, so highlightSelected, applyColor and the revert branch of
     * handleAction need a bind to have happened first.
     */
    protected GradientDrawable[] colorDrawables=new GradientDrawable[colorCount];
    /**
     * Reused by every revert dialog; only their strokes change per dialog.
     */
    protected GradientDrawable revertFromDrawable,revertToDrawable;
    Button revertFromButton,revertToButton;

    public ColorPrefs(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayoutResource(R.layout.colorpref);
    }

    /**
     * For idxSelected=2, drawable 2 gets a stroke in presetsColors[2] and drawables 0, 1, 3 and 4
     * get a transparent one; invalidateSelf makes each redraw with its new stroke.
     */
    public void highlightSelected(int idxSelected, int[] presetsColors){
        for(int i=0;i<colorCount;i++){
            colorDrawables[i].setStroke(strokeWidth,i==idxSelected?presetsColors[idxSelected]:Color.TRANSPARENT);
            colorDrawables[i].invalidateSelf();
        }
    }
/**
 * Changes only the currently selected preset: its border, its text, its table entry and the theme.
 * It then sends wear data with argument 0, while a selection change in handleAction sends 1.
 */
void applyColor(int color){
    int i = ClockApp.presetIndex;
    colorDrawables[i].setStroke(strokeWidth, color);
    colorButtons[i].setTextColor(color);
    ClockApp.presets[i] = color;
    ClockApp.setThemeColor(color);
    SettingsFragment.sendWearData(0,getContext());
}

    public void showColorPicker(){
        // The picker opens on the selected preset's current colour; cancelling leaves everything
        // unchanged.
        int startColor=ClockApp.presets[ClockApp.presetIndex];
        new AmbilWarnaDialog(getContext(), startColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                applyColor(color);
                // The new colour may now differ from, or equal, the default, so the revert
                // button's state is recomputed.
                updateRevertButton();
            }
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {}
        }).show();
    }
    public void handleAction(int id){
        // Set only when a preset is selected; edit and revert apply their changes later, from
        // their own dialog callbacks.
        boolean colorChanged=false;
        switch(id){
            case R.id.bnCol0:ClockApp.presetIndex=0;colorChanged=true;break;
            case R.id.bnCol1:ClockApp.presetIndex=1;colorChanged=true;break;
            case R.id.bnCol2:ClockApp.presetIndex=2;colorChanged=true;break;
            case R.id.bnCol3:ClockApp.presetIndex=3;colorChanged=true;break;
            case R.id.bnCol4:ClockApp.presetIndex=4;colorChanged=true;break;
            // show() returns at once, so the highlight and theme lines after the switch run with
            // the old colour; onOk applies the new one later.
            case R.id.bnEdit:showColorPicker();break;
            case R.id.bnRevert:
                int currentColor=ClockApp.presets[ClockApp.presetIndex];
                int defaultColor=ClockApp.DEFAULT_PRESET_COLORS[ClockApp.presetIndex];
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // A throwaway LinearLayout supplies layout parameters, and attachToRoot false
                // keeps the view out of any parent until the dialog hosts it.
                View revertView = inflater.inflate(R.layout.colorrevert, new LinearLayout(getContext()), false);
                revertFromButton=revertView.findViewById(R.id.bnRevertFrom);
                revertToButton=revertView.findViewById(R.id.bnRevertTo);
                // The "from" button shows the current colour and the "to" button shows the default
                // that a confirm would restore.
                revertFromDrawable.setStroke(strokeWidth, currentColor);
                revertToDrawable.setStroke(strokeWidth, defaultColor );
                revertFromButton.setBackground(revertFromDrawable);
                revertToButton.setBackground(revertToDrawable);
                revertFromButton.setTextColor(currentColor);
                revertToButton.setTextColor(defaultColor);

                new AlertDialog.Builder(getContext())
                    .setMessage(R.string.revertdialog)
                    .setPositiveButton(android.R.string.yes,
                        (dialog, whichButton)->{
                            // presetIndex is read again when the button is clicked, not captured
                            // when the dialog opened.
                            int i = ClockApp.presetIndex;
                            ClockApp.presets[i] = ClockApp.DEFAULT_PRESET_COLORS[i];
                            ColorPrefs.this.applyColor(ClockApp.presets[i]);
                            ColorPrefs.this.updateRevertButton();
                        })
                    .setNegativeButton(android.R.string.no,
                        (dialog, whichButton)->{/* nothing */}
                        )
                    .setView(revertView)
                    .show();
                break;
        }
        // Runs for every id, including edit and revert, so the highlight and theme always reflect
        // the table as it stands now.
        highlightSelected(ClockApp.presetIndex,ClockApp.presets);
        ClockApp.setThemeColor(ClockApp.presets[ClockApp.presetIndex]);
        if(colorChanged) {
            updateRevertButton();
            SettingsFragment.sendWearData(1,getContext());
        }
    }
    public void updateRevertButton(){
        // Revert is enabled only while the selected preset differs from its default; when
        // disabled, the icon is tinted grey (100,100,100) instead of white.
        boolean canRevert=ClockApp.presets[ClockApp.presetIndex]!=ClockApp.DEFAULT_PRESET_COLORS[ClockApp.presetIndex];
        revertButton.setEnabled(canRevert);
        revertButton.setColorFilter(canRevert?Color.WHITE:Color.argb(255, 100, 100, 100));
    }
    /**
     * Assigned in onBindViewHolder; updateRevertButton depends on that bind having run.
     */
    ImageButton revertButton;
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder){
        super.onBindViewHolder(holder);
//        init drawable retrieval; mutate() gives each its own state, so a stroke set on one leaves the others
        for(int i=0;i<colorCount;i++)
            colorDrawables[i]=(GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.color_button).mutate();
        // The revert drawables are mutated too, so strokes set for the dialog do not show up on
        // the preset buttons.
        revertFromDrawable=(GradientDrawable) ContextCompat.getDrawable(getContext(),R.drawable.color_button).mutate();
        revertToDrawable=(GradientDrawable) ContextCompat.getDrawable(getContext(),R.drawable.color_button).mutate();
        revertFromDrawable.setCornerRadius(cornerRadius);
        revertToDrawable.setCornerRadius(cornerRadius);
//        bind preset buttons
        colorButtons[0]=(Button) holder.findViewById(R.id.bnCol0);
        colorButtons[1]=(Button) holder.findViewById(R.id.bnCol1);
        colorButtons[2]=(Button) holder.findViewById(R.id.bnCol2);
        colorButtons[3]=(Button) holder.findViewById(R.id.bnCol3);
        colorButtons[4]=(Button) holder.findViewById(R.id.bnCol4);
//        bind auxiliary buttons
        revertButton=(ImageButton) holder.findViewById(R.id.bnRevert);
        // Edit and revert share this listener; handleAction tells them apart by view id.
        holder.findViewById(R.id.bnEdit).setOnClickListener(this);
        holder.findViewById(R.id.bnRevert).setOnClickListener(this);
//        decorate buttons and set listeners
        for(int i=0;i<colorCount;i++){
            colorDrawables[i].setCornerRadius(cornerRadius);
            colorButtons[i].setTextColor(ClockApp.presets[i]);
            colorButtons[i].setOnClickListener(this);
            colorButtons[i].setBackground(colorDrawables[i]);
            colorButtons[i].invalidate();
            // Removing the button's background tint keeps the GradientDrawable's own fill and
            // stroke visible as drawn.
            ViewCompat.setBackgroundTintList(colorButtons[i],null);
        }
        // A freshly bound view starts with the stored selection highlighted and the revert button
        // in the matching state.
        highlightSelected(ClockApp.presetIndex,ClockApp.presets);
        updateRevertButton();
    }
    @Override
    public void onClick(View view) {handleAction(view.getId());}
}
