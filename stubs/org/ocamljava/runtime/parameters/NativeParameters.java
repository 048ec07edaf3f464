// Stand-in for the runtime's NativeParameters.
package org.ocamljava.runtime.parameters;

import java.io.InputStream;
import java.io.PrintStream;

public record NativeParameters(String[] args, InputStream in, PrintStream out, PrintStream err) {
}
