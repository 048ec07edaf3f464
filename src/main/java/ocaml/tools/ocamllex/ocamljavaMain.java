/*
 * Starts the ocamllex tool on the OCaml Java runtime by wiring a fixed list of OCaml module
 * classes into a runner. Each static starter builds a runner from the bundled parameters resource
 * plus the caller's arguments and streams. It registers the predefined OCaml exception names,
 * loads each module class's constants, then runs the program. moduleMain calls each module's entry
 * in a fixed order: standard library first, then the ocamllex modules, with Main last. That same
 * order is repeated in the annotation's linked class list and in both loadConstant sequences.
 */
package ocaml.tools.ocamllex;

import java.io.InputStream;
import java.io.PrintStream;

import ocaml.stdlib.Arg;
import ocaml.stdlib.Array;
import ocaml.stdlib.ArrayLabels;
import ocaml.stdlib.Buffer;
import ocaml.stdlib.Callback;
import ocaml.stdlib.CamlinternalLazy;
import ocaml.stdlib.CamlinternalMod;
import ocaml.stdlib.CamlinternalOO;
import ocaml.stdlib.Char;
import ocaml.stdlib.Complex;
import ocaml.stdlib.Digest;
import ocaml.stdlib.Filename;
import ocaml.stdlib.Format;
import ocaml.stdlib.Gc;
import ocaml.stdlib.Genlex;
import ocaml.stdlib.Hashtbl;
import ocaml.stdlib.Int32;
import ocaml.stdlib.Int64;
import ocaml.stdlib.Lazy;
import ocaml.stdlib.Lexing;
import ocaml.stdlib.List;
import ocaml.stdlib.ListLabels;
import ocaml.stdlib.Map;
import ocaml.stdlib.Marshal;
import ocaml.stdlib.MoreLabels;
import ocaml.stdlib.Nativeint;
import ocaml.stdlib.Obj;
import ocaml.stdlib.Oo;
import ocaml.stdlib.Parsing;
import ocaml.stdlib.Pervasives;
import ocaml.stdlib.Printexc;
import ocaml.stdlib.Printf;
import ocaml.stdlib.Queue;
import ocaml.stdlib.Random;
import ocaml.stdlib.Scanf;
import ocaml.stdlib.Set;
import ocaml.stdlib.Sort;
import ocaml.stdlib.Stack;
import ocaml.stdlib.StdLabels;
import ocaml.stdlib.Stream;
import ocaml.stdlib.StringLabels;
import ocaml.stdlib.Sys;
import ocaml.stdlib.Weak;

import org.ocamljava.runtime.annotations.markers.EntryPoint;
import org.ocamljava.runtime.annotations.parameters.Parameters;
import org.ocamljava.runtime.kernel.AbstractNativeRunner;
import org.ocamljava.runtime.kernel.OCamlJavaException;
import org.ocamljava.runtime.parameters.NativeParameters;
import org.ocamljava.runtime.values.Value;

/**
 * Names the linked module classes in the same order moduleMain initializes them and both starters
 * load their constants. When adding or removing a module, keep all four lists in step.
 */
@EntryPoint(
	standalone = true,
	linkedClasses = { "ocaml.stdlib.Pervasives", "ocaml.stdlib.Array", "ocaml.stdlib.List", "ocaml.stdlib.Char", "ocaml.stdlib.String", "ocaml.stdlib.Sys", "ocaml.stdlib.Sort", "ocaml.stdlib.Marshal", "ocaml.stdlib.Obj", "ocaml.stdlib.Int32", "ocaml.stdlib.Int64", "ocaml.stdlib.Nativeint", "ocaml.stdlib.Lexing", "ocaml.stdlib.Parsing", "ocaml.stdlib.Set", "ocaml.stdlib.Map", "ocaml.stdlib.Stack", "ocaml.stdlib.Queue", "ocaml.stdlib.CamlinternalLazy", "ocaml.stdlib.Lazy", "ocaml.stdlib.Stream", "ocaml.stdlib.Buffer", "ocaml.stdlib.Printf", "ocaml.stdlib.Arg", "ocaml.stdlib.Printexc", "ocaml.stdlib.Gc", "ocaml.stdlib.Digest", "ocaml.stdlib.Random", "ocaml.stdlib.Hashtbl", "ocaml.stdlib.Format", "ocaml.stdlib.Scanf", "ocaml.stdlib.Callback", "ocaml.stdlib.CamlinternalOO", "ocaml.stdlib.Oo", "ocaml.stdlib.CamlinternalMod", "ocaml.stdlib.Genlex", "ocaml.stdlib.Weak", "ocaml.stdlib.Filename", "ocaml.stdlib.Complex", "ocaml.stdlib.ArrayLabels", "ocaml.stdlib.ListLabels", "ocaml.stdlib.StringLabels", "ocaml.stdlib.MoreLabels", "ocaml.stdlib.StdLabels", "ocaml.tools.ocamllex.Cset", "ocaml.tools.ocamllex.Syntax", "ocaml.tools.ocamllex.Parser", "ocaml.tools.ocamllex.Lexer", "ocaml.tools.ocamllex.Table", "ocaml.tools.ocamllex.Lexgen", "ocaml.tools.ocamllex.Compact", "ocaml.tools.ocamllex.Common", "ocaml.tools.ocamllex.Output", "ocaml.tools.ocamllex.Outputbis", "ocaml.tools.ocamllex.Main" }
)
public final class ocamljavaMain extends AbstractNativeRunner {
	// Used by the static starters, which pass the parameters built from the resource file,
	// arguments and streams.
	private ocamljavaMain(final NativeParameters parameters) {
		super(parameters);
	}

	// Only reached through copy(); whatever state is shared or duplicated is decided by the
	// superclass constructor.
	private ocamljavaMain(final ocamljavaMain main) {
		super(main);
	}

	// Gives the runner a way to make another instance of this same entry class, built from the
	// current one through the copy constructor.
	@Override
	public AbstractNativeRunner copy() {
		return new ocamljavaMain(this);
	}
	
	// Initializes every module in dependency-list order by calling its static entry() method; the
	// standard library modules come before the ocamllex modules that use them.
	@Override
	protected void moduleMain() {
		// The whole sequence sits in one try so any Throwable, checked or not, leaves through
		// rethrow without this override having to declare it.
		try {
			// result is overwritten by each entry call, so after a full run it holds the value
			// returned by Main.entry().
			result = Pervasives.entry();
			// Called only after an entry returns normally, so if entry number k throws, the
			// counter stays at k minus one completed modules.
			incrGlobalsInited();
			result = Array.entry();
			incrGlobalsInited();
			result = List.entry();
			incrGlobalsInited();
			result = Char.entry();
			incrGlobalsInited();
			// Written fully qualified because the simple name String in this class means
			// java.lang.String, as used in the method signatures below.
			result = ocaml.stdlib.String.entry();
			incrGlobalsInited();
			result = Sys.entry();
			incrGlobalsInited();
			result = Sort.entry();
			incrGlobalsInited();
			result = Marshal.entry();
			incrGlobalsInited();
			result = Obj.entry();
			incrGlobalsInited();
			result = Int32.entry();
			incrGlobalsInited();
			result = Int64.entry();
			incrGlobalsInited();
			result = Nativeint.entry();
			incrGlobalsInited();
			result = Lexing.entry();
			incrGlobalsInited();
			result = Parsing.entry();
			incrGlobalsInited();
			result = Set.entry();
			incrGlobalsInited();
			result = Map.entry();
			incrGlobalsInited();
			result = Stack.entry();
			incrGlobalsInited();
			result = Queue.entry();
			incrGlobalsInited();
			result = CamlinternalLazy.entry();
			incrGlobalsInited();
			result = Lazy.entry();
			incrGlobalsInited();
			result = Stream.entry();
			incrGlobalsInited();
			result = Buffer.entry();
			incrGlobalsInited();
			result = Printf.entry();
			incrGlobalsInited();
			result = Arg.entry();
			incrGlobalsInited();
			result = Printexc.entry();
			incrGlobalsInited();
			result = Gc.entry();
			incrGlobalsInited();
			result = Digest.entry();
			incrGlobalsInited();
			result = Random.entry();
			incrGlobalsInited();
			result = Hashtbl.entry();
			incrGlobalsInited();
			result = Format.entry();
			incrGlobalsInited();
			result = Scanf.entry();
			incrGlobalsInited();
			result = Callback.entry();
			incrGlobalsInited();
			result = CamlinternalOO.entry();
			incrGlobalsInited();
			result = Oo.entry();
			incrGlobalsInited();
			result = CamlinternalMod.entry();
			incrGlobalsInited();
			result = Genlex.entry();
			incrGlobalsInited();
			result = Weak.entry();
			incrGlobalsInited();
			result = Filename.entry();
			incrGlobalsInited();
			result = Complex.entry();
			incrGlobalsInited();
			result = ArrayLabels.entry();
			incrGlobalsInited();
			result = ListLabels.entry();
			incrGlobalsInited();
			result = StringLabels.entry();
			incrGlobalsInited();
			result = MoreLabels.entry();
			incrGlobalsInited();
			result = StdLabels.entry();
			incrGlobalsInited();
			// From here on the ocamllex modules are initialized, each after the whole standard
			// library.
			result = Cset.entry();
			incrGlobalsInited();
			result = Syntax.entry();
			incrGlobalsInited();
			result = Parser.entry();
			incrGlobalsInited();
			result = Lexer.entry();
			incrGlobalsInited();
			result = Table.entry();
			incrGlobalsInited();
			result = Lexgen.entry();
			incrGlobalsInited();
			result = Compact.entry();
			incrGlobalsInited();
			result = Common.entry();
			incrGlobalsInited();
			result = Output.entry();
			incrGlobalsInited();
			result = Outputbis.entry();
			incrGlobalsInited();
			// Main goes last, so every module listed before it has finished its entry() first.
			result = Main.entry();
			incrGlobalsInited();
		} catch (final Throwable e) {
			// rethrow never returns; it throws e itself. The outer throw only tells the compiler
			// this path ends, so no return or fall-through is needed.
			throw rethrow(e);
		}
	}

	// Command-line starter that uses the process's standard streams and returns the runner after
	// execution, so callers can inspect it.
	public static ocamljavaMain mainWithReturn(final java.lang.String[] args) throws OCamlJavaException {
		// The parameters resource is resolved relative to this class's package; args and
		// System.in/out/err are passed through, along with the jar name and this class.
		final ocamljavaMain main = new ocamljavaMain(Parameters.fromStream(ocamljavaMain.class.getResourceAsStream("ocamljava.parameters"), args, System.in, System.out, System.err, false, "ocamllex.jar", ocamljavaMain.class));
		// All twelve predefined exception names are registered before any constants are loaded or
		// code runs.
		main.registerPredefinedException("Out_of_memory");
		main.registerPredefinedException("Sys_error");
		main.registerPredefinedException("Failure");
		main.registerPredefinedException("Invalid_argument");
		main.registerPredefinedException("End_of_file");
		main.registerPredefinedException("Division_by_zero");
		main.registerPredefinedException("Not_found");
		main.registerPredefinedException("Match_failure");
		main.registerPredefinedException("Stack_overflow");
		main.registerPredefinedException("Sys_blocked_io");
		main.registerPredefinedException("Assert_failure");
		main.registerPredefinedException("Undefined_recursive_module");
		// Constants are loaded class by class in the same order moduleMain initializes the
		// modules.
		main.loadConstant(Pervasives.class);
		main.loadConstant(Array.class);
		main.loadConstant(List.class);
		main.loadConstant(Char.class);
		main.loadConstant(ocaml.stdlib.String.class);
		main.loadConstant(Sys.class);
		main.loadConstant(Sort.class);
		main.loadConstant(Marshal.class);
		main.loadConstant(Obj.class);
		main.loadConstant(Int32.class);
		main.loadConstant(Int64.class);
		main.loadConstant(Nativeint.class);
		main.loadConstant(Lexing.class);
		main.loadConstant(Parsing.class);
		main.loadConstant(Set.class);
		main.loadConstant(Map.class);
		main.loadConstant(Stack.class);
		main.loadConstant(Queue.class);
		main.loadConstant(CamlinternalLazy.class);
		main.loadConstant(Lazy.class);
		main.loadConstant(Stream.class);
		main.loadConstant(Buffer.class);
		main.loadConstant(Printf.class);
		main.loadConstant(Arg.class);
		main.loadConstant(Printexc.class);
		main.loadConstant(Gc.class);
		main.loadConstant(Digest.class);
		main.loadConstant(Random.class);
		main.loadConstant(Hashtbl.class);
		main.loadConstant(Format.class);
		main.loadConstant(Scanf.class);
		main.loadConstant(Callback.class);
		main.loadConstant(CamlinternalOO.class);
		main.loadConstant(Oo.class);
		main.loadConstant(CamlinternalMod.class);
		main.loadConstant(Genlex.class);
		main.loadConstant(Weak.class);
		main.loadConstant(Filename.class);
		main.loadConstant(Complex.class);
		main.loadConstant(ArrayLabels.class);
		main.loadConstant(ListLabels.class);
		main.loadConstant(StringLabels.class);
		main.loadConstant(MoreLabels.class);
		main.loadConstant(StdLabels.class);
		main.loadConstant(Cset.class);
		main.loadConstant(Syntax.class);
		main.loadConstant(Parser.class);
		main.loadConstant(Lexer.class);
		main.loadConstant(Table.class);
		main.loadConstant(Lexgen.class);
		main.loadConstant(Compact.class);
		main.loadConstant(Common.class);
		main.loadConstant(Output.class);
		main.loadConstant(Outputbis.class);
		main.loadConstant(Main.class);
		// Runs the program only after registration and loading are done; the runner is returned
		// after execute() comes back.
		main.execute();
		return main;
	}

	// Embedding starter where the caller supplies the streams and a bindings map. java.util.Map is
	// spelled out because the simple name Map is imported as the OCaml Map module.
	public static Value mainScripting(final java.lang.String[] args, final java.util.Map bindings, final InputStream input, final PrintStream out, final PrintStream err) throws OCamlJavaException {
		// Same setup as mainWithReturn, except input, out and err come from the caller instead of
		// System.in/out/err.
		final AbstractNativeRunner runner = new ocamljavaMain(Parameters.fromStream(ocamljavaMain.class.getResourceAsStream("ocamljava.parameters"), args, input, out, err, false, "ocamllex.jar", ocamljavaMain.class));
		// Same twelve exception names and the same loading order as mainWithReturn; any change
		// there must be mirrored here.
		runner.registerPredefinedException("Out_of_memory");
		runner.registerPredefinedException("Sys_error");
		runner.registerPredefinedException("Failure");
		runner.registerPredefinedException("Invalid_argument");
		runner.registerPredefinedException("End_of_file");
		runner.registerPredefinedException("Division_by_zero");
		runner.registerPredefinedException("Not_found");
		runner.registerPredefinedException("Match_failure");
		runner.registerPredefinedException("Stack_overflow");
		runner.registerPredefinedException("Sys_blocked_io");
		runner.registerPredefinedException("Assert_failure");
		runner.registerPredefinedException("Undefined_recursive_module");
		runner.loadConstant(Pervasives.class);
		runner.loadConstant(Array.class);
		runner.loadConstant(List.class);
		runner.loadConstant(Char.class);
		runner.loadConstant(ocaml.stdlib.String.class);
		runner.loadConstant(Sys.class);
		runner.loadConstant(Sort.class);
		runner.loadConstant(Marshal.class);
		runner.loadConstant(Obj.class);
		runner.loadConstant(Int32.class);
		runner.loadConstant(Int64.class);
		runner.loadConstant(Nativeint.class);
		runner.loadConstant(Lexing.class);
		runner.loadConstant(Parsing.class);
		runner.loadConstant(Set.class);
		runner.loadConstant(Map.class);
		runner.loadConstant(Stack.class);
		runner.loadConstant(Queue.class);
		runner.loadConstant(CamlinternalLazy.class);
		runner.loadConstant(Lazy.class);
		runner.loadConstant(Stream.class);
		runner.loadConstant(Buffer.class);
		runner.loadConstant(Printf.class);
		runner.loadConstant(Arg.class);
		runner.loadConstant(Printexc.class);
		runner.loadConstant(Gc.class);
		runner.loadConstant(Digest.class);
		runner.loadConstant(Random.class);
		runner.loadConstant(Hashtbl.class);
		runner.loadConstant(Format.class);
		runner.loadConstant(Scanf.class);
		runner.loadConstant(Callback.class);
		runner.loadConstant(CamlinternalOO.class);
		runner.loadConstant(Oo.class);
		runner.loadConstant(CamlinternalMod.class);
		runner.loadConstant(Genlex.class);
		runner.loadConstant(Weak.class);
		runner.loadConstant(Filename.class);
		runner.loadConstant(Complex.class);
		runner.loadConstant(ArrayLabels.class);
		runner.loadConstant(ListLabels.class);
		runner.loadConstant(StringLabels.class);
		runner.loadConstant(MoreLabels.class);
		runner.loadConstant(StdLabels.class);
		runner.loadConstant(Cset.class);
		runner.loadConstant(Syntax.class);
		runner.loadConstant(Parser.class);
		runner.loadConstant(Lexer.class);
		runner.loadConstant(Table.class);
		runner.loadConstant(Lexgen.class);
		runner.loadConstant(Compact.class);
		runner.loadConstant(Common.class);
		runner.loadConstant(Output.class);
		runner.loadConstant(Outputbis.class);
		runner.loadConstant(Main.class);
		// Execution receives the caller's bindings, and the program's result value is then read
		// back from the runner and returned.
		runner.executeWithBindings(bindings);
		return runner.getResult();
	}

	// Plain JVM entry point; it discards the runner that mainWithReturn returns.
	public static void main(final java.lang.String[] args) throws OCamlJavaException {
		ocamljavaMain.mainWithReturn(args);
	}

	// Rethrows any throwable without requiring it to be declared.
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		// Because of erasure the cast to T is not checked at run time, so t is thrown unchanged
		// with its original type. At the call site T is inferred as an unchecked type, so callers
		// need no throws clause.
		throw (T) t;
	}
}
