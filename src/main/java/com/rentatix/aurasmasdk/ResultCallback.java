package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.KeepBasicSDK;

/**
 * Represents a callback to invoke when a result becomes available.
 * @param <RETURNTYPE> the type of the result the callback expects
 */
@KeepBasicSDK
public interface ResultCallback<RETURNTYPE>
{
	/**
	 * The method called when a result becomes available. In case of an error, the result is null.
	 * @param result the result provided by the asynchronous method
	 * @param error an error that might have occurred.
	 */
	@KeepBasicSDK
	public void onResult(RETURNTYPE result, Throwable error);
}
