/*
 * A palette entry that wraps either an image-editing tool or an Eclipse action, and exactly one of
 * the two is set by the constructors. For a tool, it loads an icon from the plugin bundle by the
 * tool's class name. When executed, it makes the tool the application's current tool and notifies
 * its listeners. For an action, it runs the action and takes enabled and checked state from it. As
 * a property listener, it also passes "enabled" changes on to its own listeners. createTool hands
 * the same wrapped object to an InvokeActionTool.
 */
package com.privavik.eclipse.imageeditor.palette;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;
import com.jhlabs.ie.Tool;

import java.net.URL;

import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.ListenerList;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public final class ImageToolPaletteEntry extends ToolEntry implements
        IPropertyChangeListener {

    // convenience method to create disbled icon
    private static ImageDescriptor disableImage(ImageDescriptor image) {
        // create image and disable it
        Image tempImg = image.createImage();
        Image disabledImg = new Image(null, tempImg, SWT.IMAGE_DISABLE);
        // create descriptor from it
        ImageDescriptor result = ImageDescriptor.createFromImage(disabledImg);
        // dispose image
        disabledImg.dispose();
        // tempImg is disposed only after the disabled copy has been made from it.
        tempImg.dispose();
        return result;
    }

    /**
     * Set only by the Tool constructors; a non-null value selects the tool path in createTool,
     * executeAction, isChecked and executeDoubleclickAction.
     */
    private com.jhlabs.ie.Tool imageTool = null;

    // whether the button is always visible in the toolbar instead of in the
    // "more" menu
    private boolean alwaysButton = false;

    // disabled icons
    private ImageDescriptor disabledLargeIcon;

    private ImageDescriptor disabledSmallIcon;

    // listener to descentants of this palette
    private ListenerList listeners = new ListenerList(3); // dosen't seem to be
                                                          // more than 3
                                                          // listeners at a time
                                                          // on this object

    // real eclipse action associated with this palette entry. if it is used,
    // imageTool should be null
    private IAction action = null;

    public ImageToolPaletteEntry(Tool tool) {
        // The tool's tooltip text becomes the entry label, with no description or icons until the
        // lookup below.
        super(tool.getToolTipText(), null, null, null);
        imageTool = tool;

        // Reduces the class name to its simple name, e.g. a.b.OvalTool gives OvalTool; a name with
        // no dot is kept whole.
        String toolname = tool.getClass().getName();
        int index = toolname.lastIndexOf('.');
        if (index != -1) {
            toolname = toolname.substring(index + 1);
        }

        URL baseUrl;
        Bundle bundle = ImageEditorPlugin.getDefault().getBundle();
        baseUrl = bundle.getEntry("/");
        try {
            // Paths resolve against the bundle root; .gif is the default, and four names switch to
            // .png, e.g. OvalTool maps to icons/OvalTool.png.
            URL full = new URL(baseUrl, "icons/" + toolname + ".gif");
            if (toolname.equals("OvalTool"))
                full = new URL(baseUrl, "icons/" + toolname + ".png");
            if (toolname.equals("WarpTool"))
                full = new URL(baseUrl, "icons/" + toolname + ".png");
            if (toolname.equals("PerspectiveTool"))
                full = new URL(baseUrl, "icons/" + toolname + ".png");
            if (toolname.equals("ArrowsTool"))
                full = new URL(baseUrl, "icons/" + toolname + ".png");
            ImageDescriptor toolIcon = ImageDescriptor.createFromURL(full);
            // Both icon sizes share one descriptor.
            setSmallIcon(toolIcon);
            setLargeIcon(toolIcon);
        } catch (Exception e) {
            // ignore exception, there might not be an icon defined for tool
        }
    }

    public ImageToolPaletteEntry(Tool tool, boolean alwaysButton) {
        this(tool);
        this.alwaysButton = alwaysButton;
    }

    /**
     * Action entries use the tooltip as both label and description and get no icons here.
     */
    public ImageToolPaletteEntry(IAction action, boolean button) {
        super(action.getToolTipText(), action.getToolTipText(), null, null);
        this.action = action;
        this.alwaysButton = button;
    }

    public void addActionListener(IPropertyChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Each call builds a new InvokeActionTool bound to whichever of tool or action this entry
     * wraps.
     */
    public org.eclipse.gef.Tool createTool() {
        if (imageTool != null)
            return new InvokeActionTool(imageTool);
        else
            return new InvokeActionTool(action);
    }

    /**
     * A tool becomes the application's current tool and the switch is reported as a "tool" event
     * with the previous and new tool. An action is simply run, with no event fired here.
     */
    public void executeAction() {
        if (imageTool != null) {
            // The previous tool must be read before setTool replaces it, or the event would carry
            // the new tool twice.
            com.jhlabs.ie.Tool previous = IMEInterface.getDefault()
                    .getApplication().getTool();
            IMEInterface.getDefault().getApplication().setTool(imageTool);
            firePropertyChange(new PropertyChangeEvent(this, "tool", previous,
                    imageTool));
        } else {
            action.run();
        }
    }

    /**
     * Because isEnabled is always true for tool entries, only a disabled action entry swaps in the
     * disabled icon field.
     */
    public ImageDescriptor getLargeIcon() {
        ImageDescriptor desc = super.getLargeIcon();
        if (!isEnabled()) {
            desc = disabledLargeIcon;
        }
        return desc;
    }

    public ImageDescriptor getSmallIcon() {
        ImageDescriptor desc = super.getSmallIcon();
        if (!isEnabled()) {
            desc = disabledSmallIcon;
        }
        return desc;
    }

    /**
     * A tool entry is checked when it equals the application's current tool, so after
     * executeAction this entry reads as checked and the previous tool's entry no longer does.
     */
    public boolean isChecked() {
        if (imageTool != null) {
            return (imageTool.equals(IMEInterface.getDefault()
                    .getApplication().getTool()));
        } else {
            return (action.isChecked());
        }
    }

    public boolean isEnabled() {
        if (action != null) {
            return action.isEnabled();
        } else {
            return true;
        }
    }

    public void removeActionListener(IPropertyChangeListener listener) {
        listeners.remove(listener);
    }

    public boolean isDraggable() {
        // there are no "real" tools even if they're something like the direct
        // selection tool, so override any possible non-false value
        return (false);
    }

    protected void firePropertyChange(PropertyChangeEvent event) {
        // fire to outside world
        Object[] array = listeners.getListeners();
        for (int i = 0; i < array.length; i++) {
            IPropertyChangeListener listener = (IPropertyChangeListener) array[i];
            listener.propertyChange(event);
        }
    }

    public boolean isAlwaysButton() {
        return alwaysButton;
    }

    /**
     * Only tool entries react to a double click, by asking the application to show the tool's
     * options; action entries ignore it.
     */
    public void executeDoubleclickAction() {
        if (imageTool != null) {
            // display options
            IMEInterface.getDefault().getApplication().showToolCustomizer(
                    imageTool);
        }
    }

    /**
     * Only "enabled" events on action entries are forwarded, and the event is passed on unchanged,
     * so its source is whatever fired it, not this entry.
     */
    public void propertyChange(PropertyChangeEvent event) {
        // only listen if possibly real eclipse action
        if (event.getProperty().equals("enabled") && action != null) {
            firePropertyChange(event); // and pass through
        }
    }

}
