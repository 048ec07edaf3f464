/*
 * Turns the definition's text into tokens one at a time for Parser. Each next() skips blanks and
 * nested comments, then sets kind, text, start and chunk for one token. Keywords get their own
 * kind, quoted literals are unescaped into text, and a braced action becomes a Chunk of offsets,
 * not tokens. A punctuation character is its own kind, and end of input has kind "".
 */
package ocaml.tools.ocamllex;

import java.util.List;
import java.util.regex.*;

// Splits a definition into tokens.
final class Lexer extends Module {
	private static final Pattern IDENT = Pattern.compile("[A-Za-z_][A-Za-z0-9_']*");
	/**
	 * Group 1 is a one-character escape, group 2 three decimal digits, group 3 two hex digits.
	 */
	private static final Pattern ESCAPE = Pattern.compile("\\\\(?:([\\\\'\"ntbr ])|([0-9]{3})|x([0-9a-fA-F]{2}))");
	/**
	 * "_" is here because IDENT also matches it, so a lone underscore gets kind "_" while "_x"
	 * stays an ident.
	 */
	private static final List<String> KEYWORDS = List.of("rule", "and", "parse", "shortest", "let", "eof", "_", "as");
	private final String source;
	private int pos;
	// The current token.
	String kind, text;
	/**
	 * Offset where the current token begins, after skipped blanks, used for error positions.
	 */
	int start;
	/**
	 * Set only for a "{" token; null for every other kind.
	 */
	Syntax.Chunk chunk;

	Lexer(final String source) {
		this.source = source;
	}

	// Reads the next token.
	void next() {
		while (" \t\r\n\f".indexOf(at(pos)) >= 0 || source.startsWith("(*", pos)) pos = source.startsWith("(*", pos) ? comment(pos) : pos + 1;
		// start is taken after the skipping loop, so it points at the token itself, not at blanks
		// before it.
		Matcher ident = IDENT.matcher(source).region(start = pos, source.length());
		chunk = null;
		// At end of input text is left as it was.
		if (at(pos) < 0) kind = "";
		else if (ident.lookingAt()) {
			text = ident.group();
			pos = ident.end();
			kind = KEYWORDS.contains(text) ? text : "ident";
		} else if (at(pos) == '\'' || at(pos) == '"') {
			int quote = at(pos++);
			StringBuilder string = new StringBuilder();
			// Each character up to the closing quote is appended, an escape as the code it stands
			// for.
			for (kind = quote == '"' ? "string" : "char"; at(pos) != quote; string.append((char) (at(pos) == '\\' ? escape() : at(pos++)))) {
				// Reaching the end before the closing quote fails at the literal's start.
				if (at(pos) < 0) throw new Syntax.Error(start, quote == '"' ? "unterminated string" : "illegal character");
			}
			pos++;
			text = string.toString();
			// The length is checked after unescaping, so '\065' is one character and passes, while
			// 'ab' fails.
			if (quote == '\'' && text.length() != 1) throw new Syntax.Error(start, "illegal character");
		} else if (at(pos) == '{') {
			// The chunk spans the text strictly between the braces: it starts after '{' and ends
			// at the offset of the matching '}'.
			chunk = new Syntax.Chunk(pos + 1, action(pos + 1));
			pos = chunk.end() + 1;
			kind = "{";
		} else if ("=|[]^-*+?()#".indexOf(at(pos)) >= 0) kind = String.valueOf(source.charAt(pos++));
		else throw new Syntax.Error(start, "illegal character");
	}

	// The character at an offset, or -1.
	private int at(final int offset) {
		return offset < source.length() ? source.charAt(offset) : -1;
	}

	// Passes an escape; returns its code.
	private int escape() {
		Matcher escape = ESCAPE.matcher(source).region(pos, source.length());
		// pos is at the backslash here; no match gives 256, which the next check rejects. Decimal
		// digits can exceed 255, as \300 does, and fail the same way. For "\n", 'n' is at index 3
		// of the letters and maps to the newline at index 3 of the codes.
		int code = !escape.lookingAt() ? 256 : escape.group(2) != null ? Integer.parseInt(escape.group(2))
			: escape.group(3) != null ? Integer.parseInt(escape.group(3), 16) : "\\'\"\n\t\b\r ".charAt("\\'\"ntbr ".indexOf(escape.group(1)));
		if (code > 255) throw new Syntax.Error(pos, "illegal escape");
		pos = escape.end();
		return code;
	}

	// The offset after a comment.
	private int comment(final int open) {
		// Depth rises on each "(*" and falls on each "*)", so "(* (* *) *)" ends only after the
		// outer close; the error points at the opening.
		int depth = 0, i = open;
		do {
			if (i >= source.length()) throw new Syntax.Error(open, "unterminated comment");
			depth += source.startsWith("(*", i) ? 1 : source.startsWith("*)", i) ? -1 : 0;
			// Delimiters are passed two characters at a time, so in "(*)" the star is not read
			// again as part of "*)".
			i += source.startsWith("(*", i) || source.startsWith("*)", i) ? 2 : 1;
		} while (depth > 0);
		return i;
	}

	// The offset of a chunk's closing brace.
	private int action(int i) {
		// Braces nest, and braces inside strings, comments and character literals are not counted.
		// A quote followed by a backslash jumps to the next quote at least three characters on, or
		// stays if there is none. A quote two characters before another passes a plain 'x'.
		// Otherwise the quote is passed alone, as in 'a.
		for (int depth = 0; at(i) != '}' || depth > 0; i++) {
			if (at(i) < 0) throw new Syntax.Error(start, "unterminated action");
			else if (at(i) == '{' || at(i) == '}') depth += at(i) == '{' ? 1 : -1;
			else if (at(i) == '"') while (at(++i) != '"' && at(i) >= 0) i += at(i) == '\\' ? 1 : 0;
			else if (source.startsWith("(*", i)) i = comment(i) - 1;
			else if (at(i) == '\'') i = at(i + 1) == '\\' ? Math.max(i, source.indexOf('\'', i + 3)) : at(i + 2) == '\'' ? i + 2 : i;
		}
		return i;
	}
}
