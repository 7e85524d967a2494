/*
 * Tests ImageLoader and RoundedImageView against a local HTTP server that serves a 40x20 red PNG,
 * counts every request, delays paths starting with /slow by 300 ms and answers 404 for paths
 * starting with /broken. Helpers render PNGs with native graphics, poll the main looper until a
 * condition holds, and turn a request's callback into a Bitmap or null. The tests cover loading
 * from file, resource and network, crop and corner transformations, caching (seen through the
 * request counter and through identical bitmap objects), sizing by scale type, cancelling a
 * superseded load into one view, and error drawables.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private static final int STAR = android.R.drawable.star_big_on;
    private static final int ERROR = android.R.drawable.ic_delete;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new server and counter come with each test instance; every request is counted whatever its
     * path, so tests can assert how many loads reached the network.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;
    private String base;

    /**
     * Solid red, so a sampled pixel identifies the downloaded image; PNG keeps the colour exact
     * through encoding and decoding.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void serve() throws Exception {
        byte[] image = png(40, 20);
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            downloads.incrementAndGet();
            if (exchange.getRequestURI().getPath().startsWith("/slow")) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
            }
            // The status is chosen by identity: only the shared image array gets 200, and the text
            // body gets 404.
            byte[] body = exchange.getRequestURI().getPath().startsWith("/broken") ? "not found".getBytes() : image;
            exchange.sendResponseHeaders(body == image ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, running pending main-looper
     * tasks each round so posted results get delivered; the final assert makes a timeout fail the
     * test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean red(ImageView view) {
        Bitmap bitmap = shown(view);
        return bitmap != null && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.RED;
    }

    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * The holder receives either the bitmap or the error, so a null return means onError fired.
     */
    private Bitmap load(RequestCreator request) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        request.into(new Callback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                result.set(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                result.set(e);
            }
        });
        await(() -> result.get() != null);
        return result.get() instanceof Bitmap ? (Bitmap) result.get() : null;
    }

    @Test
    public void loadsFromFileResourceAndNetworkThroughTheCaches() throws Exception {
        ImageLoader loader = ImageLoader.getInstance(context);
        File file = new File(context.getFilesDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(40, 20));
        }
        // CENTER_INSIDE into 20x20 scales the 40x20 image by 0.5, giving 20x10 with the aspect
        // ratio kept.
        Bitmap fromFile = load(loader.loadFile(file).resize(20, 20, ImageView.ScaleType.CENTER_INSIDE));
        assertEquals(20, fromFile.getWidth());
        assertEquals(10, fromFile.getHeight());
        assertFalse(fromFile.isRecycled());

        ImageView view = new ImageView(context);
        loader.loadResource(STAR).into(view);
        await(() -> shown(view) != null);

        ImageView remote = new ImageView(context);
        loader.loadPath(base + "icon.png").circleCrop(true).placeholderRes(STAR).into(remote);
        // The placeholder is set synchronously inside into, before any download finishes.
        assertEquals(STAR, shadowOf(remote.getDrawable()).getCreatedFromResId());
        await(() -> red(remote));
        Bitmap circle = shown(remote);
        // Pixels (0,0) and (5,15) lie outside the crop circle and must be transparent, while
        // (20,5) lies inside it and stays red.
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(Color.RED, circle.getPixel(20, 5));
        assertEquals(0, Color.alpha(circle.getPixel(5, 15)));
        // One request so far, because the file and resource loads never touch the server.
        assertEquals(1, downloads.get());

        // The same URL with a different transformation still makes no new request, so the
        // downloaded data is reused.
        Bitmap rounded = load(loader.loadPath(base + "icon.png").cornerRadius(4));
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(1, downloads.get());

        ImageView again = new ImageView(context);
        loader.loadPath(base + "icon.png").circleCrop(true).into(again);
        // The same URL and transformation return the very same bitmap object, not just an equal
        // one, so the transformed result is cached in memory.
        assertSame(circle, shown(again));

        ImageView missing = new ImageView(context);
        // A null path fails at once: the error drawable is already set when into returns.
        loader.loadPath(null).errorRes(ERROR).into(missing);
        assertEquals(ERROR, shadowOf(missing.getDrawable()).getCreatedFromResId());
        // A missing file fails asynchronously, so this waits for the error drawable.
        loader.loadFile(new File(context.getFilesDir(), "none.png")).errorRes(ERROR).into(missing);
        await(() -> missing.getDrawable() != null && shadowOf(missing.getDrawable()).getCreatedFromResId() == ERROR);
        ImageView broken = new ImageView(context);
        // The 404 body must not be decoded as an image; the error drawable is shown instead.
        loader.loadPath(base + "broken.png").errorRes(ERROR).into(broken);
        await(() -> broken.getDrawable() != null && shadowOf(broken.getDrawable()).getCreatedFromResId() == ERROR);
    }

    @Test
    public void decodeSizeFollowsTheScaleType() throws Exception {
        ImageLoader loader = ImageLoader.getInstance(context);
        String url = base + "sizes.png";
        Bitmap crop = load(loader.loadPath(url).resize(10, 10, ImageView.ScaleType.CENTER_CROP));
        // CENTER_CROP into 10x10 must cover both sides, so the 2:1 image shrinks only to 20x10.
        assertEquals(20, crop.getWidth());
        assertEquals(10, crop.getHeight());
        Bitmap fit = load(loader.loadPath(url).resize(10, 30, ImageView.ScaleType.FIT_XY));
        // FIT_XY ignores the aspect ratio and gives exactly the requested 10x30.
        assertEquals(10, fit.getWidth());
        assertEquals(30, fit.getHeight());
        Bitmap oneSide = load(loader.loadPath(url).resize(0, 5, ImageView.ScaleType.CENTER_INSIDE));
        // A zero width leaves the image at its full 40x20 size.
        assertEquals(40, oneSide.getWidth());
        assertEquals(20, oneSide.getHeight());
        // Three sizes of one URL cost a single request.
        assertEquals(1, downloads.get());
    }

    @Test
    public void newerLoadIntoAViewCancelsTheOlder() throws Exception {
        ImageLoader loader = ImageLoader.getInstance(context);
        ImageView view = new ImageView(context);
        // The slow load starts first and the star second; the slow response arrives later and must
        // not replace the star.
        loader.loadPath(base + "slow.png").into(view);
        loader.loadResource(STAR).into(view);
        await(() -> shown(view) != null);
        Bitmap star = shown(view);
        // 600 ms outlasts the server's 300 ms delay, so any late delivery would have happened by
        // the idle that follows.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(star, shown(view));

        loader.loadPath(base + "slow2.png").into(view);
        // Cancelling the view stops its pending load, so the star stays even after the slow
        // response arrives.
        loader.cancel(view);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(star, shown(view));
    }

    @Test
    public void viewsDrawTheLoadedImageRounded() throws Exception {
        RoundedImageView view = new RoundedImageView(context, 10);
        view.setDefaultImageResId(STAR);
        // An empty URL shows the default image instead of starting a load.
        view.setImageUrl("");
        assertEquals(STAR, shadowOf(view.getDrawable()).getCreatedFromResId());
        view.setImageUrl(base + "view.png");
        await(() -> red(view));

        // drawn once at 20x20, then at 40x40: the second draw fills the larger view
        view.layout(0, 0, 20, 20);
        view.draw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
        Bitmap canvas = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(canvas));
        // The transparent corner shows the rounding, and red at the 40x40 centre shows the image
        // filled the larger bounds rather than the earlier 20x20 ones.
        assertEquals(0, Color.alpha(canvas.getPixel(0, 0)));
        assertEquals(Color.RED, canvas.getPixel(20, 20));
    }
}
