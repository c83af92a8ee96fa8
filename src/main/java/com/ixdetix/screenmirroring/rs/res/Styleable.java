package com.ixdetix.screenmirroring.rs.res;

import com.ixdetix.screenmirroring.app.R;

/**
 * Attribute sets read with obtainStyledAttributes; each array is in ascending id order.
 */
public class Styleable {

    /**
     * 0: background colour, 1: rounded, 2: progress colour.
     */
    public static final int[] RoundedHorizontalProgress = {
            R.attr.backgroundColor, R.attr.isRounded, R.attr.progressColor
    };
}
