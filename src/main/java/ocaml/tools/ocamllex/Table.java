package ocaml.tools.ocamllex;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ocamljava.runtime.values.Value;

// Numbers the states of the automaton, sets of positions, in the order they are found.
final class Table {
	final List<BitSet> states = new ArrayList<>();

	private final Map<BitSet, Integer> numbers = new HashMap<>();

	public static Value entry() {
		return Value.UNIT;
	}

	// The number of a state, the next one when it is new.
	int number(final BitSet state) {
		return numbers.computeIfAbsent(state, added -> {
			states.add(added);
			return states.size() - 1;
		});
	}
}
