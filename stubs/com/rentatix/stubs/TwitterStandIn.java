/*
 * Stand-in for twitter4j.Twitter: Twitter's REST API can't be reached here. One Twitter account in
 * memory behind a proxy of the twitter4j.Twitter interface, for the members the app calls:
 * uploadMedia(File) keeps the file's bytes under a new media id; updateStatus(StatusUpdate) posts the
 * text with the media ids it names, refusing a repeat of an earlier status (error 187) and unknown
 * media ids (error 324) as Twitter does. Answers and errors are made by twitter4j's own parsers from
 * the JSON Twitter sends. Installed behind TwitterHelper.getTwitter() by ShadowTwitterHelper.
 */
package com.rentatix.stubs;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import twitter4j.JSONObject;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterObjectFactory;
import twitter4j.UploadedMedia;

public final class TwitterStandIn implements InvocationHandler {

    /** The account's statuses in the order posted. */
    public final List<String> statuses = new ArrayList<String>();
    /** The media ids attached to each status, in the same order. */
    public final List<long[]> statusMedia = new ArrayList<long[]>();
    /** Uploaded media by id. */
    public final Map<Long, byte[]> media = new LinkedHashMap<Long, byte[]>();

    public Twitter twitter() {
        return (Twitter) Proxy.newProxyInstance(Twitter.class.getClassLoader(), new Class<?>[] {Twitter.class}, this);
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("uploadMedia".equals(method.getName()) && args.length == 1 && args[0] instanceof File) {
            return uploadMedia((File) args[0]);
        }
        if ("updateStatus".equals(method.getName()) && args[0] instanceof StatusUpdate) {
            return updateStatus((StatusUpdate) args[0]);
        }
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        throw new UnsupportedOperationException("Twitter stand-in: " + method);
    }

    private Object uploadMedia(File file) throws Exception {
        long id = 1000 + media.size();
        byte[] bytes = Files.readAllBytes(file.toPath());
        media.put(id, bytes);
        Constructor<UploadedMedia> parse = UploadedMedia.class.getDeclaredConstructor(JSONObject.class);
        parse.setAccessible(true);
        return parse.newInstance(new JSONObject().put("media_id", id).put("size", bytes.length));
    }

    private Object updateStatus(StatusUpdate update) throws Exception {
        if (statuses.contains(update.getStatus())) {
            throw error(187, "Status is a duplicate.");
        }
        Field field = StatusUpdate.class.getDeclaredField("mediaIds");
        field.setAccessible(true);
        long[] mediaIds = field.get(update) == null ? new long[0] : (long[]) field.get(update);
        for (long id : mediaIds) {
            if (!media.containsKey(id)) {
                throw error(324, "Invalid media id " + id);
            }
        }
        statuses.add(update.getStatus());
        statusMedia.add(mediaIds);
        return TwitterObjectFactory.createStatus(new JSONObject().put("id", statuses.size())
                .put("text", update.getStatus()).toString());
    }

    private static TwitterException error(int code, String message) throws Exception {
        JSONObject error = new JSONObject().put("code", code).put("message", message);
        return new TwitterException(new JSONObject().put("errors", new twitter4j.JSONArray().put(error)).toString());
    }
}
