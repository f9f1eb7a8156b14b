/*
 * Checks Material's TextDrawableHelper: a measured width is cached and returned for any text until
 * marked dirty, a new text appearance remeasures and tells the delegate once, and its font
 * callback tells the delegate only when a font arrives asynchronously or fails to load. The
 * anonymous delegate counts onTextSizeChange calls in changes, and the assertions compare that
 * count after each step.
 */
package com.beldavan.radyo7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Typeface;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text by its size
public class TextWidthTest {
    /**
     * Number of onTextSizeChange calls made by the helper.
     */
    int changes;

    @Test
    public void widthIsCachedUntilDirtyAndAppearanceAndFontChangesTellTheDelegate() {
        Context context = RuntimeEnvironment.getApplication();
        TextDrawableHelper helper = new TextDrawableHelper(new TextDrawableHelper.TextDrawableDelegate() {
            public void onTextSizeChange() { changes++; }
            public boolean onStateChange(int[] state) { return false; }
            public int[] getState() { return new int[0]; }
        });
        // The first call measures and caches, so a longer string returns the same width until the
        // width is marked dirty.
        float width = helper.getTextWidth("kısa");
        assertEquals(width, helper.getTextWidth("çok daha uzun bir metin"), 0);
        helper.setTextWidthDirty(true);
        float longer = helper.getTextWidth("çok daha uzun bir metin");
        assertNotEquals(width, longer, 0);

        TextAppearance large = new TextAppearance(context, android.R.style.TextAppearance_Large);
        // Setting the same appearance twice notifies once and makes the cached width differ.
        helper.setTextAppearance(large, context);
        helper.setTextAppearance(large, context);
        assertEquals("the same appearance again does nothing", 1, changes);
        assertNotEquals(longer, helper.getTextWidth("çok daha uzun bir metin"), 0);

        // fontCallback is private and read by reflection. A synchronous font adds nothing; an
        // asynchronous one and a failure add one each, taking the count from 1 to 3.
        TextAppearanceFontCallback fonts = org.robolectric.util.ReflectionHelpers.getField(helper, "fontCallback");
        fonts.onFontRetrieved(Typeface.DEFAULT, true);
        assertEquals("a font resolved synchronously tells nobody", 1, changes);
        fonts.onFontRetrieved(Typeface.DEFAULT_BOLD, false);
        fonts.onFontRetrievalFailed(1);
        assertEquals(3, changes);
    }
}
