/*
 * Stand-in for Google Play services' Wearable data event buffer (no registry here serves it): the
 * events of one delivery on the loopback data layer.
 */
package com.google.android.gms.wearable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> mEvents;

    DataEventBuffer(DataEvent... events) {
        mEvents = Arrays.asList(events);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }
}
