/*
 * Activity whose only job is to show an About alert dialog and finish when the user leaves it.
 * onCreate loads resources and calls showAboutDialog. That method builds the message from string
 * resources, ClockApp flags and optionally the alarm and battery logs, and makes web URLs
 * clickable. It also wires three buttons, for rating, other apps and OK. Each button and the Back
 * key finish the activity.
 */
package com.privetro.cronosurf.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.clock.ClockApp;

import com.privetro.cronosurf.R;

public class CSDialog extends Activity {
	Resources resources;

	/**
	 * The market: scheme opens a store app; when nothing handles it, the web store page opens
	 * instead.
	 */
	private void openMarket() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	protected void showAboutDialog() {
		String arch = System.getProperty("os.arch");
		// Longer architecture strings are cut to 20 characters; a null value is kept and appears
		// as "null".
		arch = arch==null|| arch.length()<=20? arch:arch.substring(0,20);
		String ver = resources.getString(R.string.str_version)+" "+"4.6.0"
				+ "  (" + arch + (ClockApp.experimentalFeatures? ") e":")")+"\n\n";
		String copyright = resources.getString(R.string.copyright);

		SpannableString message = new SpannableString(ver
				+ resources.getString(R.string.about_text)
				+ (ClockApp.accelEnabled? "":resources.getString(R.string.about_text_lite))
				+ resources.getString(R.string.about_web)
				+ copyright
				+ resources.getString(R.string.credits)
				+ (ClockApp.accelEnabled? resources.getString(R.string.credits_wx):"")
				+ "\n" + resources.getString(R.string.disclaimer)
				+ (ClockApp.experimentalFeatures || getIntent().getBooleanExtra("alarmLog", false)?"\n\nALARM LOG:"+"\n\nLast activation time:\n   "+ ClockApp.alarmLogSet +
						"\n\nStopped at:\n   "+ ClockApp.alarmLogStop +"\n\n" + ClockApp.batteryLog : ""));
		// Turns web URLs into link spans; the movement method set at the end makes them respond to
		// taps.
		Linkify.addLinks(message, Linkify.WEB_URLS);

		TextView messageView = new AlertDialog.Builder(this)
				.setTitle(resources.getString(R.string.app_name))
				.setMessage(message)
				.setIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null))
				.setNegativeButton(R.string.dlg_rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						openMarket();
						finish();
					}
				})
				.setNeutralButton(R.string.dlg_moreapps, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						try {
							// Store search first, falling back to the web search page on any
							// exception.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"examplepub\"")));
						} catch (Exception e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:\"examplepub\"")));
						}
						finish();
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// With experimental features on, OK also asks for the battery log to
						// restart.
						if(ClockApp.experimentalFeatures) { ClockApp.restartBatteryLog= true; }
						finish();
					}
				})
				.setOnKeyListener(
						new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// Cancelled key events are ignored; returning true consumes Back
								// so it cancels the dialog and finishes here.
								if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
									dialog.cancel();
									finish();
									return true;
								}
								return false;
							}
						}
				)
				.show()
				.findViewById(android.R.id.message);
		messageView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.csdialog);

		resources = getResources();

		showAboutDialog();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is still passed to the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK) { finish(); }
		return super.onKeyDown(keyCode, event);
	}
}
