// Stand-in for the OCaml-Java runtime's Value: the value of a module.
package org.ocamljava.runtime.values;

public final class Value {
	// The value of the modules that have none.
	public static final Value UNIT = new Value();
}
