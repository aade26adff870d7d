package com.raltavo.talbr.tracker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import com.raltavo.talbr.tracker.AddActivitys.DietActivity;
import com.raltavo.talbr.tracker.AddActivitys.MeasurActivity;
import com.raltavo.talbr.tracker.AddActivitys.PrsActivity;
import com.raltavo.talbr.tracker.AddActivitys.WeightActivity;

/**
 *
 * ringtone service instance, plays the chosen ringtone if it is enabled
 *
 * receives the alarm title and sets a notification that opens the matching activity;
 * deleting the notification sends a broadcast to StopServiceReceiver
 *
 */

public class AlarmService extends Service
{
    /**
     * Keys in the "filename" preferences file. The value under SHARED_PREFS_RINGTONE is "1" when
     * the ringtone is enabled.
     */
    protected static final String SHARED_PREFS_RINGTONE = "ringtone";
    protected final static String SHARED_PREFS_RINGTONE_NAME = "ringtoneName";
    protected static final String SHARED_PREFS_RINGTONE_URI = "ringtoneUri";
    private MediaPlayer alarmSong;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private int icon;
    private Intent notificationIntent;
    private PowerManager.WakeLock wakeLock;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //creates ringtone & a notification that plays with it
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This must be the same file that holds the ringtone settings.
        settings = getSharedPreferences("filename", Context.MODE_PRIVATE);
        editor = settings.edit();

        System.out.println(settings.getString(SHARED_PREFS_RINGTONE, null));

        //ringtone sounds only if enabled and a ringtone was chosen
        if(settings.getString(SHARED_PREFS_RINGTONE,"0").equals("1") && !settings.getString(SHARED_PREFS_RINGTONE_NAME,"").isEmpty())
        {
            //make the ringtone
            Uri ringtoneUri = Uri.parse(settings.getString(SHARED_PREFS_RINGTONE_URI, null));
            // Reached only when the ringtone is enabled and a ringtone name was saved, so the URI
            // key is expected to be set. A ringtone still playing from an earlier alarm is released
            // first, so onDestroy has only this one to stop.
            if (alarmSong != null)
                alarmSong.release();
            alarmSong = MediaPlayer.create(this, ringtoneUri);
            alarmSong.start();

        }

        String title = intent.getStringExtra("Title");
        icon = 0;

        // Sets icon and notificationIntent for the four known titles; any other title leaves both
        // unchanged.
        checkIntent(title, this);

        Intent deleteIntent = new Intent(this, StopServiceReceiver.class);
        // startId is the request code, so each start gets its own delete broadcast to
        // StopServiceReceiver.
        PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(this, startId , deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 100 is shared by every notification. A notification for the same target
        // activity reuses one PendingIntent and updates it.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setContentTitle("Tracker")
                .setContentText(title)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.BLUE, 3000, 3000)
                .setDeleteIntent(pendingCancelIntent);


        // startId as the notification id keeps notifications from separate starts apart.
        notificationManager.notify(startId, builder.build());

        //create a screen waker
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on when the alarm fires.
        // A lock still held for an earlier alarm is released first, and onDestroy releases this one.
        if (wakeLock != null)
            wakeLock.release();
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire();





        // Not restarted after being killed, so an alarm is not replayed.
        return Service.START_NOT_STICKY;
    }

    //stops the ringtone
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The ringtone is stopped and released whenever a player was created, and the screen lock
        // is let go.
        if(alarmSong != null)
        {

            alarmSong.stop();
            alarmSong.release();
        }
        if (wakeLock != null)
            wakeLock.release();
    }

    /**
     * Titles must match these strings exactly as sent with the alarm.
     */
    private void checkIntent(String title, Context context) {
        switch (title) {
            case "Weight":
                notificationIntent = new Intent(context, WeightActivity.class);
                icon = R.drawable.scale_n;
                break;
            case "Measure":
                notificationIntent = new Intent(context, MeasurActivity.class);
                icon = R.drawable.tape_n;
                break;
            case "Pr":
                notificationIntent = new Intent(context, PrsActivity.class);
                icon = R.drawable.dumbbell_n;
                break;
            case "Macros":
                notificationIntent = new Intent(context, DietActivity.class);
                icon = R.drawable.cutlery_n;
                break;
        }
    }
}
