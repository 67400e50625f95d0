/*
 * Animates a ProgressBar from one value to another by setting its progress on each animation
 * frame.
 */
package com.lanlevio.superbackup;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation extends Animation{
    
    private ProgressBar progressBar;
    
    private float from;
    private float  to;
    
    public ProgressAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear blend between from and to; for from 0 and to 100 at time 0.379, value is 37.9 and
        // the int cast sets 37.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int)value);
    }

}
