// Stand-in for Minecraft's NbtCompound (class_2487): named NBT values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public void method_10549(String key, double value) {
        values.put(key, value);
    }

    public void method_10548(String key, float value) {
        values.put(key, value);
    }

    public Object method_10566(String key, Object element) {
        return values.put(key, element);
    }

    /** "" when absent or not a string. */
    public String method_10558(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    /** 0 when absent or not a number. */
    public double method_10574(String key) {
        return values.get(key) instanceof Number value ? value.doubleValue() : 0;
    }

    public float method_10583(String key) {
        return values.get(key) instanceof Number value ? value.floatValue() : 0;
    }

    /** The list under key if its elements are of that NBT type (10: compounds), else an empty list. */
    public class_2499 method_10554(String key, int type) {
        if (values.get(key) instanceof class_2499 list && (list.isEmpty() || list.elementType() == type)) {
            return list;
        }
        return new class_2499();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
