/*
 * Stand-in for CLIPS's Java interface (net.sf.clipsrules.jni), which no registry serves:
 * it hands every call on to the real CLIPS interpreter, Debian's package clips.
 */
package net.sf.clipsrules.jni;

/** A value that CLIPS printed: an integer as a Long, any other atom as its text. */
public class PrimitiveValue {
	private final Object value;

	PrimitiveValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean isInteger() {
		return value instanceof Long;
	}
}
