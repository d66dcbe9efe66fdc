/*
 * Data event asking for an overlay, identified by its overlay id, with a preload flag.
 */
package com.rentatix.aurasmasdk.dataevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

@JniObject
public class OverlayGetRequired extends DataEvent
{
	private String overlayId;
	private boolean preload;

	@Override
	public String getId()
	{
		return overlayId;
	}

	public boolean isPreload()
	{
		return preload;
	}
}
