/*
 * Stand-in for CLIPS's Java interface (net.sf.clipsrules.jni), which no registry serves:
 * it hands every call on to the real CLIPS interpreter, Debian's package clips.
 */
package net.sf.clipsrules.jni;

public class CLIPSException extends Exception {
	private static final long serialVersionUID = 1L;

	public CLIPSException(String message) {
		super(message);
	}
}
