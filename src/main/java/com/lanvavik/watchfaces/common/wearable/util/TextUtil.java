/*
 * Turns hours into the text a face shows, and shrinks a paint's text size until a string fits a
 * width.
 */
package com.lanvavik.watchfaces.common.wearable.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.DateFormat;

import java.util.Locale;

public class TextUtil {
  /**
   * The hour as the user's 12 or 24 hour setting shows it: 1 to 12, or 00 to 23.
   */
  public static String getFormattedHourText(Context context, int hour24) {
    if (DateFormat.is24HourFormat(context)) {
      return getTwoDigitNumber(hour24);
    }
    // Hours 0 and 12 both give 0 here and show as 12; hour 13 gives 1.
    int hour12 = hour24 % 12;
    return String.valueOf(hour12 == 0 ? 12 : hour12);
  }

  public static String getTwoDigitNumber(int number) {
    // Locale.US keeps the digits ASCII whatever the device locale is; 7 gives "07".
    return String.format(Locale.US, "%02d", number);
  }

  public static void fitPaintTextSizeToText(Paint textPaintToUpdate,
      String text,
      Rect textBounds,
      float maxWidth) {

    textPaintToUpdate.getTextBounds(text, 0, text.length(), textBounds);

    // Each pass lowers the size by one and measures again, so textBounds ends holding the bounds
    // at the final size.
    while (textBounds.width() > maxWidth) {
      textPaintToUpdate.setTextSize(textPaintToUpdate.getTextSize() - 1);
      textPaintToUpdate.getTextBounds(text, 0, text.length(), textBounds);
    }
  }
}
