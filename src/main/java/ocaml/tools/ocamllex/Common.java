package ocaml.tools.ocamllex;

import org.ocamljava.runtime.values.Value;

// Writes the output: chunks of the source between line directives, so that compiler messages
// point to the right file, and the entry functions that both output modes share.
final class Common {
	final StringBuilder out = new StringBuilder();

	private final String source, sourceName, outputName;

	Common(final String source, final String sourceName, final String outputName) {
		this.source = source;
		this.sourceName = sourceName;
		this.outputName = outputName;
	}

	public static Value entry() {
		return Value.UNIT;
	}

	// The line of an offset of the source, from 1.
	static int line(final String source, final int offset) {
		return (int) source.substring(0, offset).chars().filter(c -> c == '\n').count() + 1;
	}

	// The character of an offset in its line, from 0.
	static int column(final String source, final int offset) {
		return offset - source.lastIndexOf('\n', offset - 1) - 1;
	}

	// Copies a chunk, if any, after a directive naming its line and spaces up to its column, then
	// names the output's next line.
	void copy(final Syntax.Chunk chunk) {
		if (chunk != null) {
			out.append("# ").append(line(source, chunk.start())).append(" \"").append(sourceName).append("\"\n")
				.append(" ".repeat(column(source, chunk.start()))).append(source, chunk.start(), chunk.end())
				.append("\n# ").append(out.chars().filter(c -> c == '\n').count() + 2).append(" \"").append(outputName).append("\"\n");
		}
	}

	// Writes one function per entry, taking its arguments then lexbuf: the code before its cases
	// (with the entry's initial state for %d), each case's number and action, and the code after.
	void entries(final Syntax definition, final int[] initials, final String before, final String after) {
		for (int i = 0; i < initials.length; i++) {
			final Syntax.Entry entry = definition.entries().get(i);
			out.append(i == 0 ? "let rec " : "and ").append(entry.name());
			entry.args().forEach(arg -> out.append(' ').append(arg));
			out.append(" lexbuf =\n").append(String.format(before, initials[i]));
			for (int c = 0; c < entry.actions().size(); c++) {
				out.append("  | ").append(c).append(" ->\n(\n");
				copy(entry.actions().get(c));
				out.append(")\n");
			}
			out.append(String.format(after, initials[i]));
		}
	}
}
