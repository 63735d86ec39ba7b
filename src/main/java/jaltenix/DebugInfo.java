/*
 * Carries build details and memory figures held on the Go side behind a reference number. Every
 * getter and setter is a native call. Equals, hashCode and toString read all six fields through
 * those getters rather than comparing refnums.
 */
package jaltenix;

import go.Seq;

import java.util.Arrays;

public final class DebugInfo implements Seq.Proxy {
    static {
        // Forces Jaltenix's static initializer, so the native library is loaded before __New or any
        // accessor runs.
        Jaltenix.touch();
    }

    /**
     * Adds one Seq reference for this refnum and returns it, as Seq.Proxy requires.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    private final int refnum;
    
    /**
     * Wraps a refnum that already exists, while the public constructor gets a new one from __New;
     * both register it with Seq.trackGoRef.
     */
    DebugInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public DebugInfo() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    
    public final native String getBuildVersion();
    public final native void setBuildVersion(String v);
    
    public final native String getBuildDate();
    public final native void setBuildDate(String v);
    
    public final native double getHeapAllocated();
    public final native void setHeapAllocated(double v);
    
    public final native double getHeapInUse();
    public final native void setHeapInUse(double v);
    
    public final native double getHeapReleased();
    public final native void setHeapReleased(double v);
    
    public final native double getSystemMemory();
    public final native void setSystemMemory(double v);
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof DebugInfo)) {
            return false;
        }
        DebugInfo that = (DebugInfo)o;
        boolean eq = true;
        eq = eq && (this.getBuildVersion() == null ? that.getBuildVersion() == null : this.getBuildVersion().equals(that.getBuildVersion()));
        eq = eq && (this.getBuildDate() == null ? that.getBuildDate() == null : this.getBuildDate().equals(that.getBuildDate()));
        // Heap and memory figures are compared with primitive ==, so only an exact match counts;
        // for example, 1024.0 and 1024.0000001 differ.
        eq = eq && this.getHeapAllocated() == that.getHeapAllocated();
        eq = eq && this.getHeapInUse() == that.getHeapInUse();
        eq = eq && this.getHeapReleased() == that.getHeapReleased();
        eq = eq && this.getSystemMemory() == that.getSystemMemory();
        return eq;
    }
    
    @Override public int hashCode() {
        // Hashes the same six getter results that equals compares, with the four doubles boxed as
        // Double inside the array.
        return Arrays.hashCode(new Object[] {this.getBuildVersion(), this.getBuildDate(), this.getHeapAllocated(), this.getHeapInUse(), this.getHeapReleased(), this.getSystemMemory()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DebugInfo").append("{");
        b.append("BuildVersion:").append(this.getBuildVersion()).append(",");
        b.append("BuildDate:").append(this.getBuildDate()).append(",");
        b.append("HeapAllocated:").append(this.getHeapAllocated()).append(",");
        b.append("HeapInUse:").append(this.getHeapInUse()).append(",");
        b.append("HeapReleased:").append(this.getHeapReleased()).append(",");
        // Every field, the last included, is followed by a comma, giving for example
        // DebugInfo{BuildVersion:x,...,SystemMemory:0.0,}.
        b.append("SystemMemory:").append(this.getSystemMemory()).append(",");
        return b.append("}").toString();
    }
}
