package it.seat.gialloemergenza.app;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.seat.gialloemergenza.app.model.BusProvider;
import it.seat.gialloemergenza.app.model.PushNotification;
import it.seat.gialloemergenza.app.model.admin.LocationAvailability;
import it.seat.gialloemergenza.app.sensor.event.LocationEvent;
import it.seat.gialloemergenza.app.ui.MainActivity_;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.UiThread;

import timber.log.Timber;

@EIntentService
public class GcmIntentService extends IntentService {


	public GcmIntentService() {
		super("GcmIntentService");
	}

	private NotificationManager mNotificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		this.registerBus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterBus();
	}

	private void registerBus(){
		BusProvider.getBus().register(this);
	}

	private void unregisterBus(){
		BusProvider.getBus().unregister(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				// send errors are ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// deleted messages are ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// If it's a regular GCM message, do some work.

				Timber.d("Received:" + extras.toString());

				sendNotification(extras);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(Bundle msgBundle) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		//get action of notification, possible unParcelled extras
		int notificationID = 0;


		Uri uri = Uri.parse(msgBundle.getString("action", ""));
		String path = uri.getPath();


		if (Constants.PUSH_ACTION_PATH_ADMIN_AVAILABILITY.equals(path)) {
			notificationID = 1;

			//disabilita la disponibilita
			String locationId = uri.getQueryParameter(Constants.PUSH_PARAM_LOCATIONID);

			if(locationId == null){
				return;
			}

			disableAvailability(uri);
		}


		PushNotification pushNotification = new PushNotification();

		pushNotification.setMessage(msgBundle.getString("message"));

		pushNotification.setAction(msgBundle.getString("action", ""));


		Intent notificationIntent = MainActivity_.intent(this).mPushNotification(pushNotification).get();
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP 
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setAutoCancel(true)
		.setSmallIcon(R.drawable.ic_stat_pushnotification)
		.setContentTitle(this.getString(R.string.app_name))
		.setStyle(new NotificationCompat.BigTextStyle().
				bigText(pushNotification.getMessage()))
		.setContentText(pushNotification.getMessage());
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(notificationID, mBuilder.build());
	}

	@UiThread
	public void disableAvailability(Uri uri){

		LocationAvailability locationAvailability 
		= new LocationAvailability(uri.getQueryParameter(Constants.PUSH_PARAM_LOCATIONID), false, 
                LocationEvent.GpsEventType.UPDATE_ADMIN_CHANGE_AVAILABILITY);


		BusProvider.getBus().post(
				locationAvailability);
	}
}
