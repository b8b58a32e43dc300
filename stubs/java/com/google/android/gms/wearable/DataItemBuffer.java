/* Stand-in for Play services' DataItemBuffer (Play services is not on these machines). */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public class DataItemBuffer implements Iterable<DataItem>, Result {
    private final List<DataItem> mItems;

    DataItemBuffer(List<DataItem> items) {
        mItems = items;
    }

    public int getCount() {
        return mItems.size();
    }

    public DataItem get(int index) {
        return mItems.get(index);
    }

    /**
     * Empty here, so items stay readable; Play services frees the buffer.
     */
    public void release() {
    }

    @Override
    public Iterator<DataItem> iterator() {
        return mItems.iterator();
    }

    @Override
    public Status getStatus() {
        return Status.SUCCESS;
    }
}
