/* Stand-in for Play services' DataEventBuffer (Play services is not on these machines). */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent>, Result {
    private final List<DataEvent> mEvents;

    DataEventBuffer(List<DataEvent> events) {
        mEvents = events;
    }

    public int getCount() {
        return mEvents.size();
    }

    public DataEvent get(int index) {
        return mEvents.get(index);
    }

    /**
     * Empty here, so events stay readable; Play services frees the buffer.
     */
    public void release() {
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }

    @Override
    public Status getStatus() {
        return Status.SUCCESS;
    }
}
