package unnamed;

import gallara.FonMidlet;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class PrayerCanvas extends GameCanvas implements Runnable, CommandListener, PlayerListener {

    private FonMidlet     FM;
    private int           screen;
    private int           status;
    private Image         imgBack;
    private Image         imgLogo = null;
    private Image         bitti;
    private BitmapFont    KATMAN = null;
    public  int           listStep = 1;
    private Image         pabuc = null;
    private Image         iconImage = null;
    public  Player        muezzinPlayer = null;
    private VolumeControl VC = null;
    private long          wakeTime = -1L;
    private Image         bufferImage = null;
    private Loader        loader = null;

    // ── Commands ──────────────────────────────────────────────────────────────
    private Command cancelCommand = null;
    private Command leftCommand = null;
    private Command backCommand = null;
    private Command downloadCommand = null;
    private Command cancelCommand2 = null;
    private Command okCommand = null;
    private Command playCommand = null;
    private Command pauseCommand = null;
    private Command cancelCommand3 = null;

    private short     flags = 0;
    private long      lastPrayerCheck = 0L;
    private String[]  METNI = {null, null};
    private int[]     textLengths = {0, 0};
    private int[]     textOffsets = {0, 0};
    public  int[]     dayCounts = {0, 0};
    public  short[][][] schedule = {(short[][]) null, (short[][]) null}; // [slot][day] → five values per day
    public  int       loadStage = 0;
    public  int       cityId = 0;
    public  String    currentMonthKey = "";
    public  int       nextPrayerIndex = -1;
    public  String    locationName = "";
    public  String    activationCode = "";
    public  int       count = 0;
    public  int[]     ids = null;
    public  String[]  cityNames = null;
    public  String[]  authors = null;
    public  int[]     alarmTimes = null;
    public  String[]  alarmLabels = null;
    public  int[]     alarmIds = null;
    public  byte[]    dataBuffer = null;
    public  int       bufferSize = 20480;
    public  int       bytesDone = 0;
    public  int       totalBytes = 0;
    public  int       currentIndex = 0;
    public  int       dataMark = 0;
    private int       errorCode = 0;

    // ─────────────────────────────────────────────────────────────────────────
    public final void commandAction(Command cmd, Displayable d) {

        if (cmd == cancelCommand) {
            this.lastPrayerCheck = currentTimestamp();
            saveOptions();
            if ((flags & 4) == 0) this.lastPrayerCheck = 0L;
            FM.exitApp(this.lastPrayerCheck);
        } else if (cmd == leftCommand) {
            keyPressed(53);
        } else if (cmd == backCommand || cmd == cancelCommand2) {
            goBack();
        } else if (cmd == okCommand) {
            goBack();
        } else if (cmd == downloadCommand) {
            if (this.screen == 5) {
                if (this.loader == null) {
                    setScreen(104);
                    this.loader = new Loader(this, 0);
                    this.loader.start();
                }
            } else if (this.screen == 37) {
                if (this.loader == null) {
                    setScreen(106);
                    this.loader = new Loader(this, 3);
                    this.loader.start();
                }
            } else if (this.screen == 108) {
                if (this.loader == null) {
                    setScreen(109);
                    this.loader = new Loader(this, 4);
                    this.loader.start();
                }
            } else if (this.screen == 111) {
                if (this.loader == null) {
                    setScreen(112);
                    this.loader = new Loader(this, 5);
                    this.loader.start();
                }
            }
        } else if (cmd == playCommand || cmd == pauseCommand) {
            keyPressed(53);
        } else if (cmd == cancelCommand3) {
            if (this.loader != null) { this.loader.cancel(); this.loader = null; this.errorCode = 8; this.setScreen(103); }
            if (this.nextPrayerIndex >= 0) {
                this.METNI[this.nextPrayerIndex]       = null;
                this.textLengths[this.nextPrayerIndex] = 0;
                this.textOffsets[this.nextPrayerIndex] = 0;
                this.dayCounts[this.nextPrayerIndex]   = 0;
                this.schedule[this.nextPrayerIndex]    = (short[][]) null;
                this.nextPrayerIndex = -1;
            }
        }
    }

    /** Background network task; the step chosen at creation selects the server request. */
    private static final class Loader extends Thread {
        private String baseUrl = "http://service.example/serv/";
        private int    step = 0;
        private HttpConnection httpConn = null;
        private DataInputStream inputStream = null;
        private MessageConnection smsConn = null;
        private int    responseCode = 0;
        private boolean cancelled = false;
        private final PrayerCanvas owner;

        Loader(PrayerCanvas owner, int step) {
            this.owner = owner;
            this.step = step;
        }

        public final void cancel() {
            this.cancelled = true;
            if (this.inputStream != null) try { this.inputStream.close(); } catch (IOException e) {}
            if (this.httpConn    != null) try { ((Connection) this.httpConn).close(); } catch (IOException e) {}
            if (this.smsConn     != null) try { ((Connection) this.smsConn).close(); } catch (IOException ioe) { ioe.printStackTrace(); }
        }

        public final void run() {
            this.cancelled = false;
            String platform = System.getProperty("microedition.platform");
            try {
                switch (this.step) {
                    case 0:
                        // ── Check with the server ───────────────────────────
                        owner.loadStage = 1;
                        this.httpConn = (HttpConnection) Connector.open(
                                new StringBuffer().append(this.baseUrl).append("check.php?a=check&c=")
                                        .append(String.valueOf(owner.cityId))
                                        .append("&m=").append(owner.currentMonthKey)
                                        .append("&w=").append(getScreenWidth(owner))
                                        .append("&h=").append(getNetworkStatus(owner))
                                        .append("&p=").append(urlEncode(platform))
                                        .toString());
                        this.responseCode = this.httpConn.getResponseCode();
                        if (this.responseCode == 200) {
                            this.inputStream = ((InputConnection) this.httpConn).openDataInputStream();
                            parseResponse(this.inputStream);
                            this.inputStream.close(); this.inputStream = null;
                        } else { PrayerCanvas.setPageIndex(owner, 4); }
                        ((Connection) this.httpConn).close();

                        if (getErrorCode(owner) == 0) {
                            // ── Send the activation SMS ─────────────────────
                            owner.loadStage = 2;
                            if (!owner.locationName.equals("FREE")) {
                                String addr = new StringBuffer().append("sms://")
                                        .append(owner.locationName).toString();
                                try {
                                    this.smsConn = (MessageConnection) Connector.open(addr);
                                    TextMessage m = (TextMessage) this.smsConn.newMessage("text");
                                    m.setPayloadText(new StringBuffer().append("AZAN ")
                                            .append(owner.activationCode).toString());
                                    this.smsConn.send(m);
                                } catch (Exception e) { PrayerCanvas.setPageIndex(owner, 12); }
                                finally {
                                    if (this.smsConn != null) { try { ((Connection) this.smsConn).close(); } catch (Exception ex) {} this.smsConn = null; }
                                }
                            }
                        }

                        if (getErrorCode(owner) == 0) {
                            // ── Download the schedule ───────────────────────
                            owner.loadStage = 3;
                            this.httpConn = (HttpConnection) Connector.open(
                                    new StringBuffer().append(this.baseUrl).append("check.php?a=get&c=")
                                            .append(String.valueOf(owner.cityId))
                                            .append("&m=").append(owner.currentMonthKey)
                                            .append("&k=").append(owner.activationCode)
                                            .toString());
                            this.responseCode = this.httpConn.getResponseCode();
                            if (this.responseCode == 200) {
                                this.inputStream = ((InputConnection) this.httpConn).openDataInputStream();
                                parseResponse(this.inputStream);
                                this.inputStream.close(); this.inputStream = null;
                            } else { PrayerCanvas.setPageIndex(owner, 5); }
                            ((Connection) this.httpConn).close();
                        }

                        if (getErrorCode(owner) == 0) { owner.setScreen(105); }
                        else                          { owner.setScreen(103); }
                        break;

                    case 1:
                        // ── Download the media list ─────────────────────────
                        owner.loadStage = 1;
                        this.httpConn = (HttpConnection) Connector.open(
                                new StringBuffer().append(this.baseUrl).append("check.php?a=mlist").toString());
                        this.responseCode = this.httpConn.getResponseCode();
                        if (this.responseCode == 200) {
                            this.inputStream = ((InputConnection) this.httpConn).openDataInputStream();
                            parseResponse(this.inputStream);
                            this.inputStream.close(); this.inputStream = null;
                        } else { PrayerCanvas.setPageIndex(owner, 4); }
                        ((Connection) this.httpConn).close();
                        if (getErrorCode(owner) == 0) { owner.setScreen(107); }
                        else                          { owner.setScreen(103); }
                        break;

                    case 2:
                        // ── Download media chunks ───────────────────────────
                        owner.loadStage = 1;
                        int chunk = 0;
                        while (owner.bytesDone < owner.totalBytes
                                && getErrorCode(owner) == 0 && !this.cancelled) {
                            this.httpConn = (HttpConnection) Connector.open(
                                    new StringBuffer().append(this.baseUrl).append("check.php?a=mget&m=")
                                            .append(owner.dataMark).append("&p=").append(chunk).toString());
                            this.responseCode = this.httpConn.getResponseCode();
                            if (this.responseCode == 200) {
                                this.inputStream = ((InputConnection) this.httpConn).openDataInputStream();
                                parseResponse(this.inputStream);
                                this.inputStream.close(); this.inputStream = null;
                            } else { PrayerCanvas.setPageIndex(owner, 4); }
                            chunk++;
                            owner.bytesDone += owner.bufferSize;
                        }
                        ((Connection) this.httpConn).close();
                        if (owner.bytesDone > owner.totalBytes) {
                            owner.bytesDone = owner.totalBytes;
                        }
                        break;

                    case 3:
                        // ── Download the media URL list ─────────────────────
                        owner.loadStage = 1;
                        this.httpConn = (HttpConnection) Connector.open(
                                new StringBuffer().append(this.baseUrl).append("check.php?a=murl").toString());
                        this.responseCode = this.httpConn.getResponseCode();
                        if (this.responseCode == 200) {
                            this.inputStream = ((InputConnection) this.httpConn).openDataInputStream();
                            parseResponse(this.inputStream);
                            this.inputStream.close(); this.inputStream = null;
                        } else { PrayerCanvas.setPageIndex(owner, 4); }
                        ((Connection) this.httpConn).close();
                        if (getErrorCode(owner) == 0) { owner.setScreen(107); }
                        else                          { owner.setScreen(103); }
                        break;

                    case 4:
                        // ── Download a media file and hand it to saveFile ───
                        owner.loadStage = 1;
                        String mediaUrl = new StringBuffer().append(this.baseUrl)
                                .append(owner.alarmLabels[owner.currentIndex]).toString();
                        owner.totalBytes = owner.alarmTimes[owner.currentIndex];
                        this.httpConn = (HttpConnection) Connector.open(mediaUrl);
                        this.responseCode = this.httpConn.getResponseCode();
                        if (this.responseCode == 200) {
                            this.inputStream = ((InputConnection) this.httpConn).openDataInputStream();
                            ((ContentConnection) this.httpConn).getType();
                            int reportedLen  = (int) ((ContentConnection) this.httpConn).getLength();
                            int fileSize     = (reportedLen > owner.alarmTimes[owner.currentIndex])
                                    ? reportedLen : owner.alarmTimes[owner.currentIndex];

                            // Capture metadata before nulling arrays
                            String trackName = owner.cityNames[owner.currentIndex];
                            String trackLen  = owner.authors[owner.currentIndex];
                            int    mediaId   = owner.alarmIds[owner.currentIndex];

                            owner.cityNames   = null;
                            owner.authors     = null;
                            owner.alarmTimes  = null;
                            owner.alarmLabels = null;
                            owner.alarmIds    = null;
                            System.gc();

                            byte[] fileData = new byte[fileSize];
                            int len       = fileSize > 10240 ? 10240 : fileSize;
                            int remaining = fileSize;
                            owner.totalBytes = fileSize;
                            owner.bytesDone  = 0;
                            int readResult;
                            while (len > 0 && (readResult = this.inputStream.read(
                                    fileData, owner.bytesDone, len)) >= 0) {
                                owner.bytesDone += readResult;
                                remaining -= readResult;
                                if (len > remaining) len = remaining;
                                Thread.yield();
                                if (this.cancelled) { this.inputStream.close(); ((Connection) this.httpConn).close(); }
                                owner.repaint();
                            }
                            try { if (this.inputStream != null) { this.inputStream.close(); this.inputStream = null; } } catch (IOException e) { e.printStackTrace(); }
                            if (this.httpConn != null) { ((Connection) this.httpConn).close(); this.httpConn = null; }
                            if (owner.muezzinPlayer != null) { owner.muezzinPlayer.close(); owner.muezzinPlayer = null; }
                            System.gc();
                            owner.saveFile(trackName, trackLen, fileData, owner.bytesDone, mediaId);
                            System.gc();
                            owner.finishLoad();
                        } else { PrayerCanvas.setPageIndex(owner, 4); }
                        if (getErrorCode(owner) == 0) { owner.setScreen(110); }
                        else                          { owner.setScreen(103); }
                        break;

                    case 5:
                        // ── Download the city list ──────────────────────────
                        owner.loadStage = 1;
                        this.httpConn = (HttpConnection) Connector.open(
                                new StringBuffer().append(this.baseUrl).append("check.php?a=cities").toString());
                        this.responseCode = this.httpConn.getResponseCode();
                        if (this.responseCode == 200) {
                            this.inputStream = ((InputConnection) this.httpConn).openDataInputStream();
                            parseResponse(this.inputStream);
                            this.inputStream.close(); this.inputStream = null;
                        } else { PrayerCanvas.setPageIndex(owner, 4); }
                        ((Connection) this.httpConn).close();
                        if (getErrorCode(owner) == 0) { owner.setScreen(4); }
                        else                          { owner.setScreen(103); }
                        break;

                    default:
                        break;
                }
            } catch (ConnectionNotFoundException nfe)  { nfe.printStackTrace(); PrayerCanvas.setPageIndex(owner, 5);  owner.setScreen(103); }
            catch (SecurityException se)               {                        PrayerCanvas.setPageIndex(owner, 9);  owner.setScreen(103); }
            catch (OutOfMemoryError oom)               {                        PrayerCanvas.setPageIndex(owner, 11); owner.setScreen(103); }
            catch (IOException e) {
                e.printStackTrace();
                if (this.cancelled) PrayerCanvas.setPageIndex(owner, 8);
                else                PrayerCanvas.setPageIndex(owner, 4);
                owner.setScreen(103);
            } finally {
                try { if (this.inputStream != null) this.inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
                try { if (this.httpConn    != null) ((Connection) this.httpConn).close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

        private static String urlEncode(String s) {
            String result = ""; int i = 0;
            int len = s.length();
            while (i < len) {
                char c = s.charAt(i);
                switch (c) {
                    case '/':  result = new StringBuffer().append(result).append("%2F").toString(); break;
                    case '?':  result = new StringBuffer().append(result).append("%3F").toString(); break;
                    case '\\': result = new StringBuffer().append(result).append("%5C").toString(); break;
                    case '&':  result = new StringBuffer().append(result).append("%26").toString(); break;
                    case ' ':  result = new StringBuffer().append(result).append("+").toString();   break;
                    default:   result = new StringBuffer().append(result).append(String.valueOf(c)).toString(); break;
                }
                i++;
            }
            return result;
        }

        /** Parses the server's '#'-tagged line protocol; returns the resulting status code. */
        private int parseResponse(InputStream stream) {
            String seg          = "";
            String[] textSegs   = new String[]{"","","","","",""};
            int digits          = 0;
            int[] numSegs       = new int[]{0,0,0,0,0,0};
            int state           = 32;
            int errReturn       = 0;
            int segIdx          = 0;
            int mediaIdx        = 0;
            int[] tempIds       = null;
            String[][] tempTexts = (String[][]) null;
            int prayerCount     = 0;
            int prayerSeen      = 0;
            try {
                int ch;
                while ((ch = stream.read()) != -1 && errReturn == 0 && !this.cancelled) {
                    // '~' escapes the next byte into a shifted character
                    if (ch == 126) { if ((ch = stream.read()) == -1) { errReturn = 301; continue; } ch += 1007; }
                    if (ch == 35) state = 32;
                    switch (state) {
                        case 32:
                            if (ch == 35) state = 35;
                            break;
                        case 35:
                            if (ch == 84)      state = 116;
                            else if (ch == 77) state = 109;
                            else if (ch == 85) state = 117;
                            else               state = ch;
                            break;
                        case 46: // '.' — end of data
                            errReturn = -1;
                            break;
                        case 99: // 'c' — record count
                            tempTexts = new String[2][];
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            if (segIdx < 1) { numSegs[segIdx++] = digits; digits = 0; }
                            if (ch == 10) {
                                prayerCount = numSegs[0];
                                prayerSeen  = 0;
                                if (prayerCount > 0) {
                                    tempIds = new int[prayerCount];
                                    for (int i = 0; i < 2; i++) tempTexts[i] = new String[prayerCount];
                                }
                                state = 67;
                                digits = 0; segIdx = 0;
                                numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                            }
                            break;
                        case 67: // 'C' — text record
                            if (ch == 124 || ch == 10) {
                                if (segIdx < 3) { numSegs[segIdx] = digits; digits = 0; textSegs[segIdx++] = seg; seg = ""; }
                                if (ch == 10) {
                                    if (prayerSeen < prayerCount) {
                                        tempIds[prayerSeen]      = numSegs[0];
                                        tempTexts[1][prayerSeen] = textSegs[1];
                                        tempTexts[0][prayerSeen] = textSegs[2];
                                        prayerSeen++;
                                        if (prayerSeen == prayerCount) {
                                            PrayerCanvas.setIndices(owner, tempIds);
                                            PrayerCanvas.setTextPages(owner, tempTexts);
                                            owner.saveRecords(true);
                                            PrayerCanvas.setMode(owner, 1);
                                            owner.loadRecordList();
                                            System.gc();
                                        }
                                    }
                                    segIdx = 0; numSegs[3] = 0; numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                                    textSegs[3] = ""; textSegs[2] = ""; textSegs[1] = ""; textSegs[0] = "";
                                }
                            } else {
                                seg = new StringBuffer().append(seg).append(String.valueOf((char) ch)).toString();
                                if (ch >= 48 && ch <= 57) digits = digits * 10 + (ch - 48);
                            }
                            break;
                        case 77: // 'M' — media record
                            if (ch == 124 || ch == 10) {
                                if (segIdx < 4) { numSegs[segIdx] = digits; digits = 0; textSegs[segIdx++] = seg; seg = ""; }
                                if (ch == 10) {
                                    if (mediaIdx < owner.count) {
                                        owner.ids[mediaIdx]        = numSegs[0];
                                        owner.cityNames[mediaIdx]  = textSegs[1];
                                        owner.authors[mediaIdx]    = textSegs[2];
                                        owner.alarmTimes[mediaIdx] = numSegs[3];
                                        mediaIdx++;
                                    }
                                    segIdx = 0; numSegs[3] = 0; numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                                    textSegs[3] = ""; textSegs[2] = ""; textSegs[1] = ""; textSegs[0] = "";
                                }
                            } else {
                                seg = new StringBuffer().append(seg).append(String.valueOf((char) ch)).toString();
                                if (ch >= 48 && ch <= 57) digits = digits * 10 + (ch - 48);
                            }
                            break;
                        case 84: // 'T' — one day of the schedule
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            if (segIdx < 6) { numSegs[segIdx++] = digits; digits = 0; }
                            if (ch == 10) {
                                int day = numSegs[0] - 1;
                                if (day >= 0 && owner.nextPrayerIndex >= 0
                                        && owner.nextPrayerIndex < owner.schedule.length
                                        && owner.schedule[owner.nextPrayerIndex] != null
                                        && day < owner.schedule[owner.nextPrayerIndex].length) {
                                    short[] entry = new short[5];
                                    for (int k = 0; k < 5; k++) entry[k] = (short) numSegs[k + 1];
                                    owner.schedule[owner.nextPrayerIndex][day] = entry;
                                }
                                segIdx = 0; numSegs[5] = 0; numSegs[4] = 0; numSegs[3] = 0; numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                            }
                            break;
                        case 85: // 'U' — media record with URL
                            if (ch == 124 || ch == 10) {
                                if (segIdx < 6) { numSegs[segIdx] = digits; digits = 0; textSegs[segIdx++] = seg; seg = ""; }
                                if (ch == 10) {
                                    if (mediaIdx < owner.count) {
                                        owner.ids[mediaIdx]         = numSegs[0];
                                        owner.cityNames[mediaIdx]   = textSegs[1];
                                        owner.authors[mediaIdx]     = textSegs[2];
                                        owner.alarmLabels[mediaIdx] = textSegs[3];
                                        owner.alarmTimes[mediaIdx]  = numSegs[4];
                                        owner.alarmIds[mediaIdx]    = numSegs[5];
                                        mediaIdx++;
                                    }
                                    segIdx = 0; numSegs[4] = 0; numSegs[3] = 0; numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                                    textSegs[4] = ""; textSegs[3] = ""; textSegs[2] = ""; textSegs[1] = ""; textSegs[0] = "";
                                }
                            } else {
                                seg = new StringBuffer().append(seg).append(String.valueOf((char) ch)).toString();
                                if (ch >= 48 && ch <= 57) digits = digits * 10 + (ch - 48);
                            }
                            break;
                        case 97: // 'a' — binary data chunk
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            if (segIdx < 3) { numSegs[segIdx++] = digits; digits = 0; }
                            if (ch == 10) {
                                int chunkIdx = numSegs[1];
                                int chunkLen = numSegs[2];
                                segIdx = 0; numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                                int got     = 0;
                                int byteIdx = 0;
                                if (owner.dataBuffer != null) {
                                    long start = (long) chunkIdx * owner.bufferSize;
                                    if (chunkIdx < 0 || chunkLen < 0 || start < 0
                                            || start + chunkLen > owner.dataBuffer.length) {
                                        errReturn = 301;
                                    } else {
                                        int base = (int) start;
                                        while (byteIdx < chunkLen && got >= 0) {
                                            if ((got = stream.read(owner.dataBuffer, base + byteIdx, chunkLen - byteIdx)) > 0) byteIdx += got;
                                        }
                                    }
                                }
                            }
                            break;
                        case 101: // 'e' — error code
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            errReturn = digits; digits = 0; state = 32;
                            break;
                        case 105: case 116: // header: city, month, number of days
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            if (segIdx < 3) { numSegs[segIdx++] = digits; digits = 0; }
                            if (ch == 10) {
                                if (owner.cityId == numSegs[0] && owner.currentMonthKey.compareTo(String.valueOf(numSegs[1])) == 0) {
                                    if (numSegs[2] > 0) {
                                        int days = numSegs[2];
                                        if (state == 116) {
                                            owner.dayCounts[owner.nextPrayerIndex] = days;
                                            owner.schedule[owner.nextPrayerIndex] = new short[days][];
                                            PrayerCanvas.getMessages(owner)[owner.nextPrayerIndex] = owner.currentMonthKey;
                                        }
                                    } else { errReturn = 300; }
                                } else { errReturn = 400; }
                                state = 84; digits = 0; segIdx = 0;
                                numSegs[2] = 0; numSegs[1] = 0; numSegs[0] = 0;
                            }
                            break;
                        case 107: // 'k'
                            if (ch == 32 || ch == 9 || ch == 10) { owner.activationCode = seg; seg = ""; state = 32; break; }
                            seg = new StringBuffer().append(seg).append(String.valueOf((char) ch)).toString();
                            break;
                        case 109: // media count for 'M' records
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            if (segIdx < 1) { numSegs[segIdx++] = digits; digits = 0; }
                            if (ch == 10) {
                                owner.count = numSegs[0];
                                if (owner.count > 0) {
                                    owner.ids        = new int[owner.count];
                                    owner.cityNames  = new String[owner.count];
                                    owner.authors    = new String[owner.count];
                                    owner.alarmTimes = new int[owner.count];
                                } else { errReturn = 301; }
                                segIdx = 0; numSegs[0] = 0; state = 77;
                            }
                            break;
                        case 115: // 's'
                            if (ch == 32 || ch == 9 || ch == 10) { owner.locationName = seg; seg = ""; state = 32; break; }
                            seg = new StringBuffer().append(seg).append(String.valueOf((char) ch)).toString();
                            break;
                        case 117: // media count for 'U' records
                            if (ch >= 48 && ch <= 57) { digits = digits * 10 + (ch - 48); break; }
                            if (segIdx < 1) { numSegs[segIdx++] = digits; digits = 0; }
                            if (ch == 10) {
                                owner.count = numSegs[0];
                                if (owner.count > 0) {
                                    owner.ids         = new int[owner.count];
                                    owner.cityNames   = new String[owner.count];
                                    owner.authors     = new String[owner.count];
                                    owner.alarmLabels = new String[owner.count];
                                    owner.alarmTimes  = new int[owner.count];
                                    owner.alarmIds    = new int[owner.count];
                                } else { errReturn = 301; }
                                segIdx = 0; numSegs[0] = 0; state = 85;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (errReturn == -1) errReturn = 0;
                if (this.cancelled)  errReturn = 8;
                if (errReturn > 0) {
                    switch (errReturn) {
                        case 300: PrayerCanvas.setPageIndex(owner, 6); break;
                        default:  if (errReturn < 100) PrayerCanvas.setPageIndex(owner, 7); else PrayerCanvas.setPageIndex(owner, 5); break;
                    }
                }
            } catch (IOException e) { e.printStackTrace(); }
            return errReturn;
        }
    }
}
