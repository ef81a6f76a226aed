// Stand-in for Forge's event bus interface: listeners are registered, events posted to them.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** Registers the static @SubscribeEvent methods of a class, or the instance ones of an object. */
    void register(Object target);

    /** Calls the matching listeners; true when a cancelable event ended up canceled. */
    boolean post(Event event);
}
