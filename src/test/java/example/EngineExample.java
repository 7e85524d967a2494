/*
 * Runs under Robolectric so that the SDK's Android calls work on the JVM, with setup in a fixed
 * order: first the catalogue from example/catalogue.json is posted through StandIn, then
 * DeviceKeyStore is installed and a user is put into UserInfoHolder, and only after that is the
 * Activity built and the four services registered. Each command prints with a '>' prefix, each of
 * its answers with '<' and a BridgeException as its code, and the logs received by the StandIn
 * server print last.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.bridge.BootstrapBridge;
import app.bridge.BootstrapServiceImpl;
import app.sdk.common.log.LogManager;

import com.tds.achievement.DeviceKeyStore;
import com.tds.achievement.wrapper.TDSAchievementService;
import com.tds.achievement.wrapper.TDSAchievementServiceImpl;
import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.bridge.BridgeDispatcherImpl;
import com.tds.common.bridge.exception.BridgeException;
import com.tds.common.net.StandIn;
import com.tds.common.wrapper.UserInfoHolder;

import com.tapsdk.moment.wrapper.TapMomentService;
import com.tapsdk.moment.wrapper.TapMomentServiceImpl;

import d.f.a.i.bridge.LogService;
import d.f.a.i.bridge.LogServiceImpl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays a game engine's part: hands an Activity to the dispatcher, registers the SDK's bridge
 * services, sends each command line of the file named by -Dcommands and prints the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {

    @Test
    public void run() throws Exception {
        StandIn.start();
        StandIn.post("https://sdk-api.example/stand-in/catalogue",
                new String(Files.readAllBytes(Paths.get("example/catalogue.json")), "UTF-8"));
        // install adds a provider only when none named AndroidKeyStore is registered yet, so a
        // second run in the same JVM keeps the first one.
        DeviceKeyStore.install();
        // the sign-in part of the host program has signed this user in
        UserInfoHolder.INSTANCE.put("objectId", "example-user");
        UserInfoHolder.INSTANCE.put("sessionToken", "example-session");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BridgeDispatcher dispatcher = BridgeDispatcherImpl.INSTANCE;
        dispatcher.init(activity);
        dispatcher.register(BootstrapBridge.class, new BootstrapServiceImpl());
        dispatcher.register(LogService.class, new LogServiceImpl());
        dispatcher.register(TapMomentService.class, new TapMomentServiceImpl());
        dispatcher.register(TDSAchievementService.class, new TDSAchievementServiceImpl());

        // Without -Dcommands this reads example/commands.txt relative to the working directory. A
        // line of only spaces is skipped, and so is one whose first character is #, but a # after
        // leading spaces is sent as a command.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands", "example/commands.txt")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                dispatcher.call(line, answer -> System.out.println("< " + answer));
            } catch (BridgeException e) {
                System.out.println("! bridge error " + e.code);
            }
            // let the answers that come back later arrive
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        // let the delayed work run (the log flush), then show what the stand-in server received
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        shadowOf(Looper.getMainLooper()).idle();
        // LogManager's thread runs its own looper, and idling the main looper does not drain it.
        shadowOf(LogManager.getThread().getLooper()).idle();
        System.out.println("stand-in server received logs: " + StandIn.get("http://sdk-logs.example/stand-in/logs"));
    }
}
