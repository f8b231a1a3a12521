package unnamed;

import com.sun.net.httpserver.HttpServer;
import gallara.FonMidlet;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;
import standin.PrayerServer;

/** Starts FonMidlet in MicroEmulator (in this JVM) with the server stand-in, and drives its canvas. */
final class App {

    /**
     * Collects every byte written to System.out once the tee is installed. It has its own monitor
     * because the MIDlet's threads and the test thread print at the same time.
     */
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * The canvas of the latest launch; get and set read and write its private fields.
     */
    static PrayerCanvas canvas;
    private static boolean emulatorUp;
    /** While true, the test pays for each month the app asks for (marks its code paid). */
    static volatile boolean paying = true;

    private App() {
    }

    /** A fresh start with empty record stores. */
    static PrayerCanvas start() throws Exception {
        return launch(true);
    }

    /** Exits the running MIDlet and starts it again on the same record stores. */
    static PrayerCanvas restart() throws Exception {
        return launch(false);
    }

    /**
     * The canvas is read from FonMidlet's private static field, which is why a relaunch clears
     * that field before starting again.
     */
    private static PrayerCanvas launch(boolean fresh) throws Exception {
        Field canvasField = FonMidlet.class.getDeclaredField("canvas");
        canvasField.setAccessible(true);
        if (!emulatorUp) {
            final PrintStream out = System.out;
            // Tees System.out: each byte goes into OUT and then on to the real console, so out()
            // can search what the MIDlet printed.
            System.setOut(new PrintStream(new java.io.OutputStream() {
                public void write(int b) {
                    synchronized (OUT) { OUT.write(b); }
                    out.write(b);
                }
            }, true));
            HttpServer server = PrayerServer.start(0);
            final PrayerServer standin = new PrayerServer();
            // The paid set is private, so it is read reflectively once and then shared with the
            // handler lambda.
            Field paidField = PrayerServer.class.getDeclaredField("paid");
            paidField.setAccessible(true);
            @SuppressWarnings("unchecked")
            final Set<String> paid = (Set<String>) paidField.get(standin);
            server.removeContext("/");
            server.createContext("/", ex -> {
                // Takes k from the raw query: for a=1&k=777 the group is 777. A missing query
                // becomes the string null, which never matches.
                Matcher k = Pattern.compile("(?:^|&)k=([^&]*)").matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
                if (paying && k.find()) paid.add(k.group(1));
                standin.handle(ex);
            });
            int port = server.getAddress().getPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            // With the system class loader, the MIDlet's classes are the same ones the tests cast
            // to and reflect on, such as PrayerCanvas.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "gallara.FonMidlet"});
            emulatorUp = true;
        } else {
            // Here get still reads the previous launch's canvas, which is how the running MIDlet
            // is reached to exit it.
            if (MIDletBridge.getCurrentMIDlet() instanceof FonMidlet) {
                ((FonMidlet) get("midlet")).scheduleExit(0L);
            }
            canvasField.set(null, null);
            Common emulator = (Common) MIDletBridge.getMicroEmulator();
            // Only a fresh start installs a new, empty store manager; restart keeps the old one,
            // so records written earlier survive.
            if (fresh) emulator.setRecordStoreManager(new MemoryRecordStoreManager());
            emulator.initMIDlet(true);
        }
        // The canvas must be assigned before the startup thread is read through get; the join then
        // waits up to 10 s for start-up work to end.
        canvas = (PrayerCanvas) canvasField.get(null);
        ((Thread) get("startupThread")).join(10000);
        // Drops start-up output, so out() shows only what the test itself causes.
        synchronized (OUT) { OUT.reset(); }
        return canvas;
    }

    static String out() {
        synchronized (OUT) { return new String(OUT.toByteArray()); }
    }

    /**
     * Reads a private PrayerCanvas field of the current canvas; primitives come back boxed, for
     * example Integer for screen.
     */
    static Object get(String name) throws Exception {
        Field f = PrayerCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    static void set(String name, Object value) throws Exception {
        Field f = PrayerCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(canvas, value);
    }

    static int screen() throws Exception {
        return (Integer) get("screen");
    }

    /**
     * Invokes the first declared method of the target's own class that matches the name and the
     * argument count. Inherited methods are not searched, and among overloads of equal arity the
     * one found first by reflection wins.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Each code goes to keyPressed on the calling thread, using MIDP key codes: 53 is KEY_NUM5 and
     * 56 is KEY_NUM8.
     */
    static void keys(int... codes) {
        for (int code : codes) canvas.keyPressed(code);
    }

    /**
     * Fires the command held in the named canvas field, as if it had been chosen on the canvas.
     */
    static void command(String field) throws Exception {
        canvas.commandAction((Command) get(field), canvas);
    }

    /**
     * Slots 0 and 1 of the canvas's commands array are the two commands the tests check.
     */
    static Command commandAt(int slot) throws Exception {
        return ((Command[]) get("commands"))[slot];
    }

    /**
     * Draws the current screen as the phone would, which also lays out the touch zones. It runs
     * through callSerially, so it never overlaps the display's own paint of the shared buffer.
     */
    static Image paint() throws Exception {
        // An off-screen mutable image of the canvas size. The latch lets the test thread wait up
        // to 5 s for the serial call.
        final Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        final CountDownLatch painted = new CountDownLatch(1);
        Display.getDisplay((FonMidlet) get("midlet")).callSerially(() -> {
            canvas.paint(image.getGraphics());
            painted.countDown();
        });
        painted.await(5, TimeUnit.SECONDS);
        return image;
    }

    /**
     * Aims at the horizontal middle of a zone, one pixel below its top: hitX 10, hitWidth 60 and
     * hitY 30 give a press and release at (40, 31).
     */
    static void tap(int zone) throws Exception {
        // Paints first because the hit arrays are filled in by painting.
        paint();
        int x = ((int[]) get("hitX"))[zone] + ((int[]) get("hitWidth"))[zone] / 2;
        int y = ((int[]) get("hitY"))[zone] + 1;
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    static void waitScreen(int screen) throws Exception {
        // Polls every 20 ms for up to 15 s and returns quietly on timeout, so callers assert the
        // screen afterwards.
        long end = System.currentTimeMillis() + 15000;
        while (screen() != screen && System.currentTimeMillis() < end) Thread.sleep(20);
    }

    static byte[] record(String store, int id) throws Exception {
        // Opens the store without creating it, so a missing store throws; MIDP record IDs begin at
        // 1.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    static java.io.DataInputStream data(byte[] bytes) {
        return new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes));
    }

    /** Root menu -> menu 0 -> ГОРОД -> list loaded from the server -> first city chosen. */
    static void loadCitiesAndChoose() throws Exception {
        // Three KEY_NUM5 presses, then the yes command; waitScreen(4) lets the city download end
        // before the list is walked.
        keys(53, 53, 53);
        command("yesCommand");
        waitScreen(4);
        keys(50, 50, 50, 50, 50, 50, 53);
    }

    /** From menu 0: ЗАГРУЗИТЬ РАСП-Е -> yes -> the download's end. */
    static void downloadMonth() throws Exception {
        set("focusIndex", 2);
        // focusIndex is set directly instead of walking the menu, and KEY_NUM5 then selects that
        // item.
        keys(53);
        command("yesCommand");
        // loader is null when no download thread was started; otherwise the test waits up to 15 s
        // for it.
        Thread loader = (Thread) get("loader");
        if (loader != null) loader.join(15000);
    }
}
