package ocaml.tools.ocamllex;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.ocamljava.runtime.values.Value;

// Writes the automaton as OCaml functions, one per state, that do what Lexing.engine does with
// the tables.
final class Outputbis {
	public static Value entry() {
		return Value.UNIT;
	}

	static void output(final Common common, final Syntax definition, final Lexgen automaton) {
		final StringBuilder out = common.out;
		common.copy(definition.header());
		out.append("let rec __ocaml_lex_next_char lexbuf =\n"
			+ "  if lexbuf.Lexing.lex_curr_pos < lexbuf.Lexing.lex_buffer_len then begin\n"
			+ "    lexbuf.Lexing.lex_curr_pos <- lexbuf.Lexing.lex_curr_pos + 1;\n"
			+ "    Char.code (Bytes.get lexbuf.Lexing.lex_buffer (lexbuf.Lexing.lex_curr_pos - 1))\n"
			+ "  end else if lexbuf.Lexing.lex_eof_reached then 256\n"
			+ "  else begin\n    lexbuf.Lexing.refill_buff lexbuf;\n    __ocaml_lex_next_char lexbuf\n  end\n\n"
			+ "let __ocaml_lex_backtrack lexbuf =\n  lexbuf.Lexing.lex_curr_pos <- lexbuf.Lexing.lex_last_pos;\n"
			+ "  if lexbuf.Lexing.lex_last_action < 0 then raise (Failure \"lexing: empty token\");\n"
			+ "  lexbuf.Lexing.lex_last_action\n\n");
		for (int s = 0; s < automaton.moves.size(); s++) {
			final int action = automaton.actions.get(s);
			final int[] moves = automaton.moves.get(s);
			out.append(s == 0 ? "let rec" : "and").append(" __ocaml_lex_state").append(s).append(" lexbuf =\n");
			if (moves == null) {
				out.append("  ").append(action).append('\n');
				continue;
			}
			if (action >= 0) {
				out.append("  lexbuf.Lexing.lex_last_pos <- lexbuf.Lexing.lex_curr_pos;\n  lexbuf.Lexing.lex_last_action <- ").append(action).append(";\n");
			}
			out.append("  match __ocaml_lex_next_char lexbuf with\n");
			final int fallback = Compact.defaultMove(moves);
			Arrays.stream(moves).distinct().filter(target -> target != fallback).forEach(target -> out.append("  | ")
				.append(IntStream.range(0, 257).filter(c -> moves[c] == target).mapToObj(Integer::toString).collect(Collectors.joining("|")))
				.append(" -> ").append(move(target)));
			out.append("  | _ -> ").append(move(fallback));
		}
		out.append('\n');
		common.entries(definition, automaton.initials, "  lexbuf.Lexing.lex_start_pos <- lexbuf.Lexing.lex_curr_pos;\n"
			+ "  lexbuf.Lexing.lex_last_pos <- lexbuf.Lexing.lex_curr_pos;\n  lexbuf.Lexing.lex_last_action <- -1;\n"
			+ "  let __ocaml_lex_result = __ocaml_lex_state%d lexbuf in\n"
			+ "  if lexbuf.Lexing.lex_curr_p != Lexing.dummy_pos then begin\n"
			+ "    lexbuf.Lexing.lex_start_p <- lexbuf.Lexing.lex_curr_p;\n"
			+ "    lexbuf.Lexing.lex_curr_p <- {lexbuf.Lexing.lex_curr_p with\n"
			+ "      Lexing.pos_cnum = lexbuf.Lexing.lex_abs_pos + lexbuf.Lexing.lex_curr_pos}\n"
			+ "  end;\n  match __ocaml_lex_result with\n", "  | _ -> raise (Failure \"lexing: empty token\")\n\n");
		common.copy(definition.trailer());
	}

	// The call that takes a move to a state, or goes back to the last action when there is none.
	private static String move(final int target) {
		return (target < 0 ? "__ocaml_lex_backtrack" : "__ocaml_lex_state" + target) + " lexbuf\n";
	}
}
