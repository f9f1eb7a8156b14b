package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures text with its own anti-aliased paint and caches the width until it is marked dirty.
 * Changes are reported to a delegate that is held weakly.
 */
public class TextDrawableHelper {

  public interface TextDrawableDelegate {

    void onTextSizeChange();

    boolean onStateChange(int[] state);

    int[] getState();
  }

  private final TextPaint textPaint;

  private float textWidth;

  private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
    @Override
    public void onFontRetrievalFailed(int reason) {
      textWidthDirty = true;
      TextDrawableDelegate textDrawableDelegate = delegate.get();
      if (textDrawableDelegate != null) {
        textDrawableDelegate.onTextSizeChange();
      }
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
      // A synchronous resolution returns here without touching the dirty flag or the delegate;
      // only a later resolution does that.
      if (fontResolvedSynchronously) {
        return;
      }

      textWidthDirty = true;
      TextDrawableDelegate textDrawableDelegate = delegate.get();
      if (textDrawableDelegate != null) {
        textDrawableDelegate.onTextSizeChange();
      }
    }
  };

  private TextAppearance textAppearance;
  private boolean textWidthDirty = true;

  /**
   * The delegate is held weakly so this object does not keep it alive, and every get() may return
   * null.
   */
  private WeakReference<TextDrawableDelegate> delegate = new WeakReference<>(null);

  public TextDrawableHelper(TextDrawableDelegate delegate) {
    textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    setDelegate(delegate);
  }

  private float calculateTextWidth(CharSequence text) {
    if (text == null) {
      return 0;
    }
    return textPaint.measureText(text, 0, text.length());
  }

  public TextAppearance getTextAppearance() {
    return textAppearance;
  }

  public TextPaint getTextPaint() {
    return textPaint;
  }

  // Returns the cached width unless the text has been marked dirty.
  public float getTextWidth(String text) {

    if (!textWidthDirty) {
      return textWidth;
    }

    textWidth = calculateTextWidth(text);
    textWidthDirty = false;

    return textWidth;
  }

  public void setDelegate(TextDrawableDelegate delegate) {
    this.delegate = new WeakReference<>(delegate);
  }

  public void setTextAppearance(TextAppearance textAppearance, Context context) {
    // Passing the appearance that is already set, including null twice, does nothing.
    if (this.textAppearance != textAppearance) {
      this.textAppearance = textAppearance;
      if (textAppearance != null) {
        textAppearance.updateMeasureState(context, textPaint, fontCallback);
        TextDrawableDelegate textDrawableDelegate = delegate.get();
        if (textDrawableDelegate != null) {
          textPaint.drawableState = textDrawableDelegate.getState();
        }
        textAppearance.updateDrawState(context, textPaint, fontCallback);
        textWidthDirty = true;
      }

      TextDrawableDelegate textDrawableDelegate = delegate.get();
      if (textDrawableDelegate != null) {
        textDrawableDelegate.onTextSizeChange();
        textDrawableDelegate.onStateChange(textDrawableDelegate.getState());
      }
    }
  }

  public void setTextWidthDirty(boolean textWidthDirty) {
    this.textWidthDirty = textWidthDirty;
  }

  /**
   * Requires an appearance set through setTextAppearance; until then textAppearance is null.
   */
  public void updateTextPaintDrawState(Context context) {
    textAppearance.updateDrawState(context, textPaint, fontCallback);
  }
}
