/*
 * Tests ClassInvoker on a nested class whose static methods carry IscMethod names. The test calls
 * methods by name, both directly and through getMethod, checks whether methods are present, and
 * checks that missing methods and thrown exceptions surface as ReflectException.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClassInvokerTest {

    @IscClass("Sample")
    public static class Sample {
        @IscMethod("join")
        public static String join(String first, Integer second) {
            return first + second;
        }

        @IscMethod("fail")
        public static void fail() {
            throw new IllegalStateException("broken");
        }

        @IscMethod("hidden")
        static void notPublic() {
        }
    }

    @Test
    public void callsAnnotatedStaticsAndReportsMissingOnes() throws Exception {
        ClassInvoker invoker = ClassInvoker.of(Sample.class);
        assertEquals("a1", invoker.<String>call("join", "a", 1));
        assertEquals("b2", invoker.getMethod("join").<String>invoke("b", 2));
        assertTrue(invoker.hasMethod("join"));
        // notPublic is annotated as hidden but is package-private, and it is not found, so only
        // public methods are registered.
        assertFalse(invoker.hasMethod("hidden"));
        ReflectException missing = assertThrows(ReflectException.class, () -> invoker.getMethod("nothing"));
        assertTrue(missing.getMessage().contains("nothing"));
        assertThrows(ReflectException.class, () -> invoker.call("nothing"));
        ReflectException failed = assertThrows(ReflectException.class, () -> invoker.call("fail"));
        // The method's own exception sits two causes down, under the reflection wrapper.
        assertEquals("broken", failed.getCause().getCause().getMessage());
    }
}
