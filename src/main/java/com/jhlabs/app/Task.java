package com.jhlabs.app;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * One undoable step of work on a document. Document.doTask runs doTask() and then puts the task
 * into the document's undo manager, which later calls undo() and redo().
 * <p>
 * Subclasses override undo() and redo() without calling the inherited versions, so the task does
 * not track a done/undone state of its own: the undo manager's position in its list decides
 * which way a task can go, and a task stays undoable and redoable until the manager drops it.
 */
public abstract class Task extends AbstractUndoableEdit
{
	/**
	 * Performs the task for the first time.
	 */
	public abstract void doTask();

	/**
	 * AbstractUndoableEdit's own versions also require the edit to be alive and in the matching
	 * done state; returning true drops both checks.
	 */
	public boolean canUndo()
	{
		return true;
	}

	public boolean canRedo()
	{
		return true;
	}
}
