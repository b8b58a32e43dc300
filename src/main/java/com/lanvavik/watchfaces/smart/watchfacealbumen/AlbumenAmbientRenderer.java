/*
 * Draws the low-power ambient face in fixed black and white: background, calendar event shapes,
 * hour and minute hands, center dot, and a no-permission icon when the model lacks calendar
 * access. updateColors sets the shared paints held by the model. drawAlbumen rebuilds the
 * inherited event paths only when the model marks its calendar events dirty, then draws them.
 */
package com.lanvavik.watchfaces.smart.watchfacealbumen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;

public class AlbumenAmbientRenderer extends AlbumenBaseRenderer {
    @Override
    public void drawWatchFace(Canvas canvas, WatchFaceModel watchFaceModel) {
        AlbumenWatchFaceModel model = (AlbumenWatchFaceModel) watchFaceModel;
        drawBackground(canvas, watchFaceModel);

        drawAlbumen(canvas, watchFaceModel);

        drawHourMinuteHands(canvas, watchFaceModel);
        drawCenterDot(canvas, watchFaceModel);

        if (!model.hasPermission()) {
            drawNoPermissionIcon(model, canvas, model.getNoPermissionIcon());
        }
    }

    @Override
    protected void updateColors(WatchFaceModel watchFaceModel) {
        AlbumenWatchFaceModel model = (AlbumenWatchFaceModel) watchFaceModel;

        model.getFacePaint()
             .setColor(Color.BLACK);

        // Clearing the shader makes the albumen paint use its plain color, so the event shapes
        // come out flat white and black instead of a gradient.
        model.getAlbumenPaint()
             .setShader(null);

        model.getHandDotPaint()
             .setStyle(Paint.Style.FILL);
        model.getHandDotPaint()
             .setColor(Color.WHITE);

        model.getHourMinuteHandPaint()
             .setColor(Color.WHITE);

        model.setDarkThemeNoPermissionIcon();
    }

    protected void drawAlbumen(Canvas canvas, WatchFaceModel watchFaceModel) {
        AlbumenWatchFaceModel model = (AlbumenWatchFaceModel) watchFaceModel;
        // Paths are rebuilt lazily at draw time, and clearing the flag lets later frames reuse
        // them until the events change again.
        if (model.isCalendarEventsDirty()) {
            super.updatePaths(watchFaceModel);
            model.setCalendarEventsDirty(false);
        }

        model.getAlbumenPaint()
             .setStrokeWidth(model.getOutlineStrokeWidth());
        model.getAlbumenPaint()
             .setStyle(Paint.Style.STROKE);
        model.getAlbumenPaint()
             .setColor(Color.WHITE);

        for (Path path : mPaths) {
            canvas.drawPath(path, model.getAlbumenPaint());
        }

        // This second pass fills each shape in black over its white stroke; strokes are centered
        // on the path, so only the outer half of each stroke stays visible as a white outline.
        model.getAlbumenPaint()
             .setStyle(Paint.Style.FILL);
        model.getAlbumenPaint()
             .setColor(Color.BLACK);

        for (Path path : mPaths) {
            canvas.drawPath(path, model.getAlbumenPaint());
        }
    }
}
