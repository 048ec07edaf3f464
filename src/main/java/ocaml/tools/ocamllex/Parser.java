package ocaml.tools.ocamllex;

import java.util.*;

import ocaml.tools.ocamllex.Syntax.Regexp;
// Parses a lexer definition from the tokens of its lexer.
final class Parser extends Module {
	private static final List<String> ATOMS = List.of("char", "_", "eof", "string", "[", "(", "ident");
	private final Lexer lexer;
	private final Map<String, Regexp> names = new HashMap<>();

	Parser(final Lexer lexer) {
		this.lexer = lexer;
		lexer.next();
	}

	// [{header}] {let NAME = regexp} rule NAME {ARG} = parse|shortest ['|'] regexp {action}
	// {'|' regexp {action}} {and NAME ...} [{trailer}]
	Syntax definition() {
		final Syntax.Chunk header = lexer.chunk;
		accept("{");
		while (accept("let")) {
			final String name = take("ident");
			expect("=");
			names.put(name, alternative());
		}
		expect("rule");
		final List<Syntax.Entry> entries = new ArrayList<>();
		do {
			final String name = take("ident");
			final List<String> args = new ArrayList<>();
			while (lexer.kind.equals("ident")) args.add(take("ident"));
			expect("=");
			final boolean shortest = accept("shortest");
			if (!shortest) expect("parse");
			accept("|");
			final Syntax.Entry entry = new Syntax.Entry(name, args, shortest, new ArrayList<>(), new ArrayList<>());
			do {
				entry.regexps().add(alternative());
				entry.actions().add(lexer.chunk);
				expect("{");
			} while (accept("|"));
			entries.add(entry);
		} while (accept("and"));
		final Syntax.Chunk trailer = lexer.chunk;
		accept("{");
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

	// An atom followed by * + ? or by # and a set, where the atom must be a set too.
	private Regexp postfix() {
		final int start = lexer.start;
		Regexp regexp = atom();
		while (true) {
			if (accept("*")) regexp = new Regexp('*', null, regexp, null);
			else if (accept("+")) regexp = new Regexp('s', null, regexp, new Regexp('*', null, regexp, null));
			else if (accept("?")) regexp = new Regexp('a', null, regexp, Syntax.EMPTY);
			else if (accept("#")) {
				final BitSet chars = (BitSet) set(start, regexp).clone();
				chars.andNot(set(lexer.start, atom()));
				regexp = new Regexp(chars);
			} else return regexp;
		}
	}

	// The characters of an expression at an offset, which must be a set.
	private static BitSet set(final int start, final Regexp regexp) {
		if (regexp.kind() != 'c') throw new Syntax.Error(start, "character set expected");
		return regexp.chars();
	}

	// 'c' | _ | eof | "string" | [set] | [^set] | (regexp) | NAME
	private Regexp atom() {
		final int start = lexer.start;
		final String text = lexer.text;
		if (accept("_")) return new Regexp(Cset.of(0, 255));
		if (accept("eof")) return new Regexp(Cset.of(256, 256));
		if (accept("char") || accept("string")) return text.chars().mapToObj(c -> new Regexp(Cset.of(c, c))).reduce((left, right) -> new Regexp('s', null, left, right)).orElse(Syntax.EMPTY);
		if (accept("(")) {
			final Regexp regexp = alternative();
			expect(")");
			return regexp;
		}
		if (accept("[")) {
			final boolean complement = accept("^");
			final BitSet chars = new BitSet();
			while (!accept("]")) {
				final String string = lexer.text;
				if (accept("string")) string.chars().forEach(chars::set);
				else {
					final int from = take("char").charAt(0);
					chars.or(Cset.of(from, accept("-") ? take("char").charAt(0) : from));
				}
			}
			if (complement) chars.flip(0, 256);
			return new Regexp(chars);
		}
		if (!names.containsKey(take("ident"))) throw new Syntax.Error(start, "unknown name " + text);
		return names.get(text);
	}

	// Passes the current token if it has that kind.
	private boolean accept(final String kind) {
		if (!lexer.kind.equals(kind)) return false;
		lexer.next();
		return true;
	}

	// Passes the current token, which must have that kind.
	private void expect(final String kind) {
		if (!accept(kind)) throw new Syntax.Error(lexer.start, "syntax error");
	}

	// Passes a token of that kind and returns its text.
	private String take(final String kind) {
		final String text = lexer.text;
		expect(kind);
		return text;
	}
}
