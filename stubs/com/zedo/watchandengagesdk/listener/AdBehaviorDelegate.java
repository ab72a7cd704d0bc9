/*
 * Stand-in for the Zedo Watch and Engage SDK's listener base class that apps extend.
 */
package com.zedo.watchandengagesdk.listener;

public abstract class AdBehaviorDelegate implements AdBehavior {
}
