// Stand-in for the OCaml-Java runtime's OCamlJavaException: a program that ended with an exit code.
package org.ocamljava.runtime.kernel;

public final class OCamlJavaException extends Exception {
	private final int code;

	public OCamlJavaException(final int code) {
		super("exit code " + code);
		this.code = code;
	}

	// The exit code with which the program ended.
	public int getCode() {
		return code;
	}
}
