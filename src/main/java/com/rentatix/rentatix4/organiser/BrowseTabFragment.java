/*
 * Builds the Browse grid from the aura ids in the context's aura store and acts as the cache and
 * loader behind BrowseGridAdapter. loadName and loadThumbnail ask QueryService, and the
 * Browse*Callback classes write the answers into names and thumbnails. A tap opens an
 * AuraPreviewDialog with this fragment as its target, and previewOpen blocks further taps until
 * onComplete runs.
 */
package com.rentatix.rentatix4.organiser;

import static com.rentatix.rentatix4.organiser.AuraLoadCallback.getRentatixContext;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatix.rentatix4.util.OnCompleteListener;
import com.rentatix.aurasmasdk.QueryService;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.skinned.templateapp4.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The "Browse" tab: a grid of the auras the context holds; tapping one opens its preview.
 */
public class BrowseTabFragment extends Fragment implements OnCompleteListener, AdapterView.OnItemClickListener {

    /**
     * Aura names and thumbnails by aura id, written by the SDK callbacks.
     */
    final Map<String, String> names = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Synchronized because the callbacks write from outside the UI thread (they post to it with
     * runOnUiThread) while getView reads on the UI thread.
     */
    final Map<String, Bitmap> thumbnails = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    /**
     * Created in onCreateView; it is null before that.
     */
    ArrayAdapter<String> adapter;

    /**
     * Set while a preview is open; cleared by onComplete() when it is dismissed.
     */
    private boolean previewOpen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rentatix_browse_tab, container, false);
        adapter = new BrowseGridAdapter(this);
        GridView gridView = (GridView) view.findViewById(R.id.rentatix_browse_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // A null context has already shown the startup error dialog.
        RentatixContext ctx = getRentatixContext(getActivity());
        if (ctx != null) {
            // Ids are added once, when the view is created, so ids the store gains later appear
            // only when the view is rebuilt.
            adapter.addAll(ctx.getAuraStore().getAllIds());
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Prevents a second tap from opening a second dialog before the first one is dismissed.
        if (!previewOpen) {
            previewOpen = true;
            String auraId = adapter.getItem(position);
            // The cached thumbnail is passed to the dialog; it is null if the bitmap has not
            // loaded yet.
            AuraPreviewDialog dialog = AuraPreviewDialog.newInstance(auraId, null, null, thumbnails.get(auraId), true);
            // Sets this fragment as the dialog's target so the dialog can reach it.
            dialog.setTargetFragment(this, 12);
            dialog.show(getActivity().getSupportFragmentManager(), "AuraPreview");
        }
    }

    final void loadName(String auraId, TextView nameView) {
        try {
            // The callback caches the name and updates nameView; a RentatixException from the
            // request is only logged.
            QueryService.getInstance(getRentatixContext(getActivity())).getAura(auraId, new BrowseNameCallback(this, auraId, nameView));
        } catch (RentatixException e) {
            AuraLoadCallback.logError("BrowseTab", "getAura failed:", e);
        }
    }

    final void loadThumbnail(String auraId, ImageView imageView) {
        try {
            QueryService.getInstance(getRentatixContext(getActivity())).getThumbnail(auraId, new BrowseThumbnailCallback(this, auraId, imageView));
        } catch (RentatixException e) {
            AuraLoadCallback.logError("BrowseTab", "getThumbnail failed:", e);
        }
    }

    @Override
    public void onComplete() {
        // Re-enables onItemClick.
        previewOpen = false;
    }
}
