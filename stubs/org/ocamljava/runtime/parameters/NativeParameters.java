// Stand-in for the OCaml-Java runtime's NativeParameters: a run's arguments, program name first,
// and its streams.
package org.ocamljava.runtime.parameters;

import java.io.InputStream;
import java.io.PrintStream;

public record NativeParameters(String[] args, InputStream in, PrintStream out, PrintStream err) {
}
