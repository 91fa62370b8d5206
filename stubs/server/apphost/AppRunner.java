// The runner of the tests that reach https hosts through the app's DefaultHttpClient: Robolectric's,
// except that the Apache HTTP client is the one the build gives (httpclient 4.5) and not the old copy
// inside android-all, whose SSL socket factory does not fit the 4.5 client (the app's https calls
// through DefaultHttpClient then stop with IncompatibleClassChangeError).
package apphost;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				// sandboxes are shared by equal configurations, and packages left out do not count
				.doNotAcquireClass(AppRunner.class.getName()).build();
	}
}
