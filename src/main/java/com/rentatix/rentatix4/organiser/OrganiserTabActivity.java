/*
 * Builds the organiser screen. It replaces the action bar with a custom title view, resolves the
 * context, and then fills a FragmentTabHost with the browse, viewfinder and following tabs. The
 * setTitle overrides send titles into the custom view. onBackPressed tells the visible tab
 * fragment before the last pushed detail page is popped. Other classes in this package reach the
 * cached context through getRentatixContext.
 */
package com.rentatix.rentatix4.organiser;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toolbar;

import com.rentatix.rentatix4.util.RentatixContextProvider;
import com.rentatix.rentatix4.util.OnCompleteListener;
import com.rentatix.aurasmaplugin.RentatixContextHolder;
import com.rentatix.aurasmaplugin.util.DialogConfirmListener;
import com.rentatix.aurasmaplugin.util.MessageDialogFragment;
import com.rentatix.aurasmasdk.RentatixContext;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.skinned.templateapp4.R;

/**
 * Hosts the three organiser tabs and supplies one cached RentatixContext to them. Confirming an
 * error dialog finishes the activity.
 */
public class OrganiserTabActivity extends FragmentActivity implements RentatixContextProvider, DialogConfirmListener {
	private static final Logger log = new Logger(OrganiserTabActivity.class.getSimpleName());

	/**
	 * Null until getRentatixContext succeeds. A failed lookup leaves it null, so the next call
	 * tries again.
	 */
	private RentatixContext rentatixContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentatix_organiser_tab_activity);

        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.rentatix_titlebar_background));

        // With only DISPLAY_SHOW_CUSTOM set, the default title and icon are hidden, which is why
        // setTitle is overridden below.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Inflated with no parent. The ActionBar.LayoutParams below make it fill the bar, centred.
        View rentatixTitlebarView = LayoutInflater.from(this).inflate(R.layout.rentatix_titlebar, null);

        getActionBar().setCustomView(
                rentatixTitlebarView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // setStatusBarColor and Toolbar exist only from API 21, hence this guard and @TargetApi on
        // both helpers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyStatusBarColor();
            removeToolbarInsets(rentatixTitlebarView);
        }

        // Called before the tabs are built so that a context failure shows the startup error
        // dialog first. The result is cached in rentatixContext.
        getRentatixContext();
        FragmentTabHost mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // Tab fragments go into android.R.id.tabcontent, the same container
        // AuraPreviewDialog.openChannelInfo adds detail pages to.
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Hides the strip under the tabs and its two end drawables.
        mTabHost.getTabWidget().setStripEnabled(false);
        mTabHost.getTabWidget().setLeftStripDrawable(null);
        mTabHost.getTabWidget().setRightStripDrawable(null);

        // Each tab's tag is its localised string. onBackPressed finds the tab fragments by these
        // same strings, so they must stay in step. The indicators show only an icon.
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.rentatix_browse_tab_name)).setIndicator(null, getResources().getDrawable(R.drawable.rentatix_tab_icon_explore)),
                BrowseTabFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.rentatix_viewfinder_tab_name)).setIndicator(null, getResources().getDrawable(R.drawable.rentatix_tab_icon_tracking)),
                ViewfinderTabFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.rentatix_following_text)).setIndicator(null, getResources().getDrawable(R.drawable.rentatix_tab_icon_profile)),
                FollowingMeTabFragment.class, null);

        // Tab 1, the viewfinder, gets its own listener on its tab view, replacing the one the tab
        // widget set, and ActivityCloseListener receives this activity.
        mTabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new ActivityCloseListener(this));

        // Runs after all three tabs are added, so each tab view gets the background.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.rentatix_tab_background);
        }
        mTabHost.setOnTabChangedListener(new TabChangeListener(this));
    }

	@Override
	public final void onConfirmed() {
		this.finish();
	}

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) getActionBar().getCustomView().findViewById(R.id.rentatix_activity_title_text)).setText(title);
    }

    @Override
    public void setTitle(int title) {
        ((TextView) getActionBar().getCustomView().findViewById(R.id.rentatix_activity_title_text)).setText(title);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor() {
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void removeToolbarInsets(View titleBar) {
        // Removes the toolbar's content insets around the custom title bar.
        ViewParent viewParent = titleBar.getParent();
        // The custom view's parent is a Toolbar only on some platform versions, so the check keeps
        // other parents untouched.
        if (viewParent instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) viewParent;
            toolbar.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // When exactly one entry is on the back stack, for example a channel page from
        // openChannelInfo, Back is about to show the bare tab. The tab's fragment is told first
        // through onComplete. Only tabs 0 and 2 are handled, and their fragments must implement
        // OnCompleteListener.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            FragmentTabHost mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
            if (mTabHost.getCurrentTab() == 0) {
                OnCompleteListener completeListener = (OnCompleteListener) getSupportFragmentManager().findFragmentByTag(getString(R.string.rentatix_browse_tab_name));
                completeListener.onComplete();
            } else if (mTabHost.getCurrentTab() == 2) {
                OnCompleteListener completeListener = (OnCompleteListener) getSupportFragmentManager().findFragmentByTag(getString(R.string.rentatix_following_text));
                completeListener.onComplete();
            }
        }
        // Pops the back stack, or finishes the activity when the stack is empty.
        super.onBackPressed();
    }
    @Override
	public final RentatixContext getRentatixContext() {
		// Looks the context up on first use and caches it. On a RentatixException it logs the
		// error type, shows the startup failure dialog and returns null. Each failing call shows
		// another dialog, so callers must handle null.
		if (rentatixContext == null) {
			try {
				rentatixContext = RentatixContextHolder.getRentatixContext(this);
			} catch (RentatixException e) {
				log.error("Error getting Context, ErrorType: " + e.getErrorType(), e, new Object[0]);
				MessageDialogFragment.newInstance(R.string.rentatix_error, R.string.rentatix_startup_failed, true).show(getFragmentManager(), "tag");
			}
        }
		return rentatixContext;
	}

}
