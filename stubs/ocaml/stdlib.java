// Stand-in for the OCaml standard library compiled to Java: a nested class per module, each with
// the entry of a module that has no value.
package ocaml;

import org.ocamljava.runtime.values.Value;

public final class stdlib {
	public static class Module {
		public static Value entry() {
			return Value.UNIT;
		}
	}

	public static final class Pervasives extends Module {}
	public static final class Array extends Module {}
	public static final class List extends Module {}
	public static final class Char extends Module {}
	public static final class String extends Module {}
	public static final class Sys extends Module {}
	public static final class Sort extends Module {}
	public static final class Marshal extends Module {}
	public static final class Obj extends Module {}
	public static final class Int32 extends Module {}
	public static final class Int64 extends Module {}
	public static final class Nativeint extends Module {}
	public static final class Lexing extends Module {}
	public static final class Parsing extends Module {}
	public static final class Set extends Module {}
	public static final class Map extends Module {}
	public static final class Stack extends Module {}
	public static final class Queue extends Module {}
	public static final class CamlinternalLazy extends Module {}
	public static final class Lazy extends Module {}
	public static final class Stream extends Module {}
	public static final class Buffer extends Module {}
	public static final class Printf extends Module {}
	public static final class Arg extends Module {}
	public static final class Printexc extends Module {}
	public static final class Gc extends Module {}
	public static final class Digest extends Module {}
	public static final class Random extends Module {}
	public static final class Hashtbl extends Module {}
	public static final class Format extends Module {}
	public static final class Scanf extends Module {}
	public static final class Callback extends Module {}
	public static final class CamlinternalOO extends Module {}
	public static final class Oo extends Module {}
	public static final class CamlinternalMod extends Module {}
	public static final class Genlex extends Module {}
	public static final class Weak extends Module {}
	public static final class Filename extends Module {}
	public static final class Complex extends Module {}
	public static final class ArrayLabels extends Module {}
	public static final class ListLabels extends Module {}
	public static final class StringLabels extends Module {}
	public static final class MoreLabels extends Module {}
	public static final class StdLabels extends Module {}
}
