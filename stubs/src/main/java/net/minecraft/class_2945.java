// Stand-in for Minecraft's DataTracker (class_2945): an entity's synced values (flags, custom name
// and its visibility, no gravity, armor-stand flags) that spawn metadata carries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class class_2945 {
    private final Map<Integer, Object[]> entries = new TreeMap<>();

    /** Starts tracking key with its default value (the stand-in's way of building a tracker). */
    public <T> void startTracking(class_2940<T> key, T defaultValue) {
        entries.put(key.id(), new Object[]{defaultValue, defaultValue});
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        return (T) entries.get(key.id())[1];
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        entries.get(key.id())[1] = value;
    }

    /** The entries whose value differs from its default, or null when there are none. */
    public List<class_7834<?>> method_46357() {
        List<class_7834<?>> changed = new ArrayList<>();
        entries.forEach((id, entry) -> {
            if (!Objects.equals(entry[0], entry[1])) {
                changed.add(new class_7834<>(id, entry[1]));
            }
        });
        return changed.isEmpty() ? null : changed;
    }

    /** One tracked value, as sent in entity metadata. */
    public record class_7834<T>(int id, T value) {
    }
}
