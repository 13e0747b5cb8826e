package drag;

/** What a launcher item hands the drag controller to draw the view that follows the finger. */
public interface DragViewPainter {
}
