package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/** Stand-in for DiscreteScrollView's pivot (library not served): where an item scales from. */
public class Pivot {

    public enum X {
        CENTER;

        float of(View item) {
            return item.getWidth() / 2f;
        }
    }

    public enum Y {
        BOTTOM;

        float of(View item) {
            return item.getHeight();
        }
    }
}
