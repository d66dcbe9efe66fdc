/*
 * A two-dimensional point that Jackson reads from a numeric JSON array. Only the first two entries
 * are used; a null array or a shorter one gives (0, 0).
 */
package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;

final class Point2d extends BaseModel implements Serializable {

    public static final long serialVersionUID = 9837535000005L;
    
	double x;
	double y;
	
	@JsonCreator
	public Point2d(double[] p) {
        if (p != null && p.length >= 2) {
            x = p[0];
            y = p[1];
        } else {
            x = 0.0;
            y = 0.0;
        }
    }
}
