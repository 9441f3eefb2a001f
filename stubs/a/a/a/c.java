package a.a.a;

/**
 * Stand-in for the event bus the SDK posts to, under its obfuscated name: d() is the default bus
 * and a(Object) posts an event. Nothing here subscribes, so a posted event is printed.
 */
public class c {
    private static final c bus = new c();

    public static c d() {
        return bus;
    }

    public void a(Object event) {
        System.out.println("Event " + event.getClass().getSimpleName());
    }
}
