// Stand-in for Minecraft's ChatVisibility (class_1659): field_7538, full chat.
package net.minecraft;

public enum class_1659 {
    field_7538
}
