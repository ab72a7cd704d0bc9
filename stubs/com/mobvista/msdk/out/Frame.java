/*
 * Stand-in for the MobVista SDK's frame of native ads (stubs/, no real SDK here): named by the
 * listener only; the stand-in loads no frames.
 */
package com.mobvista.msdk.out;

public class Frame {
}
