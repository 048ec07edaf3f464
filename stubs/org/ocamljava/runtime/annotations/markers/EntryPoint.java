// Stand-in for the OCaml-Java runtime's EntryPoint annotation: marks a program's runner.
package org.ocamljava.runtime.annotations.markers;

public @interface EntryPoint {
	boolean standalone();

	String[] linkedClasses();
}
