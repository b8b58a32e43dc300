/* Stand-in for Play services' DataItem (Play services is not on these machines). */
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();

    byte[] getData();
}
