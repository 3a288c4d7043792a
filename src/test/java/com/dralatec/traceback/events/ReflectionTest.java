/*
 * Exercises ReflectUtils' field search and FieldFinder's string collection on small nested
 * classes. findField is given a class, a field type, the index of the match to return and several
 * flags, which the test shows only through their results. FieldFinder walks an object and the
 * objects it holds, collecting string values.
 */
package com.dralatec.traceback.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dralatec.traceback.FieldDefinition;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ReflectionTest {

    static class Base {
        private Runnable inherited;
    }

    static class Ad extends Base {
        private Runnable first;
        static Runnable shared;
        private Thread second;
        private String url = "https://ads.example/landing";
        private Creative creative = new Creative();
    }

    static class Creative {
        private List<String> images = Arrays.asList("a.png", "b.png");
    }

    private final ReflectUtils searcher = new ReflectUtils();

    @Test
    public void findsAFieldByTypeSkippingMatchesAndFilteringModifiers() {
        // In declaration order, Ad's Runnable fields are first and shared, so index 1 gives
        // shared. The Modifier.STATIC mask then drops shared, and the Thread field second, which
        // is a Runnable, moves to index 1.
        Field field = searcher.findField(Ad.class, Runnable.class, 1, false, 0, 0, false, 0);
        assertEquals("shared", field.getName());

        field = searcher.findField(Ad.class, Runnable.class, 1, false, 0, 0, false, Modifier.STATIC);
        assertEquals("second", field.getName());

        assertNull(searcher.findField(Ad.class, Runnable.class, 0, false, 0, 0, true, Modifier.STATIC | Modifier.PRIVATE));
    }

    @Test
    public void findsFieldsOfABuiltDefinitionInSuperclassesToo() {
        FieldDefinition definition = ReflectUtils.builder().setTypeToFind(Runnable.class).build();
        assertEquals(3, searcher.findFields(Ad.class, definition).size());

        // With the fourth argument true, the search continues into Base. After first, shared and
        // second, the match at index 3 is inherited.
        Field inherited = searcher.findField(Ad.class, Runnable.class, 3, true, -1, 0, false, 0);
        assertEquals("inherited", inherited.getName());
    }

    @Test
    public void collectsTheStringsOfAnObjectGraph() {
        // With this class-name list and a depth of 2, the result holds the url and then the two
        // image names from the nested Creative's list.
        List<String> values = new FieldFinder().findStringValues(new Ad(),
                Collections.singletonList(ReflectionTest.class.getName()), 2);

        assertEquals(Arrays.asList("https://ads.example/landing", "a.png", "b.png"), values);
    }
}
