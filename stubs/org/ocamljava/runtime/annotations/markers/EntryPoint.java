// Stand-in for the runtime's EntryPoint annotation.
package org.ocamljava.runtime.annotations.markers;

public @interface EntryPoint {
	boolean standalone();

	String[] linkedClasses();
}
