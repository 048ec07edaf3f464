// Stand-in for the runtime's AbstractNativeRunner.
package org.ocamljava.runtime.kernel;

import java.util.*;

import org.ocamljava.runtime.parameters.NativeParameters;
import org.ocamljava.runtime.values.Value;

public abstract class AbstractNativeRunner {
	private static final ThreadLocal<AbstractNativeRunner> CURRENT = new ThreadLocal<>();
	private final NativeParameters parameters;
	private final List<String> exceptions = new ArrayList<>();
	private Map<?, ?> bindings;
	private int globalsInited;
	protected Value result;

	protected AbstractNativeRunner(final NativeParameters parameters) {
		this.parameters = parameters;
	}

	protected AbstractNativeRunner(final AbstractNativeRunner runner) {
		this(runner.parameters);
		exceptions.addAll(runner.exceptions);
	}

	public abstract AbstractNativeRunner copy();

	protected abstract void moduleMain() throws OCamlJavaException;

	protected void incrGlobalsInited() {
		globalsInited++;
	}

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

	// A non-zero exit code ends the JVM.
	public void execute() {
		try {
			executeWithBindings(null);
		} catch (final OCamlJavaException e) {
			System.exit(e.code);
		}
	}

	// Runs the modules; a non-zero exit code reaches the caller.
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

	// The current run's parameters.
	public static NativeParameters getParameters() {
		return CURRENT.get().parameters;
	}
}
