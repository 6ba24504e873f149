/*
 * Gives an internal frame a glass pane that catches mouse events and re-sends them to the
 * lightweight component of the content pane under the pointer. A press selects the frame and
 * registers motion listening until release, so moves and drags are forwarded only while a button
 * is held. The pane tracks the current target and sends it synthetic exit and enter events
 * whenever the pointer reaches a different component.
 */
package com.jhlabs.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AppInternalFrame extends JInternalFrame 
{

 //  Constructors    
	public AppInternalFrame(String title) 
	{
		super(title);
		setGlassPane( new AppGlassPane() );
	}
	public AppInternalFrame(String title, boolean resizable) 
	{
		super(title, resizable);
		setGlassPane( new AppGlassPane() );
	}
	public AppInternalFrame(String title, boolean resizable, boolean closable) 
	{
		super(title, resizable, closable);
		setGlassPane( new AppGlassPane() );
	}
	
	public AppInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable) 
	{
		super(title, resizable, closable, maximizable);
		setGlassPane( new AppGlassPane() );
	}
	
	public AppInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
	{
		super(title, resizable, closable, maximizable, iconifiable);
		setGlassPane( new AppGlassPane() );
	}

	
	class AppGlassPane extends JPanel implements MouseListener, MouseMotionListener
	{
		public AppGlassPane()
		{
			super();

            // Starts hidden and transparent, so it intercepts nothing until setVisible(true).
            setName(this.getName() + ".glassPane");
            setVisible(false);
            setOpaque(false);
            addMouseListener(this);
		}
		
		/**
		 * The listener overrides accept only the pane itself, so no other listener can be attached
		 * or removed.
		 */
		public synchronized void removeMouseListener(MouseListener l)
		{
			if (l == this) super.removeMouseListener(l);
		}


		public synchronized void removeMouseMotionListener(MouseMotionListener l)
		{
			if (l == this) super.removeMouseMotionListener(l);

		}
		public synchronized void addMouseListener(MouseListener l)
		{
			if (l == this) super.addMouseListener(l);
		}
		public synchronized void addMouseMotionListener(MouseMotionListener l)
		{
			if (l == this) super.addMouseMotionListener(l);
		}

        public void mouseClicked (MouseEvent e)
        {
			forwardMouseEvent( e );
        }
        public void mousePressed(MouseEvent e)
        {
        	try
        	{
				// A vetoed selection throws PropertyVetoException, which is ignored so the press
				// is still forwarded.
				setSelected( true );
			}
			catch ( Exception ex )
			{
			}
            addMouseMotionListener(this);
			forwardMouseEvent( e );
        }

        public void mouseReleased(MouseEvent e)
        {
            removeMouseMotionListener(this);
			forwardMouseEvent( e );
       }

        public void mouseExited (MouseEvent e)
        {
			forwardMouseEvent( e );
        }
        public void mouseEntered (MouseEvent e)
       {
			forwardMouseEvent( e );
        }

        public void mouseMoved (MouseEvent e)
        {
			forwardMouseEvent( e );
        }

        public void mouseDragged (MouseEvent e)
        {
			forwardMouseEvent( e );
        }
        
        private void forwardMouseEvent( MouseEvent e )
        {
        	Component target = findComponentAt( getContentPane(), e.getX(), e.getY() );
        	
        	if ( target != mouseEventTarget )
        	{
				setMouseTarget( target, e );
        	}
        	retargetMouseEvent( e.getID(), e );
        }
        
        /**
         * Component that last received a forwarded event; null until the first event.
         */
        private Component mouseEventTarget = null;
        
        private Component findComponentAt( Container container, int x, int y )
        {
        	// Points outside the container return the container itself. Otherwise the search takes
        	// the first visible lightweight child that contains the point, and child index 0 is
        	// the top of Swing's z-order. Heavyweight children are passed over, so their parent
        	// receives the event.
        	if (!container.contains(x, y)) return container;
	
			int ncomponents = container.getComponentCount();
			Component component[] = container.getComponents();

			for (int i = 0; i < ncomponents; i++) 
			{
				Component comp = component[i];
				Point p = comp.getLocation();	
	    	        	    
				if (comp != null 
					&& comp.contains(x - p.x, y - p.y) 
					&& comp.isLightweight() 
					&& comp.isVisible()) 
				{
					if (comp instanceof Container) 
					{
						Container child = (Container)comp;
						Point p2 = child.getLocation();
						// Coordinates are shifted into the child's space before recursing.
						Component deep = findComponentAt(child, x - p2.x, y - p2.y);
						if ( deep != null ) return deep;
					} 
					else 
					{
						return comp;
					}
				}
			}

			return container;
        }
        
        private void setMouseTarget( Component target, MouseEvent e)
        {
			if ( mouseEventTarget != null )
        	{
				// Exit is sent before the field changes, since retargetMouseEvent always
				// dispatches to mouseEventTarget.
				retargetMouseEvent( MouseEvent.MOUSE_EXITED,  e );
			}
			
			mouseEventTarget = target;

     		if ( mouseEventTarget != null )
        	{
				retargetMouseEvent( MouseEvent.MOUSE_ENTERED,  e );
			}
        }
        
        private void retargetMouseEvent( int id, MouseEvent e )
        {
        	// Translates from content-pane to target coordinates: a child at (10,20) receiving a
        	// point at (15,25) gets (5,5).
        	Point p = SwingUtilities.convertPoint( getContentPane(), e.getX(), e.getY(), mouseEventTarget );        	
        	MouseEvent newEvent = new MouseEvent( mouseEventTarget, id, e.getWhen(), e.getModifiers(), p.x, p.y, e.getClickCount(), e.isPopupTrigger() );

			mouseEventTarget.dispatchEvent( newEvent );
        }
	}

} // end of class AppInternalFrame
