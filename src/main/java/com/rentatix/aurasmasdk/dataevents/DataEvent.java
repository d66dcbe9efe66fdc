/*
 * Base for data events, each giving its own id and sharing an int type.
 */
package com.rentatix.aurasmasdk.dataevents;

import com.rentatix.aurasmasdk.annotations.JniObject;

@JniObject
public abstract class DataEvent
{
	public abstract String getId();

	private int type;

	public int getType()
	{
		return type;
	}

}
