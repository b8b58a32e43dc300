package com.lanvavik.watchfaces.smart.helpers;

import android.graphics.Paint;
import android.graphics.Rect;

public class TextHelper {
  public static void fitPaintTextSizeToText(Paint textPaintToUpdate,
      String text,
      Rect textBounds,
      float maxWidth) {

    textPaintToUpdate.getTextBounds(text, 0, text.length(), textBounds);

    // Shrinks by one and re-measures each pass, so textBounds ends up matching the final size.
    while (textBounds.width() > maxWidth) {
      textPaintToUpdate.setTextSize(textPaintToUpdate.getTextSize() - 1);
      textPaintToUpdate.getTextBounds(text, 0, text.length(), textBounds);
    }
  }
}
