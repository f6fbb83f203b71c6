/*
 * Draws a rating history as a line chart inside a 20 pixel margin. setData stores the points, time
 * range, rating bounds and label mode, then repaints; paintComponent draws horizontal grid lines
 * with labels at each hundred, vertical lines labelled by formatLabel, and the rating line. Each
 * data entry is an Object array holding a Long time in milliseconds and a Float rating.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

public final class RatingGraph extends JPanel {

	private int unitMode = 0;
    private float maxValue = 1600;
    private float minValue=1400;
    /**
     * endTime defaults to one week in milliseconds, 604,800,000, and startTime to 0.
     */
    private long startTime, endTime = 3600 * 24 * 7 * 1000;
    private List data;
    private static final Color lineColor = new Color(250, 0, 100);
    private static final Stroke dashedStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1.0f, new float[] {6.0f, 4.0f}, 0.0f);
    private static Calendar calendar = Calendar.getInstance();

    public final void setData(List data, long firstTime, long lastTime, float minval, float maxval, int mode) {

    	this.data = data;
    	startTime = firstTime;
    	endTime = lastTime;
    	// 10000 and -10000 mean no value was given; fall back to a default range
    	minValue = minval == 10000 ? 1400 : minval;
    	maxValue = maxval == -10000 ? 1500 : maxval;
    	unitMode = mode;

    	repaint();
    }

    public final void paintComponent(Graphics graphics) {

    	int height = getSize().height - 40;
    	int width = getSize().width - 40;

    	try {

    		((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			super.paintComponent(graphics);

			// The range is widened to whole hundreds: minValue 1450 and maxValue 1620 give min
			// 1400 and max 1700; with height 400, yscale is 1.33, which is above 1.2, so grid
			// lines fall every 10 points.
			int min = (int)(minValue/100) * 100;
			int max = ((int)((maxValue/100)) * 100) + 100;
			float yscale = (float)height / (float)(max - min);
			double yspan = yscale > 1.2 ? 10 : yscale > 0.8 ? 25 : yscale > 0.4 ? 50 : 100;

			for (int i = min; i <= max; i += (int)yspan) {

				graphics.setColor(Color.gray);
				int y = (int)(height + 20 - ((i - min) * yscale));
				graphics.drawLine(20, y, width + 20, y);
			}

			// The mode sets how many columns the width is split into: 7, 31, 12, 14, 5 or 10 for
			// modes 0 to 5, and 1 for any other mode.
			double xspan = (double)width / (unitMode == 0 ? 7.0 : unitMode == 1 ? 31.0 : unitMode == 2 ? 12.0 : unitMode == 3 ? 14.0 : unitMode == 4 ? 5.0 : unitMode == 5 ? 10.0 : 1.0);

			int t = 0;

			// The extra pixel keeps the last column despite rounding in xspan: width 700 in mode 0
			// gives xspan 100 and seven lines at x 20 to 620, labelled by formatLabel for t 0 to
			// 6.
			for (double x = 20; x + xspan <= width + 20 + 1; x += xspan, t++) {

				graphics.setColor(Color.gray);
				graphics.drawLine((int)x, 20, (int)x, height + 20);
				graphics.setColor(Color.blue);
				graphics.drawString(formatLabel(t, startTime, unitMode), (int)x + 1, height + 20 + getFont().getSize() + 1);
			}

			graphics.setColor(Color.gray);
			// The right edge is drawn separately because the loop stops one column short of it.
			graphics.drawLine(width + 20, 20, width + 20, height + 20);

			for (int i = min; i <= max; i += 100) {

				graphics.setColor(Color.darkGray);
				graphics.drawString(String.valueOf(i), 22, (int)((height + 20) - ((i - min) * yscale)) - 2);
			}

			Polygon ratings = new Polygon();

			max = ((int)((maxValue/100)) * 100) + 100;
			yscale = (float)height / (float)(max - min);
			// Pixels per millisecond of the time range; a point's x is its time minus startTime,
			// times this.
			float scale = (float)width / (endTime - startTime);

			// The list is walked from its last entry, so the polygon's first point, which the
			// dashed line uses, comes from the last entry.
			for (int i = data.size() - 1; i >= 0; --i) {

				Object[] obj = (Object[])data.get(i);
				Point rating = new Point((int)((((Long)obj[0]).longValue() - startTime) * scale), ((Float)obj[1]).intValue());
				ratings.addPoint(rating.x + 20, (int)(height - ((rating.y - min) * yscale) + 20));
			}

			if (ratings.npoints > 0) {

				graphics.setColor(lineColor);
				((Graphics2D)graphics).drawPolyline(ratings.xpoints, ratings.ypoints, ratings.npoints);
				((Graphics2D)graphics).setStroke(dashedStroke);
				// A dashed line at the first point's height runs from the left margin to that
				// point.
				graphics.drawLine(20, ratings.ypoints[0], ratings.xpoints[0], ratings.ypoints[0]);
			}
    	}
        catch (NullPointerException npe) {

        	// A missing data list or any other null ends the painting here and prints the stack
        	// trace.
        	npe.printStackTrace();
        }
    }

    // dateUnit: 0 weekday names, 1 day of month, 2 month names, 3 short weekday names, 4 and 5 years
    private static final String formatLabel(int offset, long timeMillis, int dateUnit) {

    	// Each call sets the shared calendar to the start time and advances it by offset units of
    	// the mode's field, so labels count forward from startTime.
    	synchronized (calendar) {

    		calendar.setTime(new Date(timeMillis));

    		switch (dateUnit) {

    		    case 0: {

    		    	calendar.add(Calendar.DAY_OF_WEEK, offset);

    		    	switch (calendar.get(Calendar.DAY_OF_WEEK)) {

    		    		case 1: return "Sunday";
    		    		case 2: return "Monday";
    		    		case 3: return "Tuesday";
    		    		case 4: return "Wednesday";
    		    		case 5: return "Thursday";
    		    		case 6: return "Friday";
    		    		case 7: return "Saturday";
    		    	}

    		    	return "";
    		    }

    		    case 1: {

    		    	calendar.add(Calendar.DAY_OF_MONTH, offset);

    		    	return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    		    }

    		    case 2: {

    		    	calendar.add(Calendar.MONTH, offset);

    		    	switch (calendar.get(Calendar.MONTH)) {

	    		    	case 0: return "Jan";
	    		    	case 1: return "Feb";
	    		    	case 2: return "Mar";
	    		    	case 3: return "Apr";
	    		    	case 4: return "May";
	    		    	case 5: return "Jun";
	    		    	case 6: return "Jul";
	    		    	case 7: return "Aug";
	    		    	case 8: return "Sep";
	    		    	case 9: return "Oct";
		    		    case 10: return "Nov";
		    		    case 11: return "Dec";
    		    	}

    		    	return "";
    		    }

    		    case 3: {

    		    	calendar.add(Calendar.DAY_OF_WEEK, offset);

    		    	switch (calendar.get(Calendar.DAY_OF_WEEK)) {

		    		    case 1: return "Sun";
		    		    case 2: return "Mon";
		    		    case 3: return "Tue";
		    		    case 4: return "Wed";
		    		    case 5: return "Thu";
		    		    case 6: return "Fri";
		    		    case 7: return "Sat";
		    		}

    		    	return "";
    		    }

    		    case 4:
    		    case 5: {

    		    	calendar.add(Calendar.YEAR, offset);

    		    	return Integer.toString(calendar.get(Calendar.YEAR));
    		    }
    		}

    		return "";
    	}
    }
}
