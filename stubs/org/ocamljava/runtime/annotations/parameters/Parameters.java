// Stand-in for the runtime's Parameters.
package org.ocamljava.runtime.annotations.parameters;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.stream.Stream;

import org.ocamljava.runtime.parameters.NativeParameters;

public final class Parameters {
	// The program name, its arguments and streams.
	public static NativeParameters fromStream(final InputStream settings, final String[] args, final InputStream in, final PrintStream out, final PrintStream err, final boolean embedded, final String name, final Class<?> main) {
		return new NativeParameters(Stream.concat(Stream.of(name), Stream.of(args)).toArray(String[]::new), in, out, err);
	}
}
