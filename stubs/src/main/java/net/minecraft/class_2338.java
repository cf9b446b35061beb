// Stand-in for Minecraft's BlockPos (class_2338): the block an entity stands in.
package net.minecraft;

public record class_2338(int x, int y, int z) {
}
