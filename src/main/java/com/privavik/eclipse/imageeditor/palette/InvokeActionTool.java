/*
 * A GEF tool that does all its work when activated: it either runs the wrapped action or makes the
 * wrapped image tool current in the application. Each instance wraps exactly one of the two,
 * chosen by constructor.
 */
package com.privavik.eclipse.imageeditor.palette;

import com.privavik.eclipse.imageeditor.integration.IMEInterface;

import org.eclipse.gef.Tool;
import org.eclipse.gef.tools.AbstractTool;
import org.eclipse.jface.action.IAction;

public final class InvokeActionTool extends AbstractTool implements Tool {

    // reference to either the action
    private IAction action = null;

    // or to the jhlabs tool
    private com.jhlabs.ie.Tool imageTool = null;

    public InvokeActionTool(IAction action) {
        this.action = action;
    }

    public InvokeActionTool(com.jhlabs.ie.Tool tool) {
        this.imageTool = tool;
    }

    public void activate() {
        if (action != null)
            action.run();
        else
            IMEInterface.getDefault().getApplication().setTool(imageTool);
    }

    /**
     * Both this method and isEnabled read the action directly, so they need an instance built from
     * an action.
     */
    protected String getCommandName() {
        return (action.getText());
    }

    public boolean isEnabled() {
        return (action.isEnabled());
    }

}
