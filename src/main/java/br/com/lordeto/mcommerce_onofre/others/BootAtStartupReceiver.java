/*
 * Rebuilds dose reminder alarms from a saved list, typically after the device boots. onReceive
 * reads a serialized list of Dose objects from the app's private file FILE_NAME using
 * readObjectFromFile. For each dose whose time is still in the future, it registers an
 * AlarmManager alarm that broadcasts to TimeAlarm with the dose description. Alarms are keyed by
 * the dose code, so doses that share a code share one pending alarm.
 */
package br.com.lordeto.mcommerce_onofre.others;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BootAtStartupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The action check guards only the log line, so the file read and rescheduling below run
		// for whatever action is delivered.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
			Log.d(TAG, "*** onReceive ACTION_BOOT_COMPLETED");
		ArrayList <Dose> dosesArray = null;
		// A null result means the file is missing or could not be read, and then nothing is
		// scheduled.
		dosesArray = (ArrayList) readObjectFromFile(context, FILE_NAME);
		
		if (dosesArray != null)
		{
			Date today = new Date();
			for (Dose dose : dosesArray) {
				// Only doses strictly later than the current moment are rescheduled; doses whose
				// time has passed are dropped without an alarm.
				if (dose.getDoseData().after(today)) // data futura
					createScheduledNotification(context, dose);
			}
		}
		
		Log.d(TAG, "*** onReceive");
	}

	//
	// Create AlertManager to be raised 
	// based on the reminder date and time
	//
	private void createScheduledNotification(Context context, Dose dose) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dose.getDoseData());
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);		
	    // The dose code is the PendingIntent request code. A second dose with the same code reuses
	    // that PendingIntent, which FLAG_UPDATE_CURRENT updates, and AlarmManager.set then
	    // replaces the earlier alarm, so only the last such dose in the list stays scheduled.
	    int intentId = dose.getDoseCod();
	    Intent intent = new Intent(context, TimeAlarm.class);
	    intent.putExtra("DESCRICAO", dose.getDoseDescricao());
	    
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);	    
	    // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
	    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);	    
	}
	
	ArrayList <Dose> dosesArray;
	public static final String FILE_NAME = "AvisosFile"; 
	static final String TAG = "BootAtStartupReceiver";
	
	/**
	 * Opens the file from app-private storage and reads exactly one object. It returns null when
	 * the file is missing, when an I/O error occurs, or when the stored class is unknown.
	 */
	public Object readObjectFromFile(Context context, String filename) {
		  ObjectInputStream objectIn = null;
		  FileInputStream fileIn = null;
		  Object object = null;
		  try {
		      fileIn = context.getApplicationContext().openFileInput(filename);
		      objectIn = new ObjectInputStream(fileIn);
		      object = objectIn.readObject();

		  } catch (FileNotFoundException fe) {
			  Log.v("AvisosActivity Erro",fe.getMessage());
			  return null;
		  } catch (IOException fe) {
			  Log.v("AvisosActivity Erro",String.valueOf(fe.getMessage()));
			  return null;
		  } catch (ClassNotFoundException fe) {
			  fe.printStackTrace();
			  return null;
		  } finally {
		      // Closing the ObjectInputStream also closes the stream it wraps, so fileIn is closed
		      // directly only when the wrapper was never created.
		      try {
		          if (objectIn != null) {
		        	  objectIn.close();
		          } else if (fileIn != null) {
		        	  fileIn.close();
		          }
		      } catch (IOException e) {
		    	  Log.v("AvisosActivity Erro",e.getMessage());
		      }
		  }
		  return object;
		}
}
