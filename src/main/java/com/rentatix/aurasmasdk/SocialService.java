package com.rentatix.aurasmasdk;

import android.graphics.Bitmap;
import android.net.Uri;

import com.rentatix.aurasmasdk.annotations.KeepFullSDK;
import com.rentatix.aurasmasdk.errors.RentatixErrorType;
import com.rentatix.aurasmasdk.errors.RentatixException;
import com.rentatix.aurasmasdk.http.ServerType;
import com.rentatix.aurasmasdk.http.request.GetJsonRequest;
import com.rentatix.aurasmasdk.http.request.MultipartRequest;
import com.rentatix.aurasmasdk.http.request.PagedResultsRequest;
import com.rentatix.aurasmasdk.http.request.PostFormVoidRequest;
import com.rentatix.aurasmasdk.http.response.ResultsResponseHandler;
import com.rentatix.aurasmasdk.util.BaseModel;
import com.rentatix.aurasmasdk.util.Logger;
import com.rentatix.aurasmasdk.util.SubscriptionManager;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains methods to interact with social features. This
 * includes operations such as liking and rating an aura and uploading screenshots.
 */
@KeepFullSDK
public final class SocialService {

    /**
     * Log instance
     */
    final static Logger log = new Logger("Social");

    /**
     * One service per RentatixContext. getInstance fills this map on first use and returns the same
     * instance for that context afterwards.
     */
    private static Map<RentatixContext, SocialService> instances = new HashMap<RentatixContext, SocialService>();

    final RentatixContext context;
    /**
     * Created once per context in getInstance. verifyIds hands its work entirely to this manager.
     */
    private final SubscriptionManager subscriptionManager;

    /*
     * @param rentatixContext Context of the current user.
     */
    private SocialService(RentatixContext rentatixContext, SubscriptionManager subscriptionManager) {
        this.context = rentatixContext;
        this.subscriptionManager = subscriptionManager;
    }

    /**
     * Retrieves an instance of this class
     *
     * @param rentatixContext Context of the current user.
     * @return An instance of {@link SocialService}
     * @throws RentatixException
     */
    @KeepFullSDK
    public static SocialService getInstance(RentatixContext rentatixContext) throws RentatixException {
        // A null context is thrown as an exception rather than reported through a callback,
        // because there is no callback at this point.
        if (rentatixContext != null) {
            SocialService service = instances.get(rentatixContext);
            if (service == null) {
                // Each new service gets its own SubscriptionManager bound to the same context it
                // is keyed under.
                service = new SocialService(rentatixContext, new SubscriptionManager(rentatixContext));
                instances.put(rentatixContext, service);
            }
            return service;
        } else {
            throw new RentatixException(null, new NullPointerException("Rentatix context is null"), RentatixErrorType.RENTATIX_CONTEXT_IS_NULL);
        }
    }


    /**
     * Retrieves rating information about an aura.
     *
     * @param auraId   Id of the aura to be checked.
     * @param callback Callback to return results or errors
     */
    @KeepFullSDK
    public final void getAuraRating(String auraId, final ResultCallback<LikeInfo> callback) {
        // The rating is read with a GET on the phone server, and the JSON body is mapped directly
        // into LikeInfo.
        GetJsonRequest<LikeInfo> request = new GetJsonRequest<LikeInfo>(TypeFactory.defaultInstance().uncheckedSimpleType(LikeInfo.class));
        request.setServerType(ServerType.PHONE);
        request.setPath("/aura/getRating");
        request.addQueryParam("id", auraId);
        // LikeInfoCallback writes the queried id into the parsed LikeInfo before handing it to the
        // caller.
        context.getHttpClient().submit(request).addResponseCallback(new LikeInfoCallback(auraId, callback));
    }

    /**
     * Retrieves rating information about a channel.
     *
     * @param channelId Id of the channel to be checked.
     * @param callback  Callback to return results or errors
     */
    @KeepFullSDK
    public final void getChannelRating(String channelId, final ResultCallback<LikeInfo> callback) {
        GetJsonRequest<LikeInfo> request = new GetJsonRequest<LikeInfo>(TypeFactory.defaultInstance().uncheckedSimpleType(LikeInfo.class));
        request.setServerType(ServerType.PHONE);
        request.setPath("/channels/getRating");
        request.addQueryParam("id", channelId);
        // Same flow as getAuraRating. The channel id is written into the result.
        context.getHttpClient().submit(request).addResponseCallback(new LikeInfoCallback(channelId, callback));
    }

    /**
     * This method attempts to like the aura with a given id
     *
     * @param auraId   aura to be liked
     * @param callback Callback to check result of the operation
     */
    @KeepFullSDK
    public final void likeAura(String auraId, final ResultCallback<String> callback) {
        // Auras are liked with the form key "id" and channels with "channelId". The key name has
        // to match the endpoint.
        postLike(auraId, "id", "/aura/like", callback);
    }


    /**
     * This method attempts to like the channel with a given id
     *
     * @param channelId channel to be liked
     * @param callback  callback to check result of the operation
     */
    @KeepFullSDK
    public final void likeChannel(String channelId, final ResultCallback<String> callback) {
        postLike(channelId, "channelId", "/channels/like", callback);
    }

    /**
     * Shared by likeAura and likeChannel. A null id sends no request and is reported through the
     * callback, not thrown. A null callback is allowed and simply receives nothing.
     */
    private void postLike(String itemId, String keyName, String path, final ResultCallback<String> callback) {
        if (itemId == null) {
            if (callback != null)
                callback.onResult(null, new RentatixException(null, new NullPointerException("The ID cannot be null"), RentatixErrorType.PARAMETER_IS_NULL));
        } else {
            PostFormVoidRequest request = new PostFormVoidRequest();
            request.setServerType(ServerType.PHONE);
            request.setPath(path);
            request.addParam(keyName, itemId);
            // On success the caller gets the same item id back as the result string.
            context.getHttpClient().submit(request).addResponseCallback(new LikeCallback(this, itemId, callback));
        }
    }

    /**
     * Retrieves a list of channels which a user is subscribed to
     *
     * @param options  Describes the offset, limit, etc for pagination
     * @param callback Callback containing the result of the operation
     * @throws RentatixException
     */
    @KeepFullSDK
    public final void listSubscribedChannels(PagingOptions options, ResultCallback<List<ChannelSubscriptionInfo>> callback) throws RentatixException {
        // The paging options go into the request and are also passed to
        // ChannelSubscriptionsCallback. ResultsResponseHandler wraps that callback to handle the
        // paged response.
        PagedResultsRequest<ChannelSubscriptionInfo> request = new PagedResultsRequest<ChannelSubscriptionInfo>(options, ChannelSubscriptionInfo.class);
        request.setServerType(ServerType.PHONE);
        request.setPath("/channels/listSubscribed");
        ChannelSubscriptionsCallback subCallback = new ChannelSubscriptionsCallback(this, callback, options);
        context.getHttpClient().submit(request).addResponseCallback(new ResultsResponseHandler(subCallback));
    }

    /**
     * Verifies the given lists of channel and aura ids.
     *
     * @param channelId channel ids to be checked
     * @param auraId    aura ids to be checked
     * @param callback  Callback to return results or errors
     */
    public final void verifyIds(List<String> channelId, List<String> auraId, ResultCallback<Boolean> callback) {
        subscriptionManager.verifyIds(channelId, auraId, callback);
    }

    /**
     * Retrieves a share link for a channel
     *
     * @param channelId Id of the channel
     * @param callback  Callback containing the result of the operation
     * @throws RentatixException
     */
    @KeepFullSDK
    public final void shareChannelLink(String channelId, final ResultCallback<String> callback) throws RentatixException {
        // A null channel id is reported through the callback, and no request is made.
        if (channelId == null) {
            callback.onResult(null, new RentatixException(null, new NullPointerException(
                    "shareLinkForChannel channelId cannot be null"),
                    RentatixErrorType.PARAMETER_IS_NULL));
        } else {
            GetJsonRequest<ChannelShareLink> request = new GetJsonRequest<ChannelShareLink>(ChannelShareLink.class);
            request.setServerType(ServerType.PHONE);
            request.setPath("/channels/shareLink");
            request.addQueryParam("id", channelId);
            // ChannelShareLinkCallback receives the parsed ChannelShareLink.
            context.getHttpClient().submit(request).addResponseCallback(new ChannelShareLinkCallback(this, callback));
        }
    }

    /**
     * Upload a screenshot to the server
     *
     * @param screenshot Screenshot with image and metadata
     * @param callback   Callback containing the result of the operation
     */
    public final void uploadScreenshot(Screenshot screenshot, final ResultCallback<Uri> callback) {
        doUploadScreenshot(screenshot, callback);
    }

    /**
     * Builds one multipart upload: metadata as form fields, then the bitmap as a PNG part named
     * "data".
     */
    private void doUploadScreenshot(Screenshot screenshot, final ResultCallback<Uri> callback) {
        if (screenshot == null) {
            callback.onResult(null, new RentatixException(null, new NullPointerException(
                    "There isn't any screenshot image to upload."),
                    RentatixErrorType.PARAMETER_IS_NULL));
        } else {
            //create request composer
            MultipartRequest<ShareLinkInfo> request = new MultipartRequest<ShareLinkInfo>(ShareLinkInfo.class);
            request.setServerType(ServerType.PHONE);
            request.setPath("/phone/addScreenshot");
            // The watermark flag is always sent as "false".
            request.addParam("addWatermark", Boolean.toString(false));
            //process metadata
            ScreenshotInfo info = screenshot.getInfo();
            if (info != null) {
                //Auras
                if (info.getCategories() != null && !info.getCategories().isEmpty()) {
                    // Each category is sent as a separate repeated "auraId" field. A null or empty
                    // list adds none.
                    for (String auraId : info.getCategories()) {
                        request.addParam("auraId", auraId);
                    }
                }
                //Trigger Events if any
                if (info.getTags() != null && !info.getTags().isEmpty()) {
                    // Each tag becomes a separate repeated "triggerEventId" field.
                    for (String triggerEventId : info.getTags()) {
                        request.addParam("triggerEventId", triggerEventId);
                    }
                }
                //Coordinates if any
                if (info.getCoordinates() != null) {
                    // Index 0 is sent as latitude and index 1 as longitude, so the array must hold
                    // at least two values in that order.
                    double[] coordinates = info.getCoordinates();
                    request.addParam("latitude", String.valueOf(coordinates[0]));
                    request.addParam("longitude", String.valueOf(coordinates[1]));
                }
            }
            //attach the Bitmap as PNG
            request.addBitmap("data", "data", screenshot.getBitmap(), Bitmap.CompressFormat.PNG);
            // ShareLinkCallback turns the url in the returned ShareLinkInfo into a Uri.
            context.getHttpClient().submit(request).addResponseCallback(new ShareLinkCallback(callback));
        }
    }

    /**
     * Keeps the share link
     */
    static final class ChannelShareLink extends BaseModel {

        /**
         * Must match the "shareLink" key in the response JSON, or the field stays null.
         */
        @JsonProperty("shareLink")
        public String shareLink;

    }

}
