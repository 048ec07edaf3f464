// Stand-in for the OCaml standard library's modules.
package ocaml;

import org.ocamljava.runtime.values.Value;

public interface stdlib {
	class Module {
		public static Value entry() {
			return Value.UNIT;
		}
	}

	class Pervasives extends Module {}
	class Array extends Module {}
	class List extends Module {}
	class Char extends Module {}
	class String extends Module {}
	class Sys extends Module {}
	class Sort extends Module {}
	class Marshal extends Module {}
	class Obj extends Module {}
	class Int32 extends Module {}
	class Int64 extends Module {}
	class Nativeint extends Module {}
	class Lexing extends Module {}
	class Parsing extends Module {}
	class Set extends Module {}
	class Map extends Module {}
	class Stack extends Module {}
	class Queue extends Module {}
	class CamlinternalLazy extends Module {}
	class Lazy extends Module {}
	class Stream extends Module {}
	class Buffer extends Module {}
	class Printf extends Module {}
	class Arg extends Module {}
	class Printexc extends Module {}
	class Gc extends Module {}
	class Digest extends Module {}
	class Random extends Module {}
	class Hashtbl extends Module {}
	class Format extends Module {}
	class Scanf extends Module {}
	class Callback extends Module {}
	class CamlinternalOO extends Module {}
	class Oo extends Module {}
	class CamlinternalMod extends Module {}
	class Genlex extends Module {}
	class Weak extends Module {}
	class Filename extends Module {}
	class Complex extends Module {}
	class ArrayLabels extends Module {}
	class ListLabels extends Module {}
	class StringLabels extends Module {}
	class MoreLabels extends Module {}
	class StdLabels extends Module {}
}
