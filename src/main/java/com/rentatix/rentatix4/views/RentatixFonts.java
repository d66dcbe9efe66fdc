package com.rentatix.rentatix4.views;

/**
 * The eight Gotham fonts GothamFonts loads from assets/fonts.
 */
public enum RentatixFonts {
    GOTHAM_BOLD, GOTHAM_BOLD_ITA, GOTHAM_BOOK, GOTHAM_BOOK_ITA, GOTHAM_LIGHT, GOTHAM_LIGHT_ITA, GOTHAM_MEDIUM, GOTHAM_MEDIUM_ITA
}
