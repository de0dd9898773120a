/*
 * Turns two-finger touch events into rotation steps for a RotateListener. The baseline is reset
 * when a pointer goes down or up while the event reports two pointers. Each move then reports the
 * change in angle since the last event, around the midpoint of the first two pointers.
 */
package com.evrarel.lonpic.custom.photo;

import android.view.MotionEvent;

public class TwoFingerRotateDetector {
    private float currentAngle;
    private float lastAngle;

    private float firstX;
    private float secondX;
    private float firstY;
    private float secondY;

    private RotateListener listener;

    public TwoFingerRotateDetector(RotateListener listener){
        this.listener = listener;
    }

    private float computeSlope(MotionEvent event){
        //first touch point
        firstX = event.getX(0);
        firstY = event.getY(0);

        //second touch point
        secondX = event.getX(1);
        secondY = event.getY(1);

        // Returns a slope, not an angle, and records both points for the pivot; a vertical line
        // gives an infinite slope, which atan maps to plus or minus 90 degrees.
        return (secondY - firstY) / (secondX - firstX);
    }

    public void handleTouchEvent(MotionEvent event){
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                //a finger went down or up
                if (event.getPointerCount() == 2){
                    lastAngle = computeSlope(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1){
                    currentAngle = computeSlope(event);
                    // atan keeps angles between -90 and 90, so slopes 1 then -1 give -90. Crossing
                    // vertical jumps by close to 180 and is dropped by the check below, while the
                    // baseline still moves on.
                    double rotateDegree = Math.toDegrees(Math.atan(currentAngle)) - Math.toDegrees(Math.atan(lastAngle));

                    //ignore big jump
                    if (Math.abs(rotateDegree) <= 120){
                        listener.onRotate((float) rotateDegree, (secondX + firstX) / 2f, (secondY + firstY) / 2f);
                    }
                    lastAngle = currentAngle;
                }
                break;
        }

    }
}
