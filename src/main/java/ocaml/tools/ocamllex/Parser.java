/*
 * Parses the definition by recursive descent over the Lexer's one current token. definition reads
 * the header, let-bound names, rule entries and trailer into a Syntax. alternative, postfix and
 * atom build Regexp trees with alternation binding loosest, then concatenation, then the postfix
 * operators. accept is the only method that advances the lexer; expect and take go through it.
 */
package ocaml.tools.ocamllex;

import java.util.*;

import ocaml.tools.ocamllex.Syntax.Regexp;

// Parses a lexer definition from its tokens.
final class Parser extends Module {
	/**
	 * Token kinds that can begin an atom; seeing one after a postfix continues the concatenation.
	 */
	private static final List<String> ATOMS = List.of("char", "_", "eof", "string", "[", "(", "ident");
	private final Lexer lexer;
	/**
	 * A name must be let-bound before use, and each use gets the same Regexp object.
	 */
	private final Map<String, Regexp> names = new HashMap<>();

	Parser(final Lexer lexer) {
		this.lexer = lexer;
		// Reads the first token so lexer.kind is set before definition starts.
		lexer.next();
	}

	// [{header}] {let} rule NAME {ARG} = parse|shortest cases {and ...} [{trailer}]
	Syntax definition() {
		// The chunk is read before accept, which moves on and resets it; without a leading "{" the
		// header is null.
		Syntax.Chunk header = lexer.chunk;
		accept("{");
		while (accept("let")) {
			String name = take("ident");
			expect("=");
			names.put(name, alternative());
		}
		expect("rule");
		List<Syntax.Entry> entries = new ArrayList<>();
		do {
			String name = take("ident");
			List<String> args = new ArrayList<>();
			while (lexer.kind.equals("ident")) args.add(take("ident"));
			expect("=");
			boolean shortest = accept("shortest");
			if (!shortest) expect("parse");
			accept("|");
			Syntax.Entry entry = new Syntax.Entry(name, args, shortest, new ArrayList<>(), new ArrayList<>());
			do {
				entry.regexps().add(alternative());
				// Saved before expect("{") moves past the action's token.
				entry.actions().add(lexer.chunk);
				expect("{");
			} while (accept("|"));
			entries.add(entry);
		} while (accept("and"));
		Syntax.Chunk trailer = lexer.chunk;
		accept("{");
		// The "" kind marks end of input, so any leftover token is a syntax error.
		expect("");
		return new Syntax(header, entries, trailer);
	}

	// Alternatives of sequences.
	private Regexp alternative() {
		Regexp alternative = null;
		do {
			Regexp sequence = postfix();
			while (ATOMS.contains(lexer.kind)) sequence = new Regexp('s', null, sequence, postfix());
			alternative = alternative == null ? sequence : new Regexp('a', null, alternative, sequence);
		} while (accept("|"));
		return alternative;
	}

	// An atom with * + ? or # set.
	private Regexp postfix() {
		// Offset of the left operand, kept for the error if '#' finds no character set.
		int start = lexer.start;
		Regexp regexp = atom();
		while (true) {
			if (accept("*")) regexp = new Regexp('*', null, regexp, null);
			else if (accept("+")) regexp = new Regexp('s', null, regexp, new Regexp('*', null, regexp, null));
			else if (accept("?")) regexp = new Regexp('a', null, regexp, Syntax.EMPTY);
			else if (accept("#")) {
				// Cloned because set returns the Regexp's own BitSet, which a let-bound name may
				// share; andNot on it would change that name.
				BitSet chars = (BitSet) set(start, regexp).clone();
				// The right operand is a single atom, so 'a' # 'b' 'c' subtracts only 'b'.
				chars.andNot(set(lexer.start, atom()));
				regexp = new Regexp(chars);
			} else return regexp;
		}
	}

	// The characters of a set at an offset.
	private static BitSet set(final int start, final Regexp regexp) {
		if (regexp.kind() != 'c') throw new Syntax.Error(start, "character set expected");
		return regexp.chars();
	}

	// 'c' | _ | eof | "string" | [set] | [^set] | (regexp) | NAME
	private Regexp atom() {
		int start = lexer.start;
		String text = lexer.text;
		// _ covers 0..255 only, leaving out 256, the end-of-input code that eof matches.
		if (accept("_")) return new Regexp(Cset.of(0, 255));
		if (accept("eof")) return new Regexp(Cset.of(256, 256));
		// text was saved before accept replaced it. A literal becomes the sequence of its
		// characters, and "" gives EMPTY.
		if (accept("char") || accept("string")) return text.chars().mapToObj(c -> new Regexp(Cset.of(c, c))).reduce((left, right) -> new Regexp('s', null, left, right)).orElse(Syntax.EMPTY);
		if (accept("(")) {
			Regexp regexp = alternative();
			expect(")");
			return regexp;
		}
		if (accept("[")) {
			boolean complement = accept("^");
			BitSet chars = new BitSet();
			while (!accept("]")) {
				String string = lexer.text;
				if (accept("string")) string.chars().forEach(chars::set);
				else {
					int from = take("char").charAt(0);
					// A reversed range such as 'z'-'a' adds nothing, since Cset.of sets
					// from..max(from, to + 1).
					chars.or(Cset.of(from, accept("-") ? take("char").charAt(0) : from));
				}
			}
			// The flip covers 0..255 only, so a complemented set never holds end of input.
			if (complement) chars.flip(0, 256);
			return new Regexp(chars);
		}
		// take throws a syntax error first if the token is not an identifier; text holds its name.
		if (!names.containsKey(take("ident"))) throw new Syntax.Error(start, "unknown name " + text);
		return names.get(text);
	}

	// Passes a token of that kind, if any.
	private boolean accept(final String kind) {
		if (!lexer.kind.equals(kind)) return false;
		lexer.next();
		return true;
	}

	// Passes a token of that kind.
	private void expect(final String kind) {
		if (!accept(kind)) throw new Syntax.Error(lexer.start, "syntax error");
	}

	// Passes a token of that kind; returns its text.
	private String take(final String kind) {
		// Text is read before expect moves to the next token.
		String text = lexer.text;
		expect(kind);
		return text;
	}
}
