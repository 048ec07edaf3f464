package ocaml.tools.ocamllex;

import java.util.BitSet;

// Character sets over 0..256, where 256 is the end of input.
final class Cset extends Module {
	// The characters from one code to another.
	static BitSet of(final int from, final int to) {
		BitSet set = new BitSet();
		// When to is below from, the set is empty rather than an error.
		set.set(from, Math.max(from, to + 1));
		return set;
	}
}
