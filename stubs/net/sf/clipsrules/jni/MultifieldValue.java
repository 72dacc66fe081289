/*
 * Stand-in for CLIPS's Java interface (net.sf.clipsrules.jni), which no registry serves:
 * it hands every call on to the real CLIPS interpreter, Debian's package clips.
 */
package net.sf.clipsrules.jni;

import java.util.List;

/** A multifield that CLIPS printed, such as <code>(&lt;Fact-3&gt;)</code>. */
public class MultifieldValue extends PrimitiveValue {
	private final List<PrimitiveValue> values;

	MultifieldValue(List<PrimitiveValue> values) {
		super(values);
		this.values = values;
	}

	public PrimitiveValue get(int index) {
		return values.get(index);
	}

	public int size() {
		return values.size();
	}
}
