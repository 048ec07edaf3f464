package ocaml.tools.ocamllex;

import java.util.*;

// Numbers the states in the order they are found.
final class Table extends Module {
	final List<BitSet> states = new ArrayList<>();
	private final Map<BitSet, Integer> numbers = new HashMap<>();

	// The number of a state.
	int number(final BitSet state) {
		// BitSet compares by content, so equal sets share one number; a set must not change once
		// added.
		return numbers.computeIfAbsent(state, added -> {
			states.add(added);
			return states.size() - 1;
		});
	}
}
