/*
 * Extends the brush customizer with two checkboxes that mirror a CloneTool's aligned and
 * paint-with-source-color flags.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CloneToolCustomizer extends BrushToolCustomizer implements ChangeListener {

    private CloneTool tool;
    private JCheckBox aligned;
    private JCheckBox autoPickColor;
    
    public CloneToolCustomizer() {
        add(aligned = new JCheckBox(Messages.getString("CloneToolCustomizer_Aligned"))); //$NON-NLS-1$
        add(autoPickColor = new JCheckBox(Messages.getString("CloneToolCustomizer_Paint_with_source_color"))); //$NON-NLS-1$
        aligned.addChangeListener(this);
        autoPickColor.addChangeListener(this);
    }

    public void setObject( Object tool ) {
        // super.setObject binds the brush controls first; this class keeps its own tool field
        // because the superclass field is private.
        super.setObject(tool);
        this.tool = (CloneTool)tool;
        aligned.setSelected(this.tool.isAligned());
        autoPickColor.setSelected(this.tool.getAutoPickColor());
    }
    
    /**
     * The superclass constructor registered this object on its sliders and property sheet, so
     * those events land in this override, and anything not from the checkboxes is passed on to
     * super. The checkboxes' change events also fire on rollover and press, and those just rewrite
     * the same flag.
     */
    public void stateChanged(ChangeEvent e) {
        Object src = e.getSource();
        if ( tool != null ) {
            if ( src == aligned ) {
                tool.setAligned(aligned.isSelected());
            }
            else if ( src == autoPickColor ) {
                tool.setAutoPickColor(autoPickColor.isSelected());
            }
            else
                super.stateChanged(e);
        }
    }
}
