/*
 * Return new empty ArrayList or HashSet instances, with the element type inferred from the call
 * site.
 */
package com.ixtafen.common.util;

import java.util.ArrayList;
import java.util.HashSet;

public class Containers {
    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }

    public static <T> HashSet<T> newHashSet() {
        return new HashSet<>();
    }
}
