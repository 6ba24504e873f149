package com.jhlabs.ie;

import com.jhlabs.app.Task;
import com.jhlabs.ie.layer.Layer;

/**
 * Undoable task for moving the selection.
 */
public class MoveSelectionTask extends Task {

    private CompositionDocument document;
    private int dx, dy;
    private boolean wasFloating;

    /**
     * Creates an undoable task.
     *
     * @param document the document this change was made in.
     * @param x        the x distance the selection is moved by
     * @param y        the y distance the selection is moved by
     */
    public MoveSelectionTask(CompositionDocument document, int x, int y, boolean moveCopy) {
        this.document = document;
        dx = x;
        dy = y;

        // If the selection is not already floating it is floated now, in the constructor, so the
        // move only shifts layers; undo and redo use this flag to drop or float it again.
        wasFloating = document.hasFloatingSelection();
        if (!wasFloating)
            document.floatSelection(moveCopy);
    }

    private void moveSelection(int dx, int dy) {
        Composition composition = document.getComposition();
        Layer floatingLayer = composition.getFloatingLayer();
        Layer selectionLayer = composition.getSelectionLayer();

        // With no floating layer nothing moves, and the selection layer is only touched inside
        // this branch.
        if (floatingLayer != null) {
            composition.startUpdate();
            // Updating the floating layer both before and after the shift marks the old and the
            // new area for repaint.
            composition.update(floatingLayer);
            floatingLayer.setX(floatingLayer.getX() + dx);
            floatingLayer.setY(floatingLayer.getY() + dy);
            // The selection layer moves by the same offset so the outline stays on the floating
            // pixels.
            selectionLayer.setX(selectionLayer.getX() + dx);
            selectionLayer.setY(selectionLayer.getY() + dy);
            composition.update(floatingLayer);
            composition.endUpdate();
        }
    }

    public void doTask() {
        moveSelection(dx, dy);
    }

    public void undo() {
        Composition composition = document.getComposition();
        // Moves back first and then drops, so the pixels land at their original position.
        moveSelection(-dx, -dy);
        if (!wasFloating) {
            composition.dropFloatingSelection();
        }
    }

    public void redo() {
        Composition composition = document.getComposition();
        if (!wasFloating) {
            // Floats again before moving, mirroring the constructor, so the move applies to a
            // floating layer.
            composition.floatSelection();
        }
        moveSelection(dx, dy);
    }

    /**
     * Returns the name of this task.
     *
     * @return the name of this task.
     */
    public String getPresentationName() {
        return "Move";
    }

}
