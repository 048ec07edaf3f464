package ocaml.tools.ocamllex;

import java.util.*;

import org.ocamljava.runtime.values.Value;

// A parsed lexer definition: the header, the entries and the trailer, chunks null when absent.
record Syntax(Syntax.Chunk header, List<Syntax.Entry> entries, Syntax.Chunk trailer) {
	static final Regexp EMPTY = new Regexp('e', null, null, null);

	public static Value entry() {
		return Value.UNIT;
	}

	// The source text between two braces, by its offsets.
	record Chunk(int start, int end) {
	}

	// A rule entry; its cases, numbered from 0, are its regular expressions with their actions.
	record Entry(String name, List<String> args, boolean shortest, List<Regexp> regexps, List<Chunk> actions) {
	}

	// 'c' a character set, 'e' empty, 's' a sequence, 'a' an alternative, '*' a repetition of left.
	record Regexp(char kind, BitSet chars, Regexp left, Regexp right) {
		Regexp(final BitSet chars) {
			this('c', chars, null, null);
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
