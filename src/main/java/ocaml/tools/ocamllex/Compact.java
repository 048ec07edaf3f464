package ocaml.tools.ocamllex;

import java.util.Arrays;

// Packs the moves into the tables of Lexing.engine.
final class Compact extends Module {
	final int[] base, backtrk, defaults;
	// As many as 16-bit offsets address.
	int[] trans = new int[0x8000], check = new int[0x8000];

	Compact(final Lexgen automaton) {
		int states = automaton.moves.size();
		base = new int[states];
		backtrk = new int[states];
		defaults = new int[states];
		// -1 marks a free slot, as state numbers are never negative.
		Arrays.fill(check, -1);
		int size = 0;
		for (int s = 0; s < states; s++) {
			int[] moves = automaton.moves.get(s);
			backtrk[s] = automaton.actions.get(s);
			// A state without moves keeps this negative base and -base-1 gives its action back:
			// action 1 gives -2.
			base[s] = -backtrk[s] - 1;
			defaults[s] = -1;
			if (moves == null) continue;
			// The most frequent move is the default; the others go at the first base that fits.
			int[] count = new int[states + 1];
			for (int target : moves) if (++count[target + 1] > count[defaults[s] + 1]) defaults[s] = target;
			int b = 0;
			for (int c = 0; c < 257; c++) {
				// A clash moves the base on by one and restarts the scan at character 0.
				if (moves[c] != defaults[s] && check[b + c] >= 0) {
					if (++b + 257 > check.length) throw new Syntax.Error(0, "the automaton is too big for its tables");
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
			// The tables are cut to the last slot any base reaches.
			size = Math.max(size, b + 257);
		}
		trans = Arrays.copyOf(trans, size);
		check = Arrays.copyOf(check, size);
	}
}
