// Stand-in for Minecraft's Packet (class_2596): what a network handler sends.
package net.minecraft;

public interface class_2596 {
}
