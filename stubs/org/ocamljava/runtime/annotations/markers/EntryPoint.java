// Stand-in for the OCaml-Java runtime's EntryPoint annotation: marks a program's runner.
package org.ocamljava.runtime.annotations.markers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EntryPoint {
	boolean standalone();

	String[] linkedClasses();
}
