/*
 * Checks the program three ways. run drives the command line and reports exit code, output and
 * errors. generates writes real definitions and compares the file and error lines. matches walks
 * the packed tables by hand on sample inputs and compares the case and length found.
 */
package ocaml.tools.ocamllex;

import static org.junit.Assert.assertEquals;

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
			// A normal return keeps code 0; an exit code arrives as OCamlJavaException.
			ocamljavaMain.mainScripting(args, null, System.in, new PrintStream(out), new PrintStream(err));
		} catch (final OCamlJavaException e) {
			code = e.code;
		}
		return code + "|" + out + "|" + err;
	}

	@Test
	public void commandLine() throws Exception {
		final String usage = "Usage: ocamllex.jar [-o file] [-q] [-v|-version|-vnum] [-help] lexer.mll\n";
		assertEquals("0|4.01.0\n|", run("-vnum"));
		assertEquals("0|" + usage + "|", run("-help"));
		assertEquals("2||" + usage, run());
		// The unknown option stops argument reading, so "-version" is never seen.
		assertEquals("2||ocamllex.jar: unknown option '-zz'.\n" + usage, run("-zz", "-version"));
		assertEquals("2||Fatal error: exception java.nio.file.NoSuchFileException: x\n", run("x"));
		final PrintStream stdout = System.out;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// This run writes to System.out, so it is sent to a buffer and restored before the check.
		System.setOut(new PrintStream(out));
		ocamljavaMain.mainWithReturn(new String[] {"-version"}).copy().execute();
		System.setOut(stdout);
		assertEquals("Lexer generator for OCaml, version 4.01.0\n".repeat(2), out.toString());
	}

	@Test
	public void generates() throws Exception {
		final Path source = Files.createTempDirectory("lex").resolve("a.mll"), output = source.resolveSibling("a.ml");
		Files.writeString(source, "{ h }\nrule t n = parse\n  'a'+ { A }\n| eof { E }");
		// 2 * (3 * 3 + 2 * 258) = 1050 bytes.
		assertEquals("0|3 states, 258 transitions, tables of 1050 bytes\n|", run(source.toString()));
		assertEquals(true, Files.readString(output).matches("(?s)# 1 \"\\S+\"\n  h \n# 4 \"\\S+a.ml\"\n.*base = \"\\\\000\\\\000\\\\001\\\\000\\\\254\\\\255\".*\nlet rec t n lexbuf =\n.*\n# 3 \"\\S+\"\n {9}A \n# 26 .*"));
		Files.writeString(source, "rule t = parse\n  'a' { \"}\" (* } *)");
		// The '}' in the string and in the comment are passed, so the action runs to the end; the
		// error points at its brace.
		assertEquals("3||File \"" + source + "\", line 2, character 6: unterminated action.\n", run(source.toString()));
		assertEquals(false, Files.exists(output));
		Files.writeString(source, "rule t = parse\n  'a' =");
		// '=' stands where an action's "{" is expected.
		assertEquals("3||File \"" + source + "\", line 2, character 6: syntax error.\n", run(source.toString()));
	}

	// The tables run as by Lexing.engine: entry, input, case:length.
	@Test
	public void matches() {
		final Lexgen automaton = new Lexgen(new Parser(new Lexer("let id = ['a'-'z']+ rule a = parse \"if\" {} | id {} | eof {}"
			+ " | [^ 'a'-'z'] # ['0'-'9'] {} | '\\n'? \"\\065\\x42\" {} and b = shortest 'a'+ {} | \"aa\" {} | [^ 'a'] {}")).definition());
		final Compact t = new Compact(automaton);
		// Each test is "entry input case:length", with -1 for no match. "0 iff" gives id at 3 over
		// "if" at 2. "0 5" finds nothing, since # ['0'-'9'] removed it. "1 aa" stops at 'a' under
		// shortest.
		for (final String test : "0 if 0:2,0 iff 1:3,0  2:0,0 + 3:1,0 5 -1:0,0 \nAB 4:3,0 AB 4:2,1 aa 0:1,1  -1:0".split(",")) {
			final String[] parts = test.split(" ");
			int state = automaton.initials[parts[0].charAt(0) - '0'], pos = 0, last = 0, action = -1;
			// The walk ends on a -1 target or on a state with negative base, which performs its
			// case at once.
			while (state >= 0 && t.base[state] >= 0) {
				if (t.backtrk[state] >= 0) {
					last = pos;
					action = t.backtrk[state];
				}
				// Past the end the input code is 256, end of input.
				final int c = pos < parts[1].length() ? parts[1].charAt(pos++) : 256;
				state = t.check[t.base[state] + c] == state ? t.trans[t.base[state] + c] : t.defaults[state];
			}
			// A performing state's case is -base - 1 at the current position; otherwise the last
			// accepting one is used.
			assertEquals(parts[2], state < 0 ? action + ":" + last : -t.base[state] - 1 + ":" + pos);
		}
	}
}
