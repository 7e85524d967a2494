/*
 * Checks that a JSON command string sent through the shared BridgeDispatcherImpl singleton reaches
 * the registered service, with its named "args" converted onto the annotated parameters. It also
 * checks that each kind of bad command raises a BridgeException with its own error code. Because
 * the dispatcher is one instance for the whole process, each test registers EchoService and
 * unregisters it before ending, so no registration leaks into later tests.
 */
package com.tds.common.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeServiceName;
import com.tds.common.bridge.exception.BridgeErrorCode;
import com.tds.common.bridge.exception.BridgeException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeDispatcherTest {

    /**
     * A command's "service" field must equal this annotation value, and its "method" field must
     * equal the BridgeMethod value.
     */
    @BridgeServiceName("EchoService")
    public interface EchoService extends BridgeService {
        /**
         * The Activity and the BridgeCallback carry no BridgeParam, so the dispatcher fills them
         * itself: the activity from init and the callback from the second argument of call.
         */
        @BridgeMethod("echo")
        void echo(Activity activity, @BridgeParam("text") String text, @BridgeParam("count") int count,
                  @BridgeParam("loud") boolean loud, @BridgeParam(value = "parts", arrayClz = String.class) String[] parts,
                  BridgeCallback callback);
    }

    /**
     * Each call appends two entries, the activity and then the parts array. Index 0 is therefore
     * the first call's activity, index 1 its parts, and index 5 the third call's parts.
     */
    static class Echo implements EchoService {
        final List<Object> seen = new ArrayList<>();

        @Override
        public void echo(Activity activity, String text, int count, boolean loud, String[] parts, BridgeCallback callback) {
            seen.add(activity);
            seen.add(parts);
            // Folds every mapped argument into one string so a single assertion shows the
            // conversion. Absent values show as "null", 0, false, or "-" for null parts.
            callback.onResult(text + ":" + count + ":" + loud + ":" + (parts == null ? "-" : String.join("+", parts)));
        }
    }

    /**
     * Returns the code of the BridgeException that the call throws; assertThrows fails the test if
     * nothing, or another type, is thrown.
     */
    private static int code(Runnable call) {
        return assertThrows(BridgeException.class, call::run).code;
    }

    @Test
    public void commandReachesRegisteredServiceWithMappedArguments() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BridgeDispatcher dispatcher = BridgeDispatcherImpl.INSTANCE;
        Echo echo = new Echo();
        dispatcher.init(activity);
        dispatcher.register(EchoService.class, echo);
        List<String> answers = new ArrayList<>();

        // "count" is sent as the string "3" and still arrives as the int 3; "parts" is a JSON
        // array and arrives as a String[].
        dispatcher.call("{\"service\":\"EchoService\",\"method\":\"echo\",\"args\":"
                + "{\"text\":\"hi\",\"count\":\"3\",\"loud\":true,\"parts\":[\"a\",\"b\"]}}", answers::add);
        // Here "parts" is a string holding JSON array text, and it still decodes to {"c"}.
        dispatcher.call("{\"service\":\"EchoService\",\"method\":\"echo\",\"args\":{\"parts\":\"[\\\"c\\\"]\"}}", answers::add);
        // With no "args" key at all, every annotated parameter gets its default: null, 0 or false.
        dispatcher.call("{\"service\":\"EchoService\",\"method\":\"echo\"}", answers::add);

        assertEquals(List.of("hi:3:true:a+b", "null:0:false:c", "null:0:false:-"), answers);
        assertSame(activity, echo.seen.get(0));
        assertArrayEquals(new String[]{"a", "b"}, (String[]) echo.seen.get(1));
        // The third call sent no "parts", so the array recorded for it is null.
        assertNull(echo.seen.get(5));

        // Unregistering takes the interface's fully qualified class name, not the "EchoService"
        // annotation value.
        dispatcher.unregister(EchoService.class.getName());
        assertEquals(BridgeErrorCode.COMMAND_SERVICE_ERROR.getCode(),
                code(() -> dispatcher.call("{\"service\":\"EchoService\",\"method\":\"echo\"}", answers::add)));
    }

    @Test
    public void badCommandsRaiseTheirCodes() {
        BridgeDispatcher dispatcher = BridgeDispatcherImpl.INSTANCE;
        dispatcher.register(EchoService.class, new Echo());
        assertEquals(BridgeErrorCode.COMMAND_SERVICE_ERROR.getCode(),
                code(() -> dispatcher.call("{\"service\":\"Nobody\",\"method\":\"echo\"}", r -> { })));
        assertEquals(BridgeErrorCode.COMMAND_METHOD_ERROR.getCode(),
                code(() -> dispatcher.call("{\"service\":\"EchoService\",\"method\":\"shout\"}", r -> { })));
        // "echo" is not JSON at all, so the command fails before any lookup.
        assertEquals(BridgeErrorCode.COMMAND_PARSE_ERROR.getCode(), code(() -> dispatcher.call("echo", r -> { })));
        // "many" cannot become an int.
        assertEquals(BridgeErrorCode.COMMAND_PARAM_ERROR.getCode(),
                code(() -> dispatcher.call("{\"service\":\"EchoService\",\"method\":\"echo\",\"args\":{\"count\":\"many\"}}", r -> { })));
        // With a null callback, Echo's callback.onResult throws, and the dispatcher reports this
        // as an invoke error.
        assertEquals(BridgeErrorCode.COMMAND_INVOKE_ERROR.getCode(),
                code(() -> dispatcher.call("{\"service\":\"EchoService\",\"method\":\"echo\"}", null)));
        dispatcher.unregister(EchoService.class.getName());
    }
}
