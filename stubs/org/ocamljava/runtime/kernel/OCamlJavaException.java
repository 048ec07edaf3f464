// Stand-in for the OCaml-Java runtime's OCamlJavaException: a program that ended with an exit code.
package org.ocamljava.runtime.kernel;

public final class OCamlJavaException extends Exception {
	public final int code;

	public OCamlJavaException(final int code) {
		super("exit code " + code);
		this.code = code;
	}
}
