/*
 * Holds shapes for a BoardGeometry: an array of 25 polygons and nine rectangles named C to K, each
 * exposed through a final getter. Nothing here assigns them, so the rectangles and array slots
 * stay null until code in the same package or a subclass fills them.
 */
import java.awt.Polygon;
import java.awt.Rectangle;

public abstract class RegionMap implements BoardGeometry
{
    /**
     * Array of 25 Polygons.
     */
    Polygon[] polygons = new Polygon[25];

    /**
     * 9 Rectangles, one per region.
     */
    Rectangle regionC, regionD, regionE, regionF, regionG, regionH,
                     regionI, regionJ, regionK;

    /**
     * <p>Gets a reference to the polygon array.</p>
     */
    public final Polygon[] getPolygons()
    {
        // Returns the array itself, so a caller's changes alter the shared shapes.
        return polygons;
    }

    public final Rectangle getD()
    {
        return regionD;
    }

    public final Rectangle getJ()
    {
        return regionJ;
    }

    public final Rectangle getG()
    {
        return regionG;
    }

    public final Rectangle getH()
    {
        return regionH;
    }

    public final Rectangle getE()
    {
        return regionE;
    }

    public final Rectangle getI()
    {
        return regionI;
    }

    public final Rectangle getK()
    {
        return regionK;
    }

    public final Rectangle getF()
    {
        return regionF;
    }

    public final Rectangle getC()
    {
        return regionC;
    }
}
