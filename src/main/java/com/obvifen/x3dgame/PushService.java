/*
 * Extends the push base service to show incoming push messages as system notifications. onCreate
 * registers a high-importance channel on API 26 and above. popNotificationNow builds a
 * notification from the given title and message, whose tap sends a broadcast to
 * NotificationReceiver. It posts that notification under the given id and also uses it to put the
 * service in the foreground under id 1. Any failure while building or posting is caught and only
 * logged.
 */
package com.obvifen.x3dgame;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.obvifen.pushservice.QdPushService;
import com.obvifen.x3dgame.lib.NotificationReceiver;

public class PushService extends QdPushService {

    /**
     * Must match the channel id given to Notification.Builder in popNotificationNow, or API 26+
     * notifications target a channel that was never created.
     */
    private String channelId = "qpush_channel_id_t10";
    @Override
    public void onCreate() {
        super.onCreate();

        NotificationManager manager = (NotificationManager) this.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // leaves the existing one as it is, so repeated onCreate calls are harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, "noteQ_t10", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    protected void popNotificationNow(int id, String title, String msg) {
        Notification notification = new Notification();
        Intent resultIntent = new Intent(this, NotificationReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is refreshed with the latest intent on each call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags |= Notification.FLAG_SHOW_LIGHTS; //显示呼吸灯
        notification.flags |= Notification.FLAG_AUTO_CANCEL; //自动Cancel-表示点击后，自动删除Notification。前提是设置contentIntent或deleteIntent，否则不起作用。
        notification.defaults = Notification.DEFAULT_ALL;

        notification.icon = R.drawable.app_icon;
        notification.when = System.currentTimeMillis();

        try {
            Notification notifyInstance = null;
            // API 26+ requires a channel on the builder; the compat builder covers older versions,
            // where the channel id is ignored.
            if(Build.VERSION.SDK_INT >= 26) {
                notifyInstance = new Notification.Builder(getApplicationContext(),"qpush_channel_id_t10")
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(getResources().getIdentifier("app_icon", "drawable", getPackageName()))
                        .build();

            }else{
                notifyInstance = new NotificationCompat.Builder(getApplicationContext())
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setSmallIcon(getResources().getIdentifier("app_icon", "drawable", getPackageName()))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setChannelId(channelId)
                        .build();
            }

            // The same notification is posted under the caller's id and passed to startForeground
            // under the fixed id 1, keeping the service in the foreground.
            getNotificationManager().notify(id, notifyInstance);
            this.startForeground(1,notifyInstance);
        } catch (Exception e) {
            Log.e("PushService","Notification error:" + e.toString());
        }catch (Throwable w){
            Log.e("PushService","Notification error:" + w.toString());
        }
    }

}
