package com.lanvavik.watchfaces.smart.watchfacealbumen;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.clockwise.wearable.data.calendar.CalendarEvent;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceRenderer;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;
import com.wnafee.vector.compat.VectorDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shared Albumen drawing: background, hands, centre dot, and the event shapes kept in mPaths.
 * Subclasses choose the colours and how mPaths is painted.
 */
public class AlbumenBaseRenderer extends WatchFaceRenderer {

  protected List<Path> mPaths = new ArrayList<Path>();

  @Override
  public void init(WatchFaceModel watchFaceModel) {}

  @Override
  public void ambientModeChanged(WatchFaceModel watchFaceModel) {
      updateRenderState(watchFaceModel);
  }

  /**
   * Paths and colours change under the animation bitmap lock. The interactive renderer holds the
   * same lock while drawing, so a frame never sees them half updated.
   */
  private void updateRenderState(WatchFaceModel watchFaceModel) {
      AlbumenWatchFaceModel model = (AlbumenWatchFaceModel) watchFaceModel;
      synchronized (model.getWatchFaceAnimation().ANIMATION_BITMAP_LOCK) {
        updatePaths(watchFaceModel);
        updateColors(watchFaceModel);
      }
  }

  protected void drawBackground(Canvas canvas, WatchFaceModel watchFaceModel) {
    AlbumenWatchFaceModel model = (AlbumenWatchFaceModel) watchFaceModel;
    canvas.drawRect(model.getFaceRect(), model.getFacePaint());
  }

  protected void drawHourMinuteHands(Canvas canvas, WatchFaceModel watchFaceModel) {
    AlbumenWatchFaceModel model = (AlbumenWatchFaceModel) watchFaceModel;
    float hourDegrees = WatchTime.getCurrentTime().getHourDegreesContinuous();
    PointF hourHandEndPoint = GeometryUtil.getPointOnCircle(model.getHourHandLength(), hourDegrees, model.getCenter());
    canvas.drawLine(model.getCenterX(), model.getCenterY(), hourHandEndPoint.x, hourHandEndPoint.y, model.getHourMinuteHandPaint());

    float minuteDegrees = WatchTime.getCurrentTime()
        .getMinuteDegreesContinuous();
    PointF minuteHandEndPoint = GeometryUtil.getPointOnCircle(model.getMinuteHandLength(), minuteDegrees, model.getCenter());
    canvas.drawLine(model.getCenterX(), model.getCenterY(), minuteHandEndPoint.x, minuteHandEndPoint.y, model.getHourMinuteHandPaint());
  }

  protected void drawCenterDot(Canvas canvas, WatchFaceModel watchFaceModel) {
    AlbumenWatchFaceModel model = (AlbumenWatchFaceModel) watchFaceModel;
    canvas.drawCircle(model.getCenterX(), model.getCenterY(), model.getCenterDotRadius(), model.getHandDotPaint());
  }

  /**
   * Builds one wedge per event, plus a connector to the following event when the gap is under 90
   * degrees. An empty event list leaves mPaths empty.
   */
  protected void updatePaths(WatchFaceModel watchFaceModel) {
    mPaths.clear();

    AlbumenWatchFaceModel model = (AlbumenWatchFaceModel) watchFaceModel;

    // An event of 90 minutes or longer reaches the hour hand length. Shorter ones scale linearly,
    // so 45 minutes gives half of it.
    float maxMeetingLengthMins = 90.0f;
    float maxMeetingRadius = model.getHourHandLength();

    // Curve points sit at 60% of an event's radius. The connector's control point sits at 25% of
    // the smaller of the two radii.
    float curveRadiusPercentage = 0.6f;
    float connectorRadiusPercentage = 0.25f;

    RectF maxMeetingRectF = new RectF(
        model.getCenterX() - maxMeetingRadius,
        model.getCenterY() - maxMeetingRadius,
        model.getCenterX() + maxMeetingRadius,
        model.getCenterY() + maxMeetingRadius
    );

    List<CalendarEvent> events = model.getCalendarEvents();

    CalendarEvent currentEvent = null;

    // Pairs run (last, first), (first, second) ... (second last, last), so every event is the
    // current one exactly once. A single event is paired with itself.
    for (CalendarEvent nextEvent : events) {
      if (currentEvent == null) {
        // If no current event, we'll start with the last event so that if there's an event
        // happening right now the for loop will finish at this event (so we start one before the
        // first event in the list)
        currentEvent = events.get(events.size() - 1);
      }

      Date currentEventStart = currentEvent.getStart();
      Date currentEventEnd = currentEvent.getEnd();

      Date nextEventStart = nextEvent.getStart();
      Date nextEventEnd = nextEvent.getEnd();

      // Start and end times are clamped to the window from now to 12 hours ahead, so every angle
      // lies within one turn of the dial.
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date());

      // If current event start time is before the current time, we want to start at the current
      // time.
      if (cal.getTime()
          .getTime() > currentEventStart.getTime()) {
        currentEventStart = cal.getTime();
      }

      // If next event start time is before the current time, we want to start at the current
      // time.
      if (cal.getTime()
          .getTime() > nextEventStart.getTime()) {
        nextEventStart = cal.getTime();
      }

      // If current event end time is after 12 hours from the current time, we will set the end
      // time to 12 hours from the current time minus a minute so that we don't get a jump in
      // the angle.
      cal.add(Calendar.HOUR, 12);
      cal.add(Calendar.MINUTE, -1);
      if (cal.getTime()
          .getTime() < currentEventEnd.getTime()) {
        currentEventEnd = cal.getTime();
      }

      // if next event end time is after 12 hours from the current time, we will set the end
      // time to 12 hours from the current time minus a minute so that we don't get a jump in
      // the angle.
      if (cal.getTime()
          .getTime() < nextEventEnd.getTime()) {
        nextEventEnd = cal.getTime();
      }

      // Angle on the watch face where the current event starts
      float currStartAngleDegrees = WatchTime.getDegreesFromHour(getHourFromDate(currentEventStart), getMinuteFromDate(currentEventStart));
      // Angle on the watch face where the current event ends
      float currEndAngleDegrees = WatchTime.getDegreesFromHour(getHourFromDate(currentEventEnd), getMinuteFromDate(currentEventEnd));
      // Angle on the watch face where the next event starts
      float nextStartAngleDegrees = WatchTime.getDegreesFromHour(getHourFromDate(nextEventStart), getMinuteFromDate(nextEventStart));
      // Angle on the watch face that is midway between the end of the current event and the
      // start of the next event, going round past 12 o'clock when the next start is the smaller
      float eventsMiddleAngleDegrees = currEndAngleDegrees + ((nextStartAngleDegrees - currEndAngleDegrees + 360) % 360) / 2;

      // The current event duration (in minutes)
      float currDurationMins = (currentEventEnd.getTime() - currentEventStart.getTime()) / (1000 * 60);

      // The percentage of the maximum radius occupied by the given event radius. If a meeting is
      // longer than the max meeting length, then we just keep it at max meeting radius. This is
      // so we don't get a really squished shape starting from the wrong angle.
      // E.g., if max meeting length is 1.5 hours and we have a 4 hour meeting before a 30 minute
      // meeting, we don't want 4 hour meeting's end point to be on the left.
      float currEventRadiusPercentage = currDurationMins > maxMeetingLengthMins ? 1.0f : currDurationMins / maxMeetingLengthMins;
      // The radius of the current meeting
      float currEventRadius = currEventRadiusPercentage * maxMeetingRadius;

      // The next event duration (in minutes)
      float nextDurationMins = (nextEventEnd.getTime() - nextEventStart.getTime()) / (1000 * 60);

      // The percentage of the maximum radius occupied by the given event radius. If a meeting is
      // longer than the max meeting length, then we just keep it at max meeting radius. This is
      // so we don't get a really squished shape starting from the wrong angle.
      // E.g., if max meeting length is 1.5 hours and we have a 4 hour meeting before a 30 minute
      // meeting, we don't want 4 hour meeting's end point to be on the left.
      float nextEventRadiusPercentage = nextDurationMins > maxMeetingLengthMins ? 1.0f : nextDurationMins / maxMeetingLengthMins;
      // The radius of the next meeting
      float nextEventRadius = nextEventRadiusPercentage * maxMeetingRadius;

      // Make sure we don't end up with a negative radius due to event ending before current
      // time or starting after current time + 12 hours
      if (nextEventRadius < 0) {
        nextEventRadius = 0.0f;
      }
      if (currEventRadius < 0) {
        currEventRadius = 0.0f;
      }

      // Point on circle given the current event radius and start angle of the current event
      PointF currStartMtgPoint = GeometryUtil.getPointOnCircle(currEventRadius, currStartAngleDegrees, model.getCenter());
      // Point on circle given the current event radius and end angle of the current event
      PointF currEndMtgPoint = GeometryUtil.getPointOnCircle(currEventRadius, currEndAngleDegrees, model.getCenter());

      // Start point for the current meeting curve
      PointF currStartMtgCurvePoint = GeometryUtil.getPointOnCircle((curveRadiusPercentage * currEventRadius), currStartAngleDegrees, model.getCenter());
      // End point for the current meeting curve
      PointF currEndMtgCurvePoint = GeometryUtil.getPointOnCircle(curveRadiusPercentage * currEventRadius, currEndAngleDegrees, model.getCenter());

      // End point for the current meeting curve, minus 2 so that we aren't touching the lines
      PointF currEndMtgCurvePointMinus2 = GeometryUtil.getPointOnCircle(curveRadiusPercentage * currEventRadius, currEndAngleDegrees - 2, model.getCenter());
      // Start point for the next meeting curve, plus 2 so that we aren't touching the lines
      PointF nextStartMtgCurvePointPlus2 = GeometryUtil.getPointOnCircle(curveRadiusPercentage * nextEventRadius, nextStartAngleDegrees + 2, model.getCenter());

      // The smaller of the current and next event radii
      float minEventRadius = Math.min(currEventRadius, nextEventRadius);
      // Control point for the connector curve between the two events
      PointF quadPt = GeometryUtil.getPointOnCircle(connectorRadiusPercentage * minEventRadius, eventsMiddleAngleDegrees, model.getCenter());

      // If the current event end angle is less than the start angle, then we've gone around the
      // clock so we need to add 360 to the end angle
      if (currEndAngleDegrees < currStartAngleDegrees) {
        currEndAngleDegrees += 360.0f;
      }

      // Each event becomes a closed wedge: from the centre, out to the start curve point, around
      // the event, and back to the centre.
      Path path1 = new Path();
      path1.moveTo(model.getCenterX(), model.getCenterY());

      // Spans over 90 degrees are split at multiples of 90. A cubic runs to the first boundary,
      // whole quarter arcs follow at maxMeetingRadius, then a closing cubic.
      if (currEndAngleDegrees - currStartAngleDegrees > 90.0f) {
        // Event shape
        path1.lineTo(currStartMtgCurvePoint.x, currStartMtgCurvePoint.y);

        // This is the first multiple of 90 above the start. A start of 100 gives 180, and exactly
        // 90 also gives 180.
        float next90Angle = (float) (Math.floor(currStartAngleDegrees / 90) + 1) * 90.0f;
        PointF next90Point = GeometryUtil.getPointOnCircle(maxMeetingRadius, next90Angle, model.getCenter());

        float middleAngle = currStartAngleDegrees + (next90Angle - currStartAngleDegrees) / 2;
        PointF middlePoint = GeometryUtil.getPointOnCircle(maxMeetingRadius, middleAngle, model.getCenter());

        path1.cubicTo(currStartMtgPoint.x, currStartMtgPoint.y, middlePoint.x, middlePoint.y, next90Point.x, next90Point.y);

        // For a start of 100 and an end of 400, arcs cover 180 to 270 and 270 to 360, leaving 40
        // degrees for the closing cubic.
        while (currEndAngleDegrees - next90Angle > 90.0f) {
          // arcTo counts angles from 3 o'clock, and subtracting 90 moves the dial angle into that
          // frame. The arc continues from next90Point on the same circle.
          path1.arcTo(maxMeetingRectF, next90Angle - 90.0f, 90.0f);
          next90Angle = next90Angle + 90.0f;
        }

        // Control point halfway through the span left after the last arc.
        float middleAngle1 = next90Angle + (currEndAngleDegrees - next90Angle) / 2;
        PointF middlePoint1 = GeometryUtil.getPointOnCircle(maxMeetingRadius, middleAngle1, model.getCenter());

        // Event curve
        path1.cubicTo(middlePoint1.x, middlePoint1.y, currEndMtgPoint.x, currEndMtgPoint.y, currEndMtgCurvePoint.x, currEndMtgCurvePoint.y);
      } else {
        // Up to 90 degrees a single cubic is used, pulled outward by control points at the full
        // event radius on the start and end angles.
        path1.lineTo(currStartMtgCurvePoint.x, currStartMtgCurvePoint.y);

        path1.cubicTo(currStartMtgPoint.x, currStartMtgPoint.y, currEndMtgPoint.x, currEndMtgPoint.y, currEndMtgCurvePoint.x, currEndMtgCurvePoint.y);
      }

      path1.lineTo(model.getCenterX(), model.getCenterY());
      mPaths.add(path1);

      // If the next event start angle is less than the current event end angle, then we've gone
      // around the clock so we need to add 360 to the next start angle
      if (nextStartAngleDegrees < currEndAngleDegrees) {
        nextStartAngleDegrees += 360.0f;
      }

      // Don't draw the connector if next start angle is 90 degrees or more past the current
      // event end angle.
      if (nextStartAngleDegrees - currEndAngleDegrees < 90.0f) {
        // Thin lobe from 2 degrees before this event's end to 2 degrees after the next one's
        // start, bent toward the centre by quadPt.
        Path path2 = new Path();
        path2.moveTo(model.getCenterX(), model.getCenterY());
        path2.lineTo(currEndMtgCurvePointMinus2.x, currEndMtgCurvePointMinus2.y);
        path2.quadTo(quadPt.x, quadPt.y, nextStartMtgCurvePointPlus2.x, nextStartMtgCurvePointPlus2.y);
        path2.lineTo(model.getCenterX(), model.getCenterY());
        mPaths.add(path2);
      }

      currentEvent = nextEvent;
    }
  }

  /**
   * Gets the hour from a {@link java.util.Date} object, but with 24 hour time converted to 12 hour
   * time (e.g., 14:00 --> 2:00)
   *
   * @param date the date
   * @return the hour converted to 12 hr time
   */
  private int getHourFromDate(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // Noon and midnight both give 0; 12:30 gives 0 and 23:10 gives 11.
    return cal.get(Calendar.HOUR_OF_DAY) % 12;
  }

  /**
   * Gets the minute from a {@link java.util.Date} object
   *
   * @param date the date
   * @return the minute
   */
  private int getMinuteFromDate(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return cal.get(Calendar.MINUTE);
  }

  public void forceUpdateColors(WatchFaceModel watchFaceModel) {
    // Rebuilds the paths as well as the colours.
    updateRenderState(watchFaceModel);
  }

  protected void drawNoPermissionIcon(AlbumenWatchFaceModel model, Canvas canvas, VectorDrawable noPermissionIcon) {
    // Top-left corner: half the icon's width left of centre, and half its height above the point
    // offset from the face's bottom.
    float left = model.getCenterX() - noPermissionIcon.getBounds().width() * 0.5f;
    float top = model.getFaceHeight() - model.getNoPermissionIconVerticalOffsetFromBottom() - noPermissionIcon.getBounds().height() * 0.5f;

    // Save and restore keep the translate from shifting anything drawn afterwards.
    canvas.save();
    canvas.translate(left, top);
    noPermissionIcon.draw(canvas);
    canvas.restore();
  }
}
