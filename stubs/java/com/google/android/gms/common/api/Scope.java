/* Stand-in for Play services' Scope (Play services is not on these machines). */
package com.google.android.gms.common.api;

public final class Scope {
    private final String mUri;

    public Scope(String scopeUri) {
        mUri = scopeUri;
    }

    public String getScopeUri() {
        return mUri;
    }
}
