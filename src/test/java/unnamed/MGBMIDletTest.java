/*
 * JUnit tests that start the MGBMIDlet suite in the headless MicroEmulator and watch it from
 * outside. Every emulator log message is gathered in a shared list that each start clears. A
 * MIDlet that called notifyDestroyed is detected by finding that message in the list. The intro is
 * checked by sampling screen pixels from a repaint listener, and the effects are checked by
 * rendering them into mutable images. The game loop's thread is found through the JVM thread bean
 * by the lock it waits on. Its WAITING, TIMED_WAITING or TERMINATED state then shows whether the
 * loop is paused, running or stopped.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import mgb.emulator.j2me.free.qd.v0.MGBMIDlet;

import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;

import com.nokia.mid.ui.FullCanvas;

public class MGBMIDletTest {
    private static final String MAIN = MGBMIDlet.class.getName();

    /**
     * The appender runs on whichever thread logs, so the list must accept adds while a test reads
     * it.
     */
    private static final List<String> log = new CopyOnWriteArrayList<String>();

    static {
        // Registered once per class load rather than per test, so start only has to clear the
        // list.
        Logger.addAppender(event -> log.add(event.getMessage()));
    }

    /** Starts the suite in the emulator, from the project's classes or from the given class path first. */
    private static MIDlet start(String... before) {
        log.clear();
        if (before.length == 0) {
            // The system class loader makes the MIDlet share its classes with the test, which is
            // why callers can cast to MGBMIDlet and read its static fields.
            Headless.main(new String[] {"--appclassloader", "system", MAIN});
        } else {
            // The given paths come ahead of target/classes, so files placed there shadow the
            // project's own manifest or data. Tests using this branch never cast the result.
            Headless.main(new String[] {"--appclasspath", String.join(File.pathSeparator, before) + File.pathSeparator + "target/classes", MAIN});
        }
        return MIDletBridge.getCurrentMIDlet();
    }

    private static MGBMIDlet startToGame() throws Exception {
        MGBMIDlet midlet = (MGBMIDlet) start();
        // The intro is over once the game loop exists and is the current displayable.
        waitFor(() -> midlet.gameLoop != null && Display.getDisplay(midlet).getCurrent() == midlet.gameLoop);
        return midlet;
    }

    private static Path suiteWith(String name, byte[] bytes) throws Exception {
        // Each call makes a new temporary directory, which is not deleted afterwards.
        Path dir = Files.createTempDirectory("suite");
        // Names such as META-INF/MANIFEST.MF need their parent folders made first.
        Files.createDirectories(dir.resolve(name).getParent());
        Files.write(dir.resolve(name), bytes);
        return dir;
    }

    private static Object field(Class<?> type, Object o, String name) throws Exception {
        // getDeclaredField only sees fields declared on that exact class, so callers pass the
        // declaring class, such as GameCanvas for its timer.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Whether the MIDlet asked the emulator to end it since the last start. */
    private static boolean ended() {
        return log.contains("notifyDestroyed");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 25 ms up to 400 times, about ten seconds. The assert tests the condition
        // once more, so a late success still passes.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The id of the thread that waits on the game loop. */
    private static long loopThread(GameLoop loop) throws InterruptedException {
        // Up to 100 scans, 20 ms apart; the sleep in the update part runs after each scan that
        // found nothing.
        for (int i = 0; i < 100; i++, Thread.sleep(20)) {
            for (ThreadInfo t : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
                // A thread blocked in wait on the loop reports the loop as its lock, matched here
                // by identity hash.
                if (t.getLockInfo() != null && t.getLockInfo().getIdentityHashCode() == System.identityHashCode(loop)) {
                    return t.getThreadId();
                }
            }
        }
        // fail throws, so the return below is never reached.
        fail("no thread waits on the game loop");
        return -1;
    }

    private static Thread.State state(long thread) {
        ThreadInfo t = ManagementFactory.getThreadMXBean().getThreadInfo(thread);
        // A thread that is no longer alive gives null info, which is read as TERMINATED.
        return t == null ? Thread.State.TERMINATED : t.getThreadState();
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha so that results compare as plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void startPassesTheManifestReadsTheHeaderAndShowsTheIntro() throws Exception {
        MGBMIDlet midlet = (MGBMIDlet) start();
        assertFalse(ended());
        assertEquals(1, MGBMIDlet.headerCount);
        assertEquals(8, MGBMIDlet.headerOffset);
        waitFor(() -> Display.getDisplay(midlet).getCurrent() == midlet.canvas);
    }

    @Test
    public void manifestCheckEndsAnotherSuite() throws Exception {
        // The first three manifests have a wrong vendor, a wrong MIDlet class and an extra
        // MIDlet-2 entry. The check i < 3 therefore expects only the last manifest to keep the
        // MIDlet running.
        String midlet = "MIDlet-1: MGB,," + MAIN + "\r\n";
        String[] manifests = {"MIDlet-Vendor: OTHER\r\n" + midlet, "MIDlet-Vendor: SOYOCN\r\nMIDlet-1: MGB,,other.Main\r\n",
            "MIDlet-Vendor: SOYOCN\r\n" + midlet + "MIDlet-2: Two,," + MAIN + "\r\n", "MIDlet-Vendor: SOYOCN\r\n" + midlet};
        for (int i = 0; i < manifests.length; i++) {
            // The extra CRLF ends the manifest with a blank line. ISO-8859-1 gives one byte per
            // character.
            Path suite = suiteWith("META-INF/MANIFEST.MF", (manifests[i] + "\r\n").getBytes("ISO-8859-1"));
            start(suite.toString());
            assertEquals(manifests[i], i < 3, ended());
        }
    }

    @Test
    public void brokenIntroEndsTheMidlet() throws Exception {
        // This a.dat shadows the project's intro data, and the MIDlet is expected to end instead
        // of showing it.
        Path suite = suiteWith("a.dat", new byte[] {3, 0x42, 0, 0, 0, 77});
        start(suite.toString());
        assertTrue(ended());
    }

    @Test
    public void introShowsEachPictureOnItsColourWithItsEffectBetween() throws Exception {
        MGBMIDlet midlet = (MGBMIDlet) start();
        List<Integer> corners = new CopyOnWriteArrayList<Integer>();
        Set<String> pictures = new HashSet<String>();
        List<Long> times = new CopyOnWriteArrayList<Long>();
        // The display component is reached through the private context field of the device
        // display.
        EmulatorContext context = (EmulatorContext) field(J2SEDeviceDisplay.class, DeviceFactory.getDevice().getDeviceDisplay(), "context");
        // Runs on every screen repaint and samples the corner at (1,1) and the centre of the
        // screen.
        context.getDisplayComponent().addDisplayRepaintListener(screen -> {
            BufferedImage image = (BufferedImage) ((J2SEMutableImage) screen).getImage();
            int corner = image.getRGB(1, 1) & 0xFFFFFF;
            // until image 0 is drawn the screen may still show what came before
            if (corners.isEmpty() ? corner == 0x2060C0 : corners.get(corners.size() - 1) != corner) {
                // After the first entry only changes are recorded, so a run of frames with the
                // same corner counts once.
                corners.add(corner);
                times.add(System.currentTimeMillis());
            }
            // The pairs are checked below for a white centre on each of the three intro colours.
            pictures.add(Integer.toHexString(corner) + " " + Integer.toHexString(image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF));
        });
        // A black corner is the game loop's blank screen, so this waits until the game appears.
        waitFor(() -> corners.contains(0));
        // colour 0, diamond frames 3 and 4 from it, colour 1, checker frames 1 to 7 and 8 from it, colour 2, the game
        assertEquals(Arrays.asList(0x2060C0, 0x5B6779, 0x555555, 0xC04020, 0xD37F6A, 0xC17967, 0xAF7364, 0x9D6D61, 0x8B675E,
            0x79615B, 0x675B58, 0xC04020, 0x20A040, 0), corners);
        for (String colour : new String[] {"2060c0", "c04020", "20a040"}) {
            // The pair list is the failure message, showing what was actually drawn.
            assertTrue(pictures.toString(), pictures.contains(colour + " ffffff"));
        }
        // image 1 comes 9 ticks and 5 diamond renders after image 0
        assertTrue(times.toString(), times.get(3) - times.get(0) >= 1300);
    }

    @Test
    public void effectsDrawAsTheirClassesSayAndEnd() throws Exception {
        FullCanvas canvas = ((MGBMIDlet) start()).canvas;
        int w = canvas.getWidth(), c = 0xC8C8C8, faded = 0xC6C6C6;
        Effect[] effects = {new NullEffect(), new StripeEffect(canvas, c), new DiamondEffect(canvas, c),
            new MosaicEffect(canvas, c), new CheckerEffect(canvas, c)};
        // renders until done; (3,3) and (w-1,3) after the first render; (1,1) at the end
        int[][] expected = {{1, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF}, {5, faded, faded, 0x575757}, {5, faded, 0xFFFFFF, 0x575757},
            {5, faded, c, c}, {9, 0xD9D9D9, c, c}};
        for (int i = 0; i < effects.length; i++) {
            // MIDP fills a new mutable image with white, so 0xFFFFFF in the expected rows means a
            // pixel the effect left untouched.
            Image image = Image.createImage(w, canvas.getHeight());
            Graphics g = image.getGraphics();
            int[] seen = new int[4];
            // The loop has no bound, so each effect must eventually report isDone.
            while (!effects[i].isDone()) {
                effects[i].render(g);
                // seen[0] counts renders; the two row-3 pixels are sampled only after the first
                // render.
                if (++seen[0] == 1) {
                    seen[1] = pixel(image, 3, 3);
                    seen[2] = pixel(image, w - 1, 3);
                }
            }
            seen[3] = pixel(image, 1, 1);
            assertArrayEquals(effects[i].getClass().getSimpleName(), expected[i], seen);
        }
        // an effect number above 4 draws no effect, and image 1 follows on colour 1
        GameData data = new GameData();
        data.canvas = canvas;
        // Effect 15 falls in the above-4 case. After eleven updates the corner is expected to show
        // colors[1], the value faded.
        data.effectTypes = new int[] {15, 4};
        data.colors = new int[] {c, faded, c};
        data.images = new Image[] {Image.createImage(1, 1), null, null};
        TransitionScene scene = new TransitionScene(data);
        Image image = Image.createImage(w, canvas.getHeight());
        for (int i = 0; i < 11; i++) {
            // Each update gets a new Graphics on the same image, so the drawing builds up across
            // updates.
            scene.update(image.getGraphics());
        }
        assertEquals(faded, pixel(image, 1, 1));
    }

    @Test
    public void introEndReleasesTheDataAndStartsTheGameLoop() throws Exception {
        MGBMIDlet midlet = startToGame();
        // The message reads cancel returning false as the timer having been cancelled already when
        // the intro ended.
        assertFalse("the timer is cancelled", ((GameTimer) field(GameCanvas.class, midlet.canvas, "timer")).cancel());
        GameData data = (GameData) field(GameCanvas.class, midlet.canvas, "data");
        // The intro's images and colours are expected to be released once the game starts.
        assertNull(data.images);
        assertNull(data.colors);
        assertNull(field(GameCanvas.class, midlet.canvas, "images"));
        long thread = loopThread(midlet.gameLoop);
        // TIMED_WAITING means the loop sits in its 100 ms wait, so it is running and not paused.
        waitFor(() -> state(thread) == Thread.State.TIMED_WAITING);
    }

    @Test
    public void pauseAppPausesTheGameLoopAndStartAppResumesIt() throws Exception {
        MGBMIDlet midlet = startToGame();
        long thread = loopThread(midlet.gameLoop);
        // Lifecycle calls go through the bridge's MIDlet access, as the emulator itself would make
        // them.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        // WAITING means the loop is in its untimed wait, which only happens while paused.
        waitFor(() -> state(thread) == Thread.State.WAITING);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor(() -> state(thread) == Thread.State.TIMED_WAITING);
    }

    @Test
    public void destroyAppStopsAndDestroysTheGameLoop() throws Exception {
        MGBMIDlet midlet = startToGame();
        GameLoop loop = midlet.gameLoop;
        long thread = loopThread(loop);
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        // destroyApp is expected to drop the MIDlet's reference and call destroy, which clears the
        // loop's own reference.
        assertNull(midlet.gameLoop);
        assertNull(loop.midlet);
        // The thread ends only when stop clears running and wakes the loop.
        waitFor(() -> state(thread) == Thread.State.TERMINATED);
    }
}
