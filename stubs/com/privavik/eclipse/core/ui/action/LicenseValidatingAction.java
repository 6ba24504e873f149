/* Stand-in for com.privavik.eclipse.core.ui.action.LicenseValidatingAction of the maker's core plug-in (not served by any registry): written from its callers. */
package com.privavik.eclipse.core.ui.action;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.vU;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IActionDelegate;

/**
 * An action that is both a JFace action (for menus and palettes) and an action delegate (for
 * contributions). Running it as an action runs it as its own delegate. Subclasses call
 * preRunValidate() before doing their work.
 */
public abstract class LicenseValidatingAction extends Action implements IActionDelegate {

	public LicenseValidatingAction() {
		super();
	}

	/**
	 * Whether the licence allows the action to run. The licence check always refuses, so this
	 * answers false.
	 */
	public boolean preRunValidate() {
		try {
			return vU.AP__111164asdfae2342fa(true);
		} catch (PrivavikCoreRTException e) {
			return false;
		}
	}

	/**
	 * Run from a menu, tool bar or palette: delegates to run(IAction) with this action.
	 */
	public void run() {
		run(this);
	}

	/**
	 * Selection changes do not concern these actions.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
