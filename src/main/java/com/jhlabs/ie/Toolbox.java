/*
 * Builds the tool palette: a two-column grid of toggle buttons, one per plugin tool from the
 * application, above colour patches and a stroke preview bound to the painting context. Each
 * button joins a shared ButtonGroup and is mapped to its tool, so a click makes that tool current
 * through actionPerformed, and a double click opens the current tool's customizer. A
 * SelectAreaTool becomes the current tool when none is set yet.
 */
package com.jhlabs.ie;

import com.jhlabs.app.Application;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.ie.tool.ArrowTool;
import com.jhlabs.ie.tool.DropperTool;
import com.jhlabs.ie.tool.SelectAreaTool;
import com.jhlabs.ie.ui.ColorPatches;
import com.jhlabs.ie.ui.StrokePreview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * A palette that presents a set of icon buttons for system-wide tools.
 */
public class Toolbox extends JPanel implements Palette, ActionListener {

    private CompositionApplication application;
    private JPanel toolButtons;
    private ButtonGroup toolGroup;
    /**
     * Maps each toggle button to its tool; actionPerformed looks up the clicked button here.
     */
    private Hashtable tools;

    public ColorPatches colorPatches;
    private StrokePreview strokePreview;
    protected Insets noInsets = new Insets(0, 0, 0, 0);
    public Tool dropperTool;
    public Tool arrowTool;

    /**
     * Uses the shared application instance, which must be a CompositionApplication.
     */
    public Toolbox() {
        this((CompositionApplication) CompositionApplication.getInstance());
    }

    public Toolbox(CompositionApplication application) {
        this.application = application;

        toolGroup = new ButtonGroup();
        // Three rows, stacked in the order added below: tool buttons, colour patches, stroke
        // preview.
        setLayout(new SuperGridLayout(3, 1));

        toolButtons = new JPanel();
        // Zero rows lets the grid grow by as many rows of two as there are tools.
        toolButtons.setLayout(new GridLayout(0, 2));
        tools = new Hashtable();

        // Make a button for each plugin tool and remember the dropper and arrow tools among them.
        Vector pluginTools = application.getPluginTools();
        if (pluginTools != null) {
            for (int i = 0; i < pluginTools.size(); i++) {
                Tool tool = (Tool) pluginTools.elementAt(i);
                // The dropper and arrow tools are kept in public fields as well as getting
                // buttons; with several of one kind the last one wins.
                if (tool instanceof DropperTool)
                    dropperTool = tool;
                else if (tool instanceof ArrowTool)
                    arrowTool = tool;
                makeToolBoxButton(tool, tool.getClass().getName());
            }
        }

        colorPatches = new ColorPatches(application.getPaintingContext());
        add(toolButtons);
        add(colorPatches);
        add(strokePreview = new StrokePreview(application.getPaintingContext()));
    }

    public void startup(Application application) {
    }

    public void shutdown() {
    }

    protected void makeToolBoxButton(Tool tool, String name) {
        // Strips the package, so com.jhlabs.ie.tool.ArrowTool becomes ArrowTool, then looks for
        // ArrowTool.gif and then ArrowTool.png next to the tool's class.
        int index = name.lastIndexOf('.');
        if (index != -1)
            name = name.substring(index + 1);

        JToggleButton button;
        try {
            URL url = tool.getClass().getResource(name + ".gif"); //$NON-NLS-1$
            if (url == null)
                url = tool.getClass().getResource(name + ".png"); //$NON-NLS-1$
            ImageIcon icon = new ImageIcon(url);
            button = new JToggleButton(icon);
        } catch (Exception ex) {
            // Any exception while building the icon falls back to a button labelled with the short
            // name.
            button = new JToggleButton(name);
        }
        // Picks the initial tool; later buttons skip this once the application has a tool.
        if (application.getTool() == null && tool instanceof SelectAreaTool) {
            button.setSelected(true);
            application.setTool(tool);
        }
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setBorderPainted(true);
        button.setFocusPainted(false);
        if (CompositionApplication.isMacintosh()) {
            button.putClientProperty("Quaqua.Button.style", "square"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            button.setMargin(noInsets);
        }
        button.setToolTipText(tool.getToolTipText());
        button.addActionListener(this);
        button.setSize(24, 24);
        toolButtons.add(button);
        // The group keeps at most one tool button pressed.
        toolGroup.add(button);
        tools.put(button, tool);

        new ToolDoubleClickAdapter(button);
    }

    class ToolIcon extends ImageIcon {
        public ToolIcon(URL url) {
            super(url);
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            super.paintIcon(c, g, x, y);
            g.setColor(Color.gray);
            x += getIconWidth() - 1;
            // Draws five gray rows of lengths 5 down to 1 ending at the icon's right edge, a small
            // triangle in the top right corner.
            for (int i = 0; i <= 4; i++)
                g.drawLine(x - 4 + i, y + i, x, y + i);
        }
    }

    class ToolDoubleClickAdapter extends MouseAdapter {
        private Component component;
        private int lastX, lastY;

        public ToolDoubleClickAdapter(Component component) {
            this.component = component;
            component.addMouseListener(this);
        }

        public void mouseClicked(MouseEvent evt) {
            int x = evt.getX();
            int y = evt.getY();
            // A second click counts only at the same pixel as the previous click; it opens the
            // customizer of the application's current tool, not necessarily this button's tool.
            if (evt.getClickCount() == 2 && x == lastX && y == lastY) {
                Tool tool = application.getTool();
                application.showToolCustomizer(tool);
            }
            lastX = x;
            lastY = y;
        }
    }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        Tool tool;
        if ((tool = (Tool) tools.get(source)) != null)
            application.setTool(tool);
    }

    public String getName() {
        return "showTools"; //$NON-NLS-1$
    }

}
