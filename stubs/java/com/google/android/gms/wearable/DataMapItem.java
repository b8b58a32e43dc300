/* Stand-in for Play services' DataMapItem (Play services is not on these machines). */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {
    private final DataItem mItem;

    private DataMapItem(DataItem item) {
        mItem = item;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item);
    }

    public Uri getUri() {
        return mItem.getUri();
    }

    public DataMap getDataMap() {
        return DataMap.fromByteArray(mItem.getData());
    }
}
