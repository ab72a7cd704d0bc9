package com.tellalin.nexagemraid;

/**
 * Listener of the native features an MRAID creative asks for. MRAIDView sends MRAID 2.0's:
 * a(String) a tel: URI, b the calendar event's JSON, c a video's URL, d a URL to open, e a
 * picture's URL, f an sms: URI. No MRAID call leads to a(), g, h or i.
 */
public interface NativeFeatureListener {
    void a();

    void a(String value);

    void b(String value);

    void c(String value);

    void d(String value);

    void e(String value);

    void f(String value);

    void g(String value);

    void h(String value);

    void i(String value);
}
