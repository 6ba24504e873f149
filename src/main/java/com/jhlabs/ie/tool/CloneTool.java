/*
 * Configures a brush tool for cloning: it sets the inherited pickOnEachDab flag, reports paint
 * mode 2, keeps an aligned flag for its customizer and supplies a CloneToolCustomizer.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;

import java.awt.Component;

public class CloneTool extends BrushTool {
    protected boolean aligned;

    public CloneTool() {
        pickOnEachDab = true;
    }

    public void setAligned( boolean aligned ) {
        this.aligned = aligned;
    }

    public boolean isAligned() {
        return aligned;
    }

    protected int getPaintMode() {
        return 2;
    }

    public boolean hasCustomizer() {
        return true;
    }

    /**
     * Each call builds a new customizer.
     */
    public Component getCustomizer() {
        return new CloneToolCustomizer();
    }

    public String getToolTipText() {
        return Messages.getString("CloneTool_Clone_tool"); //$NON-NLS-1$
    }

    public String getHelpText() {
        return Messages.getString("CloneTool_Clone_Tool_Shift_sets_clone_source_and_origin"); //$NON-NLS-1$
    }
}
