package com.rentatix.rentatix4.organiser;

import android.support.v4.app.Fragment;

/**
 * The "Viewfinder" tab; never shown, as tapping the tab closes the organiser.
 */
public class ViewfinderTabFragment extends Fragment {
}
