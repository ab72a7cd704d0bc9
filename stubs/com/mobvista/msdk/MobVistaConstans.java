/*
 * Stand-in for the MobVista SDK's constants (stubs/, no real SDK here): only the debug switch.
 */
package com.mobvista.msdk;

public class MobVistaConstans {

    public static boolean DEBUG = false;
}
