package com.rentatix.aurasmaplugin.web;

import com.rentatix.aurasmasdk.util.Logger;

/**
 * The logger of the in-app web view.
 */
final class WebLog {
    static final Logger LOG = new Logger("RentatixWeb");
}
