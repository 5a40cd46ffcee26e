/*
 * Stand-in for Google Play services' Wearable node (no registry here serves it): the one paired
 * watch of the loopback data layer.
 */
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
