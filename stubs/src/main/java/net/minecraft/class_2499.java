// Stand-in for Minecraft's NbtList (class_2499): a list of NBT values of one type.
package net.minecraft;

import java.util.ArrayList;

public class class_2499 extends ArrayList<Object> {
    public class_2487 method_10602(int index) {
        return get(index) instanceof class_2487 compound ? compound : new class_2487();
    }

    /** The NBT type id of the elements: 10 compound, 9 list, 8 string, 6 double, 5 float. */
    int elementType() {
        Object first = get(0);
        return first instanceof class_2487 ? 10 : first instanceof class_2499 ? 9 : first instanceof String ? 8
                : first instanceof Double ? 6 : first instanceof Float ? 5 : 0;
    }
}
