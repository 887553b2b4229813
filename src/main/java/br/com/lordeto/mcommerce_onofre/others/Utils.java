/*
 * Static helpers: a one-button alert that can also close a screen, and a check of a CPF's two
 * check digits.
 */
package br.com.lordeto.mcommerce_onofre.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Utils {

	public static void showMessage(Activity activity, String message) {
		showMessage(activity, message, null);
	}

	/**
	 * OK also finishes finishActivity when it is not null.
	 */
	public static void showMessage(Activity activity, String message, final Activity finishActivity) {
		AlertDialog ad = new AlertDialog.Builder(activity).create();
		// Back and outside touches do not close the dialog; only OK does.
		ad.setCancelable(false);
		ad.setMessage(message);
		ad.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (finishActivity != null)
					finishActivity.finish();
			}
		});
		ad.show();
	}

	/**
	 * Checks the two check digits of an eleven-digit CPF.
	 */
	public static boolean isCPF(String cpf) {
		if (cpf == null || !cpf.matches("\\d{11}"))
			return false;
		// d is the index of the check digit being tested, 9 and then 10; digit i has weight d+1-i,
		// which runs from 10 or 11 down to 2.
		for (int d = 9; d < 11; d++) {
			int sm = 0;
			for (int i = 0; i < d; i++)
				sm += (cpf.charAt(i) - '0') * (d + 1 - i);
			// A sum of 240 leaves 240 % 11 = 9, so r = 2 and that digit must be 2; remainders 0
			// and 1 give r of 11 and 10, which count as 0.
			int r = 11 - (sm % 11);
			if ((r >= 10 ? 0 : r) != cpf.charAt(d) - '0')
				return false;
		}
		return true;
	}
}
