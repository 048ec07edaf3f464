package ocaml.tools.ocamllex;

import java.util.BitSet;

import org.ocamljava.runtime.values.Value;

// Character sets over 0..256, where 256 stands for the end of input.
final class Cset {
	public static Value entry() {
		return Value.UNIT;
	}

	// The characters from one code to another, both included; none when the second comes first.
	static BitSet of(final int from, final int to) {
		final BitSet set = new BitSet();
		set.set(from, Math.max(from, to + 1));
		return set;
	}
}
