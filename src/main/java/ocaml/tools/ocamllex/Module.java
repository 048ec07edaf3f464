package ocaml.tools.ocamllex;

import org.ocamljava.runtime.values.Value;

// A module whose top level has no value to give.
abstract class Module {
	/**
	 * Subclasses inherit this, so a module's top level gives unit; Main declares its own.
	 */
	public static Value entry() {
		return Value.UNIT;
	}
}
