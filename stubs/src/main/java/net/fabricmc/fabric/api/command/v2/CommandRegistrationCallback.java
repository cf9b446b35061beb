// Stand-in for Fabric API's CommandRegistrationCallback: fired when the server builds its command
// manager, with that manager's dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback listener : listeners) {
            listener.register(dispatcher, registryAccess, environment);
        }
    });

    /** registryAccess and environment are not modelled by the stand-in and are passed as null. */
    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
