package velverix.context.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.greedygame.android.R;

import org.json.JSONObject;

/**
 * Posts a PUSH campaign as a notification: the campaign data's "title" and "text", the icon as
 * the large icon and the optional big image as a big picture. Its click goes to CampaignActivity
 * with RuleId and RuleAction "clicked", which runs the rule's action.
 */
public class PushNotifier {

    static final String CHANNEL = "velverix_campaigns";

    public void showNotification(Context context, String cid, String cdata, Bitmap icon, Bitmap bigImage) {
        JSONObject data;
        try {
            data = new JSONObject(cdata);
        } catch (Exception e) {
            data = new JSONObject();
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.velverix_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        Intent click = new Intent(context, CampaignActivity.class).putExtra("RuleId", cid)
                .putExtra("RuleAction", "clicked").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification.Builder builder = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(data.optString("title"))
                .setContentText(data.optString("text"))
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, cid.hashCode(), click,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        if (bigImage != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigImage));
        }
        nm.notify(cid, 1, builder.build());
    }
}
