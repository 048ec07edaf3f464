package ocaml.tools.ocamllex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import ocaml.tools.ocamllex.Syntax.Regexp;
import org.ocamljava.runtime.values.Value;

// Builds the deterministic automaton of all entries from the positions of their expressions. A
// position is a character set of an expression, or the end of case i, the set {257 + i}. A state is
// a set of positions.
final class Lexgen {
	final Table table = new Table();

	// Each state's action: the lowest case whose end it holds, or -1.
	final List<Integer> actions = new ArrayList<>();

	// Each state's target for each character 0..256 (-1 for no move), or null when it performs its
	// action at once.
	final List<int[]> moves = new ArrayList<>();

	// Each entry's initial state.
	final int[] initials;

	// Each position's characters, and the positions that can follow it.
	private final List<BitSet> chars = new ArrayList<>(), follow = new ArrayList<>();

	Lexgen(final Syntax definition) {
		initials = new int[definition.entries().size()];
		for (int e = 0; e < initials.length; e++) {
			final Syntax.Entry entry = definition.entries().get(e);
			final BitSet start = new BitSet();
			for (int i = 0; i < entry.regexps().size(); i++) {
				start.or(positions(new Regexp('s', entry.regexps().get(i), new Regexp(Cset.of(257 + i, 257 + i))))[0]);
			}
			initials[e] = table.number(start);
			while (moves.size() < table.states.size()) {
				state(table.states.get(moves.size()), entry.shortest());
			}
		}
	}

	public static Value entry() {
		return Value.UNIT;
	}

	// Finds the action and the moves of the next state, numbering the states it moves to. Longest
	// match: a state with an action performs it at once when it has no move; shortest: always.
	private void state(final BitSet state, final boolean shortest) {
		final int action = state.stream().map(p -> chars.get(p).nextSetBit(257)).filter(end -> end > 0).findFirst().orElse(256) - 257;
		int[] targets = null;
		if (action < 0 || !shortest) {
			targets = new int[257];
			for (int c = 0; c < 257; c++) {
				final BitSet next = new BitSet();
				for (int p = state.nextSetBit(0); p >= 0; p = state.nextSetBit(p + 1)) {
					if (chars.get(p).get(c)) {
						next.or(follow.get(p));
					}
				}
				targets[c] = next.isEmpty() ? -1 : table.number(next);
			}
			if (action >= 0 && Arrays.stream(targets).allMatch(target -> target < 0)) {
				targets = null;
			}
		}
		actions.add(action);
		moves.add(targets);
	}

	// Numbers the positions of a regular expression and lets each be followed by those that can
	// come next inside it; returns its first and its last positions.
	private BitSet[] positions(final Regexp regexp) {
		switch (regexp.kind()) {
		case 'c':
			final BitSet position = new BitSet();
			position.set(chars.size());
			chars.add(regexp.chars());
			follow.add(new BitSet());
			return new BitSet[] {position, position};
		case 's':
		case 'a':
			final BitSet[] left = positions(regexp.left()), right = positions(regexp.right());
			final boolean alternative = regexp.kind() == 'a';
			if (!alternative) {
				left[1].stream().forEach(p -> follow.get(p).or(right[0]));
			}
			return new BitSet[] {union(left[0], alternative || nullable(regexp.left()) ? right[0] : new BitSet()), union(right[1], alternative || nullable(regexp.right()) ? left[1] : new BitSet())};
		case '*':
			final BitSet[] inner = positions(regexp.left());
			inner[1].stream().forEach(p -> follow.get(p).or(inner[0]));
			return inner;
		default:
			return new BitSet[] {new BitSet(), new BitSet()};
		}
	}

	// Whether a regular expression matches the empty string.
	private static boolean nullable(final Regexp regexp) {
		return switch (regexp.kind()) {
		case 'c' -> false;
		case 's' -> nullable(regexp.left()) && nullable(regexp.right());
		case 'a' -> nullable(regexp.left()) || nullable(regexp.right());
		default -> true;
		};
	}

	// The union of two sets, as a new set.
	private static BitSet union(final BitSet first, final BitSet second) {
		final BitSet union = (BitSet) first.clone();
		union.or(second);
		return union;
	}
}
