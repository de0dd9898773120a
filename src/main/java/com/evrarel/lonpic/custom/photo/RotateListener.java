/*
 * Receives a rotation step in degrees and its pivot point from a two-finger gesture.
 */
package com.evrarel.lonpic.custom.photo;

interface RotateListener {
    void onRotate(float rotateDegree, float px, float py);
}
