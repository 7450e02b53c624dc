package de.galrivio.sopas.et.view.plate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

import org.apache.commons.io.FilenameUtils;

public class Util {

	public enum Direction {
		NORTH, EAST, SOUTH, WEST
	}

	/**
	 * Edge triangles are shortened by 50 px at each end. For a 200 px wide cell, the north base
	 * runs from minX+50 to minX+150. Cells under 100 px give crossed bases.
	 */
	private static final int SHRINK = 50;

	/**
	 * Intersects the plate bounds with four triangles inside the cell to find the approaching direction of the plate.<br>
	 * 
	 * @param cellBounds the bounds of the cell
	 * @param plateBounds the plate to find the approaching direction
	 * @return the detected direction
	 */
	public static Direction detectApproachDirection(Bounds cellBounds, Bounds plateBounds) {

		Rectangle l_plateRect = new Rectangle(plateBounds.getMinX(), plateBounds.getMinY(), plateBounds.getWidth(), plateBounds.getHeight());

		// Each triangle spans one cell edge (shortened by SHRINK at both ends) and the cell center.
		// The triangle with the largest intersection area with the dragged plate gives the
		// likely approaching direction.

		double l_centerX = cellBounds.getMinX() + cellBounds.getWidth() / 2;
		double l_centerY = cellBounds.getMinY() + cellBounds.getHeight() / 2;

		// top left corner
		double l_x1 = cellBounds.getMinX();
		double l_y1 = cellBounds.getMinY();

		// top right corner
		double l_x2 = cellBounds.getMinX() + cellBounds.getWidth();
		double l_y2 = cellBounds.getMinY();

		// bottom right corner
		double l_x3 = cellBounds.getMinX() + cellBounds.getWidth();
		double l_y3 = cellBounds.getMinY() + cellBounds.getHeight();

		// bottom left corner
		double l_x4 = cellBounds.getMinX();
		double l_y4 = cellBounds.getMinY() + cellBounds.getHeight();

		Polygon l_north = new Polygon();
		l_north.getPoints().addAll(new Double[] { l_x1 + SHRINK, l_y1, l_x2 - SHRINK, l_y2, l_centerX, l_centerY });
		double l_northWeight = calculateIntersectionWeight(l_plateRect, l_north);

		Polygon l_east = new Polygon();
		l_east.getPoints().addAll(new Double[] { l_x2, l_y2 + SHRINK, l_x3, l_y3 - SHRINK, l_centerX, l_centerY });
		double l_eastWeight = calculateIntersectionWeight(l_plateRect, l_east);

		Polygon l_south = new Polygon();
		l_south.getPoints().addAll(new Double[] { l_x3 - SHRINK, l_y3, l_x4 + SHRINK, l_y4, l_centerX, l_centerY });
		double l_southWeight = calculateIntersectionWeight(l_plateRect, l_south);

		Polygon l_west = new Polygon();
		l_west.getPoints().addAll(new Double[] { l_x1, l_y1 + SHRINK, l_x4, l_y4 - SHRINK, l_centerX, l_centerY });
		double l_westWeight = calculateIntersectionWeight(l_plateRect, l_west);

		// Sort the triangles by weight in descending order
		List<Double> l_weights = new ArrayList<>(Arrays.asList(l_northWeight, l_eastWeight, l_southWeight, l_westWeight));
		Comparator<Double> l_comparator = Collections.reverseOrder();
		// Equal maxima are resolved in the order north, east, south, west. A plate touching no
		// triangle gives four zeros and therefore NORTH.
		Collections.sort(l_weights, l_comparator);

		// From the top compare the sorted weights against the original values
		if (l_weights.get(0).equals(l_northWeight))
			return Direction.NORTH;
		if (l_weights.get(0).equals(l_eastWeight))
			return Direction.EAST;
		if (l_weights.get(0).equals(l_southWeight))
			return Direction.SOUTH;
		if (l_weights.get(0).equals(l_westWeight))
			return Direction.WEST;

		// Should never happen
		return null;
	}

	/**
	 * Returns the overlap area of the rectangle and the triangle, or 0 when they do not overlap.
	 * The rectangle has no parent, so its bounds in parent are its own geometry.
	 */
	private static double calculateIntersectionWeight(Rectangle r, Polygon polygon) {
		double l_area = 0;

		// Check if there is an overlap
		boolean l_intersects = polygon.intersects(r.getBoundsInParent());
		List<Point2D> l_result = null;
		if (l_intersects) {
			Shape l_sIntersection = Shape.intersect(r, polygon);

			l_result = new ArrayList<Point2D>();
			Path l_path = (Path) l_sIntersection;
			for (PathElement pe : l_path.getElements()) {
				if (pe instanceof MoveTo) {
					MoveTo l_e = (MoveTo) pe;
					// Coordinates are cut to float precision before the area is computed.
					Point2D l_p = new Point2D((float) l_e.getX(), (float) l_e.getY());
					l_result.add(l_p);
				}

				if (pe instanceof LineTo) {
					LineTo l_e = (LineTo) pe;
					Point2D l_p = new Point2D((float) l_e.getX(), (float) l_e.getY());
					l_result.add(l_p);
				}

				if (pe instanceof ClosePath)
					l_result.add(l_result.get(0));
			}
		}

		if (l_result != null) {
			Polygon l_pResult = new Polygon();

			int l_corners = l_result.size();

			for (Point2D p : l_result) {
				l_pResult.getPoints().add(p.getX());
				l_pResult.getPoints().add(p.getY());
			}

			// Shoe Lace Formula to calculate the area of the intersection between the triangle 
			// and the dragged plate bounds inside the cell
			for (int i = 0; i < l_corners - 1; i++) {
				double l_xi = l_result.get(i).getX();
				double l_xip1 = l_result.get(i + 1).getX();
				double l_yi = l_result.get(i).getY();
				double l_yip1 = l_result.get(i + 1).getY();
				l_area += (l_xi * l_yip1) - (l_xip1 * l_yi);
			}

			l_area *= 0.5;
			l_area = Math.abs(l_area);

			return l_area;

		}

		return l_area;

	}

	/**
	 * Calculates the overlapping area of two objects.
	 * 
	 * @param cellBounds the bounds of the object.
	 * @param plateBounds the bounds of the other object. 
	 * @return the area of the overlap.
	 */
	public static int calculateOverlap(Bounds cellBounds, Bounds plateBounds) {

		// Bounds are truncated toward zero before comparing. Example: cell 0..100 × 0..100 and
		// plate 50..150 × 0..100 give 50 × 100 = 5000.
		int l_cellX1 = (int) cellBounds.getMinX();
		int l_cellY1 = (int) cellBounds.getMinY();
		int l_cellX2 = (int) cellBounds.getMaxX();
		int l_cellY2 = (int) cellBounds.getMaxY();

		int l_plateX1 = (int) plateBounds.getMinX();
		int l_plateY1 = (int) plateBounds.getMinY();
		int l_plateX2 = (int) plateBounds.getMaxX();
		int l_plateY2 = (int) plateBounds.getMaxY();

		// The max with 0 turns a gap between the two objects into an overlap of zero instead of a
		// negative size.
		int l_overlapX = Math.max(0, Math.min(l_cellX2, l_plateX2) - Math.max(l_cellX1, l_plateX1));
		int l_overlapY = Math.max(0, Math.min(l_cellY2, l_plateY2) - Math.max(l_cellY1, l_plateY1));

		return l_overlapX * l_overlapY;

	}

	/**
	 * Snaps the location to a grid aligned value.
	 * 
	 * @param location the current position
	 * @param raster the grid size
	 * @return the grid aligned position
	 */
	public static double snap(double location, int raster) {
		// The raster defines the density of the grid
		final int l_toleranceWindow = raster / 2;

		// Positive branch
		if (location > 0) {
			// Raster must be positive, because 0 makes the remainder NaN. With raster 20: 31
			// becomes 40, 29 becomes 20, and 30 becomes 20 because exactly half rounds down.
			if (location % raster > l_toleranceWindow)
				location += raster - location % raster;
			else
				location -= location % raster;
		}

		// Zero or negative branch
		else {
			// Java's % keeps the sign of the location, so here the remainder is zero or negative.
			// While raster/2 is positive this branch drops the remainder, truncating toward zero:
			// -27 becomes -20 and -7 becomes 0.
			if (location % raster < l_toleranceWindow)
				location = location + (raster - location % raster) - raster;
			else
				location = location - location % raster - raster;
		}

		return location;

	}
	
	/**
	 * Checks whether the given file has the given extension, ignoring case.
	 * @param type the expected extension, e.g. "sopas", "spr" or "sdv".
	 * @param newLocation file to be checked.
	 * @return true if the extension matches, false otherwise or if an argument is null.
	 */
	public static boolean isExtensionType(String type, File newLocation) {
		if (type != null && newLocation != null)
			return (type.equalsIgnoreCase(FilenameUtils.getExtension(newLocation.getName())));
		else
			return false;
	}

	/**
	 * 
	 * gets the file from the event and check, if there is exact one file with extension sopas, spr or sdv in the event.
	 * 
	 * @param event DragEvent to get the file from.
	 * @return {@link File} from the event, or null.
	 */
	public static File getDragboardSopasFile(DragEvent event) {
		Object l_content = event.getDragboard().getContent(DataFormat.FILES);
		// Only ArrayList content is accepted. Any other content yields null, as do an empty list
		// and a list of several files.
		if (l_content instanceof ArrayList) {
			@SuppressWarnings("unchecked")
			ArrayList<File> l_files = (ArrayList<File>) l_content;
			// only one file is allowed
			if (l_files.size() == 1) {
				File l_file = l_files.get(0);

				// The extension is compared ignoring case, so "a.SOPAS" is accepted as well.
				if (isExtensionType("sopas", l_file)) {
					return l_file;
				}
				if (isExtensionType("spr", l_file)) {
					return l_file;
				}
				if (isExtensionType("sdv", l_file)) {
					return l_file;
				}
			}
		}
		return null;
	}
}
