/*
 * Gives Java static entry points into a native library. The static block loads the library through
 * Seq and runs _init once, and every other method is a native call. The class cannot be
 * instantiated. Other bound classes call the empty touch method only to force this initialization
 * before their own natives run. Many calls take a profile string and a long conversation handle,
 * and several hand their results back as strings.
 */
package jaltenix;

import go.Seq;

public abstract class Jaltenix {
    static {
        Seq.touch(); // for loading the native library
        // Must follow Seq.touch, because _init is itself native and can only be bound once the
        // library is loaded.
        _init();
    }

    private Jaltenix() {} // uninstantiable

    // touch is called from other bound packages to initialize this package
    public static void touch() {}

    private static native void _init();

    /**
     * Each binding from here on is static and native, so calls go straight to the library with no
     * Java-side state or checks in between.
     */
    public static native void reconnectJaltenixForeground();
    public static native void shutdownJaltenix();
    public static native long startJaltenix(String appDir, String torConfig);
    public static native long started();
    /**
     * Takes no arguments and returns a String straight from native code; nothing on the Java side
     * holds events between calls.
     */
    public static native String getAppBusEvent();
    public static native void createProfile(String name, String password, boolean autostart);
    public static native void loadProfiles(String password);
    public static native void activatePeerEngine(String key);
    public static native void deactivatePeerEngine(String key);
    public static native void setProfileAttribute(String onion, String path, String val);
    public static native String getProfileAttribute(String onion, String path);
    public static native void resetTor();
    public static native void changePassword(String onion, String oldpass, String newpass, String oldpass2);
    public static native void deleteProfile(String onion, String currentPassword);
    public static native String sendMessage(String onion, long handle, String message);
    public static native String shareFile(String profileOnion, long conversationHandle, String filepath);
    public static native String getSharedFiles(String profileOnion, long conversationHandle);
    public static native String getConversationAttribute(String onion, long handle, String path);
    public static native void setConversationAttribute(String onion, long handle, String path, String val);
    public static native void startGroup(String onion, String uuid, String server);
    public static native void exportProfile(String onion, String path);
    public static native String importProfile(String path, String password);
    public static native String importBundle(String onion, String bundle);
    public static native void peerWithOnion(String onion, String peeronion);
    public static native void deleteConversation(String onion, long handle);
    public static native void archiveConversation(String onion, long handle);
    public static native void blockConversation(String onion, long handle);
    public static native void unblockConversation(String onion, long handle);
    public static native void acceptConversation(String onion, long handle);
    public static native void updateMessageAttribute(String onion, long handle, long messageid, long flags, String key, String value);
    /**
     * Settings arrive as one string, named jsonPrefs, rather than as separate typed arguments.
     */
    public static native void updateSettings(String jsonPrefs);
    public static native String getMessages(String options, long handle, long first, long last);
    public static native String getMessageById(String profile, long handle, long index);
    public static native String getMessageByContentHash(String profile, long handle, String hash);
    /**
     * These file-sharing calls return void, so their outcome is not visible from the Java
     * signature.
     */
    public static native void downloadFileDefaultLimit(String Profile, long conversationID, String FilePath, String filekey, String nonce);
    public static native void verifyOrResumeDownloadDefaultLimit(String Profile, long conversationID, String filekey);
    public static native void stopFileShare(String Profile, String filekey);
    public static native void restartFileShare(String Profile, String filekey);
    public static native void checkDownloadStatus(String Profile, String filekey);
    /**
     * Returns the details as a String rather than as a DebugInfo proxy object.
     */
    public static native String getDebugInfo();
    public static native String sendInviteMessage(String profile, long handle, long targetHandle);
}
