// Stand-in for the OCaml-Java runtime's AbstractNativeRunner: runs a program's modules.
package org.ocamljava.runtime.kernel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ocamljava.runtime.parameters.NativeParameters;
import org.ocamljava.runtime.values.Value;

public abstract class AbstractNativeRunner {
	private static final ThreadLocal<AbstractNativeRunner> CURRENT = new ThreadLocal<>();

	private final NativeParameters parameters;

	private final List<String> exceptions;

	private Map<?, ?> bindings;

	private int globalsInited;

	protected Value result;

	protected AbstractNativeRunner(final NativeParameters parameters) {
		this.parameters = parameters;
		this.exceptions = new ArrayList<>();
	}

	protected AbstractNativeRunner(final AbstractNativeRunner runner) {
		this.parameters = runner.parameters;
		this.exceptions = new ArrayList<>(runner.exceptions);
	}

	public abstract AbstractNativeRunner copy();

	protected abstract void moduleMain() throws OCamlJavaException;

	// Counts a module whose entry finished.
	protected void incrGlobalsInited() {
		globalsInited++;
	}

	// Records the name of a predefined exception.
	public void registerPredefinedException(final String name) {
		exceptions.add(name);
	}

	// Initialises a module's class.
	public void loadConstant(final Class<?> module) {
		try {
			Class.forName(module.getName(), true, module.getClassLoader());
		} catch (final ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	// Runs the program from the command line: a non-zero exit code ends the JVM.
	public void execute() {
		try {
			executeWithBindings(null);
		} catch (final OCamlJavaException e) {
			System.exit(e.getCode());
		}
	}

	// Runs the modules with this runner as the current one and the bindings kept, then flushes the
	// streams; a non-zero exit code reaches the caller as an exception.
	public void executeWithBindings(final Map<?, ?> bindings) throws OCamlJavaException {
		final AbstractNativeRunner previous = CURRENT.get();
		CURRENT.set(this);
		this.bindings = bindings;
		try {
			moduleMain();
		} catch (final OCamlJavaException e) {
			throw e;
		} catch (final Throwable e) {
			parameters.err().println("Fatal error: exception " + e);
			throw new OCamlJavaException(2);
		} finally {
			parameters.out().flush();
			parameters.err().flush();
			CURRENT.set(previous);
		}
	}

	public Value getResult() {
		return result;
	}

	// The parameters of the current run.
	public static NativeParameters getParameters() {
		return CURRENT.get().parameters;
	}
}
