/* Stand-in for Play services' Fitness entry point (Play services is not on these machines). */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {
    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final Api SENSORS_API = new Api("Fitness.SENSORS_API");
    public static final Api RECORDING_API = new Api("Fitness.RECORDING_API");
}
