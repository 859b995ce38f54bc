/*
 * Floating action button that is its own touch listener. It reports touch phases to a
 * TouchActionListener as MotionEvent codes. ACTION_DOWN is reported after an 80 ms delay, and only
 * if no move or up came first. Moves under 6 dp are reported as ACTION_HOVER_MOVE and larger ones
 * as ACTION_MOVE. ACTION_UP is reported on up or cancel. When draggable, it follows the finger
 * inside its parent and on release animates to the nearest edge, 15 px in. setDraggable and
 * setSmallFixed move it at once, and setSmallFixed also resizes it and swaps its icon. The
 * listener must be set before the first touch, because it is called without a null check.
 */
package com.JalsaNo.Main.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.JalsaNo.Main.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {
    public Context mContext;
    private boolean isDraggable;
    /**
     * Offset from the raw touch point to the view's position at ACTION_DOWN. Adding it to later
     * raw coordinates keeps the grabbed point under the finger.
     */
    private float dX;
    private float dY;
    /**
     * Last code sent to the listener. The delayed runnable reads it to decide whether ACTION_DOWN
     * is still worth reporting.
     */
    private int lastAction;
    public TouchActionListener touchActionListener;
    private float downRawX;
    private float downRawY;
    /**
     * Raw touch point at ACTION_DOWN. It is never updated during moves, so move distance is
     * measured from the down point, not from the previous event.
     */
    private int lastX;
    private int lastY;
    /**
     * Sizes in dp, converted to pixels in setSmallFixed.
     */
    public static int SMALL_SIZE = 60;
    public static int LARGE_SIZE = 120;
    private static final float CLICK_DRAG_TOLERANCE = 10f; // Often, there will be a slight, unintentional, drag when the user taps the FAB, so we need to account for this.

    public MovableFloatingActionButton(Context context) {
        super(context);
        mContext = context;
        init(context, null);
    }



    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context, attrs);
    }


    private void init(final Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MovableFloatingActionButton, 0, 0);
        // The attribute at index 0 equal to 0, which is also the default when unset, makes the
        // button draggable. The view is not laid out during construction, so setDraggable reads
        // zero sizes here. It then either returns early or moves to x 12, y 0.
        setDraggable(a.getInt(0, 0) == 0);
        a.recycle();
        setOnTouchListener(this);
    }


    @Override
    public void invalidate() {
        super.invalidate();
    }

    public boolean isDraggable() {
        return isDraggable;
    }


    @Override
    public boolean onTouch(View view, final MotionEvent event) {

        //x, y relative to root view
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        float currX, currY;


        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //handler for long click
                Log.d("PTT", "MovableFAB ACTION_DOWN");
                // If an ACTION_HOVER_MOVE is reported within the 80 ms, lastAction is still not
                // MOVE or UP, so the delayed ACTION_DOWN is still reported.
                lastAction = MotionEvent.ACTION_DOWN;
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.d("PTT", "MovableFAB handler run : lastaction : " + lastAction);
                        if (lastAction != MotionEvent.ACTION_MOVE && lastAction != MotionEvent.ACTION_UP) {
                            touchActionListener.getActionCode(MotionEvent.ACTION_DOWN);
                        }
                    }
                }, 80);

                downRawX = event.getRawX();
                downRawY = event.getRawY();
                currX = view.getX();
                currY = view.getY();

                lastX = x;
                lastY = y;
                // Example: view at x 100 and finger at raw x 130 gives dX -30. Dragging the finger
                // to 200 then places the view at 170.
                dX = currX - downRawX;
                dY = currY - downRawY;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.d("PTT", "MovableFAB ACTION_UP");
                // Up and cancel are reported at once. Setting lastAction to UP stops a still
                // pending delayed ACTION_DOWN.
                touchActionListener.getActionCode(MotionEvent.ACTION_UP);
                lastAction = MotionEvent.ACTION_UP;


                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // Only a real ACTION_UP within 10 px of the down point on both axes counts as a
                // click, and only if performClick returns true. A click skips the edge snap. A
                // cancel, or a click no one handles, falls through to the snap.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE && performClick()) { // A click
                    return true;
                }
                float newX = view.getX();
                float newY = view.getY();

                int margin = 15;
                View ancestor = (View) view.getParent();
                //1st case : go vertical
                float topSpace = view.getY() - ancestor.getTop();
                float bottomSpace = ancestor.getBottom() - view.getY();
                float minVertical = Math.min(topSpace, bottomSpace);

                float leftSpace = view.getX() - ancestor.getLeft();
                float rightSplace = ancestor.getRight() - view.getX();

                float minHorizontal = Math.min(leftSpace, rightSplace);


                //2nd case : go horizontal
                if (minHorizontal > minVertical) {
                    // When the side edges are farther away, Y snaps to the bottom or top half's
                    // edge, 15 px in, and X is only pulled inside the margin. Example: parent
                    // 1000×2000 with top 0 and the view at (450, 100) gives vertical 100 and
                    // horizontal 450, so newY becomes 15.
                    if (view.getY() > ancestor.getHeight() / 2) {
                        newY = Math.min(ancestor.getHeight()
                                - view.getHeight(), ancestor.getBottom()
                                - view.getHeight());
                        newY = newY - margin;

                    } else {
                        newY = Math.max(ancestor.getTop(), 0);
                        newY = newY + margin;

                    }

                    if (view.getX() + ancestor.getLeft() < margin) {
                        newX = margin + ancestor.getLeft();
                    }
                    if (ancestor.getRight() - view.getX() - view.getWidth() < margin) {
                        newX = ancestor.getRight() - view.getWidth() - margin;
                    }
                } else {
                    // Otherwise X snaps to the right or left edge, 15 px in, and Y is only pulled
                    // inside the margin.
                    if (view.getX() > ancestor.getWidth() / 2) {
                        newX = Math.max(ancestor.getRight()
                                - view.getWidth(), 0);
                        newX = newX - margin;
                    } else {
                        newX = Math.min(ancestor.getLeft(), ancestor.getWidth()
                                - view.getWidth());
                        newX = newX + margin;

                    }


                    if (view.getY() + ancestor.getTop() < margin) {
                        newY = margin + ancestor.getTop();
                    }

                    if (ancestor.getBottom() - view.getY() - view.getHeight() < margin) {
                        newY = ancestor.getBottom() - view.getHeight() - margin;

                    }
                }

                // A non-draggable button is never moved on release.
                if (isDraggable) {
                    view.animate()
                            .x(newX)
                            .y(newY)
                            .setDuration(400)
                            .start();
                }
                Log.d("MovableFAB", "ACTION_UP");
                // Returning false lets the view's own onTouchEvent also handle the release.
                return false;

            case MotionEvent.ACTION_MOVE:
                // When not draggable, moves are consumed without moving the view or notifying the
                // listener.
                if (!isDraggable) {
                    return true;
                }
                int dx = x - lastX;
                int dy = y - lastY;
                // Integer distance from the down point. For dx 9 and dy 12 this is 15 px, which is
                // then converted to dp and compared with 6.
                int distancePx = (int) Math.sqrt(dx * dx + dy * dy);
                float dp = DisplayUtils.Companion.dpFromPx(getResources(), distancePx);
                Log.v("PTT", "MovableFAB ACTION_MOVE dp : " + dp + ", pixels : " + distancePx);

                if (dp < 6) {
                    touchActionListener.getActionCode(MotionEvent.ACTION_HOVER_MOVE);
                    lastAction = MotionEvent.ACTION_HOVER_MOVE;

                } else {
                    touchActionListener.getActionCode(MotionEvent.ACTION_MOVE);
                    lastAction = MotionEvent.ACTION_MOVE;

                }
                int width = view.getWidth();
                int height = view.getHeight();

                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                // The new position is clamped to 0..parent size minus button size on each axis, so
                // the button stays fully inside the parent.
                newX = event.getRawX() + dX;
                newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
                newX = Math.min(parentWidth - width, newX); // Don't allow the FAB past the right hand side of the parent

                newY = event.getRawY() + dY;
                newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
                newY = Math.min(parentHeight - height, newY); // Don't allow the FAB past the bottom of the parent

                // A zero duration makes the move take effect immediately while still going through
                // the view animator.
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();
                return true;

            default:
                // Any other action, such as a second pointer, goes to the button's normal touch
                // handling.
                return super.onTouchEvent(event);
        }
        // Only ACTION_DOWN reaches here. Consuming it is what lets the later move and up events
        // arrive at this listener.
        return true;
    }

    /**
     * Positions are measured against the root view. When not draggable, the button is centred
     * horizontally and keeps its current top, since bottom minus height equals top. It returns
     * early when root width equals button width, as with an unlaid-out view. When draggable, it
     * goes to x 12 and a quarter of the free height. Example: root bottom 2000 and button height
     * 168 give y 458.
     */
    public void setDraggable(boolean draggable) {
        this.isDraggable = draggable;
        float newX, newY;
        View rootParent = getRootView();
        int rootParentWidth = rootParent.getWidth();
        int rootParentBottom = rootParent.getBottom();
        float fabX = rootParentWidth - getWidth();
        float fabY = rootParentBottom - getHeight();


        //if not draggable, center the button horizontally
        if (!this.isDraggable) {
            if (fabX / 2 == 0)
                return;
            newY = (float) getBottom() - getHeight();
            newX = fabX / 2;
        } else {
            newX = (float) 12;
            newY = fabY / 4;
        }

        animate()
                .x(newX)
                .y(newY)
                .setDuration(0)
                .start();


    }

    /**
     * Small is 60 dp with the phone icon, and large is 120 dp with the enabled icon.
     */
    public void setSmallFixed(final boolean smallFixed) {
        if (smallFixed) {
            setCustomSize((int) DisplayUtils.Companion.pxFromDp(mContext, SMALL_SIZE));
            setImageResource(R.drawable.phone_icon);

        } else {
            setCustomSize((int) DisplayUtils.Companion.pxFromDp(mContext,LARGE_SIZE));
            setImageResource(R.drawable.ic_ptt_enabled);

        }

        this.isDraggable = smallFixed;
        float newX, newY;
        View rootParent1 = getRootView();
        int rootParentWidth1 = rootParent1.getWidth();
        int rootParentBottom1 = rootParent1.getBottom();
        float fabX1 = rootParentWidth1 - getWidth();
        float fabY1 = rootParentBottom1 - getHeight();

        //if not draggable, center the button horizontally
        if (!this.isDraggable) {
            if (fabX1 / 2 == 0)
                return;
            newY = getBottom() - getHeight();
            newX = fabX1 / 2;
            animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start();
        } else {
            // The small button goes 30 dp in from the right and at the free height divided by 1.6.
            float margin = DisplayUtils.Companion.pxFromDp(mContext, 30);
            newX = fabX1 - margin;
            newY = fabY1 / 1.6f;
            animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start();
        }
        // Whichever branch ran, including the early return, the button ends with dragging turned
        // off.
        if (isDraggable) {
            isDraggable = false;
        }

    }

    public void setTouchActionListener(TouchActionListener touchActionListener) {
        this.touchActionListener = touchActionListener;
    }

}
