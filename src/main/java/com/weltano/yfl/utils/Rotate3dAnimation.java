/*
 * Rotates a view about the Y axis with a graphics Camera while moving it along Z, giving a 3D flip
 * about (centerX, centerY). Each frame interpolates the angle and depth and builds the camera
 * matrix. It then scales down the matrix's perspective terms by screen density and moves the pivot
 * from the origin to the given center.
 */
package com.weltano.yfl.utils;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转动画
 */
public class Rotate3dAnimation extends Animation {

    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private final float mScale;
    /**
     * Reused each frame to read and write the matrix values without allocating.
     */
    private final float[] mValues = new float[9];
    private Camera mCamera;

    /**
     * reverse为true时深度由0增至depthZ，否则由depthZ减至0
     */
    public Rotate3dAnimation(Context context, float fromDegrees, float toDegrees,
                             float centerX, float centerY, float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
        mScale = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera is created here, so applyTransformation relies on initialize having run
        // first, which the animation framework does.
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime: from 0 to 90 degrees at 0.5 gives 45.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        // With depthZ 300 at time 0.25, reverse gives 75 and otherwise 225.
        float z = mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime);
        Matrix matrix = t.getMatrix();
        // save and restore leave the camera unchanged between frames, so translations and
        // rotations do not pile up.
        mCamera.save();
        mCamera.translate(0.0f, 0.0f, z);
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // 按屏幕密度修正透视，避免高密度屏上变形过大
        matrix.getValues(mValues);
        // For example, at density 3 each perspective term becomes a third of its value.
        mValues[Matrix.MPERSP_0] = mValues[Matrix.MPERSP_0] / mScale;
        mValues[Matrix.MPERSP_1] = mValues[Matrix.MPERSP_1] / mScale;
        matrix.setValues(mValues);
        // Translating by the negative center first and back afterwards makes the rotation pivot on
        // the given center instead of the view's top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
