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
 * Changes are reported to a callback that is held weakly.
 */
public class t_2 {

  public interface b_2 {

    void a();

    boolean onStateChange(int[] state);

    int[] getState();
  }

  private final TextPaint a;

  private float c;

  private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
    @Override
    public void onFontRetrievalFailed(int reason) {
      t_2.this.d = true;
      b_2 cb = t_2.this.e.get();
      if (cb != null) {
        cb.a();
      }
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
      // A synchronous resolution returns here without touching the dirty flag or the callback;
      // only a later resolution does that.
      if (fontResolvedSynchronously) {
        return;
      }

      t_2.this.d = true;
      b_2 cb = t_2.this.e.get();
      if (cb != null) {
        cb.a();
      }
    }
  };

  private TextAppearance f;
  private boolean d = true;

  /**
   * The callback is held weakly so this object does not keep it alive, and every get() may return
   * null.
   */
  private WeakReference<b_2> e = new WeakReference<>(null);

  public t_2(b_2 callback) {
    a = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    g(callback);
  }

  private float c(CharSequence text) {
    if (text == null) {
      return 0;
    }
    return  a.measureText(text, 0, text.length());
  }

  public TextAppearance d() {
    return f;
  }

  public TextPaint e() {
    return a;
  }

  // Returns the cached width unless the text has been marked dirty.
  public float f(String text) {

    if (!d) {
      return c;
    }

    c = c(text);
    d = false;

    return c;
  }

  public void g(b_2 callback) {
    this.e = new WeakReference<>(callback);
  }

  public void h(TextAppearance font, Context ctx) {
    // Passing the font that is already set, including null twice, does nothing.
    if (this.f != font) {
      this.f = font;
      if (font != null) {
        font.updateMeasureState(ctx, a, b);
        b_2 cb = e.get();
        if (cb != null) {
          a.drawableState = cb.getState();
        }
        font.updateDrawState(ctx, a, b);
        d = true;
      }

      b_2 cb = e.get();
      if (cb != null) {
        cb.a();
        cb.onStateChange(cb.getState());
      }
    }
  }

  public void i(boolean textDirty) {
    this.d = textDirty;
  }

  /**
   * Requires a font set through h; until then f is null.
   */
  public void j(Context ctx) {
    f.updateDrawState(ctx, a, b);
  }
}
