// Stand-in for the OCaml-Java runtime's Parameters: builds the parameters of a run.
package org.ocamljava.runtime.annotations.parameters;

import java.io.InputStream;
import java.io.PrintStream;

import org.ocamljava.runtime.parameters.NativeParameters;

public final class Parameters {
	// The program's arguments after its name, and its streams; the settings file needs no reading.
	public static NativeParameters fromStream(final InputStream settings, final String[] args, final InputStream in, final PrintStream out, final PrintStream err, final boolean embedded, final String name, final Class<?> main) {
		final String[] arguments = new String[args.length + 1];
		arguments[0] = name;
		System.arraycopy(args, 0, arguments, 1, args.length);
		return new NativeParameters(arguments, in, out, err);
	}
}
