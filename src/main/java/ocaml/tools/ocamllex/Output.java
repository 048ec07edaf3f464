package ocaml.tools.ocamllex;

// Writes the lexer with the tables of Lexing.engine.
final class Output extends Module {
	static void output(final Common common, final Syntax definition, final Lexgen automaton, final Compact tables) {
		StringBuilder code = new StringBuilder("let __ocaml_lex_tables = {\n");
		int[][] values = {tables.base, tables.backtrk, tables.defaults, tables.trans, tables.check, {}, {}, {}, {}, {}, {}};
		String[] names = "base backtrk default trans check base_code backtrk_code default_code trans_code check_code code".split(" ");
		for (int t = 0; t < names.length; t++) {
			code.append("  Lexing.lex_").append(names[t]).append(" = \"");
			// 16-bit signed little-endian numbers
			for (int value : values[t]) code.append(String.format("\\%03d\\%03d", value & 255, value >> 8 & 255));
			code.append("\";\n");
		}
		// A negative result asks for a refill, then the engine goes on from that same result.
		common.write(definition, automaton.initials, code.append("}\n\n"), """
			  let rec __ocaml_lex_loop __ocaml_lex_state =
			    match Lexing.engine __ocaml_lex_tables __ocaml_lex_state lexbuf with
			""", """
			  | __ocaml_lex_state -> lexbuf.Lexing.refill_buff lexbuf;
			    __ocaml_lex_loop __ocaml_lex_state
			  in __ocaml_lex_loop %d

			""");
	}
}
