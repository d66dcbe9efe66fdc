/*
 * Sets Gotham typefaces on TextViews. applyFont reads the fontVariant and textStyle attributes,
 * builds a key such as bookIta, looks it up in fontsByName and loads the matching asset through
 * loadTypeface. Loaded typefaces are kept in typefaceCache, which all callers share, so each asset
 * is normally read once per process.
 */
package com.rentatix.rentatix4.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rentatix.skinned.templateapp4.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class GothamFonts {

    /**
     * One slot per RentatixFonts constant, indexed by ordinal(); a null slot means that font has
     * not been loaded yet.
     */
    static final Typeface[] typefaceCache = new Typeface[RentatixFonts.values().length];

    /**
     * The keys match fontVariant attribute values, and an Ita suffix picks the italic constant.
     */
    public static final Map<String, RentatixFonts> fontsByName;
    static {
        HashMap<String,RentatixFonts> map = new HashMap<String,RentatixFonts>();
        map.put("bold", RentatixFonts.GOTHAM_BOLD);
        map.put("boldIta", RentatixFonts.GOTHAM_BOLD_ITA);
        map.put("book", RentatixFonts.GOTHAM_BOOK);
        map.put("bookIta", RentatixFonts.GOTHAM_BOOK_ITA);
        map.put("light", RentatixFonts.GOTHAM_LIGHT);
        map.put("lightIta", RentatixFonts.GOTHAM_LIGHT_ITA);
        map.put("medium", RentatixFonts.GOTHAM_MEDIUM);
        map.put("mediumIta", RentatixFonts.GOTHAM_MEDIUM_ITA);
        fontsByName = Collections.unmodifiableMap(map);
    }
    
    /**
     * Should not need this to be concurrently safe. Worst case if two different TextViews
     * access, worst case we load the font twice.
     */
    private static Typeface loadTypeface(RentatixFonts fontName, AssetManager am) {
        // On a cache hit the stored typeface is returned without touching the AssetManager.
        if (typefaceCache[fontName.ordinal()] != null) {
            return typefaceCache[fontName.ordinal()];
        }
        // Each constant maps to one .otf file under assets/fonts; the loaded face is stored in
        // that constant's ordinal slot before it is returned.
        switch(fontName) {
        case GOTHAM_BOLD:
            typefaceCache[fontName.ordinal()] = Typeface.createFromAsset(am, "fonts/Gotham-Bold.otf");
            break;
        case GOTHAM_BOLD_ITA:
            typefaceCache[fontName.ordinal()] = Typeface.createFromAsset(am, "fonts/Gotham-BoldIta.otf");
            break;
        case GOTHAM_BOOK:
            typefaceCache[fontName.ordinal()] = Typeface.createFromAsset(am, "fonts/Gotham-Book.otf");
            break;
        case GOTHAM_BOOK_ITA:
            typefaceCache[fontName.ordinal()] = Typeface.createFromAsset(am, "fonts/Gotham-BookIta.otf");
            break;
        case GOTHAM_LIGHT:
            typefaceCache[fontName.ordinal()] = Typeface.createFromAsset(am, "fonts/Gotham-Light.otf");
            break;
        case GOTHAM_LIGHT_ITA:
            typefaceCache[fontName.ordinal()] = Typeface.createFromAsset(am, "fonts/Gotham-LightIta.otf");
            break;
        case GOTHAM_MEDIUM:
            typefaceCache[fontName.ordinal()] = Typeface.createFromAsset(am, "fonts/Gotham-Medium.otf");
            break;
        case GOTHAM_MEDIUM_ITA:
            typefaceCache[fontName.ordinal()] = Typeface.createFromAsset(am, "fonts/Gotham-MediumIta.otf");
            break;
        }
        return typefaceCache[fontName.ordinal()];
    }
    
    public static void applyFont(TextView textView, Context context, AttributeSet attrs) {
        // Both stay null when no attribute set is given, which yields the plain book variant.
        String attrName = null;
        String attrStyle = null;
        if (attrs != null) {

            // One pooled array for both attributes, recycled once they are read.
            TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.GothamTextView);
            attrName = styled.getString(R.styleable.GothamTextView_fontVariant);
            attrStyle = styled.getString(R.styleable.GothamTextView_textStyle);
            styled.recycle();
        }
        // any textStyle value selects the italic variant; unknown variants are ignored
        try {
        // Example: fontVariant light with any textStyle gives lightIta, which maps to
        // GOTHAM_LIGHT_ITA; with neither attribute the key is book. A key missing from fontsByName
        // gives null, and the exception from ordinal() is caught, so the typeface stays unchanged.
        String fontKey = (attrName != null ? attrName : "book") + (attrStyle != null ? "Ita" : "");
        textView.setTypeface(loadTypeface(fontsByName.get(fontKey), context.getAssets()));
        } catch (Exception e) {}
    }
}
