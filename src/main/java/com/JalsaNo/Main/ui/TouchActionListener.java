package com.JalsaNo.Main.ui;

/**
 * Told the touch phases of a MovableFloatingActionButton, as MotionEvent action codes: down,
 * up, move, and hover-move for a drag too short to count.
 */
public interface TouchActionListener {
    void getActionCode(int action);
}
