package ocaml.tools.ocamllex;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.ocamljava.runtime.kernel.AbstractNativeRunner;
import org.ocamljava.runtime.kernel.OCamlJavaException;
import org.ocamljava.runtime.parameters.NativeParameters;
import org.ocamljava.runtime.values.Value;

// The program: reads the command line and a lexer definition, and writes the lexer.
final class Main {
	// Runs the program on the current run's arguments and streams; ends with exit code 2 on a bad
	// command line and 3 on an error in the definition.
	public static Value entry() throws Exception {
		final NativeParameters parameters = AbstractNativeRunner.getParameters();
		final String[] args = parameters.args();
		final PrintStream out = parameters.out(), err = parameters.err();
		final String usage = "Usage: " + args[0] + " [options] lexer.mll\n"
			+ "  -ml  write the automaton as OCaml code instead of tables\n  -o <file>  write the lexer to <file>\n"
			+ "  -q  print no statistics\n  -v, -version  print the version\n  -vnum  print the version number\n"
			+ "  -help, --help  print this list\n";
		String source = null, output = null;
		boolean ml = false, quiet = false;
		for (int i = 1; i < args.length; i++) {
			switch (args[i]) {
			case "-ml" -> ml = true;
			case "-q" -> quiet = true;
			case "-v", "-version", "-vnum" -> {
				out.println(args[i].equals("-vnum") ? "4.01.0" : "Lexer generator for OCaml, version 4.01.0");
				return Value.UNIT;
			}
			case "-help", "--help" -> {
				out.print(usage);
				return Value.UNIT;
			}
			default -> {
				if (args[i].equals("-o") && i + 1 < args.length) {
					output = args[++i];
				} else if (args[i].startsWith("-")) {
					err.print(args[0] + (args[i].equals("-o") ? ": option '-o' needs an argument.\n" : ": unknown option '" + args[i] + "'.\n") + usage);
					throw new OCamlJavaException(2);
				} else {
					source = args[i];
				}
			}
			}
		}
		if (source == null) {
			err.print(usage);
			throw new OCamlJavaException(2);
		}
		if (output == null) {
			output = source.endsWith(".mll") ? source.substring(0, source.length() - 1) : source + ".ml";
		}
		final String text = new String(Files.readAllBytes(Path.of(source)), ISO_8859_1);
		try {
			final Syntax definition = new Parser(new Lexer(text)).definition();
			final Lexgen automaton = new Lexgen(definition);
			final Common common = new Common(text, source, output);
			if (ml) {
				Outputbis.output(common, definition, automaton);
			} else {
				final Compact tables = new Compact(automaton);
				Output.output(common, definition, automaton, tables);
				if (!quiet) {
					out.println(tables.base.length + " states, " + tables.trans.length + " transitions, tables of "
						+ 2 * (3 * tables.base.length + 2 * tables.trans.length) + " bytes");
				}
			}
			Files.write(Path.of(output), common.out.toString().getBytes(ISO_8859_1));
		} catch (final Syntax.Error e) {
			Files.deleteIfExists(Path.of(output));
			err.println("File \"" + source + "\", line " + Common.line(text, e.offset) + ", character " + Common.column(text, e.offset) + ": " + e.getMessage() + ".");
			throw new OCamlJavaException(3);
		}
		return Value.UNIT;
	}
}
