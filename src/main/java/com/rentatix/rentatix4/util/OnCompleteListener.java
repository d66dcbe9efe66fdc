/*
 * Single-method callback that signals that some work has completed.
 */
package com.rentatix.rentatix4.util;

public interface OnCompleteListener {
	void onComplete();
}
