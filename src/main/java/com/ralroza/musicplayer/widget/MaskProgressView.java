package com.ralroza.musicplayer.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;

import androidx.appcompat.widget.AppCompatImageView;

import lib.common.player.listener.OnProgressDraggedListener;

/**
 * The sound's cover with its progress: a mask darkens the part still to play and follows the
 * playback clock while started. A drag across the view moves the progress to the finger and
 * reports the position.
 */
public class MaskProgressView extends AppCompatImageView {
  private final Paint maskPaint = new Paint();
  private OnProgressDraggedListener listener;
  private int maxMillis;
  /** The position at the last start, pause or drag. */
  private int positionMillis;
  /** The uptime of the last start, or -1 while paused. */
  private long startedAt = -1;

  public MaskProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    maskPaint.setColor(0x99000000);
    setScaleType(ScaleType.CENTER_CROP);
  }

  public void setCoverImage(String uri) {
    try (InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(uri))) {
      setImageBitmap(BitmapFactory.decodeStream(in));
    } catch (IOException e) {
      // A sound without album art keeps the plain background.
      setImageDrawable(null);
    }
  }

  public void setMaxMillis(int maxMillis) {
    this.maxMillis = maxMillis;
    invalidate();
  }

  public void setOnProgressDraggedListener(OnProgressDraggedListener listener) {
    this.listener = listener;
  }

  public void start() {
    startedAt = SystemClock.uptimeMillis();
    invalidate();
  }

  public void pause() {
    positionMillis = getPositionMillis();
    startedAt = -1;
    invalidate();
  }

  private int getPositionMillis() {
    long elapsed = startedAt < 0 ? 0 : SystemClock.uptimeMillis() - startedAt;
    return (int) Math.min(maxMillis, positionMillis + elapsed);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float played = maxMillis > 0 ? getWidth() * (float) getPositionMillis() / maxMillis : 0;
    canvas.drawRect(played, 0, getWidth(), getHeight(), maskPaint);
    if (startedAt >= 0) postInvalidateOnAnimation();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int millis = (int) (maxMillis * Math.max(0f, Math.min(1f, event.getX() / getWidth())));
    positionMillis = millis;
    if (startedAt >= 0) startedAt = SystemClock.uptimeMillis();
    invalidate();
    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      listener.onProgressDragged(millis);
    } else {
      listener.onProgressDragging(millis);
    }
    return true;
  }
}
