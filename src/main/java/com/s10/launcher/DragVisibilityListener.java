/*
 * Hides a view while a drag is running and shows it again when the drag ends. On that end the
 * listener also removes itself from the DragController, so it reacts to only one drag end.
 */
package com.s10.launcher;

import android.view.View;

import com.sub.launcher.DragItem;
import com.sub.launcher.drag.DragListener;
import com.sub.launcher.drop.DragInfo;

final class DragVisibilityListener implements DragListener {
	final View view;
	final DragController dragController;

    DragVisibilityListener(View view, DragController dragController) {
        this.view = view;
        this.dragController = dragController;
    }

    @Override
    public final void onDragEnd() {
        view.setVisibility(View.VISIBLE);
        // Once removed, later drags leave the view alone unless a new listener is registered.
        dragController.removeDragListener(this);
    }

    @Override
    public final void onDragStart(DragInfo dragInfo, DragItem dragItem) {
        view.setVisibility(View.INVISIBLE);
    }
	
}
