package com.tellalin.nexagemraid;

/**
 * Listener of the native features an MRAID creative asks for. MRAIDView sends MRAID 2.0's: a
 * tel: URI, the calendar event's JSON, a video's URL, a URL to open, a picture's URL, an sms: URI.
 * No MRAID call leads to a(), g, h or i.
 */
public interface NativeFeatureListener {
    void a();

    void onCallNumber(String telUri);

    void onCreateCalendarEvent(String eventJson);

    void onPlayVideo(String url);

    void onOpenUrl(String url);

    void onStorePicture(String url);

    void onSendSms(String smsUri);

    void g(String value);

    void h(String value);

    void i(String value);
}
