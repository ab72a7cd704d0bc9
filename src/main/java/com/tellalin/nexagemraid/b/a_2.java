package com.tellalin.nexagemraid.b;

import android.content.Context;

import com.tellalin.nexagemraid.a.c;

/**
 * Performs the native features an MRAID creative asks for. Only the members BannerMraidHelper
 * calls are here so far; the features come with the MRAID view.
 */
public class a_2 {

    public a_2(Context context, c features) {
    }

    public void a() {
    }

    public void a(String value) {
    }

    public void a(String value, String extra) {
    }

    public void b(String value) {
    }

    public void c(String value) {
    }

    public void d(String value) {
    }

    public void e(String value) {
    }

    public void f(String value) {
    }

    public void g(String value) {
    }

    public void h(String value) {
    }
}
