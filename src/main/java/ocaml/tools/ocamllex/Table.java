package ocaml.tools.ocamllex;

import java.util.*;

// Numbers the states of the automaton, sets of positions, in the order they are found.
final class Table extends Module {
	final List<BitSet> states = new ArrayList<>();
	private final Map<BitSet, Integer> numbers = new HashMap<>();

	// The number of a state, the next one when it is new.
	int number(final BitSet state) {
		return numbers.computeIfAbsent(state, added -> {
			states.add(added);
			return states.size() - 1;
		});
	}
}
