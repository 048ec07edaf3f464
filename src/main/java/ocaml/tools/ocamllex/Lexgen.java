package ocaml.tools.ocamllex;

import java.util.*;

import ocaml.tools.ocamllex.Syntax.Regexp;

// The automaton: a state is a set of positions, each a character set or the end {257 + case}.
final class Lexgen extends Module {
	final Table table = new Table();
	// Each state's action or -1, and targets (-1: none) or null to perform at once.
	final List<Integer> actions = new ArrayList<>();
	final List<int[]> moves = new ArrayList<>();
	/**
	 * The start state of each entry.
	 */
	final int[] initials;
	// Each position's characters and followers.
	private final List<BitSet> chars = new ArrayList<>(), follow = new ArrayList<>();

	Lexgen(final Syntax definition) {
		initials = new int[definition.entries().size()];
		for (int e = 0; e < initials.length; e++) {
			Syntax.Entry entry = definition.entries().get(e);
			BitSet start = new BitSet();
			// Each case ends in its own end position 257 + case, which tells which case a state
			// accepts.
			for (int i = 0; i < entry.regexps().size(); i++) start.or(positions(new Regexp('s', null, entry.regexps().get(i), new Regexp(Cset.of(257 + i, 257 + i))))[0]);
			initials[e] = table.number(start);
			// Table numbers each new set as it is found, so this runs until every state of the
			// entry has its moves.
			for (int s = moves.size(); s < table.states.size(); s++) {
				BitSet state = table.states.get(s);
				// Positions are numbered case by case, so the first end found is the lowest case:
				// on equal length "if" wins over an identifier.
				int action = state.stream().map(p -> chars.get(p).nextSetBit(257)).filter(end -> end > 0).findFirst().orElse(256) - 257;
				int[] targets = null;
				// A shortest entry takes no moves from a state that accepts.
				if (action < 0 || !entry.shortest()) {
					targets = new int[257];
					// Character 256 is end of input.
					for (int c = 0; c < 257; c++) {
						BitSet next = new BitSet();
						for (int p = state.nextSetBit(0); p >= 0; p = state.nextSetBit(p + 1)) if (chars.get(p).get(c)) next.or(follow.get(p));
						targets[c] = next.isEmpty() ? -1 : table.number(next);
					}
					// An accepting state with nowhere to go performs its action at once.
					if (action >= 0 && Arrays.stream(targets).allMatch(target -> target < 0)) targets = null;
				}
				actions.add(action);
				moves.add(targets);
			}
		}
	}

	// Numbers and links positions; returns the first and last ones.
	private BitSet[] positions(final Regexp regexp) {
		// Every use of an expression gets fresh positions, so a name used twice is numbered twice.
		if (regexp.kind() == 'c') {
			BitSet position = new BitSet();
			position.set(chars.size());
			chars.add(regexp.chars());
			follow.add(new BitSet());
			return new BitSet[] {position, position};
		}
		BitSet[] left = regexp.left() == null ? new BitSet[] {new BitSet(), new BitSet()} : positions(regexp.left());
		// For '*' and empty, right is left, so '*' links its last positions back to its first.
		BitSet[] right = regexp.right() == null ? left : positions(regexp.right());
		// Alternatives add no followers.
		if (regexp.kind() != 'a') left[1].stream().forEach(p -> follow.get(p).or(right[0]));
		if (regexp.kind() != 's') return new BitSet[] {union(left[0], right[0]), union(left[1], right[1])};
		// A sequence's first positions take the right's first when the left can be empty, and its
		// last take the left's last when the right can.
		return new BitSet[] {union(left[0], nullable(regexp.left()) ? right[0] : null), union(right[1], nullable(regexp.right()) ? left[1] : null)};
	}

	// Whether an expression matches the empty string.
	private static boolean nullable(final Regexp regexp) {
		// Empty and '*' match the empty string; a set, even an empty one, never does.
		return regexp.kind() == 's' ? nullable(regexp.left()) && nullable(regexp.right())
			: regexp.kind() == 'a' ? nullable(regexp.left()) || nullable(regexp.right()) : regexp.kind() != 'c';
	}

	// The union of two sets, the second maybe null.
	private static BitSet union(final BitSet first, final BitSet second) {
		// The copy keeps sets that stay in use from being changed.
		BitSet union = (BitSet) first.clone();
		if (second != null) union.or(second);
		return union;
	}
}
