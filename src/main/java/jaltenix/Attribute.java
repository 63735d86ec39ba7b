/*
 * Wraps a value held on the Go side behind a reference number, exposing an exists flag and a
 * string value. Every getter and setter is a native call, and equals, hashCode and toString are
 * built only from those two fields.
 */
package jaltenix;

import go.Seq;

import java.util.Arrays;

public final class Attribute implements Seq.Proxy {
    static {
        // Forces Jaltenix's static initializer, so the native library is loaded before __New or any
        // accessor runs.
        Jaltenix.touch();
    }

    /**
     * Registers one more use of this refnum with Seq and returns it, as the Seq.Proxy contract
     * requires.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    private final int refnum;
    
    /**
     * Adopts a refnum that already exists, while the public constructor gets a fresh one from
     * __New; both register it with Seq.trackGoRef.
     */
    Attribute(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Attribute() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    
    public final native boolean getExists();
    public final native void setExists(boolean v);
    
    public final native String getValue();
    public final native void setValue(String v);
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Attribute)) {
            return false;
        }
        Attribute that = (Attribute)o;
        boolean eq = true;
        eq = eq && this.getExists() == that.getExists();
        // Null-safe string comparison; since only field values are compared, two objects with
        // different refnums but equal Exists and Value are equal.
        eq = eq && (this.getValue() == null ? that.getValue() == null : this.getValue().equals(that.getValue()));
        return eq;
    }
    
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {this.getExists(), this.getValue()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Attribute").append("{");
        b.append("Exists:").append(this.getExists()).append(",");
        b.append("Value:").append(this.getValue()).append(",");
        return b.append("}").toString();
    }
}
