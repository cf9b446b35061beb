// Stand-in for Minecraft's TrackedData (class_2940): the key of one data-tracker value.
package net.minecraft;

public record class_2940<T>(int id) {
}
