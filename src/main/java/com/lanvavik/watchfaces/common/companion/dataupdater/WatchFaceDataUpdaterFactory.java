package com.lanvavik.watchfaces.common.companion.dataupdater;

import java.util.Locale;

/**
 * Builds the data updater of a watch face by the face's class name: face "WatchFaceRunway" of
 * package "com.example" has the updater com.example.watchfacerunway.WatchFaceRunwayDataUpdater.
 */
public class WatchFaceDataUpdaterFactory {

    /**
     * @return the face's updater, or null when it has none
     */
    public static WatchFaceDataUpdater createDataUpdater(String packageName, String watchFaceName) {
        String className = packageName + "." + watchFaceName.toLowerCase(Locale.US) + "."
                + watchFaceName + "DataUpdater";
        try {
            return (WatchFaceDataUpdater) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }
}
