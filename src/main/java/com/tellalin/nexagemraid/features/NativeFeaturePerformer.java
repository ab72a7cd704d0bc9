package com.tellalin.nexagemraid.features;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;

import com.tellalin.nexagemraid.util.MraidLog;
import com.tellalin.nexagemraid.util.NativeFeatureList;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.OffsetDateTime;

/**
 * Performs the native features an MRAID creative asks for (those of NativeFeatureListener), each
 * through the system's app for it, and only when the feature is among the allowed ones. Opening a
 * URL is MRAID's own call and needs no feature.
 */
public class NativeFeaturePerformer {

    private final Context context;
    private final NativeFeatureList features;

    public NativeFeaturePerformer(Context context, NativeFeatureList features) {
        this.context = context;
        this.features = features;
    }

    private void start(String feature, Intent intent) {
        if (feature != null && !features.isSupported(feature)) {
            MraidLog.log(feature + " is not allowed");
            return;
        }
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            MraidLog.log("no app for " + intent);
        }
    }

    /**
     * the dialer, for a tel: URI
     */
    public void callNumber(String telUri) {
        start("tel", new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
    }

    /**
     * the calendar's new-event screen, for MRAID's event JSON (description, location, summary,
     * start, end as W3C date-times)
     */
    public void createCalendarEvent(String eventJson) {
        try {
            JSONObject event = new JSONObject(eventJson);
            Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, event.optString("description"))
                    .putExtra(CalendarContract.Events.DESCRIPTION, event.optString("summary"))
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"))
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, OffsetDateTime.parse(event.getString("start")).toInstant().toEpochMilli());
            if (event.has("end")) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, OffsetDateTime.parse(event.getString("end")).toInstant().toEpochMilli());
            }
            start("calendar", intent);
        } catch (JSONException | RuntimeException e) {
            MraidLog.log("bad calendar event " + eventJson + ": " + e);
        }
    }

    /**
     * a video player, for a video's URL
     */
    public void playVideo(String url) {
        start("inlineVideo", new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
    }

    /**
     * the browser (or the app for the URL)
     */
    public void openUrl(String url) {
        start(null, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * downloads a picture to the Pictures folder
     */
    public void storePicture(String url) {
        if (!features.isSupported("storePicture")) {
            MraidLog.log("storePicture is not allowed");
            return;
        }
        Uri uri = Uri.parse(url);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(uri)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
    }

    /**
     * the messaging app, for an sms: URI
     */
    public void sendSms(String smsUri) {
        start("sms", new Intent(Intent.ACTION_SENDTO, Uri.parse(smsUri)));
    }

    // No MRAID call leads to the members below (see NativeFeatureListener): they have nothing to
    // perform.

    public void a() {
    }

    public void a(String value, String extra) {
    }

    public void g(String value) {
    }

    public void h(String value) {
    }
}
