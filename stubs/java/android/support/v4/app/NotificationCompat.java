// Small replacement for the Android support library's NotificationCompat (its served jar, support-v4
// r7, lacks Builder.build(), and later versions come only as AARs, which Maven puts on no class
// path): the Builder hands on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

/**
 * Only the title and small icon are passed on here, whereas the support library's Builder also
 * offers content text, intents and many other setters.
 */
public class NotificationCompat {
	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}
}
