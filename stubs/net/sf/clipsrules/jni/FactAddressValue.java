/*
 * Stand-in for CLIPS's Java interface (net.sf.clipsrules.jni), which no registry serves:
 * it hands every call on to the real CLIPS interpreter, Debian's package clips.
 */
package net.sf.clipsrules.jni;

/** A fact that CLIPS printed as <code>&lt;Fact-N&gt;</code>; its slots are asked of CLIPS. */
public class FactAddressValue extends PrimitiveValue {
	private final Environment environment;
	private final long index;

	FactAddressValue(Environment environment, String text, long index) {
		super(text);
		this.environment = environment;
		this.index = index;
	}

	public PrimitiveValue getSlotValue(String slotName) throws CLIPSException {
		return environment.eval("(fact-slot-value " + index + " " + slotName + ")");
	}
}
