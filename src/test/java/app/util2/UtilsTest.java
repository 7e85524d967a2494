/*
 * Exercises a set of static helpers with Robolectric supplying the Android runtime: LZ4
 * compression, file and list serialisation, asset reading, MD5, window flags, byte-buffer
 * transfer, thread naming, WebSocket logging, a per-channel listener registry, event parameter
 * maps, and the JSON and message forms of two exception types. Each test builds its own inputs and
 * stands alone. The registry test is the exception: it relies on getInstance returning the same
 * object for the same channel name within the process.
 */
package app.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.error.BootstrapException;
import app.log.LogException;
import app.tracker.event.InteractionEvent;
import app.tracker.event.SessionParams;
import app.util.ListenerRegistry;
import app.websocket.util.BufferUtils;
import app.websocket.util.NamedThreadFactory;
import app.websocket.util.WebSocketLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.jpountz.lz4.LZ4Factory;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void lz4CompressesBothWays() {
        // 4096 identical bytes compress to far under 100 bytes, so the size check shows that
        // compression actually happened.
        byte[] data = new byte[4096];
        Arrays.fill(data, (byte) 'a');
        // Both the default and the level-9 output must be accepted by the stock LZ4 fast
        // decompressor. That decompressor is given the original length because it needs it to know
        // where output ends.
        for (byte[] packed : new byte[][]{Lz4Utils.compress(data), Lz4Utils.compressWithLevel(data, 9)}) {
            assertTrue(packed.length < 100);
            assertArrayEquals(data, LZ4Factory.fastestInstance().fastDecompressor().decompress(packed, data.length));
        }
    }

    @Test
    public void filesListsAssetsAndDigests() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.bin").getPath();
        FileUtils.writeBytes(ListUtils.serialize(new ArrayList<>(List.of("a", "b"))), path);
        assertEquals(List.of("a", "b"), ListUtils.deserialize(FileUtils.readBytes(path)));
        // Deleting twice shows that deleteFile reports whether a file was really removed. The read
        // after deletion must throw rather than return empty bytes.
        assertTrue(FileUtils.deleteFile(path));
        assertFalse(FileUtils.deleteFile(path));
        assertThrows(java.io.IOException.class, () -> FileUtils.readBytes(path));
        assertTrue(ListUtils.isEmpty(null));

        assertEquals("{\"zh_hans\":{\"title\":\"成就\"},\"en\":{\"title\":\"Achievements\"},\"ja\":{\"title\":\"実績\"}}",
                AssetUtils.readAssetText(RuntimeEnvironment.getApplication(), "locale_test.json"));
        // A missing asset yields an empty string instead of an exception.
        assertEquals("", AssetUtils.readAssetText(RuntimeEnvironment.getApplication(), "none.json"));
        // The digest is compared as lowercase hex text.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", SystemUtils.md5("a".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void windowFlags() {
        // setup() drives the activity through create, start and resume, so its window and decor
        // view exist before the flags are touched.
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        WindowUtils.enterFullScreen(window);
        // enterFullScreen is checked through FLAG_NOT_FOCUSABLE, and exitFullScreen must clear
        // exactly that bit.
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        WindowUtils.exitFullScreen(window);
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        WindowUtils.enableImmersiveMode(window);
        // Immersive mode must leave the decor's system UI visibility equal to HIDE_NAVIGATION
        // alone, with no other bits set.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, window.getDecorView().getSystemUiVisibility());
    }

    @Test
    public void bufferTransferCopiesWhatFits() {
        ByteBuffer from = ByteBuffer.wrap(new byte[]{1, 2, 3, 4, 5, 6, 7});
        ByteBuffer to = ByteBuffer.allocate(3);
        // transfer copies min(from.remaining(), to.remaining()). Seven bytes into a 3-byte buffer
        // moves 3 and leaves the source position at 3, so the next call continues from the fourth
        // byte.
        assertEquals(3, BufferUtils.transfer(from, to));
        assertArrayEquals(new byte[]{1, 2, 3}, to.array());
        ByteBuffer next = ByteBuffer.allocate(3);
        assertEquals(3, BufferUtils.transfer(from, next));
        assertArrayEquals(new byte[]{4, 5, 6}, next.array());
        // Two transfers of 3 leave one of the seven bytes.
        assertEquals(1, from.remaining());
        ByteBuffer big = ByteBuffer.allocate(8);
        // Into a larger target only the 2 available bytes move, and the target's position advances
        // by 2 instead of being flipped.
        assertEquals(2, BufferUtils.transfer(ByteBuffer.wrap(new byte[]{5, 6}), big));
        assertEquals(2, big.position());
        // A null source is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> BufferUtils.transfer(null, big));
        assertEquals(0, BufferUtils.emptyBuffer().capacity());
    }

    @Test
    public void threadNamesAndWebSocketLog() {
        NamedThreadFactory factory = new NamedThreadFactory("ws");
        // The factory names threads with the prefix, a hyphen and a counter that starts at 1 and
        // rises per thread.
        assertEquals("ws-1", factory.newThread(() -> { }).getName());
        assertEquals("ws-2", factory.newThread(() -> { }).getName());

        // The shadow log is cleared so the counts below see only this test's entries.
        ShadowLog.clear();
        WebSocketLog.logErrorWithThread("closed", "ws-1", new IllegalStateException("eof"));
        // Three calls produce only two webSocket entries: the call with an empty message logs
        // nothing, while a null cause still logs the bare message.
        WebSocketLog.logErrorWithCause("", new IllegalStateException("dropped"));
        WebSocketLog.logErrorWithCause("failed", null);
        assertEquals(2, ShadowLog.getLogsForTag("webSocket").size());
        // logErrorWithThread formats the message, then "thread = " and the name, then "error = "
        // and the cause's message.
        assertEquals("closed thread = ws-1 error = eof", ShadowLog.getLogsForTag("webSocket").get(0).msg);
        assertEquals("failed", ShadowLog.getLogsForTag("webSocket").get(1).msg);
    }

    @Test
    public void listenerRegistryKeepsOneListenerPerChannel() {
        List<Integer> seen = new ArrayList<>();
        ListenerRegistry registry = ListenerRegistry.getInstance("moment");
        assertTrue(registry == ListenerRegistry.getInstance("moment"));
        // A second setListener replaces the first rather than adding to it, so dispatch(2) records
        // 20. Dispatch on another channel and dispatch after clearListener reach nobody, which
        // leaves [1, 20].
        registry.setListener((taskId, params) -> seen.add(taskId));
        registry.dispatch(1);
        registry.setListener((taskId, params) -> seen.add(taskId * 10));
        registry.dispatch(2, Map.of());
        ListenerRegistry.getInstance("other").dispatch(3);
        registry.clearListener();
        registry.dispatch(4);
        assertEquals(List.of(1, 20), seen);
    }

    @Test
    public void eventParamsAndErrorJson() throws Exception {
        // Although click("7") is called, only the like entry appears in the map.
        assertEquals(Map.of("like", "42"), new InteractionEvent().click("7").like("42").toMap());
        assertEquals(Map.of(), new InteractionEvent().toMap());
        // An empty click value gives an empty map.
        assertEquals(Map.of(), new InteractionEvent().click("").toMap());
        // Numbers are stored as strings, including a zero code, while the empty host is left out.
        assertEquals(Map.of("session_id", "s", "code", "0", "delay", "120"),
                new SessionParams().sessionId("s").host("").code(0).delay(120).toMap());
        assertEquals(Map.of(), new SessionParams().toMap());

        // toJson writes only code and error_description; the constructor's middle argument does
        // not appear, hence a length of 2.
        JSONObject json = new JSONObject(new BootstrapException(80000, "desc", "boom").toJson());
        assertEquals(80000, json.getInt("code"));
        assertEquals("boom", json.getString("error_description"));
        assertEquals(2, json.length());

        LogException denied = new LogException("denied", LogException.UNAUTHORIZED);
        // getMessage appends a version and the error code to the text; UNAUTHORIZED is 401.
        assertEquals("denied Version: 3.1.0 errorCode: 401", denied.getMessage());
        assertEquals(401, denied.errorCode);
        // Without an explicit code, errorCode defaults to 1000.
        assertEquals(1000, new LogException("plain").errorCode);
        // With a cause, toString ends with a newline followed by the cause's own toString.
        assertTrue(new LogException("io", new java.io.IOException("eof")).toString().endsWith("\njava.io.IOException: eof"));
    }
}
