/*
 * An ImageView subclass with only the XML-inflation constructor; the three source ids stay 0 and
 * mException is never assigned.
 */
package com.calraro.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaskImage extends ImageView {

    RuntimeException mException;
    int mImageSource = 0;
    int mMaskSource = 0;
    int mBackgroundSource = 0;

    public MaskImage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

}
