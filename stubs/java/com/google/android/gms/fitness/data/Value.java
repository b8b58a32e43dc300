/* Stand-in for Play services' Fitness Value (Play services is not on these machines). */
package com.google.android.gms.fitness.data;

public final class Value {
    private final int mValue;

    Value(int value) {
        mValue = value;
    }

    public int asInt() {
        return mValue;
    }
}
