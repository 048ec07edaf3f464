package ocaml.tools.ocamllex;

// The output, with line directives around chunks.
final class Common extends Module {
	final StringBuilder out = new StringBuilder();
	private final String source, sourceName, outputName;

	Common(final String source, final String sourceName, final String outputName) {
		this.source = source;
		this.sourceName = sourceName;
		this.outputName = outputName;
	}

	// The line of an offset in a text, from 1.
	static int line(final String text, final int offset) {
		return (int) text.substring(0, offset).chars().filter(c -> c == '\n').count() + 1;
	}

	// The character of an offset in its line, from 0.
	static int column(final String text, final int offset) {
		// With no newline before the offset, lastIndexOf gives -1, so the column is the offset; in
		// "a\nbc" offset 3 gives 1.
		return offset - text.lastIndexOf('\n', offset - 1) - 1;
	}

	// Copies a chunk, if any, at its line and column.
	void copy(final Syntax.Chunk chunk) {
		// The padding keeps the chunk's columns. The closing directive's number is taken after
		// "\n# " is already in out, so +1 names the line after the directive.
		if (chunk != null) out.append("# ").append(line(source, chunk.start())).append(" \"").append(sourceName).append("\"\n")
			.append(" ".repeat(column(source, chunk.start()))).append(source, chunk.start(), chunk.end())
			.append("\n# ").append(line(out.toString(), out.length()) + 1).append(" \"").append(outputName).append("\"\n");
	}
}
