/*
 * Fills Common's buffer with the generated OCaml module. It writes the header chunk, then a record
 * of Lexing tables encoded as strings. Then comes one function per rule entry, which loops on
 * Lexing.engine and dispatches on the returned case number to the copied action, and last the
 * trailer. Entries are matched to automaton.initials by index.
 */
package ocaml.tools.ocamllex;

// Writes the lexer with tables for Lexing.engine.
final class Output extends Module {
	static void output(final Common common, final Syntax definition, final Lexgen automaton, final Compact tables) {
		StringBuilder out = common.out;
		common.copy(definition.header());
		out.append("let __ocaml_lex_tables = {\n");
		// Arrays line up with names by index; the last six tables are written empty.
		int[][] values = {tables.base, tables.backtrk, tables.defaults, tables.trans, tables.check, {}, {}, {}, {}, {}, {}};
		String[] names = "base backtrk default trans check base_code backtrk_code default_code trans_code check_code code".split(" ");
		// Each value becomes two decimal escapes, low byte first; -2 gives "\254\255".
		for (int t = 0; t < names.length; t++) {
			out.append("  Lexing.lex_").append(names[t]).append(" = \"");
			// 16-bit signed little-endian numbers
			for (int value : values[t]) out.append(String.format("\\%03d\\%03d", value & 255, value >> 8 & 255));
			out.append("\";\n");
		}
		out.append("}\n\n");
		for (int i = 0; i < automaton.initials.length; i++) {
			Syntax.Entry entry = definition.entries().get(i);
			// The first entry opens a let rec and the others follow with and, so entries can call
			// each other.
			out.append(i == 0 ? "let rec " : "and ").append(entry.name());
			entry.args().forEach(arg -> out.append(' ').append(arg));
			out.append(" lexbuf =\n  let rec __ocaml_lex_loop __ocaml_lex_state =\n    match Lexing.engine __ocaml_lex_tables __ocaml_lex_state lexbuf with\n");
			for (int c = 0; c < entry.actions().size(); c++) {
				// Case c is the index of the entry's regexp, the same number Lexgen stores as a
				// state's action.
				out.append("  | ").append(c).append(" ->\n(\n");
				common.copy(entry.actions().get(c));
				out.append(")\n");
			}
			// A negative result: refill, then go on from it.
			out.append("  | __ocaml_lex_state -> lexbuf.Lexing.refill_buff lexbuf;\n    __ocaml_lex_loop __ocaml_lex_state\n  in __ocaml_lex_loop ")
				.append(automaton.initials[i]).append("\n\n");
		}
		common.copy(definition.trailer());
	}
}
