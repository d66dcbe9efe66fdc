package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.util.BaseModel;

import java.io.Serializable;

/**
 * Placement parameters that determine how to draw the aura.
 */
final class AttachmentInfo extends BaseModel implements Serializable {
	
	

	/**
	 * Serial version ID
	 */
	public static final long serialVersionUID = 9837535000003L;
	
	/**
	 * Part of tracking info - relates to the aspectRatio of the aura
	 */
	private double aspectRatio;
	/**
	 * Part of tracking info - relates to the draw origin of the aura
	 */
	private Point2d drawOrigin;
	/**
	 * Part of tracking info - relates to the fillMode of the aura
	 */
	private FillMode fillMode;
	/**
	 * Part of tracking info - relates to target of the aura
	 */
	private String target;
	

}
