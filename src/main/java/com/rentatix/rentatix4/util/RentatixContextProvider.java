package com.rentatix.rentatix4.util;

import com.rentatix.aurasmasdk.RentatixContext;

/**
 * Supplies the RentatixContext that SDK service lookups are built from.
 */
public interface RentatixContextProvider {
	RentatixContext getRentatixContext();
}
