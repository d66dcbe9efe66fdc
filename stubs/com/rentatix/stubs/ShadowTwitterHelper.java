/*
 * Stand-in for TwitterHelper.getTwitter(): hands out the Twitter account stand-in (TwitterStandIn) that
 * a run installs, in place of a twitter4j client for Twitter's servers, which can't be reached here.
 * Applied by the runs that need it (@Config(shadows = ShadowTwitterHelper.class)).
 */
package com.rentatix.stubs;

import com.rentatix.aurasmaplugin.social.TwitterHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import twitter4j.Twitter;

@Implements(TwitterHelper.class)
public class ShadowTwitterHelper {

    /** The account the app's Twitter client reaches. */
    public static TwitterStandIn account;

    @Implementation
    protected Twitter getTwitter() {
        return account.twitter();
    }
}
