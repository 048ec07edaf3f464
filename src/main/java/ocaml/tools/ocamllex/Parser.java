package ocaml.tools.ocamllex;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ocaml.tools.ocamllex.Syntax.Regexp;
import org.ocamljava.runtime.values.Value;

// Parses a lexer definition from the tokens of its lexer.
final class Parser {
	private static final List<String> ATOMS = List.of("char", "_", "eof", "string", "[", "(", "ident");

	private final Lexer lexer;

	// The regular expressions named by let.
	private final Map<String, Regexp> names = new HashMap<>();

	Parser(final Lexer lexer) {
		this.lexer = lexer;
		lexer.next();
	}

	public static Value entry() {
		return Value.UNIT;
	}

	// [{header}] {let NAME = regexp} rule entry {and entry} [{trailer}]
	Syntax definition() {
		final Syntax.Chunk header = lexer.chunk;
		accept("{");
		while (accept("let")) {
			final String name = ident();
			expect("=");
			names.put(name, alternative());
		}
		expect("rule");
		final List<Syntax.Entry> entries = new ArrayList<>();
		do {
			entries.add(rule());
		} while (accept("and"));
		final Syntax.Chunk trailer = lexer.chunk;
		accept("{");
		expect("");
		return new Syntax(header, entries, trailer);
	}

	// NAME {ARG} = parse|shortest ['|'] regexp {action} {'|' regexp {action}}
	private Syntax.Entry rule() {
		final String name = ident();
		final List<String> args = new ArrayList<>();
		while (lexer.kind.equals("ident")) {
			args.add(ident());
		}
		expect("=");
		final boolean shortest = accept("shortest");
		if (!shortest) {
			expect("parse");
		}
		accept("|");
		final List<Regexp> regexps = new ArrayList<>();
		final List<Syntax.Chunk> actions = new ArrayList<>();
		do {
			regexps.add(alternative());
			actions.add(lexer.chunk);
			expect("{");
		} while (accept("|"));
		return new Syntax.Entry(name, args, shortest, regexps, actions);
	}

	// sequence {'|' sequence}
	private Regexp alternative() {
		Regexp regexp = sequence();
		while (accept("|")) {
			regexp = new Regexp('a', regexp, sequence());
		}
		return regexp;
	}

	// postfix {postfix}
	private Regexp sequence() {
		Regexp regexp = postfix();
		while (ATOMS.contains(lexer.kind)) {
			regexp = new Regexp('s', regexp, postfix());
		}
		return regexp;
	}

	// difference {'*' | '+' | '?'}
	private Regexp postfix() {
		Regexp regexp = difference();
		while (true) {
			if (accept("*")) {
				regexp = new Regexp('*', regexp, null);
			} else if (accept("+")) {
				regexp = new Regexp('s', regexp, new Regexp('*', regexp, null));
			} else if (accept("?")) {
				regexp = new Regexp('a', regexp, Syntax.EMPTY);
			} else {
				return regexp;
			}
		}
	}

	// atom {'#' atom}, where both atoms are character sets
	private Regexp difference() {
		final int start = lexer.start;
		Regexp regexp = atom();
		while (accept("#")) {
			final BitSet chars = (BitSet) set(start, regexp).clone();
			chars.andNot(set(lexer.start, atom()));
			regexp = new Regexp(chars);
		}
		return regexp;
	}

	// The characters of a regular expression found at an offset, which must be a set.
	private static BitSet set(final int start, final Regexp regexp) {
		if (regexp.kind() != 'c') {
			throw new Syntax.Error(start, "character set expected");
		}
		return regexp.chars();
	}

	// 'c' | _ | eof | "string" | [set] | (regexp) | NAME
	private Regexp atom() {
		if (!ATOMS.contains(lexer.kind)) {
			throw new Syntax.Error(lexer.start, "syntax error");
		}
		final int start = lexer.start, value = lexer.value;
		final String kind = lexer.kind, text = lexer.text;
		lexer.next();
		switch (kind) {
		case "char":
			return new Regexp(Cset.of(value, value));
		case "_":
			return new Regexp(Cset.of(0, 255));
		case "eof":
			return new Regexp(Cset.of(256, 256));
		case "string":
			return text.chars().mapToObj(c -> new Regexp(Cset.of(c, c))).reduce((left, right) -> new Regexp('s', left, right)).orElse(Syntax.EMPTY);
		case "[":
			return chars();
		case "(":
			final Regexp regexp = alternative();
			expect(")");
			return regexp;
		default:
			if (!names.containsKey(text)) {
				throw new Syntax.Error(start, "unknown name " + text);
			}
			return names.get(text);
		}
	}

	// [^] {'c' | 'c'-'c' | "chars"} ]: the items of a set, complemented within 0..255 after ^
	private Regexp chars() {
		final boolean complement = accept("^");
		final BitSet chars = new BitSet();
		while (!accept("]")) {
			final int from = lexer.value;
			final String text = lexer.text;
			if (accept("string")) {
				text.chars().forEach(chars::set);
			} else {
				expect("char");
				if (accept("-")) {
					chars.or(Cset.of(from, lexer.value));
					expect("char");
				} else {
					chars.set(from);
				}
			}
		}
		if (complement) {
			chars.flip(0, 256);
		}
		return new Regexp(chars);
	}

	// Passes the current token if it has that kind.
	private boolean accept(final String kind) {
		if (!lexer.kind.equals(kind)) {
			return false;
		}
		lexer.next();
		return true;
	}

	// Passes the current token, which must have that kind.
	private void expect(final String kind) {
		if (!accept(kind)) {
			throw new Syntax.Error(lexer.start, "syntax error");
		}
	}

	// Passes an identifier and returns its name.
	private String ident() {
		final String name = lexer.text;
		expect("ident");
		return name;
	}
}
