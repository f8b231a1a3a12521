package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.App.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import javax.microedition.io.PushRegistry;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.microedition.io.PushRegistryDelegate;

/** One test a job of ../shared/DESIGN.md, driven through FonMidlet as MicroEmulator starts it. */
public class JobsTest {

    /**
     * Length of the month that lies monthsAhead from now: 0 gives the current month, 1 the next.
     */
    static int daysIn(int monthsAhead) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthsAhead);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void job01StartLoadsAndShowsTheRootMenu() throws Exception {
        start();
        assertEquals(101, screen());
        assertNotNull(get("fontRenderer"));
        assertEquals("загрузить список", ((String[][]) get("cityTitles"))[1][0]);
        assertEquals(get("selectCommand"), commandAt(0));
        assertEquals(get("exitCommand"), commandAt(1));
    }

    @Test
    public void job02MenusMoveSelectAndGoBack() throws Exception {
        start();
        // KEY_NUM8 then select opens screen 1, whose extra line reads - 100 -. Another KEY_NUM8
        // sets extraValue to 28, and KEY_NUM4 returns to the root with focus 2.
        keys(56);
        command("selectCommand");
        assertEquals(1, screen());
        assertEquals("- 100 -", get("extraText"));
        keys(56);
        assertEquals(28, get("extraValue"));
        keys(52);
        assertEquals(101, screen());
        assertEquals(2, get("focusIndex"));
        // KEY_NUM2 and then key code -5 reach screen 0, and backCommand returns to 101.
        keys(50, -5);
        assertEquals(0, screen());
        command("backCommand");
        assertEquals(101, screen());
    }

    @Test
    public void job03CityListIsDownloadedAndStored() throws Exception {
        start();
        // Two KEY_NUM5 presses reach screen 4. The third asks for confirmation on screen 111
        // before anything is fetched.
        keys(53, 53);
        assertEquals(4, screen());
        keys(53);
        assertEquals(111, screen());
        command("yesCommand");
        waitScreen(4);
        assertEquals(Arrays.asList("Грозный", "Казань", "Махачкала", "Москва", "Уфа", "обновить список"),
                Arrays.asList(((String[][]) get("cityTitles"))[1]));
        assertEquals(5, RecordStore.openRecordStore("", false).getNumRecords());
    }

    @Test
    public void job04ChosenCityIsSavedAndShownInMenu() throws Exception {
        start();
        loadCitiesAndChoose();
        // KEY_NUM5, four KEY_NUM8 and KEY_NUM5 choose Уфа, which is saved as 3 in the first short
        // after the record's leading long.
        keys(53, 56, 56, 56, 56, 53);
        assertEquals(0, screen());
        assertEquals("- Уфа -", get("extraText"));
        DataInputStream in = data(record("fonOption", 1));
        in.readLong();
        assertEquals(3, in.readShort());
        // restart keeps the record stores, so the choice must come back from storage.
        restart();
        keys(53);
        assertEquals("- Уфа -", get("extraText"));
    }

    @Test
    public void job05MonthDownloadSendsSmsAndStoresTwoMonthsAtMost() throws Exception {
        start();
        loadCitiesAndChoose();
        // With paying off, the handler does not mark the request's k as paid, so the download ends
        // on error 7 after the SMS line is printed. The finally block restores paying for later
        // tests.
        paying = false;
        try {
            downloadMonth();
        } finally {
            paying = true;
        }
        assertEquals(103, screen());
        assertEquals(7, get("errorCode"));
        assertTrue(out(), out().contains("SMS to 4446: AZAN "));
        // With create set to true, an empty store is returned instead of an exception when nothing
        // was written.
        assertEquals(0, RecordStore.openRecordStore("5", true).getNumRecords());
        // KEY_NUM4 and KEY_NUM5 leave the error screen before the retry with paying on.
        keys(52, 53);
        downloadMonth();
        assertEquals(105, screen());
        assertTrue(out(), out().contains("SMS to 4446: AZAN "));
        // Slot 0 and record 1 of store 5 hold the current month, and both start with its day
        // count, for example 31 for a 31-day month.
        assertEquals(daysIn(0), ((int[]) get("dayCounts"))[0]);
        assertEquals(daysIn(0), data(record("5", 1)).readShort());
        command("okCommand");
        // A second download fills record 2 with next month. A third finds both slots used and ends
        // on error 3, the two-month limit.
        downloadMonth();
        assertEquals(105, screen());
        assertEquals(daysIn(1), data(record("5", 2)).readShort());
        command("okCommand");
        downloadMonth();
        assertEquals(103, screen());
        assertEquals(3, get("errorCode"));
    }

    @Test
    public void job06ScheduleShowsTodayAndScrolls() throws Exception {
        start();
        loadCitiesAndChoose();
        downloadMonth();
        command("okCommand");
        // KEY_NUM8 then KEY_NUM5 opens the table on screen 6, with today's row highlighted at
        // index today - 1.
        keys(56, 53);
        assertEquals(6, screen());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertEquals(today - 1, get("highlightRow"));
        short[] row = ((short[][][]) get("schedule"))[0][today - 1];
        // Each day's five times are minutes past midnight and rise strictly from column to column.
        for (int i = 1; i < 5; i++) assertTrue(Arrays.toString(row), row[i - 1] < row[i]);
        // firstRow is reset so scroll steps count from the top. KEY_NUM8 moves one row, KEY_NUM9
        // jumps to visibleRows, KEY_NUM3 comes back to 1, and KEY_NUM6 and KEY_NUM4 shift the
        // first column.
        int visible = (Integer) get("visibleRows");
        set("firstRow", 0);
        keys(56);
        assertEquals(1, get("firstRow"));
        keys(57);
        assertEquals(visible, get("firstRow"));
        keys(51);
        assertEquals(1, get("firstRow"));
        keys(54);
        assertEquals(1, get("firstColumn"));
        keys(52);
        assertEquals(0, get("firstColumn"));
        // Dragging down by more than one lineHeight from (50, 100) scrolls back one row, from 1 to
        // 0.
        canvas.pointerPressed(50, 100);
        canvas.pointerDragged(50, 101 + (Integer) get("lineHeight"));
        assertEquals(0, get("firstRow"));
        javax.microedition.lcdui.Image image = paint();
        int[] pixel = new int[1];
        // Samples one pixel just below bottomY plus a font height; the alpha byte is masked off
        // before comparing with 0xFF9900.
        image.getRGB(pixel, 0, 1, (Integer) get("leftMargin") + 1, (Integer) get("bottomY") + (Integer) get("fontHeight") + 3, 1, 1);
        assertEquals(0xFF9900, pixel[0] & 0xFFFFFF);
        command("backCommand");
        // After going back, this key path reaches screen 6 again, this time with scheduleCount 0.
        keys(50, 50, 53, 56, 53, 56, 56, 53);
        assertEquals(6, screen());
        assertEquals(0, get("scheduleCount"));
    }

    @Test
    public void job07VolumeStepsAndIsSaved() throws Exception {
        start();
        // Opens volume screen 7. KEY_NUM2 and two KEY_NUM8 presses leave the volume at 80, stored
        // as the second short, and KEY_NUM5 returns to screen 1.
        keys(56, 53, 53);
        assertEquals(7, screen());
        keys(50, 56, 56, 53);
        assertEquals(1, screen());
        DataInputStream in = data(record("fonOption", 1));
        in.readLong();
        in.readShort();
        assertEquals(80, in.readShort());
    }

    @Test
    public void job08SoundAndVibroToggleAndShowInMenu() throws Exception {
        start();
        keys(56, 53, 56, 53);
        assertEquals(8, screen());
        // On check-box screen 8 these keys leave flags at 2, written as the third short. Back on
        // screen 1, extraValue becomes 29.
        keys(53, 56, 53);
        assertEquals((short) 2, get("flags"));
        DataInputStream in = data(record("fonOption", 1));
        in.readLong();
        in.readShort();
        in.readShort();
        assertEquals(2, in.readShort());
        keys(52);
        assertEquals(1, screen());
        assertEquals(29, get("extraValue"));
    }

    /**
     * Shared by the media jobs. It opens screen 37, confirms the list download, and waits for
     * screen 107 with three titles. It then picks an item with KEY_NUM8 and KEY_NUM5 and waits for
     * screen 110 after the file download.
     */
    static void downloadAdhan() throws Exception {
        keys(56, 53, 56, 56, 53);
        assertEquals(37, screen());
        command("yesCommand");
        waitScreen(107);
        assertEquals(3, ((String[]) get("mediaTitles")).length);
        keys(56, 53);
        assertEquals(108, screen());
        command("yesCommand");
        waitScreen(110);
    }

    @Test
    public void job09AdhanIsDownloadedStoredAndPlayable() throws Exception {
        start();
        downloadAdhan();
        assertEquals(110, screen());
        // Record 3 of fonAudio must be 44 + 8000 × 2 = 16044 bytes, and record 2 holds the content
        // type as UTF-16BE text.
        assertEquals(44 + 8000 * 2, record("fonAudio", 3).length);
        assertEquals("audio/x-wav", new String(record("fonAudio", 2), "UTF-16BE"));
        // A player exists right after the download, with maxTicks 20.
        assertNotNull(get("player"));
        assertEquals(20, get("maxTicks"));
    }

    @Test
    public void job10ListenPlaysPausesAndShowsProgress() throws Exception {
        start();
        downloadAdhan();
        command("okCommand");
        keys(56, 53);
        assertEquals(9, screen());
        assertEquals(get("playCommand"), commandAt(0));
        keys(53);
        Player player = (Player) get("player");
        // playerUpdate is called by hand with STARTED, so the swap to the pause command does not
        // depend on the emulator's own event.
        canvas.playerUpdate(player, PlayerListener.STARTED, null);
        assertEquals(get("pauseCommand"), commandAt(0));
        Thread.sleep(400);
        // After 400 ms of play, the progress offset must have moved past 0.
        assertTrue((Integer) get("playbackOffset") > 0);
        // The volume control is replaced by a proxy that records each call's first argument and
        // returns 0, so the level the canvas sends can be checked.
        final List<Object> levels = new ArrayList<Object>();
        set("volumeControl", java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VolumeControl.class}, (proxy, m, args) -> levels.add(args[0]) ? 0 : 0));
        // KEY_NUM8 sets the volume to 90 and passes 90 to the control exactly once.
        keys(56);
        assertEquals((short) 90, get("volume"));
        assertEquals(Arrays.<Object>asList(90), levels);
        // Waits up to 5 s for the clip to end and for the play command to return to slot 0.
        long end = System.currentTimeMillis() + 5000;
        while (((Boolean) get("isPlaying") || commandAt(0) != get("playCommand"))
                && System.currentTimeMillis() < end) Thread.sleep(20);
        assertFalse("the clip played to its end", (Boolean) get("isPlaying"));
        assertEquals(get("playCommand"), commandAt(0));
        // KEY_NUM6, a STARTED event and KEY_NUM6 again leave the play command in slot 0.
        keys(54);
        canvas.playerUpdate(player, PlayerListener.STARTED, null);
        keys(54);
        assertEquals(get("playCommand"), commandAt(0));
    }

    @Test
    public void job11HelpAboutAndWapPage() throws Exception {
        start();
        // The text on screen 10 is longer than one page, so KEY_NUM8 scrolls firstTextLine to 1.
        keys(56, 56, 53, 53);
        assertEquals(10, screen());
        assertTrue((Integer) get("textLineCount") > (Integer) get("listPageSize"));
        keys(56);
        assertEquals(1, get("firstTextLine"));
        // More keys reach screen 12, which has more than ten lines, and then screen 11, whose
        // second menu code is 10.
        keys(52, 56, 56, 53);
        assertEquals(12, screen());
        assertTrue((Integer) get("textLineCount") > 10);
        keys(52, 50, 53);
        assertEquals(11, screen());
        assertEquals(10, ((int[]) get("menuCodes"))[1]);
    }

    @Test
    public void job12AutoStartToggles() throws Exception {
        start();
        // menuCodes[4] switches between 39 and 38 as bit 4 of flags is set and cleared; tapping
        // zone 3 toggles it the same way KEY_NUM5 does.
        keys(53, 50);
        assertEquals(39, ((int[]) get("menuCodes"))[4]);
        keys(53);
        assertEquals(4, ((Short) get("flags")) & 4);
        assertEquals(38, ((int[]) get("menuCodes"))[4]);
        keys(53);
        assertEquals(39, ((int[]) get("menuCodes"))[4]);
        tap(3);
        assertEquals(38, ((int[]) get("menuCodes"))[4]);
    }

    @Test
    public void job13ExitStoresNextPrayerAndAsksForAnAlarm() throws Exception {
        start();
        loadCitiesAndChoose();
        downloadMonth();
        command("okCommand");
        keys(50, 50, 53, 52);
        final List<Long> alarms = new ArrayList<Long>();
        // PushRegistry's static impl is swapped for a proxy that records argument 1 of each call
        // as a Long. The finally block restores it even if the exit keys fail.
        Field impl = PushRegistry.class.getDeclaredField("impl");
        impl.setAccessible(true);
        Object real = impl.get(null);
        impl.set(null, java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PushRegistryDelegate.class}, (proxy, m, args) -> {
                    alarms.add((Long) args[1]);
                    return 0L;
                }));
        try {
            keys(50, 53);
        } finally {
            impl.set(null, real);
        }
        // The stored next-prayer time lies in the future, and the single alarm requested is 5000
        // ms before it. updateTimer is cleared on exit.
        long next = data(record("fonOption", 1)).readLong();
        assertTrue(next > System.currentTimeMillis());
        assertEquals(Arrays.asList(next - 5000L), alarms);
        assertNull(get("updateTimer"));
    }

    @Test
    public void job14AdhanAlertOnStartInsideThePrayerWindow() throws Exception {
        start();
        // Writes fonOption record 1 by hand: a next-prayer time 5 s in the past, then shorts 0,
        // 100 and 3 in the city, volume, flags order.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        dos.writeLong(System.currentTimeMillis() - 5000);
        dos.writeShort(0);
        dos.writeShort(100);
        dos.writeShort(3);
        RecordStore rs = RecordStore.openRecordStore("fonOption", true);
        // setRecord needs record 1 to exist, so an empty record is added first when the store is
        // new.
        if (rs.getNumRecords() == 0) rs.addRecord(null, 0, 0);
        rs.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
        // restart keeps this record, so start-up reads it and opens alert screen 102.
        restart();
        assertEquals(102, screen());
        assertNotNull(get("muezzinImage"));
        // Waits 1.8 s for the vibration to be printed as Vibro: 1000; ok then returns to 101.
        Thread.sleep(1800);
        assertTrue(out(), out().contains("Vibro: 1000"));
        command("okCommand");
        assertEquals(101, screen());
    }

    @Test
    public void job15ErrorsAreShownAndDismissed() throws Exception {
        start();
        // This key path on a fresh start fails at once with error 13 and a non-empty message.
        keys(53, 56, 53);
        assertEquals(103, screen());
        assertEquals(13, get("errorCode"));
        assertTrue((Integer) get("textLineCount") > 0);
        keys(52);
        assertEquals(101, screen());
        String port = System.getProperty("http.proxyPort");
        // Nothing ever accepts on this socket, so the request waits on screen 112 until
        // cancelCommand sets error 8.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        try {
            keys(53, 53, 53);
            command("yesCommand");
            assertEquals(112, screen());
            Thread.sleep(300);
            command("cancelCommand");
            assertEquals(8, get("errorCode"));
        } finally {
            System.setProperty("http.proxyPort", port);
            silent.close();
        }
        // Gives the cancelled request time to wind down, then checks that error 8 is still shown
        // on 103.
        Thread.sleep(300);
        assertEquals(103, screen());
        assertEquals(8, get("errorCode"));
        keys(52);
        // Answers once with a chunked reply holding a single 9-byte chunk, a #c5 header and one
        // line, then closes without the final chunk; the cut-short read ends on error 4.
        ServerSocket cut = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
        new Thread(() -> {
            try (Socket s = cut.accept()) {
                s.getInputStream().read(new byte[4096]);
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\n#c5\n1|Gr\n\r\n".getBytes("ISO-8859-1"));
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }).start();
        try {
            keys(53, 53, 53);
            command("yesCommand");
            // waitScreen returns quietly on timeout, so the screen is asserted after the finally
            // block.
            waitScreen(103);
        } finally {
            System.setProperty("http.proxyPort", port);
            cut.close();
        }
        assertEquals(103, screen());
        assertEquals(4, get("errorCode"));
    }

    @Test
    public void job16CommandLabelsFollowTheLocale() throws Exception {
        // The locale is read at start and cleared straight afterwards, so the second start shows
        // the labels used without it.
        System.setProperty("microedition.locale", "ru-RU");
        try {
            start();
        } finally {
            System.clearProperty("microedition.locale");
        }
        assertEquals("Выбрать", commandAt(0).getLabel());
        assertEquals("Выход", commandAt(1).getLabel());
        start();
        assertEquals("Select", commandAt(0).getLabel());
        assertEquals("Exit", commandAt(1).getLabel());
    }

    @Test
    public void job17TouchSelectsMenusAndCheckBoxes() throws Exception {
        start();
        // At the root, tap(1) opens screen 1; tap(1) again opens screen 8, where tap(0) clears
        // flags to 0.
        tap(1);
        assertEquals(1, screen());
        tap(1);
        assertEquals(8, screen());
        tap(0);
        assertEquals((short) 0, get("flags"));
        // KEY_NUM4 returns to the root and three KEY_STAR presses open screen 102; a pointer
        // release anywhere then closes it.
        keys(52, 42, 42, 42);
        assertEquals(102, screen());
        canvas.pointerReleased(10, 10);
        assertEquals(101, screen());
        loadCitiesAndChoose();
        keys(53);
        paint();
        // Aims at the fifth list row: the first zone's top plus four item heights plus 1, at x 88.
        // This selects city id 3 and returns to screen 0.
        int y = ((int[]) get("hitY"))[0] + 4 * (Integer) get("itemHeight") + 1;
        canvas.pointerPressed(88, y);
        canvas.pointerReleased(88, y);
        assertEquals(0, screen());
        assertEquals(3, get("selectedCityId"));
    }
}
