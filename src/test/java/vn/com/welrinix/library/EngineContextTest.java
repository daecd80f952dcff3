/*
 * Registers VietGreeter as the implementation of Greeter through a builder callback on the shared
 * EngineContext.Current. It then checks that resolving the interface twice gives the same instance
 * and that resolving the implementation class fails with "Class not register".
 */
package vn.com.welrinix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineContextTest {

	public interface Greeter extends IService {
		String hello();
	}

	public static class VietGreeter implements Greeter {
		public String hello() {
			return "Xin chào";
		}
	}

	@Test
	public void registeredServicesResolveToOneSharedInstance() throws Exception {
		EngineContext.Current.Register(new EngineContext.BuilderCallback() {
			@Override
			public void run(EngineContext.Builder builder) {
				try {
					// The implementation comes first and the interface it is resolved by comes
					// second.
					builder.Register(VietGreeter.class, Greeter.class);
				} catch (Exception e) {
					// Rethrown unchecked, so a failed registration fails the test.
					throw new RuntimeException(e);
				}
			}
		});
		Greeter g = EngineContext.Current.Resolve(Greeter.class);
		assertEquals("Xin chào", g.hello());
		assertSame(g, EngineContext.Current.Resolve(Greeter.class));
		try {
			EngineContext.Current.Resolve(VietGreeter.class);
			fail("resolved an unregistered type");
		} catch (Exception e) {
			assertEquals("Class not register", e.getMessage());
		}
	}
}
