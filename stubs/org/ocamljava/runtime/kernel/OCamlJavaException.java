// Stand-in for the runtime's OCamlJavaException: an exit code.
package org.ocamljava.runtime.kernel;

public final class OCamlJavaException extends Exception {
	public final int code;

	public OCamlJavaException(final int code) {
		super("exit code " + code);
		this.code = code;
	}
}
