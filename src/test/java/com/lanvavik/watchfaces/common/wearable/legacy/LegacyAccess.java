package com.lanvavik.watchfaces.common.wearable.legacy;

/**
 * Reaches a legacy face's model and active renderer from tests in the faces' packages.
 */
public class LegacyAccess {

    @SuppressWarnings("unchecked")
    public static <T extends WatchFaceModel> T model(Object face) {
        return (T) ((LegacyWatchFace) face).mModel;
    }

    public static WatchFaceRenderer activeRenderer(Object face) {
        return ((LegacyWatchFace) face).mActiveRenderer;
    }
}
