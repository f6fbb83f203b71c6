import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * The regions of a drawn board: the point polygons and the named rectangles around them.
 */
public interface BoardGeometry {

	public Polygon[] getPolygons();

	public Rectangle[] getRectangles();

	public Rectangle getTopRect();

	public Rectangle getBottomRect();

	public Rectangle getLeftRect();

	public Rectangle getRightRect();

	public Rectangle getCenterRect();

	public Rectangle getHeaderRect();

	public Rectangle getFooterRect();

	public Rectangle getSideRect();

	public Rectangle getMiddleRect();
}
