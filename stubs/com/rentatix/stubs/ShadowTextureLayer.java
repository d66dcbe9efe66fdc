/*
 * Stand-in for the hardware layer behind android.view.TextureView (Robolectric has none): once a
 * TextureView in a window is laid out at a non-zero size it gets its SurfaceTexture, and its
 * listener hears onSurfaceTextureAvailable, as on a device when the view is first drawn; size
 * changes and the release on detach are TextureView's own code.
 */
package com.rentatix.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class ShadowTextureLayer extends ShadowTextureView {

    @RealObject
    TextureView realView;

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        TextureViewReflector view = reflector(TextureViewReflector.class, realView);
        view.onSizeChanged(width, height, oldWidth, oldHeight);
        if (view.getSurface() == null && width > 0 && height > 0 && realView.isAttachedToWindow()) {
            SurfaceTexture texture = new SurfaceTexture(false);
            view.setSurface(texture);
            if (realView.getSurfaceTextureListener() != null) {
                realView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, width, height);
            }
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);

        @Accessor("mSurface")
        SurfaceTexture getSurface();

        @Accessor("mSurface")
        void setSurface(SurfaceTexture texture);
    }
}
