package lib.common.player.listener;

/**
 * Hears a progress view being dragged: each move while the finger is down, then the position
 * where it is lifted.
 */
public interface OnProgressDraggedListener {
  void onProgressDragged(int newPositionMillis);

  void onProgressDragging(int position);
}
