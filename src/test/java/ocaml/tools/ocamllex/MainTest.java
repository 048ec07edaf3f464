package ocaml.tools.ocamllex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.ocamljava.runtime.kernel.OCamlJavaException;

public class MainTest {
	// Runs the program as an embedding caller; returns "code|output|errors".
	static String run(final String... args) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
		int code = 0;
		try {
			ocamljavaMain.mainScripting(args, null, System.in, new PrintStream(out), new PrintStream(err));
		} catch (final OCamlJavaException e) {
			code = e.code;
		}
		return code + "|" + out + "|" + err;
	}

	// Runs an entry's tables by the rules of Lexing.engine; returns "case:length".
	static String lex(final String definition, final int entry, final String input) {
		final Lexgen automaton = new Lexgen(new Parser(new Lexer(definition)).definition());
		final Compact t = new Compact(automaton);
		int state = automaton.initials[entry], pos = 0, last = 0, action = -1;
		while (t.base[state] >= 0) {
			if (t.backtrk[state] >= 0) {
				last = pos;
				action = t.backtrk[state];
			}
			final int c = pos < input.length() ? input.charAt(pos++) : 256;
			state = t.check[t.base[state] + c] == state ? t.trans[t.base[state] + c] : t.defaults[state];
			if (state < 0) return action + ":" + last;
		}
		return -t.base[state] - 1 + ":" + pos;
	}

	@Test
	public void commandLine() throws Exception {
		assertEquals("0|4.01.0\n|", run("-vnum"));
		assertTrue(run("-help").startsWith("0|Usage: ocamllex.jar"));
		assertTrue(run().startsWith("2||Usage: ocamllex.jar"));
		assertTrue(run("-zz", "-version").startsWith("2||ocamllex.jar: unknown option '-zz'.\nUsage"));
		assertTrue(run("x.mll").startsWith("2||Fatal error: exception"));
		final PrintStream stdout = System.out;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		ocamljavaMain.mainWithReturn(new String[] {"-version"}).copy().execute();
		System.setOut(stdout);
		assertEquals("Lexer generator for OCaml, version 4.01.0\n".repeat(2), out.toString());
	}

	@Test
	public void generates() throws Exception {
		final Path source = Files.createTempDirectory("lex").resolve("a.mll"), output = source.resolveSibling("a.ml");
		Files.writeString(source, "{ h }\nrule t n = parse\n  'a'+ { A }\n| eof { E }\n{ t }");
		assertEquals("0|3 states, 258 transitions, tables of 1050 bytes\n|", run(source.toString()));
		assertTrue(Files.readString(output).matches("# 1 \"\\S+a.mll\"\n  h \n# 4 \"\\S+a.ml\"\nlet __ocaml_lex_tables(?s).*\nlet rec t n lexbuf =\n"
			+ ".*  \\| 0 ->\n\\(\n# 3 \"\\S+\"\n {9}A \n# \\d+ .*  in __ocaml_lex_loop 0\n\n# 5 \"\\S+\"\n  t \n# \\d+ \"\\S+a.ml\"\n"));
		assertEquals("0||", run("-ml", source.toString()));
		assertEquals(3, Files.readString(output).split("__ocaml_lex_state\\d+ lexbuf =").length - 1);
		Files.writeString(source, "rule t = parse\n  'a' { (* } *)");
		assertTrue(run(source.toString()).endsWith("a.mll\", line 2, character 6: unterminated action.\n"));
		assertTrue(!Files.exists(output));
	}

	@Test
	public void matches() {
		final String definition = "let id = ['a'-'z']+ rule a = parse \"if\" {} | id {} | eof {} | [^ 'a'-'z'] # ['0'-'9'] {}"
			+ " | '\\n' \"\\065\\x42\" {} and b = shortest 'a'+ {} | \"aa\" {}";
		assertEquals("0:2", lex(definition, 0, "if"));
		assertEquals("1:3", lex(definition, 0, "iff"));
		assertEquals("2:0", lex(definition, 0, ""));
		assertEquals("3:1", lex(definition, 0, "+"));
		assertEquals("-1:0", lex(definition, 0, "5"));
		assertEquals("4:3", lex(definition, 0, "\nAB"));
		assertEquals("0:1", lex(definition, 1, "aa"));
	}
}
