/*
 * A RobolectricTestRunner that adds one interceptor to Robolectric's defaults. In instrumented
 * classes, calls to System.exit are sent to the static exit here. That method throws a
 * SecurityException carrying the status instead of ending the JVM.
 */
package my.cyh.dota2baby.friend;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Robolectric runner in whose instrumented classes (@Config instrumentedPackages) System.exit(int) throws a
 * SecurityException instead of ending the JVM, so that a test sees what was done before the exit.
 */
public class ExitTrapRunner extends RobolectricTestRunner {

	public ExitTrapRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	public static void exit(int status) {
		// The message text is matched exactly by tests, for example "System.exit(0)".
		throw new SecurityException("System.exit(" + status + ")");
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		// Copies the default interceptors so they still apply, and appends the exit one.
		List<Interceptor> interceptors = new ArrayList<Interceptor>(super.findInterceptors());
		interceptors.add(new ExitInterceptor());
		return interceptors;
	}

	/** Public with a no-argument constructor: the sandbox makes its own instance. */
	public static class ExitInterceptor extends Interceptor {

		public ExitInterceptor() {
			// Names System.exit as the method whose calls in instrumented code are routed to this
			// interceptor.
			super(new MethodRef(System.class, "exit"));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			// params[0] holds the boxed int status. exit always throws, so the return is never
			// reached; it exists only to satisfy Function.
			return (theClass, value, params) -> {
				exit((Integer) params[0]);
				return null;
			};
		}

		@Override
		public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			// Binds the call to ExitTrapRunner.exit with the call site's own type, (int)void, so
			// this path throws in the same way as handle.
			return MethodHandles.lookup().findStatic(ExitTrapRunner.class, "exit", type);
		}
	}
}
