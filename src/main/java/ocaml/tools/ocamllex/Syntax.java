package ocaml.tools.ocamllex;

import java.util.BitSet;
import java.util.List;

import org.ocamljava.runtime.values.Value;

// A parsed lexer definition: the header, the entries and the trailer, chunks null when absent.
record Syntax(Syntax.Chunk header, List<Syntax.Entry> entries, Syntax.Chunk trailer) {
	// The regular expression that matches the empty string.
	static final Regexp EMPTY = new Regexp('e', null, null);

	public static Value entry() {
		return Value.UNIT;
	}

	// The source text between two braces, by its offsets.
	record Chunk(int start, int end) {
	}

	// A rule entry; its cases, numbered from 0, are its regular expressions with their actions.
	record Entry(String name, List<String> args, boolean shortest, List<Regexp> regexps, List<Chunk> actions) {
	}

	// A regular expression: 'c' a character set, 'e' empty, 's' a sequence, 'a' an alternative,
	// '*' a repetition of its left part.
	record Regexp(char kind, BitSet chars, Regexp left, Regexp right) {
		Regexp(final BitSet chars) {
			this('c', chars, null, null);
		}

		Regexp(final char kind, final Regexp left, final Regexp right) {
			this(kind, null, left, right);
		}
	}

	// An error in the definition, at an offset of the source.
	static final class Error extends RuntimeException {
		final int offset;

		Error(final int offset, final String message) {
			super(message);
			this.offset = offset;
		}
	}
}
