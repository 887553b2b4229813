/*
 * Exercises the medicine reminder screen end to end. It builds doses from a name, start time, day
 * count and doses per day, sets one alarm per dose, checks the notification a fired alarm raises,
 * and checks the alarms rebuilt on boot from the saved dose file. Pickers run as separate
 * activities whose results are handed back by hand, and broadcasts reach the app's receivers
 * through deliver. alarms() reads Robolectric's record of AlarmManager, which is how counts and
 * trigger times are checked.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import br.com.lordeto.mcommerce_onofre.others.Dose;

import static br.com.lordeto.mcommerce_onofre.ExtraBucksTest.row;
import static br.com.lordeto.mcommerce_onofre.ExtraBucksTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Medicine reminders, their alarms, notification and re-arming after a reboot. */
public class RemindersTest extends AppTest {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) session.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Waits for the tela view to become visible, so callers get the screen with its saved doses
	 * listed.
	 */
	private static ActivityController<AvisosActivity> avisos() throws Exception {
		ActivityController<AvisosActivity> c = comeBack(AvisosActivity.class, new Intent()); // before the saved doses show
		waitFor(() -> c.get().findViewById(R.id.tela).getVisibility() == View.VISIBLE);
		return c;
	}

	private static ListView list(Activity avisos) {
		return avisos.findViewById(R.id.avisosListView);
	}

	/** Opens the picker the field starts, confirms its first choices and hands the result back. */
	private static void pick(Activity avisos, int field, Class<? extends Activity> picker) {
		// The field must start exactly this picker; the intent it sent is reused so that the
		// result answers that request.
		avisos.findViewById(field).performClick();
		Intent request = shadowOf(avisos).getNextStartedActivity();
		assertEquals(picker.getName(), request.getComponent().getClassName());
		Activity p = start(picker, request);
		// Done accepts the picker's preset choices, which in the dose test give 1:00 and 1 day.
		p.findViewById(R.id.btDone).performClick();
		shadowOf(avisos).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	private static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void dosesAlarmsNotificationAndReboot() throws Exception {
		AvisosActivity avisos = avisos().get();
		setText(avisos, R.id.editNomeMedicamento, "Dipirona");
		pick(avisos, R.id.editHoraInicial, PickerActivity.class);
		pick(avisos, R.id.editTotalDias, PickerOneActivity.class);
		assertEquals("1:00", field(avisos, R.id.editHoraInicial));
		assertEquals("1", field(avisos, R.id.editTotalDias));
		// Three doses a day.
		avisos.findViewById(R.id.button_3rd).performClick();
		avisos.findViewById(R.id.btConfirmar).performClick();

		// 3 doses a day for 1 day: 8 hours apart from the next 01:00.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.HOUR_OF_DAY, 1);
		first.set(Calendar.MINUTE, 0);
		// If 01:00 today has already passed, the first dose falls tomorrow; doses then come every
		// 24 / 3 = 8 hours, at 01:00, 09:00 and 17:00.
		if (first.before(Calendar.getInstance()))
			first.add(Calendar.DAY_OF_MONTH, 1);
		// Times are compared to the minute, so the seconds between scheduling and checking do not
		// matter.
		SimpleDateFormat minute = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(3, scheduled.size());
		for (int i = 0; i < 3; i++)
			assertEquals(minute.format(new Date(first.getTimeInMillis() + i * 8 * DateUtils.HOUR_IN_MILLIS)),
					minute.format(new Date(scheduled.get(i).triggerAtTime)));
		assertEquals(3, list(avisos).getCount());
		assertEquals(minute.format(first.getTime()), text(row(list(avisos), 0), R.id.data));

		// Saved: a screen left before they show keeps the file; a new screen lists them; removing one cancels its alarm.
		Robolectric.buildActivity(AvisosActivity.class).create().start().resume().pause().stop();
		ActivityController<AvisosActivity> again = avisos();
		assertEquals(3, list(again.get()).getCount());
		// Removing a row drops it from the list and cancels its alarm, leaving 2 of each.
		row(list(again.get()), 0).findViewById(R.id.btnRemover).performClick();
		assertEquals(2, list(again.get()).getCount());
		assertEquals(2, alarms().getScheduledAlarms().size());
		again.pause().stop();

		// The next alarm must be a broadcast; its saved intent goes to the receiver that handles
		// it, which posts the notification.
		PendingIntent fired = alarms().getNextScheduledAlarm().operation;
		assertTrue(shadowOf(fired).isBroadcast());
		deliver(shadowOf(fired).getSavedIntent());
		NotificationManager nm = (NotificationManager) session.getSystemService(Context.NOTIFICATION_SERVICE);
		// The title joins a fixed prefix with the medicine name.
		assertEquals("Drogaria Avisa: Dipirona", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

		// Both doses left in the file are still ahead of the clock here.
		reboot();
		assertEquals(2, alarms().getScheduledAlarms().size());
	}

	/** Alarms are gone after a reboot until BootAtStartupReceiver re-arms them. */
	private void reboot() throws Exception {
		AlarmManager am = (AlarmManager) session.getSystemService(Context.ALARM_SERVICE);
		// Every recorded alarm is cancelled first, so each one counted after BOOT_COMPLETED was
		// set by the receiver.
		for (ScheduledAlarm a : alarms().getScheduledAlarms())
			am.cancel(a.operation);
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
	}

	/**
	 * Hands the broadcast to the manifest receivers the package manager resolves for it, as the system does
	 * (Robolectric registers none when it reads the manifest from the apk).
	 */
	private void deliver(Intent intent) throws Exception {
		List<ResolveInfo> receivers = session.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one manifest receiver must match; it is created with its no-arg constructor and
		// given the session as context.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(session, intent);
	}

	static String field(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void missingFieldIsRefused() throws Exception {
		AvisosActivity avisos = avisos().get();
		// Ids are kept as strings so each row pairs a field with its filler in one array.
		String[][] fields = {{"" + R.id.editNomeMedicamento, "Dipirona"}, {"" + R.id.editHoraInicial, "8:00"}, {"" + R.id.editTotalDias, "2"}};
		for (String[] f : fields)
			setText(avisos, Integer.parseInt(f[0]), f[1]);
		// Every field is filled but no dose count is chosen yet, and that is also refused.
		avisos.findViewById(R.id.btConfirmar).performClick();
		assertEquals("Favor preencher todos os campos!", dialogMessage());
		avisos.findViewById(R.id.button_2nd).performClick();
		// Blanking one field at a time while the others stay filled shows each field is required
		// on its own; the reset keeps each message apart from the previous click's.
		for (String[] f : fields) {
			setText(avisos, Integer.parseInt(f[0]), "");
			ShadowAlertDialog.reset();
			avisos.findViewById(R.id.btConfirmar).performClick();
			assertEquals("Favor preencher todos os campos!", dialogMessage());
			setText(avisos, Integer.parseInt(f[0]), f[1]);
		}
		// No refused attempt may have scheduled an alarm or added a row.
		assertEquals(0, alarms().getScheduledAlarms().size());
		assertEquals(0, list(avisos).getCount());
	}

	@Test
	public void pastDosesAreDroppedAndCodesGoOn() throws Exception {
		ArrayList<Dose> saved = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			Dose d = new Dose();
			d.setDoseCod(7 + i);
			d.setDoseDescricao("Amoxicilina");
			d.setDoseQtdDia(1);
			// Code 7 falls an hour ahead and code 8 an hour past.
			d.setDoseData(new Date(System.currentTimeMillis() + (i == 0 ? 1 : -1) * DateUtils.HOUR_IN_MILLIS));
			saved.add(d);
		}
		// Stored as a serialized ArrayList of Dose under the screen's own FILE_NAME, the form the
		// test expects the screen and boot receiver to read.
		try (ObjectOutputStream out = new ObjectOutputStream(session.openFileOutput(AvisosActivity.FILE_NAME, Context.MODE_PRIVATE))) {
			out.writeObject(saved);
		}
		reboot();
		// Only the future dose is re-armed.
		assertEquals(1, alarms().getScheduledAlarms().size());

		AvisosActivity avisos = avisos().get();
		// The past dose is dropped from the list as well.
		assertEquals(1, list(avisos).getCount());
		setText(avisos, R.id.editNomeMedicamento, "Dipirona");
		setText(avisos, R.id.editHoraInicial, "8:00");
		setText(avisos, R.id.editTotalDias, "1");
		// Five doses a day for one day; with the kept alarm this makes six alarms.
		avisos.findViewById(R.id.button_5th).performClick();
		avisos.findViewById(R.id.btConfirmar).performClick();
		// The new doses take codes from 9, after the past dose's 8, and so alarms of their own.
		assertEquals(6, alarms().getScheduledAlarms().size());
		Dose first = (Dose) list(avisos).getItemAtPosition(1), second = (Dose) list(avisos).getItemAtPosition(2);
		assertEquals(9, first.getDoseCod());
		// 5 a day: 288 minutes apart, so a day holds five doses.
		assertEquals(288 * DateUtils.MINUTE_IN_MILLIS, second.getDoseData().getTime() - first.getDoseData().getTime());
	}
}
