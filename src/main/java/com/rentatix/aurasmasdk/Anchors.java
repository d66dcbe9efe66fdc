package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;
import java.util.Arrays;

/*
 * This is a wrapper class for arrays of anchors. 
 * 
 */
public final class Anchors extends BaseModel implements Serializable
{
	/**
	 * Changing this value stops existing serialized Anchors data from deserializing.
	 */
	public static final long serialVersionUID = 9837535000002L;

	/**
	 * The points making up this anchor.
	 */
	private Point3d[] points;

	/**
	 * @param points
	 *            The points making up this anchor.
	 */
	@JsonCreator
	public Anchors(Point3d[] points)
	{
		this.points = points;
	}

	@Override
	public final boolean equals(Object anchorsObj)
	{
		if (anchorsObj == null || !(anchorsObj instanceof Anchors))
		{
			return false;
		}

		// Compares point by point with Point3d.equals, in order. Two Anchors that both have null
		// points are equal.
		return Arrays.equals(((Anchors) anchorsObj).points, this.points);
	}

}
