// Stand-in for the support library's NotificationCompat: its Builder hands on to the framework
// Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

	public static class Builder {

		private final Notification.Builder mBuilder;

		public Builder(Context mContext) {
			mBuilder = new Notification.Builder(mContext);
		}

		public Builder setSmallIcon(int mIcon) {
			mBuilder.setSmallIcon(mIcon);
			return this;
		}

		public Builder setContentTitle(CharSequence mTitle) {
			mBuilder.setContentTitle(mTitle);
			return this;
		}

		public Builder setContentText(CharSequence mText) {
			mBuilder.setContentText(mText);
			return this;
		}

		public Builder setSound(Uri mSound) {
			mBuilder.setSound(mSound);
			return this;
		}

		/**
		 * Builds straight through the framework Notification.Builder, with none of the support
		 * library's per-API-level handling.
		 */
		public Notification build() {
			return mBuilder.build();
		}
	}
}
