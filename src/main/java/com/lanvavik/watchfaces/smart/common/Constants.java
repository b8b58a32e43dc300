/*
 * Holds the capability name used for data requests and, for each watch face, the keys of its
 * stored settings along with the value used when nothing is stored.
 */
package com.lanvavik.watchfaces.smart.common;

public class Constants {

    public static final String CAPABILITY_HANDLE_DATA_REQUESTS = "smart_handle_data_requests";

    public static class Saturn {

        public static final String PREF_LIGHT_THEME = "saturn_pref_light_theme";
        public static final String PREF_GOAL = "saturn_pref_goal";
        public static final boolean DEFAULT_LIGHT_THEME = false;
        /**
         * The Saturn goal defaults to 5000, the same as the Versus step goal below.
         */
        public static final int DEFAULT_GOAL = 5000;
    }

    public static class Versus {

        public static final String PREF_COMPARE_DAY = "versus_pref_compare_day";
        public static final String PREF_STEP_GOAL = "versus_pref_step_goal";
        public static final String PREF_COLOR_THEME = "versus_pref_color_theme";
        /**
         * The int defaults of zero apply when no compare day, colour theme or measurement has been
         * saved.
         */
        public static final int DEFAULT_COMPARE_DAY = 0;
        public static final int DEFAULT_STEP_GOAL = 5000;
        public static final int DEFAULT_COLOR_THEME = 0;
    }

    public static class Runway {

        public static final String PREF_MEASUREMENT = "runway_pref_measurement";
        public static final int DEFAULT_MEASUREMENT = 0;
    }

}
