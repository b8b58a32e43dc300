/* Stand-in for Play services' PutDataRequest (Play services is not on these machines). */
package com.google.android.gms.wearable;

public class PutDataRequest {
    private final String mPath;
    private byte[] mData = new byte[0];

    private PutDataRequest(String path) {
        mPath = path;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public String getPath() {
        return mPath;
    }

    public PutDataRequest setData(byte[] data) {
        mData = data;
        return this;
    }

    public byte[] getData() {
        return mData;
    }
}
