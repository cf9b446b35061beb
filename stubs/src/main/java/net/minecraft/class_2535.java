// Stand-in for Minecraft's ClientConnection (class_2535): drops what it is sent, or, for a joined
// player, prints each packet and chat line it receives.
package net.minecraft;

import java.util.function.Consumer;

public class class_2535 {
    private final Consumer<String> printer;

    public class_2535(class_2598 side) {
        this(side, line -> { });
    }

    public class_2535(class_2598 side, Consumer<String> printer) {
        this.printer = printer;
    }

    void receive(String line) {
        printer.accept(line);
    }
}
