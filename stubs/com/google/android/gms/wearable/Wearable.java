/*
 * Stand-in for Google Play services' Wearable data layer (no registry here serves it). It stands
 * for the paired watch as a watch that runs this same app, by looping back inside the process:
 * what one side sends reaches the listeners that this application added, on the main looper.
 */
package com.google.android.gms.wearable;

public class Wearable {

    public static final Object API = new Object();

    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final DataApi DataApi = new DataApi();
}
