/*
 * Handles the alarm broadcast scheduled for a dose and posts a notification. The notification
 * title is a fixed prefix followed by the intent's DESCRICAO extra.
 */
package br.com.lordeto.mcommerce_onofre.others;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import br.com.lordeto.mcommerce_onofre.R;

public class TimeAlarm extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
        final NotificationManager notificationManager = (NotificationManager) 
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle bundle = intent.getExtras();
        String msg= "Drogaria Avisa: "+bundle.getString("DESCRICAO");

        Notification noti = new NotificationCompat.Builder(context)
        .setContentTitle(msg)
        .setSmallIcon(R.drawable.icon)
        .build();
        // The notification id is always 1, so each alarm replaces the previous reminder
        // notification instead of adding another one.
        notificationManager.notify(1, noti);
    }
}
