/*
 * Runs the generator. It reads the command line, then the .mll file as ISO-8859-1, and passes the
 * text through Lexer, Parser, Lexgen and Compact. Output then writes the OCaml source into
 * Common's buffer. The buffer is saved to the target only when no Syntax.Error was thrown, and
 * exit codes leave as OCamlJavaException.
 */
package ocaml.tools.ocamllex;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.nio.file.Files;
import java.nio.file.Path;

import org.ocamljava.runtime.kernel.AbstractNativeRunner;
import org.ocamljava.runtime.kernel.OCamlJavaException;
import org.ocamljava.runtime.values.Value;

// The program.
final class Main {
	// Exit code 2: bad command line; 3: error in the definition.
	public static Value entry() throws Exception {
		var parameters = AbstractNativeRunner.getParameters();
		String[] args = parameters.args();
		// args[0] is the program name, used in usage and error lines, so options are read from
		// index 1.
		String usage = "Usage: " + args[0] + " [-o file] [-q] [-v|-version|-vnum] [-help] lexer.mll\n";
		String source = null, output = null, error = "";
		boolean quiet = false;
		// The loop stops at the first error, so "-zz -version" reports the unknown option instead
		// of printing the version.
		for (int i = 1; i < args.length && error.isEmpty(); i++) {
			switch (args[i]) {
			case "-q" -> quiet = true;
			// These print and return at once with no exit code, ignoring any later arguments.
			case "-v", "-version", "-vnum", "-help", "--help" -> {
				parameters.out().print(args[i].equals("-vnum") ? "4.01.0\n" : args[i].startsWith("-v") ? "Lexer generator for OCaml, version 4.01.0\n" : usage);
				return Value.UNIT;
			}
			default -> {
				// "-o" as the last argument gives the needs-an-argument error. A second file name
				// replaces the first.
				if (args[i].equals("-o") && i + 1 < args.length) output = args[++i];
				else if (args[i].startsWith("-")) error = args[0] + (args[i].equals("-o") ? ": option '-o' needs an argument.\n" : ": unknown option '" + args[i] + "'.\n");
				else source = args[i];
			}
			}
		}
		if (source == null || !error.isEmpty()) {
			parameters.err().print(error + usage);
			throw new OCamlJavaException(2);
		}
		// "a.mll" becomes "a.ml" by dropping the last character; any other name gets ".ml"
		// appended, so "a.x" becomes "a.x.ml".
		Path target = Path.of(output != null ? output : source.endsWith(".mll") ? source.substring(0, source.length() - 1) : source + ".ml");
		// ISO-8859-1 maps each byte to one character 0..255, the codes the automaton uses below
		// 256.
		String text = Files.readString(Path.of(source), ISO_8859_1);
		try {
			Syntax definition = new Parser(new Lexer(text)).definition();
			Lexgen automaton = new Lexgen(definition);
			Common common = new Common(text, source, target.toString());
			Compact tables = new Compact(automaton);
			Output.output(common, definition, automaton, tables);
			// Each table entry takes 2 bytes: three tables per state and two of transitions. 3
			// states and 258 transitions give 2 * (9 + 516) = 1050.
			if (!quiet) parameters.out().println(tables.base.length + " states, " + tables.trans.length + " transitions, tables of " + 2 * (3 * tables.base.length + 2 * tables.trans.length) + " bytes");
			Files.writeString(target, common.out, ISO_8859_1);
		} catch (final Syntax.Error e) {
			// Nothing was written in this run, so this removes only an output left from an earlier
			// run.
			Files.deleteIfExists(target);
			parameters.err().println("File \"" + source + "\", line " + Common.line(text, e.offset) + ", character " + Common.column(text, e.offset) + ": " + e.getMessage() + ".");
			throw new OCamlJavaException(3);
		}
		return Value.UNIT;
	}
}
