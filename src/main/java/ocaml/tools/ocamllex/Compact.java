package ocaml.tools.ocamllex;

import java.util.Arrays;

import org.ocamljava.runtime.values.Value;

// Packs the moves of the automaton into the tables that Lexing.engine reads: a state's most
// frequent move is its default, and its other moves go into trans and check at the first base
// where their slots are free.
final class Compact {
	// The entries that 16-bit table offsets can address.
	private static final int SIZE = 0x8000;

	final int[] base, backtrk, defaults;

	int[] trans = new int[SIZE], check = new int[SIZE];

	Compact(final Lexgen automaton) {
		final int states = automaton.moves.size();
		base = new int[states];
		backtrk = new int[states];
		defaults = new int[states];
		Arrays.fill(check, -1);
		int size = 0;
		for (int s = 0; s < states; s++) {
			final int[] moves = automaton.moves.get(s);
			backtrk[s] = automaton.actions.get(s);
			defaults[s] = moves == null ? -1 : defaultMove(moves);
			base[s] = -backtrk[s] - 1;
			if (moves != null) {
				int b = 0;
				for (int c = 0; c < 257; c++) {
					if (moves[c] != defaults[s] && check[b + c] >= 0) {
						if (++b + 257 > SIZE) {
							throw new Syntax.Error(0, "the automaton is too big for its tables");
						}
						c = -1;
					}
				}
				for (int c = 0; c < 257; c++) {
					if (moves[c] != defaults[s]) {
						check[b + c] = s;
						trans[b + c] = moves[c];
					}
				}
				base[s] = b;
				size = Math.max(size, b + 257);
			}
		}
		trans = Arrays.copyOf(trans, size);
		check = Arrays.copyOf(check, size);
	}

	public static Value entry() {
		return Value.UNIT;
	}

	// A state's most frequent move.
	static int defaultMove(final int[] moves) {
		final int[] count = new int[Arrays.stream(moves).max().getAsInt() + 2];
		int most = -1;
		for (final int target : moves) {
			if (++count[target + 1] > count[most + 1]) {
				most = target;
			}
		}
		return most;
	}
}
