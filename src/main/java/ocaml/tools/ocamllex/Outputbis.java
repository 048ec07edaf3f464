package ocaml.tools.ocamllex;

// Writes the lexer with a function per state, doing what Lexing.engine does with the tables.
final class Outputbis extends Module {
	static void output(final Common common, final Syntax definition, final Lexgen automaton) {
		StringBuilder out = new StringBuilder("""
			let rec __ocaml_lex_next_char lexbuf = let open Lexing in
			  if lexbuf.lex_curr_pos < lexbuf.lex_buffer_len then begin
			    lexbuf.lex_curr_pos <- lexbuf.lex_curr_pos + 1;
			    Char.code (Bytes.get lexbuf.lex_buffer (lexbuf.lex_curr_pos - 1))
			  end else if lexbuf.lex_eof_reached then 256
			  else (lexbuf.refill_buff lexbuf; __ocaml_lex_next_char lexbuf)

			let __ocaml_lex_remember lexbuf action = let open Lexing in
			  lexbuf.lex_last_pos <- lexbuf.lex_curr_pos;
			  lexbuf.lex_last_action <- action

			let __ocaml_lex_backtrack lexbuf = let open Lexing in
			  lexbuf.lex_curr_pos <- lexbuf.lex_last_pos;
			  if lexbuf.lex_last_action < 0 then raise (Failure "lexing: empty token");
			  lexbuf.lex_last_action

			let __ocaml_lex_run state lexbuf = let open Lexing in
			  lexbuf.lex_start_pos <- lexbuf.lex_curr_pos;
			  __ocaml_lex_remember lexbuf (-1);
			  let result = state lexbuf in
			  if lexbuf.lex_curr_p != dummy_pos then begin
			    lexbuf.lex_start_p <- lexbuf.lex_curr_p;
			    lexbuf.lex_curr_p <- {lexbuf.lex_curr_p with pos_cnum = lexbuf.lex_abs_pos + lexbuf.lex_curr_pos}
			  end;
			  result

			""");
		for (int s = 0; s < automaton.moves.size(); s++) {
			int[] moves = automaton.moves.get(s);
			out.append(s == 0 ? "let rec" : "and").append(" __ocaml_lex_state").append(s).append(" lexbuf =\n");
			if (moves == null) out.append("  ").append(automaton.actions.get(s)).append('\n');
			else {
				if (automaton.actions.get(s) >= 0) out.append("  __ocaml_lex_remember lexbuf ").append(automaton.actions.get(s)).append(";\n");
				out.append("  match __ocaml_lex_next_char lexbuf with\n");
				int fallback = Compact.defaultMove(moves);
				for (int c = 0; c < 257; c++) if (moves[c] != fallback) out.append("  | ").append(c).append(" -> ").append(move(moves[c]));
				out.append("  | _ -> ").append(move(fallback));
			}
		}
		common.write(definition, automaton.initials, out, "  match __ocaml_lex_run __ocaml_lex_state%d lexbuf with\n", "  | _ -> raise (Failure \"lexing: empty token\")\n\n");
	}

	// The call that moves to a state, or backtracks.
	private static String move(final int target) {
		return (target < 0 ? "__ocaml_lex_backtrack" : "__ocaml_lex_state" + target) + " lexbuf\n";
	}
}
