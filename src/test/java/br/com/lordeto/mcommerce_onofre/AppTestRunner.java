/*
 * Builds each test's class-loader setup from Robolectric's default and adds two packages the
 * sandbox must not take over.
 */
package br.com.lordeto.mcommerce_onofre;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner whose sandbox takes org.apache.http from httpclient/httpcore (android-all's old
 * copies break https) and leaves the web service replacement outside the sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquirePackage makes the sandbox leave these packages to the parent class loader.
		// Their classes are then loaded once, without instrumentation, and the tests and app code
		// share that copy.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquirePackage("webservice")
				.build();
	}
}
