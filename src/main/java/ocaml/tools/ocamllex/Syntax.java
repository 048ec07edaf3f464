package ocaml.tools.ocamllex;

import java.util.*;

import org.ocamljava.runtime.values.Value;

// A parsed definition; a missing chunk is null.
record Syntax(Syntax.Chunk header, List<Syntax.Entry> entries, Syntax.Chunk trailer) {
	/**
	 * Shared by all empty expressions; it has no positions.
	 */
	static final Regexp EMPTY = new Regexp('e', null, null, null);

	/**
	 * A record cannot extend Module, so it gives its own unit.
	 */
	public static Value entry() {
		return Value.UNIT;
	}

	// The text between two braces.
	record Chunk(int start, int end) {
	}

	// A rule entry; case i is regexps[i] with actions[i].
	record Entry(String name, List<String> args, boolean shortest, List<Regexp> regexps, List<Chunk> actions) {
	}

	// Kinds: 'c' chars, 'e' empty, 's' sequence, 'a' alternative, '*' repeated left.
	record Regexp(char kind, BitSet chars, Regexp left, Regexp right) {
		Regexp(final BitSet chars) {
			this('c', chars, null, null);
		}
	}

	// An error in the definition at an offset.
	static final class Error extends RuntimeException {
		/**
		 * An offset into the source, turned into line and character for the message.
		 */
		final int offset;

		Error(final int offset, final String message) {
			super(message);
			this.offset = offset;
		}
	}
}
