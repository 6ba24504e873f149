/*
 * Builds the Swing panel that edits a BrushTool's current brush. It has a button that pops up a
 * wrapping list of the application's brushes, radius and opacity sliders, and a button that
 * toggles a dialog holding a property sheet for the brush. Nothing is written to a tool until
 * setObject binds one. After that, picking a brush from the list replaces the tool's brush, the
 * sliders write radius and opacity into the brush, and property-sheet edits are copied back onto
 * the sliders.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.Application;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.beans.PropertySheet;
import com.jhlabs.ie.Brush;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.image.FilterCustomizer;
import com.jhlabs.swing.SliderFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BrushToolCustomizer extends FilterCustomizer implements ChangeListener, ItemListener, ListSelectionListener {

    private BrushTool tool;
    private JComboBox operationChoice;
    private JList brushChoice;
    private Brush[] brushes;
    private Brush brush;
    private BrushPreview preview;
    private PropertySheet propertySheet;

    private JSlider radiusSlider;
    private JSlider opacitySlider;
    private JButton brushButton;
    private JPopupMenu brushMenu;
    private JButton advancedButton;
    private JDialog advancedMenu;
    /**
     * Set while the sliders are made to show the brush, so their events do not write the
     * slider's whole, clamped value back into it.
     */
    private boolean showingBrush;
    
    public BrushToolCustomizer() {
        SuperGridLayout grid = new SuperGridLayout( SwingConstants.VERTICAL, 0);
        grid.setAlignment( 0);
        grid.setFill( 0);
        setLayout(grid);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        
        brushButton = new JButton("");
        brushButton.putClientProperty("Quaqua.Button.style", "square");
        add(brushButton);
		// The listener reads brushMenu only on a click, so creating the popup after registering
		// the listener works; a click on a showing menu hides it, otherwise the menu opens just
		// under the button.
		brushButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (brushMenu.isVisible()) {
					brushMenu.setVisible(false);
				}
				else {
					brushMenu.show(brushButton, 0, brushButton.getHeight());
				}
			}
		});
        brushMenu = new JPopupMenu(Messages.getString("BrushToolCustomizer_Brushes")); //$NON-NLS-1$
        add(brushMenu);
        
        add( new JLabel(Messages.getString("BrushToolCustomizer_Radius"), SwingConstants.RIGHT)); //$NON-NLS-1$
        // Radius runs in whole pixels from 0 to 300 and starts at 0; in this class the sliders are
        // set from the brush only in the property-sheet branch of stateChanged.
        radiusSlider = new JSlider(0, 300, 0);
        radiusSlider.addChangeListener(this);
        add( radiusSlider);
        
        add( new JLabel(Messages.getString("BrushToolCustomizer_Opacity"), SwingConstants.RIGHT)); //$NON-NLS-1$
        // Opacity is edited as a percentage; stateChanged divides it by 100 to get the brush's
        // fraction.
        opacitySlider = SliderFactory.createPercentageSlider(false);
        opacitySlider.addChangeListener(this);
        add( opacitySlider );
        
        advancedButton = new JButton(Messages.getString("BrushToolCustomizer_Advanced")); //$NON-NLS-1$
        advancedButton.putClientProperty("Quaqua.Button.style", "square");
        add(advancedButton);
		// Like the brush button, this toggles the advanced dialog, which the constructor creates
		// right after registering the listener.
		advancedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (advancedMenu.isVisible()) {
				    advancedMenu.setVisible(false);
				}
				else {
				    advancedMenu.setVisible(true);
				}
			}
		});
		advancedMenu = new JDialog(Application.getInstance().getFrame(),Messages.getString("BrushToolCustomizer_Advanced")); //$NON-NLS-1$
        
        // Brushes come from the running application, which must be a CompositionApplication or the
        // cast fails; with a null or empty list, brushChoice stays null and the button gets
        // neither an icon nor a list.
        Vector customBrushes = ((CompositionApplication)(Application.getInstance())).getBrushes();
        if ( customBrushes != null && customBrushes.size() != 0 ) {
        	brushChoice = new JList( customBrushes );
            JScrollPane brushListScrollPane = new JScrollPane(brushChoice);
            brushListScrollPane.setPreferredSize(new Dimension(200, 200));
            brushMenu.add(brushListScrollPane);
	        // Cells are laid out left to right and, with a visible row count of -1, wrap into as
	        // many rows as the scroll pane's width needs.
	        brushChoice.setLayoutOrientation(JList.HORIZONTAL_WRAP);
	        brushChoice.setVisibleRowCount(-1);
	        brushChoice.setCellRenderer( new BrushCellRenderer());
	        brushChoice.getSelectionModel().addListSelectionListener( this );
	        // The button starts with a 24-pixel icon of the first brush; valueChanged replaces it
	        // when a brush is picked.
	        brushButton.setIcon(new BrushIcon((Brush)(customBrushes.firstElement()), 24));
        }

        propertySheet = new PropertySheet();
        // Edits in the sheet arrive at stateChanged, which copies the brush's opacity and radius
        // onto the sliders.
        propertySheet.addChangeListener(this);
        JScrollPane scrollPane = new JScrollPane(propertySheet);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(null);
        scrollPane.setPreferredSize(new Dimension(400, 300));
        advancedMenu.getContentPane().add(scrollPane);
        // The sheet's layout is read from a Brush.xml resource beside the Brush class; when the
        // resource is missing, the sheet stays unloaded.
        InputStream stream = Brush.class.getResourceAsStream("Brush.xml");
        if ( stream != null ) {
	        propertySheet.loadXML( stream );
        }
        advancedMenu.pack();
		Dimension size = advancedMenu.getSize();
		Dimension screenSize = advancedMenu.getToolkit().getScreenSize();
		// Centers the dialog horizontally and places it a third of the way down: a 400 by 300
		// dialog on a 1920 by 1080 screen lands at (760, 260).
		advancedMenu.setLocation((screenSize.width-size.width)/2, (screenSize.height-size.height)/3);
        
        preview = new BrushPreview();
    }
    
    /**
     * Binds the customizer to a BrushTool (any other object fails the cast) and shows its current
     * brush in the property sheet; the sliders are not updated here.
     */
    public void setObject( Object tool ) {
        this.tool = (BrushTool)tool;
        brush = this.tool.getBrush();
        propertySheet.setObject( brush );
    }

	/**
	 * When the list selection changes, the picked brush becomes the tool's brush, the sheet and
	 * preview follow it, the popup closes and the button icon shows the new brush; events before
	 * setObject are ignored.
	 */
	public void valueChanged(ListSelectionEvent arg0) {
		if ( tool != null ) {
            tool.setBrush(brush = ((Brush)(brushChoice.getSelectedValue())));
            propertySheet.setObject( brush );
            preview.repaint();
            brushMenu.setVisible( false );
            brushButton.setIcon(new BrushIcon(brush, 24));
        }
	}

	public void itemStateChanged(ItemEvent e) {
		Object src = e.getSource();
        if ( tool != null && src == brushChoice) {
            tool.setBrush(brush = (Brush)(brushChoice.getSelectedValue()));
            propertySheet.setObject( brush );
            preview.repaint();
        }
    }
    
    /**
     * Slider events are acted on only once the knob is released, because events with
     * getValueIsAdjusting set return early. Each handled event first refetches the tool's brush,
     * so changes go to whatever brush the tool holds now.
     */
    public void stateChanged(ChangeEvent e) {
        Object src = e.getSource();
        if ( tool != null && !showingBrush ) {
            if ( src instanceof JSlider && ((JSlider)src).getValueIsAdjusting() )
                return;
            brush = tool.getBrush();
            if ( src == opacitySlider ) {
                // A slider value of 50 gives an opacity of 0.5.
                brush.setOpacity( opacitySlider.getValue()/100f );
                propertySheet.setObject( brush );
            }
            else if ( src == radiusSlider ) {
                brush.setRadius( radiusSlider.getValue() );
                propertySheet.setObject( brush );
            }
            else if ( src == propertySheet ) {
                showingBrush = true;
                // The values truncate, so an opacity of 0.456 shows as 45 and a radius of 12.7 as
                // 12.
                opacitySlider.setValue( (int)(brush.getOpacity()*100) );
                radiusSlider.setValue( (int)brush.getRadius() );
                showingBrush = false;
                preview.repaint();
            }
        }
    }
    
    class BrushPreview extends JComponent {
        public BrushPreview() {
            setBorder(BorderFactory.createLineBorder(Color.black));
        }
        
        /**
         * Clears the area inside the border to white, then centers the brush image on the full
         * component size, insets included.
         */
        public void paint( Graphics g ) {
            Dimension d = getSize();
            Insets insets = getInsets();
            BufferedImage image = brush.getImage();
            g.setColor( Color.white );
            g.fillRect( insets.left, insets.top, d.width-insets.left-insets.right, d.height-insets.top-insets.bottom );
            if ( image != null )
                g.drawImage( image, (d.width-image.getWidth())/2, (d.height-image.getHeight())/2, this );
        }
        
        public Dimension getPreferredSize() {
            return new Dimension(200,200);
        }
    }
    
    private static final Font FONT = new Font("dialog", Font.PLAIN, 7);
    public class BrushIcon implements Icon {
        private Brush brush;
        private int size;
        
        public BrushIcon(Brush brush, int size) {
            this.brush = brush;	
            this.size = size;
        }
        
        /**
         * Scales the image down, keeping its aspect ratio, so its longer side equals size, then
         * centers it in the size square. A 100 by 50 image at size 24 draws as 24 by 12 at offset
         * (0, 6), and its true size 100 is written in 7-point type at the top left. Images that
         * already fit are drawn at their own size, and a missing image gets a red diagonal.
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D)g;
            
            BufferedImage image = brush.getImage(0);
            if ( image != null ) {
                int w = image.getWidth();
                int h = image.getHeight();
                
                int max = Math.max(w,h);
                if (max > size) {
                    w = size*w/max;
                    h = size*h/max;
                }
                g2.drawImage(image, x+(size-w)/2, y+(size-h)/2, w, h, c);
                if (max > size) {
                    g.setColor(Color.black);
                    g.setFont(FONT);
                    g.drawString(Integer.toString(max), x+2, y+4);
                }
               
            }
            else {
                g.setColor(Color.red);
                g.drawLine(x,y, x+size,y+size);
            }
        }
        
        public int getIconWidth()  { return size; }
        public int getIconHeight() { return size; }
    }        
    
    class BrushCellRenderer extends DefaultListCellRenderer {
	    public BrushCellRenderer() {
	        setOpaque(true);
	        setPreferredSize(new Dimension(48,48));
	    }
	    
	    /**
	     * Passes null instead of the brush to the default renderer, so it applies selection colors
	     * and the focus border without text from the brush; the brush is then shown only as a
	     * 48-pixel icon.
	     */
	    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
	        super.getListCellRendererComponent( list, null, index, isSelected, cellHasFocus );
	        Brush brush = (Brush)value;
	        setIcon(new BrushIcon(brush, 48));
	        setText("");
	        return this;
	    }
	}
}
