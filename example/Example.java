/*
 * Starts the library in the folder named by the first argument and creates two profiles. It reads
 * the two bus events that announce them to get their identities, then peers them and sends one
 * message, printing every event it reads.
 */
import jaltenix.Jaltenix;

public class Example {
    static String event() {
        String e = Jaltenix.getAppBusEvent();
        System.out.println("event: " + e);
        // Pulls the Identity field out of the event JSON; if the pattern does not match,
        // replaceAll returns the whole event unchanged.
        return e.replaceAll(".*\"Identity\":\"([a-z2-7]+)\".*", "$1");
    }

    public static void main(String[] args) {
        Jaltenix.startJaltenix(args[0], "");
        Jaltenix.createProfile("alice", "alice's password", true);
        Jaltenix.createProfile("bob", "bob's password", true);
        // Declarators run left to right, so the first event read is taken as alice's identity and
        // the second as bob's.
        String alice = event(), bob = event();
        try {
            Jaltenix.peerWithOnion(alice, bob);
            event();
            System.out.println("sent: " + Jaltenix.sendMessage(alice, 1, "hello, bob"));
            event();
            event();
            System.out.println("bob has: " + Jaltenix.getMessages(bob, 1, 0, 0));
        } catch (UnsatisfiedLinkError e) {
            System.out.println("not built yet: " + e.getMessage());
        }
        Jaltenix.shutdownJaltenix();
    }
}
