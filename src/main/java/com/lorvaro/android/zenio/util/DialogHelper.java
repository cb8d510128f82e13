package com.lorvaro.android.zenio.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;
import com.lorvaro.math.ZenioSession;

/**
 * Helper class for dialogs.
 * 
 * 
 */
public class DialogHelper {

	/**
	 * Interface that must be implemented to receive new sessions.
	 */
	public interface OnNewSessionListener {
		/**
		 * Called when a new find my best session is created.
		 * 
		 * @param date Date
		 * @param comment Comment
		 */
		void onNewFindMyBest(int date, String comment);

		/**
		 * Called when a new fitting session is created.
		 * 
		 * @param date Date of fitting.
		 * @param value Speed
		 * @param comment Comment
		 */
		void onNewFitting(int date, int value, String comment);

		/**
		 * Called when a new training session is created.
		 * 
		 * @param training Training
		 * @param distance Distance
		 * @param date Date
		 * @param comment Comment
		 */
		void onNewTraining(ZenioSession.Training training, ZenioSession.Distance distance, int date, String comment);
	};

	/**
	 * Interface that must be implemented by OnLoginListener.
	 */
	public interface OnLoginListener {
		/**
		 * Called on login.
		 * 
		 * @param username Username
		 * @param password Password
		 */
		public void onLogin(String username, String password);
	};

	/**
	 * Interface that must be implemented by OnLogoutListener.
	 */
	public interface OnLogoutListener {
		/**
		 * Called on logout.
		 */
		public void onLogout();
	};

	/**
	 * File that contains when the welcome message has been shown for the last time.
	 */
	public static final String WELCOME_PREFS = "WelcomePrefs";
	/**
	 * Name.
	 */
	public static final String WELCOME_PREFS_NAME = "LastVersion";

	/**
	 * Shows a modal alert. elementToGetFocus may be null and is focused only when OK is pressed.
	 */
	public static void warning(Context context, int message, final View elementToGetFocus) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (elementToGetFocus != null)
					elementToGetFocus.requestFocus();
			}
		});

		final AlertDialog alert = dialogBuilder.create();
		alert.setTitle(R.string.warning);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}

	public static Dialog createLoginDialog(Context context, final OnLoginListener loginListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Null parent, because the dialog supplies the container through setView.
		View layout = inflater.inflate(R.layout.popup_login, null);

		final EditText email = (EditText) layout.findViewById(R.id.editTextEmail);
		final EditText password = (EditText) layout.findViewById(R.id.editTextPassword);

		// Not cancelable, so back does not dismiss it and the user must pick a button. Either
		// button closes the dialog, but only OK calls the listener. The fields are read at click
		// time and passed untrimmed, possibly empty.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.login_title).setView(layout)
				.setCancelable(false)
				.setPositiveButton(R.string.login_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginListener.onLogin(email.getText().toString(), password.getText().toString());
					}
				}).setNegativeButton(R.string.login_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		return builder.create();
	}

	public static Dialog createLogoutDialog(Context context, final OnLogoutListener logoutListener) {
		// Back is ignored here too. Cancel just closes the dialog, and only the positive button
		// calls onLogout.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.logout_title)
				.setMessage("You are logged in as blub. Want to logout?").setCancelable(false)
				.setPositiveButton(R.string.logout_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logoutListener.onLogout();
					}
				}).setNegativeButton(R.string.logout_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		return builder.create();
	}

	/**
	 * Creates a welcome dialog.
	 * 
	 * @param context Context
	 * @return Dialog
	 */
	public static Dialog createWelcomeDialog(final Context context) {
		// A plain Dialog, so the layout's own button must dismiss it. Back and outside touches are
		// disabled.
		final Dialog d = new Dialog(context);

		d.setTitle(R.string.welcome_message_title);
		d.setContentView(R.layout.popup_welcome);
		d.setCancelable(false);
		d.setCanceledOnTouchOutside(false);
		TextView tv = (TextView) d.findViewById(R.id.message);
		Button b = (Button) d.findViewById(R.id.button);

		// Needed for links in the HTML message to respond to taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(Html.fromHtml(context.getResources().getString(R.string.welcome_message)));
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissed before saving, so the dialog closes even when the version lookup or
				// the write fails.
				d.dismiss();
				try {
					// save new version
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
							context.getApplicationInfo().packageName, 0);
					SharedPreferences prefs = context.getSharedPreferences(DialogHelper.WELCOME_PREFS,
							Context.MODE_PRIVATE);
					// Stores the installed versionCode under WELCOME_PREFS_NAME, and commit()
					// writes synchronously. Any exception is ignored, leaving the stored value as
					// it was.
					prefs.edit().putInt(DialogHelper.WELCOME_PREFS_NAME, packageInfo.versionCode).commit();
				} catch (Exception ex) {
				}
			}
		});

		return d;
	}
	
	public static Dialog createNewSessionDialog(Context context) {
		// Both buttons only close the dialog. No session data is collected or reported.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.newsession_title)
				.setCancelable(false)
				.setPositiveButton(R.string.newsession_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton(R.string.newsession_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		return builder.create();
	}

}
