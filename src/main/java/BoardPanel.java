import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.io.IOException;

import javax.swing.ImageIcon;

/**
 * The Board tab: draws the last board received. The own checkers are the positive counts, drawn
 * in the first checker colour; the own home is at the bottom right, or bottom left when mirrored.
 * With board type 1 the picture of the chosen board folder is drawn behind the checkers.
 */
public final class BoardPanel extends BaseBoardPanel {

	private Color boardColour, frameColour, pointColour1, pointColour2, checkerColour1, checkerColour2;
	boolean mirrored;
	int translucency;
	Image boardImage;

	public BoardPanel(ClientConfig settings) {
		super(false, (byte) 0);
		primaryHolder = new BoardState();
		applySettings(settings);
	}

	public final void applySettings(ClientConfig settings) {
		boardColour = settings.boardColour;
		frameColour = settings.frameColour;
		pointColour1 = settings.pointColour1;
		pointColour2 = settings.pointColour2;
		checkerColour1 = settings.checkerColour1;
		checkerColour2 = settings.checkerColour2;
		mirrored = settings.mirrored;
		translucency = settings.translucency;
		boardImage = null;

		if (settings.boardType == 1) {
			try {
				GameFile[] images = ResourceRegistry.getRoot().getChild("boards/" + settings.selectedBoard).listEntries(new ImageFilter());

				if (images.length > 0)
					boardImage = new ImageIcon(images[0].imageSource()).getImage();
			}
			catch (IOException ioe) {
				boardImage = null;
			}
		}

		repaint();
	}

	public final void refresh() {
		repaint();
	}

	public final void reset() {
		primaryHolder = new BoardState();
		repaint();
	}

	public final void setPiece(BoardState item) {
		secondaryHolder = primaryHolder;
		primaryHolder = item;
		repaint();
	}

	/**
	 * The column of a board position: 0 to 5 the left half, 6 the bar, 7 to 12 the right half and
	 * 13 the tray for borne-off checkers; mirrored turns the columns around.
	 */
	private int column(int position) {
		int c;

		if (position >= 1 && position <= 6)
			c = 13 - position;
		else if (position >= 7 && position <= 12)
			c = 12 - position;
		else if (position >= 13 && position <= 18)
			c = position - 13;
		else
			c = position - 12;

		return mirrored ? 13 - c : c;
	}

	protected final void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		BoardState state = primaryHolder;
		int header = 20, margin = 8;
		int unit = Math.max(1, (getWidth() - 2 * margin) / 14);
		int left = margin, top = header + margin;
		int height = Math.max(1, getHeight() - header - 2 * margin);
		int pointHeight = height * 5 / 12;
		// five checkers fit in a point with room between the halves
		int size = Math.min(unit, height / 11);
		int barX = left + (mirrored ? 7 : 6) * unit;
		int trayX = left + (mirrored ? 0 : 13) * unit;
		int bottom = top + height;

		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.white);
		g.drawString(state.player.name + " (" + state.player.score + ")  -  " + state.opponent.name + " (" + state.opponent.score + ")", margin, 15);

		if (boardImage != null) {
			g.drawImage(boardImage, left, top, unit * 14, height, this);
		}
		else {
			g.setColor(frameColour);
			g.fillRect(left - margin / 2, top - margin / 2, unit * 14 + margin, height + margin);
			g.setColor(boardColour);
			g.fillRect(left, top, unit * 14, height);

			for (int p = 1; p <= 24; p++) {
				int x = left + column(p) * unit;
				Polygon point = new Polygon();

				if (p <= 12) {
					point.addPoint(x, bottom);
					point.addPoint(x + unit, bottom);
					point.addPoint(x + unit / 2, bottom - pointHeight);
				}
				else {
					point.addPoint(x, top);
					point.addPoint(x + unit, top);
					point.addPoint(x + unit / 2, top + pointHeight);
				}

				g.setColor(p % 2 == 0 ? pointColour1 : pointColour2);
				g.fillPolygon(point);
			}

			g.setColor(frameColour);
			g.fillRect(barX, top, unit, height);
			g.fillRect(trayX, top, unit, height);
		}

		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, translucency / 255f));

		for (int p = 1; p <= 24; p++)
			drawCheckers(g, left + column(p) * unit, p <= 12 ? bottom : top, p <= 12 ? -1 : 1, unit, size, state.points[p]);

		drawCheckers(g, barX, top + height / 2 + unit, 1, unit, size, state.bar);
		drawCheckers(g, barX, top + height / 2 - unit, -1, unit, size, -state.opponentBar);

		g.setComposite(AlphaComposite.SrcOver);

		// borne-off checkers as thin bars in the tray, own at the bottom
		for (int i = 0; i < state.playerOff; i++) {
			g.setColor(checkerColour1);
			g.fillRect(trayX + 2, bottom - (i + 1) * 6, unit - 4, 5);
		}

		for (int i = 0; i < state.opponentOff; i++) {
			g.setColor(checkerColour2);
			g.fillRect(trayX + 2, top + i * 6 + 1, unit - 4, 5);
		}

		// the cube, in the middle of the bar
		g.setColor(Color.white);
		g.fillRect(barX + 2, top + height / 2 - unit / 2 + 2, unit - 4, unit - 4);
		g.setColor(Color.black);
		g.drawString(String.valueOf(state.cube), barX + unit / 2 - 6, top + height / 2 + 5);
	}

	/**
	 * Stacks the checkers of one position from (x, y) in direction dy, centred in a column of the
	 * given width; more than five are drawn as five with the count on the last.
	 */
	private void drawCheckers(Graphics2D g, int x, int y, int dy, int width, int size, int count) {
		int n = Math.abs(count);
		Color colour = count > 0 ? checkerColour1 : checkerColour2;

		x += (width - size) / 2;

		for (int i = 0; i < Math.min(n, 5); i++) {
			int cy = dy > 0 ? y + i * size : y - (i + 1) * size;

			g.setColor(colour);
			g.fillOval(x + 1, cy + 1, size - 2, size - 2);
			g.setColor(Color.gray);
			g.drawOval(x + 1, cy + 1, size - 2, size - 2);

			if (i == 4 && n > 5) {
				g.setColor(count > 0 ? checkerColour2 : checkerColour1);
				g.drawString(String.valueOf(n), x + size / 2 - 6, cy + size / 2 + 5);
			}
		}
	}
}
