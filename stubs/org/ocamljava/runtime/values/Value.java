// Stand-in for the runtime's Value.
package org.ocamljava.runtime.values;

public final class Value {
	public static final Value UNIT = new Value();
}
