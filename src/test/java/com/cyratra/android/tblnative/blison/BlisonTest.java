package com.cyratra.android.tblnative.blison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlisonTest {

    public static class Item {
        String title;
        int count;
    }

    public static class Model {
        /**
         * Written and read as "user_name"; the plain field name is still accepted on read.
         */
        @SerializedName("user_name")
        String name;
        int age;
        long id;
        double score;
        boolean active;
        Item item;
        List<Item> items;
        Map<String, Integer> counts;
        /**
         * Transient: neither written nor read.
         */
        transient String secret;
    }

    public static class Exposed {
        @Expose
        String shown;
        String hidden;
    }

    public static class Kind {
        static final String KIND = "k";
        static String shared = "s";
        String title;
    }

    public static class Names {
        List<String> names;
        String title;
    }

    @Test
    public void roundTripKeepsEveryKindOfField() throws Exception {
        Model model = new Model();
        model.name = "Ann";
        model.age = 30;
        // 2^40 lies past the int range, so any narrowing on the way would show.
        model.id = 1L << 40;
        model.score = 2.5;
        model.active = true;
        model.item = new Item();
        model.item.title = "nested";
        model.item.count = 7;
        model.items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Item item = new Item();
            item.title = "item" + i;
            item.count = i;
            model.items.add(item);
        }
        model.counts = new HashMap<>();
        model.counts.put("a", 1);
        model.counts.put("b", 2);
        model.secret = "not sent";

        Blison blison = new Blison();
        String json = blison.toJson(model);
        JSONObject object = new JSONObject(json);
        assertEquals("Ann", object.getString("user_name"));
        // The serialized name replaces the field name rather than being written beside it.
        assertFalse(object.has("name"));
        assertFalse(object.has("secret"));

        Model back = blison.fromJson(json, Model.class);
        assertEquals("Ann", back.name);
        assertEquals(30, back.age);
        assertEquals(1L << 40, back.id);
        assertEquals(2.5, back.score, 0);
        assertTrue(back.active);
        assertEquals("nested", back.item.title);
        assertEquals(7, back.item.count);
        assertEquals(2, back.items.size());
        assertEquals("item1", back.items.get(1).title);
        assertEquals(1, back.items.get(1).count);
        assertEquals(Integer.valueOf(2), back.counts.get("b"));
        assertEquals(2, back.counts.size());
        assertNull(back.secret);

        // Reading falls back to the Java field name, and a transient key in the input is ignored.
        Model fromPlainKey = blison.fromJson("{\"name\":\"Bob\",\"secret\":\"s\"}", Model.class);
        assertEquals("Bob", fromPlainKey.name);
        assertNull(fromPlainKey.secret);
    }

    @Test
    public void listAndMapAtTheTop() throws Exception {
        // Generic types are taken from declared fields, which keep their type arguments; a class
        // literal would lose them.
        Type listType = Names.class.getDeclaredField("names").getGenericType();
        Type itemsType = Model.class.getDeclaredField("items").getGenericType();
        Type mapType = Model.class.getDeclaredField("counts").getGenericType();
        Blison blison = new Blison();

        List<Item> items = blison.fromJson("[{\"title\":\"x\",\"count\":3}]", itemsType);
        assertEquals(1, items.size());
        assertEquals(3, items.get(0).count);

        Map<String, Integer> counts = blison.fromJson("{\"x\":4}", mapType);
        assertEquals(Integer.valueOf(4), counts.get("x"));
        // One map entry of the wrong type makes the whole map null, unlike a wrong object field in
        // errorPaths.
        assertNull("one unreadable entry drops the map", blison.fromJson("{\"x\":4,\"y\":\"z\"}", mapType));
        assertEquals(Arrays.asList("a", "b"), blison.fromJson("[\"a\",\"b\"]", listType));
        // Nested lists of mixed values are written as plain JSON arrays.
        assertEquals("[[1,\"a\"],2]", blison.toJson(Arrays.asList(Arrays.asList(1, "a"), 2)));

        Names names = blison.fromJson("{\"names\":[\"a\",\"b\"],\"title\":\"kept\"}", Names.class);
        assertEquals(Arrays.asList("a", "b"), names.names);
        assertEquals("[\"a\",\"b\"]", new JSONObject(blison.toJson(names)).getJSONArray("names").toString());
    }

    @Test
    public void exposeOnlyModeKeepsAnnotatedFields() throws Exception {
        Exposed exposed = new Exposed();
        exposed.shown = "yes";
        exposed.hidden = "no";
        // true: only @Expose fields are written and read; the default Blison ignores @Expose.
        Blison strict = new Blison(true);
        JSONObject json = new JSONObject(strict.toJson(exposed));
        assertEquals("yes", json.getString("shown"));
        assertFalse(json.has("hidden"));

        Exposed back = strict.fromJson("{\"shown\":\"a\",\"hidden\":\"b\"}", Exposed.class);
        assertEquals("a", back.shown);
        assertNull(back.hidden);
        assertEquals("b", new Blison().<Exposed>fromJson("{\"hidden\":\"b\"}", Exposed.class).hidden);
    }

    @Test
    public void registeredAdapterRunsAfterTheFill() {
        Blison blison = new Blison();
        final JSONObject[] seen = new JSONObject[1];
        // The callback gets the raw JSON and the already filled object, so it can read keys no
        // field holds.
        blison.registerTypeAdapter(Item.class, new BlisonDeserialize.OnDeserializeConverterCallback() {
            @Override
            public void onDeserialize(JSONObject jsonObject, Object outputObject) {
                seen[0] = jsonObject;
                Item item = (Item) outputObject;
                item.title = item.title + "/" + jsonObject.optString("extra");
            }
        });
        Item item = blison.fromJson("{\"title\":\"t\",\"extra\":\"e\"}", Item.class);
        assertEquals("t/e", item.title);
        assertNotNull(seen[0]);
        Model model = blison.fromJson("{\"item\":{\"title\":\"n\"}}", Model.class);
        // It also runs for a nested Item; with no "extra" key only the slash is appended.
        assertEquals("n/", model.item.title);
    }

    @Test
    public void staticFieldsAreNeitherWrittenNorRead() throws Exception {
        Blison blison = new Blison();
        Kind kind = new Kind();
        kind.title = "t";
        JSONObject json = new JSONObject(blison.toJson(kind));
        // Only title is written: static fields, final or not, are skipped.
        assertEquals(1, json.length());
        assertEquals("t", json.getString("title"));

        Kind back = blison.fromJson("{\"title\":\"u\",\"KIND\":\"x\",\"shared\":\"x\"}", Kind.class);
        assertEquals("u", back.title);
        // The static field keeps its value although the input names it.
        assertEquals("s", Kind.shared);
    }

    @Test
    public void errorPaths() {
        Blison blison = new Blison();
        // Unknown keys are skipped without failing the object.
        Item unknown = blison.fromJson("{\"title\":\"t\",\"nobody\":1}", Item.class);
        assertEquals("t", unknown.title);

        Item wrongType = blison.fromJson("{\"count\":\"many\"}", Item.class);
        // A value of the wrong type leaves the field at its default, and the rest of the object is
        // still read.
        assertEquals(0, wrongType.count);

        // Malformed JSON and null input both give null, not an exception.
        assertNull(blison.fromJson("{\"title\":", Item.class));
        assertNull(blison.fromJson((String) null, Item.class));
        // With no field set nothing is written, and toJson returns null instead of "{}".
        assertNull("an object with no keys serializes to null", blison.toJson(new Exposed()));
    }
}
