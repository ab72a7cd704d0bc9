package com.tellalin.nexagemraid;

/**
 * Listener of the native features an MRAID creative asks for.
 */
public interface c_2 {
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
