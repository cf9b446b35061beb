// Stand-in for authlib's PropertyMap: a multimap from property name to properties.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> entries = new LinkedHashMap<>();

    public boolean containsKey(String key) {
        return entries.containsKey(key);
    }

    public Collection<Property> get(String key) {
        return entries.getOrDefault(key, List.of());
    }

    /**
     * Always adds and returns true, unlike authlib, which drops an equal duplicate.
     */
    public boolean put(String key, Property value) {
        return entries.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public int size() {
        return entries.values().stream().mapToInt(List::size).sum();
    }
}
