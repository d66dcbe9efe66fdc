/*
 * Checks which font asset applyFont puts on a TextView for a given attribute set. A "light"
 * variant with "italic" text style should give the light italic face. An empty attribute set
 * should fall back to the book face.
 */
package com.rentatix.rentatix4.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.rentatix.skinned.templateapp4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GothamFontsTest {

    @Test
    public void applyFontSetsTheGothamFontNamedByTheAttributes() {
        Context context = RuntimeEnvironment.getApplication();
        TextView lightItalic = new TextView(context);
        GothamFonts.applyFont(lightItalic, context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontVariant, "light").addAttribute(R.attr.textStyle, "italic").build());
        // Robolectric's shadow typeface keeps the asset path the typeface was made from, so the
        // family name compared here is the path under assets, not a font family name.
        assertEquals("fonts/Gotham-LightIta.otf", shadowOf(lightItalic.getTypeface()).getFontDescription().getFamilyName());

        // Without attributes the book face is used.
        TextView plain = new TextView(context);
        GothamFonts.applyFont(plain, context, Robolectric.buildAttributeSet().build());
        assertEquals("fonts/Gotham-Book.otf", shadowOf(plain.getTypeface()).getFontDescription().getFamilyName());
    }
}
