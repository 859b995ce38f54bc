/*
 * Turns a finger lift on link text into a call to onLinkClick with the touched URL, in place of
 * the default link opening; every other touch action goes to LinkMovementMethod.
 */
package com.JalsaNo.Util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class TextViewLinkHandler extends LinkMovementMethod {
  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    int action = event.getAction();

    if (action != MotionEvent.ACTION_UP) {
      return super.onTouchEvent(widget, buffer, event);
    }

    int x = (int) event.getX();
    int y = (int) event.getY();

    // Subtracts padding and adds scroll offsets to convert view coordinates into layout
    // coordinates before the character offset is looked up.
    x -= widget.getTotalPaddingLeft();
    y -= widget.getTotalPaddingTop();

    x += widget.getScrollX();
    y += widget.getScrollY();

    Layout layout = widget.getLayout();
    int line = layout.getLineForVertical(y);
    int off = layout.getOffsetForHorizontal(line, x);

    final URLSpan[] spans = buffer.getSpans(off, off, URLSpan.class);

    // Lifts outside any link are still consumed. If spans overlap, only the first one returned is
    // used.
    if (spans.length == 0) {
      return true;
    }

    final String clickedSpanUrl = spans[0].getURL();
    onLinkClick(clickedSpanUrl);

    return true;
  }

  public abstract void onLinkClick(String url);
}
