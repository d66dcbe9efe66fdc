package com.rentatix.aurasmasdk;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;

/**
 * Base class for paging options.
 */
@KeepFullSDK
public class BasePagingOptions {
    private boolean modified = false;
}
