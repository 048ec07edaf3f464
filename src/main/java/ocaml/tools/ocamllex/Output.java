package ocaml.tools.ocamllex;

import org.ocamljava.runtime.values.Value;

// Writes the table-driven lexer: the header, the tables of Lexing.engine, one function per entry
// and the trailer.
final class Output {
	public static Value entry() {
		return Value.UNIT;
	}

	static void output(final Common common, final Syntax definition, final Lexgen automaton, final Compact tables) {
		common.copy(definition.header());
		common.out.append("let __ocaml_lex_tables = {\n");
		table(common.out, "base", tables.base);
		table(common.out, "backtrk", tables.backtrk);
		table(common.out, "default", tables.defaults);
		table(common.out, "trans", tables.trans);
		table(common.out, "check", tables.check);
		common.out.append("  Lexing.lex_base_code = \"\";\n  Lexing.lex_backtrk_code = \"\";\n  Lexing.lex_default_code = \"\";\n"
			+ "  Lexing.lex_trans_code = \"\";\n  Lexing.lex_check_code = \"\";\n  Lexing.lex_code = \"\";\n}\n\n");
		// A negative result asks for a refill, then the engine goes on from that same result.
		common.entries(definition, automaton.initials,
			"  let rec __ocaml_lex_loop __ocaml_lex_state =\n    match Lexing.engine __ocaml_lex_tables __ocaml_lex_state lexbuf with\n",
			"  | __ocaml_lex_state -> lexbuf.Lexing.refill_buff lexbuf;\n    __ocaml_lex_loop __ocaml_lex_state\n  in __ocaml_lex_loop %d\n\n");
		common.copy(definition.trailer());
	}

	// Writes a table as a string of 16-bit signed little-endian numbers.
	private static void table(final StringBuilder out, final String name, final int[] values) {
		out.append("  Lexing.lex_").append(name).append(" = \"");
		for (final int value : values) {
			out.append(String.format("\\%03d\\%03d", value & 255, value >> 8 & 255));
		}
		out.append("\";\n");
	}
}
