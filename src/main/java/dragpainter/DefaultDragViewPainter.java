package dragpainter;

import drag.DragViewPainter;

/** The plain painter: the item is dragged as it is drawn. */
public class DefaultDragViewPainter implements DragViewPainter {
}
