/*
 * Abstract base for black-background board components: subclasses supply refresh, reset and
 * setPiece, and every BoardGeometry query forwards to the delegate field, which must be set before
 * any of them is called. The panel also keeps active and locked flags, an item list, two
 * BoardState holders for subclasses, and mouse press and drag positions recorded through
 * updateState.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public abstract class BaseBoardPanel extends JComponent implements BoardGeometry {

	protected boolean active;
	protected boolean locked = false;
	protected boolean pressed;
	protected int lastX, lastY, startX, startY;
	protected boolean moved;
	protected List items;
	BoardGeometry delegate;
	protected BoardState primaryHolder;
	protected BoardState secondaryHolder;
 
	/**
	 * Only this constructor creates an empty item list; with the other one, items stays null until
	 * setItems supplies a list.
	 */
	public BaseBoardPanel(boolean active, byte b) {

		setBackground(Color.black);
		this.active = active;
		items = new ArrayList();
	}

	public BaseBoardPanel(boolean active) {

		setBackground(Color.black);
		this.active = active;
	}

	public final void setItems(List items) {

		this.items = items;
	}

	public final void setLocked(boolean locked) {

		this.locked = locked;
	}

	public void applySettings(ClientConfig settings) { }

	protected void paintComponent(Graphics g) { }

	public abstract void refresh();

	public abstract void reset();

	public abstract void setPiece(BoardState item);

	public final Polygon[] getPolygons() {
		return delegate.getPolygons();
	}

	public final Rectangle[] getRectangles() {
		return delegate.getRectangles();
	}

	public final Rectangle getTopRect() {
		return delegate.getTopRect();
	}

	public final Rectangle getBottomRect() {
		return delegate.getBottomRect();
	}

	public final Rectangle getLeftRect() {
		return delegate.getLeftRect();
	}

	public final Rectangle getRightRect() {
		return delegate.getRightRect();
	}

	public final Rectangle getCenterRect() {
		return delegate.getCenterRect();
	}

	public final Rectangle getHeaderRect() {
		return delegate.getHeaderRect();
	}

	public final Rectangle getFooterRect() {
		return delegate.getFooterRect();
	}

	public final Rectangle getSideRect() {
		return delegate.getSideRect();
	}

	public final Rectangle getMiddleRect() {
		return delegate.getMiddleRect();
	}


	// remembers where a press started; moved is set once a drag begins
	public final void updateState(boolean dragged, int x, int y) {

		// The start point is captured only on the first event after pressed was false, so it stays
		// fixed during a drag: (true,10,10) then (true,15,12) leaves start at 10,10 and last at
		// 15,12.
		if (!pressed) {
			startX = x;
			startY = y;

			if (dragged)
				moved = true;
		}

		pressed = dragged;
		lastX = x;
		lastY = y;
	}
}
