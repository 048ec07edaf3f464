package ocaml.tools.ocamllex;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ocamljava.runtime.values.Value;

// Splits a lexer definition into tokens. A token's kind is "ident", a keyword, "char", "string",
// "{" for a chunk, a symbol, or "" at the end of the source.
final class Lexer {
	private static final Pattern IDENT = Pattern.compile("[A-Za-z_][A-Za-z0-9_']*");

	private static final Pattern ESCAPE = Pattern.compile("\\\\(?:([\\\\'\"ntbr ])|([0-9]{3})|x([0-9a-fA-F]{2}))");

	private static final List<String> KEYWORDS = List.of("rule", "and", "parse", "shortest", "let", "eof", "_", "as");

	private final String source;

	private int pos;

	// The current token: its kind, its start offset, its name or string, its character's code and
	// its chunk.
	String kind, text;

	int start, value;

	Syntax.Chunk chunk;

	Lexer(final String source) {
		this.source = source;
	}

	public static Value entry() {
		return Value.UNIT;
	}

	// Reads the next token, past white space and comments.
	void next() {
		while (" \t\r\n\f".indexOf(at(pos)) >= 0 || source.startsWith("(*", pos)) {
			pos = source.startsWith("(*", pos) ? comment(pos) : pos + 1;
		}
		start = pos;
		chunk = null;
		final Matcher ident = IDENT.matcher(source).region(pos, source.length());
		if (at(pos) < 0) {
			kind = "";
		} else if (ident.lookingAt()) {
			text = ident.group();
			pos = ident.end();
			kind = KEYWORDS.contains(text) ? text : "ident";
		} else if (at(pos) == '\'') {
			value = at(++pos) == '\\' ? escape() : at(pos++);
			if (value < 0 || at(pos++) != '\'') {
				throw new Syntax.Error(start, "illegal character");
			}
			kind = "char";
		} else if (at(pos) == '"') {
			final StringBuilder string = new StringBuilder();
			for (pos++; at(pos) != '"'; string.append((char) (at(pos) == '\\' ? escape() : at(pos++)))) {
				if (at(pos) < 0) {
					throw new Syntax.Error(start, "unterminated string");
				}
			}
			pos++;
			text = string.toString();
			kind = "string";
		} else if (at(pos) == '{') {
			chunk = new Syntax.Chunk(pos + 1, action(pos + 1));
			pos = chunk.end() + 1;
			kind = "{";
		} else if ("=|[]^-*+?()#".indexOf(at(pos)) >= 0) {
			kind = String.valueOf(source.charAt(pos++));
		} else {
			throw new Syntax.Error(start, "illegal character");
		}
	}

	// The character at an offset, or -1 past the end.
	private int at(final int offset) {
		return offset < source.length() ? source.charAt(offset) : -1;
	}

	// Passes the escape at pos and returns its character's code.
	private int escape() {
		final int backslash = pos;
		final Matcher escape = ESCAPE.matcher(source).region(pos, source.length());
		if (escape.lookingAt()) {
			pos = escape.end();
			final int code = escape.group(1) != null ? "\\'\"\n\t\b\r ".charAt("\\'\"ntbr ".indexOf(escape.group(1)))
				: escape.group(2) != null ? Integer.parseInt(escape.group(2)) : Integer.parseInt(escape.group(3), 16);
			if (code < 256) {
				return code;
			}
		}
		throw new Syntax.Error(backslash, "illegal escape");
	}

	// The offset after the comment that opens at an offset, past the comments nested in it.
	private int comment(final int open) {
		int depth = 0, i = open;
		do {
			if (i >= source.length()) {
				throw new Syntax.Error(open, "unterminated comment");
			}
			depth += source.startsWith("(*", i) ? 1 : source.startsWith("*)", i) ? -1 : 0;
			i += source.startsWith("(*", i) || source.startsWith("*)", i) ? 2 : 1;
		} while (depth > 0);
		return i;
	}

	// The offset of the brace that closes the chunk from an offset, past nested braces, strings,
	// character literals and comments.
	private int action(int i) {
		for (int depth = 0; at(i) != '}' || depth > 0; i++) {
			if (at(i) < 0) {
				throw new Syntax.Error(start, "unterminated action");
			} else if (at(i) == '{' || at(i) == '}') {
				depth += at(i) == '{' ? 1 : -1;
			} else if (at(i) == '"') {
				for (i++; at(i) != '"' && at(i) >= 0; i += at(i) == '\\' ? 2 : 1) {
				}
			} else if (source.startsWith("(*", i)) {
				i = comment(i) - 1;
			} else if (at(i) == '\'') {
				i = at(i + 1) == '\\' ? Math.max(i, source.indexOf('\'', i + 3)) : at(i + 2) == '\'' ? i + 2 : i;
			}
		}
		return i;
	}
}
