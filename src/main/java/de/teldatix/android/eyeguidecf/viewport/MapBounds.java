/*
 * Holds a map's north, east, south and west bounds plus a rotation, in a five-slot array indexed
 * by Side. The default constructor fills every slot with 100000.0 and leaves loaded false. The
 * array constructor copies the first five values and sets loaded only when at least five are
 * given; otherwise the defaults remain.
 */
package de.teldatix.android.eyeguidecf.viewport;

public final class MapBounds {
	private double[] values = new double[5];
	private boolean loaded;
	
	public static enum Side {
		NORTH(0),
		EAST(1),
		SOUTH(2),
		WEST(3),
		ROTATION(4);
		
		private int index;
		
		private Side(int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return this.index;
		}		
	}

	public double getBound(Side side) {
		return values[side.getIndex()];
	}

	public double getCenterX() {
		double west = getWest();
		// Midpoint of west and east: west 2 and east 6 give 2 + (6 - 2) / 2 = 4.
		return west + (getEast() - west) / 2.0;
	}

	public double getCenterY() {
		double south = getSouth();
		return south + (getNorth() - south) / 2.0;
	}


	public double getNorth() {
		return getBound(Side.NORTH);
	}
	
	public double getEast() {
		return getBound(Side.EAST);
	}
	
	public double getSouth() {
		return getBound(Side.SOUTH);
	}
	
	public double getWest() {
		return getBound(Side.WEST);
	}
	
	public double getRotation() {
		return getBound(Side.ROTATION);
	}
	
	public MapBounds() {
		values[0] = values[1] = values[2] = values[3] = values[4] = 100000.0d;
		loaded = false;
	}
	
	public MapBounds(double[] bounds) {
		this();
		if (bounds == null || bounds.length < 5) {
			return;
		}
		values[0] = bounds[0];
		values[1] = bounds[1];
		values[2] = bounds[2];
		values[3] = bounds[3];
		values[4] = bounds[4];
		loaded = true;
	}

}
