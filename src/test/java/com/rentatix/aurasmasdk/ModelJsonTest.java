/*
 * Reads hand-written server documents with RentatixRequest.mapper and checks, by reflection on
 * declared fields, what each model class ends up holding. read turns single quotes into double
 * quotes so documents can be written inline. assertFields walks name/value pairs, comparing each
 * through field, which reads one declared field of the object's own class. The tests cover renamed
 * and nested properties, enums mapped from the server's strings, unknown properties, and the
 * values a class keeps when a property is absent.
 */
package com.rentatix.aurasmasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import com.rentatix.aurasmasdk.http.request.RentatixRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

/** The server's documents, read by the SDK's own mapper into the fields the model classes declare. */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    /**
     * notInTheModel has no matching field, so reading this document shows unknown properties are
     * ignored; latitude and longitude fold into location, trackWeight into trackingInfo, viewport
     * into viewportId, and noFadeIn into fadeIn.
     */
    static final String AURA = "{'id':'a1','rev':'3-x','channelId':'c1','creationTime':1000,'name':'Poster',"
            + "'triggerId':'t1','updateTime':2000,'ratingPrompt':true,'trackWeight':4,'latitude':51.5,"
            + "'longitude':-0.12,'priority':7,'viewport':'v1','notInTheModel':[1],"
            + "'links':[{'id':'l1','layer':2,'overlayId':'o1','anchorPoints':[[0,0,0],[1,0,0],[1,1,0],[0,1,0]],"
            + "'actions':[{'trigger':'doubleTap','type':'url','value':'https://example.com'}],'noFadeIn':true,"
            + "'attachTo':{'aspectRatio':1.5,'drawOrigin':[0.25,0.75],'fillMode':'Fill','target':'screen'}}]}";

    @Test
    public void auraDocument() throws Exception {
        Aura aura = read(AURA, Aura.class);
        // creationTime and updateTime are epoch milliseconds, so 1000 becomes new Date(1000).
        assertFields(aura, "id", "a1", "rev", "3-x", "channelId", "c1", "creationTime", new Date(1000), "name", "Poster",
                "triggerId", "t1", "updateTime", new Date(2000), "ratingPrompt", true, "priority", 7, "viewportId", "v1");
        assertEquals("(51.5, -0.12)", String.valueOf(field(aura, "location")));
        // trackingInfo takes its group from triggerId (t1) and its weight from trackWeight (4).
        assertFields(field(aura, "trackingInfo"), "group", "t1", "weight", 4);
        Link link = aura.getLinks()[0];
        // assetId and hideOnStart are absent from the link and keep the class's values; noFadeIn
        // true is stored inverted as fadeIn false.
        assertFields(link, "id", "l1", "layer", 2, "overlayId", "o1", "assetId", "", "hideOnStart", false, "fadeIn", false);
        // Each three-number array in anchorPoints becomes a Point3d in the same order; the
        // comparison goes through Anchors.equals.
        assertEquals(new Anchors(new Point3d[]{new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 1, 0),
                new Point3d(0, 1, 0)}), link.getAnchors());
        Action action = ((Action[]) field(link, "actions"))[0];
        // doubleTap maps to ActionTrigger.DoubleTap and url to ActionType.Url; triggerValue is not
        // in the document.
        assertFields(action, "trigger", ActionTrigger.DoubleTap, "type", ActionType.Url, "value", "https://example.com",
                "triggerValue", "");
        Object attachment = field(link, "attachmentInfo");
        // attachTo lands in attachmentInfo, and its two-number drawOrigin becomes x and y.
        assertFields(attachment, "aspectRatio", 1.5, "fillMode", FillMode.Fill, "target", "screen");
        assertFields(field(attachment, "drawOrigin"), "x", 0.25, "y", 0.75);
    }

    @Test
    public void channelDocument() throws Exception {
        Channel channel = read("{'id':'c1','rev':'4-w','name':'News','creationTime':1000,'updateTime':2000,"
                + "'description':'Daily','ownerId':'u1','privacy':'PUBLIC','isDefault':true,'extra':'x'}", Channel.class);
        // The upper-case 'PUBLIC' maps to ChannelPrivacy.Public, and the unknown 'extra' property
        // is ignored.
        assertFields(channel, "id", "c1", "rev", "4-w", "name", "News", "creationTime", new Date(1000),
                "updateTime", new Date(2000), "description", "Daily", "ownerId", "u1", "privacy", ChannelPrivacy.Public,
                "isDefault", true);
        // A document with only an id leaves privacy Unknown and isDefault false.
        assertFields(read("{'id':'c2'}", Channel.class), "privacy", ChannelPrivacy.Unknown, "isDefault", false);
    }

    @Test
    public void triggerDocumentAndItsModelData() throws Exception {
        Trigger trigger = read("{'id':'t1','rev':'2-y','latitude':51.5,'longitude':-0.12,'heading':0,"
                + "'creationTime':1000,'updateTime':2000,'status':'complete','type':'geographic'}", Trigger.class);
        // geographicRange is 100.0 though the document has no geoRange, and a heading of 0 still
        // sets hasHeading, so the property's presence decides it, not a non-zero value.
        assertFields(trigger, "id", "t1", "rev", "2-y", "creationTime", new Date(1000), "updateTime", new Date(2000),
                "status", Status.Complete, "type", TriggerType.Geographic, "geographicRange", 100.0,
                "hasHeading", true, "heading", 0f);
        assertEquals("(51.5, -0.12)", String.valueOf(field(trigger, "location")));

        // ModelData's signature is stored as dataSignature, and its data text as bytes in
        // serialization.
        trigger.setModelData(read("{'id':'t1','rev':'2-y','signature':'sig','data':'AQID'}", Trigger.ModelData.class));
        assertEquals("sig", field(trigger, "dataSignature"));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) field(trigger, "serialization"));

        // Both 'geographic' and 'Visual' map to their enum values, so case does not matter for
        // these; a visual trigger keeps geographicRange 0.0 despite geoRange 5, and with no
        // coordinates its location is null and hasHeading false.
        Trigger visual = read("{'id':'t2','geoRange':5,'status':'processing','type':'Visual'}", Trigger.class);
        assertFields(visual, "status", Status.Processing, "type", TriggerType.Visual, "geographicRange", 0.0,
                "hasHeading", false, "location", null);
    }

    @Test
    public void overlayDocument() throws Exception {
        Overlay overlay = read("{'id':'o1','rev':'1-z','name':'Clip','type':'video','url':'https://example.com/v.mp4',"
                + "'streamUrl':'https://example.com/v.m3u8','assets':['a.png','b.png'],'loop':true,'width':640,"
                + "'height':480,'status':'complete','creationTime':1000,'updateTime':2000,'rotation':90,"
                + "'fixToPlane':true,'ignoreGravity':true,'noPreload':true}", Overlay.class);
        // noPreload true is stored inverted as preload false, and assets is compared as a List.
        assertFields(overlay, "id", "o1", "rev", "1-z", "name", "Clip", "type", OverlayType.Video,
                "url", "https://example.com/v.mp4", "streamUrl", "https://example.com/v.m3u8",
                "assets", Arrays.asList("a.png", "b.png"), "loop", true, "width", 640, "height", 480,
                "status", Status.Complete, "creationTime", new Date(1000), "updateTime", new Date(2000),
                "rotation", 90, "fixToPlane", true, "ignoreGravity", true, "preload", false);
        // 'modelagf' maps to OverlayType.Model; with no status the status is Unknown, and with no
        // noPreload, preload stays true.
        assertFields(read("{'id':'o2','type':'modelagf'}", Overlay.class), "type", OverlayType.Model,
                "status", Status.Unknown, "preload", true);
    }

    static <T> T read(String json, Class<T> type) throws Exception {
        // Every apostrophe becomes a double quote, including any inside a value; the documents
        // here contain none.
        return RentatixRequest.mapper.readValue(json.replace('\'', '"'), type);
    }

    static void assertFields(Object object, Object... namesAndValues) throws Exception {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // The field name doubles as the failure message; pairs are read two at a time, so an
            // odd count ends in ArrayIndexOutOfBoundsException.
            assertEquals((String) namesAndValues[i], namesAndValues[i + 1], field(object, (String) namesAndValues[i]));
        }
    }

    static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
