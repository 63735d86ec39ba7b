/*
 * JUnit tests that drive the library through its static calls. Each test starts it in a fresh
 * temporary folder and shuts it down afterwards. Results are checked mostly by reading app bus
 * events one by one, in the exact order each call is expected to emit them.
 */
package jaltenix;

import static jaltenix.Jaltenix.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.rules.*;

public class JaltenixTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * getAppBusEvent blocks until an event arrives, so a missing event ends in a timeout failure
     * instead of a hung run.
     */
    @Rule public Timeout timeout = Timeout.seconds(20);
    static final String RED = "{\"Exists\":true,\"Value\":\"red\"}";
    String app;

    @Before public void start() {
        app = tmp.getRoot() + "/app";
        assertEquals(0, startJaltenix(app, ""));
    }

    @After public void stop() {
        shutdownJaltenix();
    }

    static String event(String type) {
        String e = getAppBusEvent();
        // Requires EventType to be the last key of the event, and uses the event text as the
        // failure message.
        assertTrue(e, e.endsWith("\"EventType\":\"" + type + "\"}"));
        return e;
    }

    static String create() {
        createProfile("a", "pw", false);
        // The pattern needs 55 lowercase base32 characters followed by 'd'; without a match
        // replaceAll returns the whole event, which the length check then rejects.
        String onion = event("NewPeer").replaceAll(".*\"Identity\":\"([a-z2-7]{55}d)\".*", "$1");
        assertEquals(56, onion.length());
        return onion;
    }

    void restart(String folder) {
        // Starting again in the same folder is how the tests check what was stored on disk.
        stop();
        assertEquals(0, started());
        assertEquals(0, startJaltenix(folder, ""));
    }

    @Test public void life() {
        // A second start while running returns 1 and must not create its folder.
        assertEquals(1, startJaltenix(app + "2", ""));
        assertFalse(new File(app + "2").exists());
        String a = create();
        reconnectJaltenixForeground();
        assertTrue(event("NewPeer").contains(a));
        restart(app);
        reconnectJaltenixForeground();
        updateSettings("{}");
        event("UpdateGlobalSettings");
    }

    @Test public void busAndSettings() throws Exception {
        FutureTask<String> waiting = new FutureTask<>(Jaltenix::getAppBusEvent);
        new Thread(waiting).start();
        Thread.sleep(300);
        // The reader thread is still blocked because no event has been posted yet.
        assertFalse(waiting.isDone());
        updateSettings("[1]");
        updateSettings("not json");
        // The blocked thread receives the first update, the invalid JSON then yields an Error
        // event, and the saved file keeps "[1]".
        assertEquals("{\"Data\":{\"Data\":\"[1]\"},\"EventType\":\"UpdateGlobalSettings\"}", waiting.get(5, TimeUnit.SECONDS));
        event("Error");
        assertEquals("[1]", Files.readString(Path.of(app, "settings.json")));
    }

    @Test public void debugInfo() {
        String d = getDebugInfo();
        assertTrue(d, d.matches("\\{\"BuildVersion\":\"v.+\",\"BuildDate\":\"2.+\",\"HeapAllocated\":[1-9]\\d*,\"HeapInUse\":[1-9]\\d*,\"HeapReleased\":\\d+,\"SystemMemory\":[1-9]\\d*}"));
        // Two consecutive calls must not return identical text.
        assertNotEquals(d, getDebugInfo());
    }

    @Test public void valueTypes() {
        Attribute a = new Attribute(), b = new Attribute();
        a.setValue("x");
        assertNotEquals(a, b);
        b.setValue("x");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        DebugInfo d = new DebugInfo();
        d.setHeapInUse(2.5);
        assertEquals(2.5, d.getHeapInUse(), 0);
    }

    @Test public void loadAndAttributes() {
        String a = create();
        setProfileAttribute(a, "color", "red");
        restart(app);
        // A wrong password emits Error and loads nothing, so the next call's NewPeer is the next
        // event.
        loadProfiles("wrong");
        event("Error");
        loadProfiles("pw");
        assertTrue(event("NewPeer").contains("\"Identity\":\"" + a + "\",\"Name\":\"a\""));
        assertEquals(RED, getProfileAttribute(a, "color"));
        assertEquals("{\"Exists\":false,\"Value\":\"\"}", getProfileAttribute(a, "none"));
    }

    @Test public void changePasswordAndDelete() {
        String a = create();
        changePassword(a, "pw", "new", "other");
        event("Error");
        // Each failing call emits one Error and leaves the profile in place.
        deleteProfile(a, "new");
        event("Error");
        changePassword(a, "pw", "new", "pw");
        // After the accepted change, "pw" no longer deletes the profile and, after a restart, only
        // "new" loads it.
        deleteProfile(a, "pw");
        event("Error");
        restart(app);
        loadProfiles("pw");
        event("Error");
        loadProfiles("new");
        event("NewPeer");
        deleteProfile(a, "new");
        event("ProfileDeleted");
        // Deleting the last profile leaves the app folder empty.
        assertEquals(0, new File(app).list().length);
        assertEquals("no profile " + a, getProfileAttribute(a, "name"));
    }

    @Test public void exportAndImport() {
        String a = create(), file = app + ".export";
        setProfileAttribute(a, "color", "red");
        exportProfile(a, file);
        restart(app + "2");
        assertEquals("wrong password", importProfile(file, "wrong"));
        assertEquals(a, importProfile(file, "pw"));
        event("NewPeer");
        assertEquals(RED, getProfileAttribute(a, "color"));
        assertEquals("the profile is here already", importProfile(file, "pw"));
    }

    @Test public void peer() {
        String a = create(), b = create();
        // Replacing every 'd' in b's identity, including its final character, gives an address the
        // call rejects with Error.
        peerWithOnion(a, b.replace('d', 'a'));
        event("Error");
        peerWithOnion(a, b);
        // Two ContactCreated events follow these calls; only the second is checked, for
        // conversation ID 1.
        peerWithOnion(a, b);
        event("ContactCreated");
        assertTrue(event("ContactCreated").contains("ConversationID\":\"1\""));
        restart(app);
        loadProfiles("pw");
        // The two NewPeer events are joined because the checks below do not depend on their order.
        String e = event("NewPeer") + event("NewPeer");
        // A's contact list is an escaped JSON string ending with b marked accepted, while b's list
        // is empty.
        assertTrue(e.contains(b + "\\\",\\\"Accepted\\\":true}]\",\"Identity\":\"" + a));
        assertTrue(e.contains("[]\",\"Identity\":\"" + b));
    }
}
