package gui.function;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.FocusTraversalPolicy;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * JFrame that holds Functions.
 */
public class FunctionHolderFrame extends JFrame implements FunctionHolder {
	
	private boolean isBlocked = false;
	private BlockPanel theBlockPanel;

	/**
	 * Constructs a new frame that is initially invisible.
	 */
	public FunctionHolderFrame() {
	
		super();
		initComponent();
	}
	
	/**
	 * Creates a Frame in the specified GraphicsConfiguration of a screen device and a blank title.
	 * 
	 * @param graphicsConfiguration - the GraphicsConfiguration that is used for this Frame. null is acceptable; the default GraphicsConfiguration is assumed.
	 */
	public FunctionHolderFrame( GraphicsConfiguration graphicsConfiguration) {
		
		super( graphicsConfiguration);
		initComponent();
	}

	/**
	 * Creates a new, initially invisible Frame with the specified title.
	 * 
	 * @param title - the title for the frame
	 * @throws java.lang.HeadlessException - if GraphicsEnvironment.isHeadless() returns true.
	 */
	public FunctionHolderFrame( String title) throws HeadlessException {
		
		super( title);
		initComponent();
	}

	/**
	 * Creates a JFrame with the specified title and the specified GraphicsConfiguration of a screen device.
	 * 
	 * @param title - the title to be displayed in the frame's border. A null value is treated as an empty string, "".
	 * @param graphicsConfiguration - the GraphicsConfiguration that is used for this Frame. null is acceptable; the default GraphicsConfiguration is assumed.
	 */
	public FunctionHolderFrame( String title, GraphicsConfiguration graphicsConfiguration) {
		
		super( title, graphicsConfiguration);
		initComponent();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isBlocked() {
		
		return isBlocked;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setBlocked( boolean isBlocked) {
		
		// Repeated calls with the same value do nothing. This way theFTP is saved once per block
		// and is never overwritten with theBlockFTP.
		if( isBlocked != this.isBlocked) {
		
			this.isBlocked = isBlocked;
			theBlockPanel.setVisible( isBlocked);
			
			if( isBlocked) {

				// Focus goes to the block panel so key events reach it and are consumed.
				theBlockPanel.requestFocus();
				// The current policy is kept here and restored on unblock.
				theFTP = getFocusTraversalPolicy();
				setFocusTraversalPolicy( theBlockFTP);
				
			} else {
				
				setFocusTraversalPolicy( theFTP);
			}
		}
	}
	
	/**
	 * Processes window events on this frame. Events are ignored while the frame is blocked.
	 *<p>
	 * After the default processing, it calls {@code windowClosingEvent()} when receiving
	 * {@code WindowEvent.WINDOW_CLOSING}.
	 *</p>
	 *
	 * @param event the WindowEvent.
	 */
	protected void processWindowEvent( WindowEvent event) {
		
		// While blocked, all window events are dropped, including WINDOW_CLOSING, so the user
		// cannot close the frame while an action runs.
		if( !isBlocked()) {
			
			super.processWindowEvent( event);
			
			if( event.getID() == WindowEvent.WINDOW_CLOSING) {
				
				windowClosingEvent();
			}
		}
	}
	
	/**
	 * This method is called by processWindowEvent() if received the WINDOW_CLOSING event type. 
	 * Overrides this method if you want to process the closing event.
	 */
	protected void windowClosingEvent() {}
	
	/** private attributes. */
	private FocusTraversalPolicy theFTP;
	private BlockFocusTraversalPolicy theBlockFTP;
	
	/**
	 * Initialize component.
	 */
	private void initComponent() {
		
		theBlockPanel = new BlockPanel();
		theBlockPanel.setVisible( false);
		// One layer above DRAG_LAYER, so the panel also covers components being dragged.
		getLayeredPane().add( theBlockPanel, new Integer( JLayeredPane.DRAG_LAYER.intValue() + 1));
		
		theBlockFTP = new BlockFocusTraversalPolicy( this);
	}
	
	/**
	 * Panel that blocks user interface.
	 */
	private static class BlockPanel extends JPanel {
		
		/** Width and height of the blocking panel. */
		public static final int SIZE = 10000;
		
		/**
		 * Constructs the panel.
		 */
		public BlockPanel() {
			
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
			// A fixed 10000 x 10000 size covers the frame without resizing it along with the
			// frame. Any frame area beyond that is not covered.
			setSize( SIZE, SIZE);
			// Transparent, so the content stays visible under the wait cursor.
			setOpaque( false);
			// With these events enabled the panel becomes the mouse and key target even without
			// listeners. Input stops here and is consumed below instead of reaching the components
			// underneath.
			enableEvents( AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		}
		
		/**
		 * Override processMouseEvent to ignore mouse acts.
		 * 
		 * @param mouseEvent the mouse event
		 */
		protected void processMouseEvent( MouseEvent mouseEvent) {
			
			mouseEvent.consume();
		}
		
		/**
		 * Override processMouseMotionEvent to ignore mouse acts.
		 * 
		 * @param mouseEvent the mouse motion event
		 */
		protected void processMouseMotionEvent( MouseEvent mouseEvent) {
		
			mouseEvent.consume();
		}
		
		/**
		 * Override processKeyEvent to ignore key acts.
		 * 
		 * @param keyEvent the key event
		 */
		protected void processKeyEvent( KeyEvent keyEvent) {
			
			keyEvent.consume();
		}
	}
	
	/**
	 * Focus traversal policy that only accepts the blocking panel.
	 */
	private static class BlockFocusTraversalPolicy extends DefaultFocusTraversalPolicy {
		
		private final FunctionHolderFrame frame;
		
		/**
		 * Constructs a new BlockFocusTraversalPolicy.
		 */
		private BlockFocusTraversalPolicy( FunctionHolderFrame frame) {
			
			this.frame = frame;
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.awt.DefaultFocusTraversalPolicy#accept(Component)
		 */
		protected boolean accept( Component component) {
			
			// Only the block panel can take focus, so Tab cannot reach controls under it while
			// blocked.
			return component == frame.theBlockPanel;
		}
	}
}
