/*
 * Data event asking for augmentation data. Its id is the augmentation data id, and it also carries
 * a revision, a download URL and a preload flag.
 */
package com.rentatix.aurasmasdk.dataevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

@JniObject
public class AugmentationDataRequired extends DataEvent
{
	private String augRevision;
	private String augDataId;
	private String augDataUrl;
	private boolean preload;
	private int augType;

	@Override
	public String getId()
	{
		return augDataId;
	}

	public String getAugRevision()
	{
		return augRevision;
	}

	public String getAugDataUrl()
	{
		return augDataUrl;
	}

	public boolean isPreload()
	{
		return preload;
	}
}
