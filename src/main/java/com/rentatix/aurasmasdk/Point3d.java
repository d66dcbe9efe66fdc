/*
 * A three-dimensional point, built either from three coordinates or by Jackson from a JSON array.
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;

public final class Point3d extends BaseModel implements Serializable {

    public static final long serialVersionUID = 9837535000006L;
    
	double x;
	double y;
	double z;
	
	public Point3d (double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	/**
	 * Reads the first three entries; an array with fewer entries throws
	 * ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
	 */
	@JsonCreator
	public Point3d(double[] p) {
        x = p[0];
        y = p[1];
        z = p[2];
    }
	
	/**
	 * Two points are equal only when all three components compare exactly equal with ==.
	 */
	@Override
	public final boolean equals(Object o) {
	    boolean equals = false;
	    if (o != null && o instanceof Point3d) {
	        Point3d p = (Point3d) o;
	        equals = p.x == x && p.y == y && p.z == z;
	    }
	    
	    return equals;
	}
}
