package unnamed;

import gallara.FonMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PrayerCanvas extends GameCanvas implements Runnable, CommandListener, PlayerListener {
    private FonMidlet midlet;
    private int screen;
    private int screenWidth;
    private int screenHeight;
    private Image background = null;
    private int[] dataIndexes = null;
    private String[][] itemTitles = new String[2][];
    private int displayMode = 1;
    private int selectedIndex = 0;
    private short flags = 0;
    private short volume = 100;
    private long lastPrayerCheck = 0;
    private String[] dateKeys = {null, null};
    private int[] arrowFrames = {0, 0};
    private int[] savedYears = {0, 0};
    public int[] dayCounts = {0, 0};
    public int scheduleCount = 0;
    public short[][][] schedule = {(short[][]) null, (short[][]) null};
    public int currentIndex = 0;
    public int dataMark = 0;
    private int errorCode = 0;

    private void loadOptions() {
        RecordStore fonOption = null;
        int nRecords = 0;
        byte[] byteData = new byte[128];
        int offset = 0;
        this.lastPrayerCheck = 0L;
        this.displayMode = 0;
        this.volume = 100;
        this.flags = 1;
        try {
            fonOption = RecordStore.openRecordStore("fonOption", true);
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            this.errorCode = 2;
            return;
        }
        try {
            if ((nRecords = fonOption.getNumRecords()) > 0) {
                if (fonOption.getRecordSize(1) > byteData.length) {
                    byteData = new byte[(128 + fonOption.getRecordSize(1))];
                }
                int nByte = fonOption.getRecord(1, byteData, 0);
                ByteArrayInputStream bab = new ByteArrayInputStream(byteData, offset, nByte);
                DataInputStream bais = new DataInputStream(bab);
                try {
                    this.lastPrayerCheck = bais.readLong();
                    this.displayMode = (int) bais.readShort();
                    this.volume = bais.readShort();
                    this.flags = bais.readShort();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (RecordStoreException rse2) {
            rse2.printStackTrace();
            this.errorCode = 1;
        } finally {
            if (fonOption != null) {
                try {
                    fonOption.closeRecordStore();
                } catch (RecordStoreNotOpenException e2) {
                    e2.printStackTrace();
                } catch (RecordStoreException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    private void saveOptions() {
        RecordStore rs = null;
        try {
            RecordStore rs2 = RecordStore.openRecordStore("fonOption", true);
            try {
                if (rs2.getNumRecords() == 0) {
                    rs2.addRecord(null, 0, 0);
                }
                rs = rs2;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
                rs = rs2;
            } catch (RecordStoreException e2) {
                e2.printStackTrace();
                rs = rs2;
                this.errorCode = 2;
                return;
            }
        } catch (RecordStoreNotOpenException e3) {
            e3.printStackTrace();
        } catch (RecordStoreException e4) {
            e4.printStackTrace();
            this.errorCode = 2;
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
        DataOutputStream dos = new DataOutputStream(baos);
        baos.reset();
        try {
            dos.writeLong(this.lastPrayerCheck);
            dos.writeShort((short) this.displayMode);
            dos.writeShort(this.volume);
            dos.writeShort(this.flags);
            dos.flush();
            int length2 = baos.toByteArray().length;
            rs.setRecord(1, baos.toByteArray(), 0, length2);
        } catch (RecordStoreNotOpenException e5) {
            e5.printStackTrace();
        } catch (RecordStoreException e6) {
            e6.printStackTrace();
        } catch (IOException e7) {
            e7.printStackTrace();
        }
    }

    private void deleteStore() {
        try {
            RecordStore.deleteRecordStore("");
        } catch (RecordStoreException e) {
            e.printStackTrace();
            this.errorCode = 2;
        }
    }

    public final void loadRecordList() {
        RecordStore rs = null;
        int nRecords = 0;
        int nTotal = 128;
        byte[] byteData = new byte[nTotal];
        int offset = 0;
        try {
            RecordStore rs2 = RecordStore.openRecordStore("", true);
            try {
                if ((nRecords = rs2.getNumRecords()) > 0) {
                    this.dataIndexes = new int[nRecords + 1];
                    int max = this.itemTitles.length;
                    for (int i = 0; i < max; i++) {
                        this.itemTitles[i] = new String[nRecords + 1];
                    }
                    this.dataIndexes[nRecords] = -1;
                    this.itemTitles[1][nRecords] = "обновить список";
                    this.itemTitles[0][nRecords] = "update list";
                    for (int i2 = 0; i2 < nRecords; i2++) {
                        if (rs2.getRecordSize(i2 + 1) > nTotal) {
                            nTotal += rs2.getRecordSize(i2 + 1);
                            byteData = new byte[nTotal];
                        }
                        int nByte = rs2.getRecord(i2 + 1, byteData, 0);
                        ByteArrayInputStream bab = new ByteArrayInputStream(byteData, offset, nByte);
                        DataInputStream bais = new DataInputStream(bab);
                        try {
                            this.dataIndexes[i2] = bais.readInt();
                            int max2 = this.itemTitles.length;
                            for (int i3 = 0; i3 < max2; i3++) {
                                this.itemTitles[i3][i2] = "";
                            }
                            // titles in each language are separated by '|'
                            int k = 0;
                            while (bais.available() > 0) {
                                char ch = bais.readChar();
                                if (ch == '|') {
                                    k++;
                                } else if (k < this.itemTitles.length) {
                                    String[] strArr = this.itemTitles[k];
                                    strArr[i2] = new StringBuffer().append(strArr[i2]).append(ch).toString();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // selection sort by the second-language title
                    for (int i4 = 1; i4 < nRecords; i4++) {
                        String varString = this.itemTitles[1][i4 - 1];
                        int iSave = i4 - 1;
                        for (int j = i4; j < nRecords; j++) {
                            if (varString.compareTo(this.itemTitles[1][j]) > 0) {
                                iSave = j;
                                varString = this.itemTitles[1][j];
                            }
                        }
                        if (iSave != i4 - 1) {
                            int iTmp = this.dataIndexes[iSave];
                            this.dataIndexes[iSave] = this.dataIndexes[i4 - 1];
                            this.dataIndexes[i4 - 1] = iTmp;
                            int max3 = this.itemTitles.length;
                            for (int i5 = 0; i5 < max3; i5++) {
                                String strTmp = this.itemTitles[i5][iSave];
                                this.itemTitles[i5][iSave] = this.itemTitles[i5][i4 - 1];
                                this.itemTitles[i5][i4 - 1] = strTmp;
                            }
                        }
                    }
                } else {
                    this.dataIndexes = new int[1];
                    int max4 = this.itemTitles.length;
                    for (int i6 = 0; i6 < max4; i6++) {
                        this.itemTitles[i6] = new String[1];
                    }
                    this.dataIndexes[0] = -1;
                    this.itemTitles[1][0] = "загрузить список";
                    this.itemTitles[0][0] = "load list";
                    try {
                        rs2.closeRecordStore();
                    } catch (RecordStoreNotOpenException e2) {
                        e2.printStackTrace();
                    } catch (RecordStoreException e3) {
                        e3.printStackTrace();
                    }
                    rs2 = null;
                }
            } catch (RecordStoreException e4) {
                e4.printStackTrace();
                this.errorCode = 1;
            }
            rs = rs2;
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            this.errorCode = 2;
            return;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException e5) {
                    e5.printStackTrace();
                } catch (RecordStoreException e6) {
                    e6.printStackTrace();
                }
            }
        }
        int max5 = this.dataIndexes.length;
        this.selectedIndex = 0;
        for (int k2 = 0; k2 < max5; k2++) {
            if (this.dataIndexes[k2] == this.displayMode) {
                this.selectedIndex = k2;
            }
        }
        this.displayMode = this.dataIndexes[this.selectedIndex];
    }

    public final void saveRecords(boolean isCheck) {
        RecordStore rs = null;
        int nRecords = 0;
        int nTotal = 128;
        byte[] byteData = new byte[nTotal];
        int[] iDatas = null;
        boolean[] bInsert = new boolean[this.dataIndexes.length];
        try {
            RecordStore rs2 = RecordStore.openRecordStore("", true);
            try {
                if (isCheck && (nRecords = rs2.getNumRecords()) > 0) {
                    iDatas = new int[nRecords];
                    for (int i = 0; i < nRecords; i++) {
                        if (rs2.getRecordSize(i + 1) > nTotal) {
                            nTotal += rs2.getRecordSize(i + 1);
                            byteData = new byte[nTotal];
                        }
                        int nByte = rs2.getRecord(i + 1, byteData, 0);
                        ByteArrayInputStream bab = new ByteArrayInputStream(byteData, 0, nByte);
                        DataInputStream bais = new DataInputStream(bab);
                        try {
                            iDatas[i] = bais.readInt();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                rs = rs2;
            } catch (InvalidRecordIDException e2) {
                e2.printStackTrace();
                rs = rs2;
            } catch (RecordStoreNotOpenException e3) {
                e3.printStackTrace();
                rs = rs2;
            } catch (RecordStoreException e4) {
                e4.printStackTrace();
                rs = rs2;
            }
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            this.errorCode = 2;
            return;
        }
        int max = this.dataIndexes.length;
        for (int i2 = 0; i2 < max; i2++) {
            bInsert[i2] = false;
            for (int j = 0; j < nRecords; j++) {
                if (this.dataIndexes[i2] == iDatas[j]) {
                    bInsert[i2] = true;
                }
            }
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(nTotal);
        DataOutputStream dos = new DataOutputStream(baos);
        for (int i3 = 0; i3 < max; i3++) {
            if (!bInsert[i3] && this.dataIndexes[i3] > 0) {
                int length2 = 0;
                baos.reset();
                try {
                    dos.writeInt(this.dataIndexes[i3]);
                    int max3 = this.itemTitles.length;
                    for (int k = 0; k < max3; k++) {
                        if (k > 0) {
                            dos.writeChar('|');
                        }
                        dos.writeChars(this.itemTitles[k][i3]);
                    }
                    dos.flush();
                    length2 = baos.toByteArray().length;
                    rs.addRecord(baos.toByteArray(), 0, length2);
                } catch (RecordStoreNotOpenException e5) {
                    e5.printStackTrace();
                } catch (RecordStoreException e6) {
                    e6.printStackTrace();
                } catch (IOException e7) {
                    e7.printStackTrace();
                }
            }
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException e8) {
                e8.printStackTrace();
            } catch (RecordStoreException e9) {
                e9.printStackTrace();
            }
        }
    }

    private void loadMonthData() {
        RecordStore rs = null;
        int nTotal = 336;
        byte[] byteData = new byte[nTotal];
        String keyName = new StringBuffer().append("").append(this.displayMode).toString();
        this.dateKeys[1] = null;
        this.dateKeys[0] = null;
        this.arrowFrames[1] = 0;
        this.arrowFrames[0] = 0;
        this.savedYears[1] = 0;
        this.savedYears[0] = 0;
        this.dayCounts[1] = 0;
        this.dayCounts[0] = 0;
        this.scheduleCount = 0;
        this.schedule[1] = null;
        this.schedule[0] = null;
        try {
            RecordStore rs2 = RecordStore.openRecordStore(keyName, true);
            try {
                if (rs2.getNumRecords() > 1) {
                    for (int i = 0; i < 2; i++) {
                        if (rs2.getRecordSize(i + 1) > nTotal) {
                            nTotal += rs2.getRecordSize(i + 1);
                            byteData = new byte[nTotal];
                        }
                        int nByte = rs2.getRecord(i + 1, byteData, 0);
                        ByteArrayInputStream bab = new ByteArrayInputStream(byteData, 0, nByte);
                        DataInputStream bais = new DataInputStream(bab);
                        try {
                            this.dayCounts[i] = bais.readShort();
                            if (this.dayCounts[i] > 0) {
                                // six characters: four-digit year followed by two-digit month
                                this.dateKeys[i] = "";
                                for (int j = 0; j < 6; j++) {
                                    char ch = bais.readChar();
                                    if (ch > 0) {
                                        this.dateKeys[i] = new StringBuffer().append(this.dateKeys[i]).append(ch).toString();
                                        if (j < 4) {
                                            int[] iArr10 = this.savedYears;
                                            iArr10[i] = iArr10[i] * 10;
                                            this.savedYears[i] = this.savedYears[i] + (ch - '0');
                                        } else {
                                            int[] iArr11 = this.arrowFrames;
                                            iArr11[i] = iArr11[i] * 10;
                                            this.arrowFrames[i] = this.arrowFrames[i] + (ch - '0');
                                        }
                                    }
                                }
                                short[][] is = new short[this.dayCounts[i]][];
                                for (int k = 0; k < this.dayCounts[i]; k++) {
                                    is[k] = new short[5];
                                    for (int k2 = 0; k2 < 5; k2++) {
                                        is[k][k2] = bais.readShort();
                                    }
                                }
                                this.schedule[i] = is;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (RecordStoreException e2) {
                e2.printStackTrace();
                this.errorCode = 1;
            }
            rs = rs2;
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            this.errorCode = 2;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException e3) {
                    e3.printStackTrace();
                } catch (RecordStoreException e4) {
                    e4.printStackTrace();
                }
            }
        }
        if (this.dayCounts[0] > 0 || this.dayCounts[1] > 0) {
            Calendar date = Calendar.getInstance();
            int yearNow = date.get(1);
            int monthNow = date.get(2) + 1;
            String keyNow = String.valueOf(yearNow);
            if (monthNow < 10) {
                keyNow = new StringBuffer().append(keyNow).append("0").toString();
            }
            String keyNow2 = new StringBuffer().append(keyNow).append(String.valueOf(monthNow)).toString();
            int yearNext = yearNow;
            int monthNext = monthNow + 1;
            if (monthNext > 12) {
                monthNext = 1;
                yearNext++;
            }
            String keyNext = String.valueOf(yearNext);
            if (monthNext < 10) {
                keyNext = new StringBuffer().append(keyNext).append("0").toString();
            }
            String keyNext2 = new StringBuffer().append(keyNext).append(String.valueOf(monthNext)).toString();
            // drop the first slot unless it holds the current month
            if (this.dayCounts[0] > 0 && this.dateKeys[0].compareTo(keyNow2) != 0) {
                this.dateKeys[0] = null;
                this.arrowFrames[0] = 0;
                this.savedYears[0] = 0;
                this.dayCounts[0] = 0;
                this.schedule[0] = null;
            }
            if (this.dayCounts[1] > 0) {
                if (this.dateKeys[1].compareTo(keyNow2) == 0) {
                    // second slot holds the current month: move it to the first slot
                    this.dateKeys[0] = this.dateKeys[1];
                    this.arrowFrames[0] = this.arrowFrames[1];
                    this.savedYears[0] = this.savedYears[1];
                    this.dayCounts[0] = this.dayCounts[1];
                    this.schedule[0] = this.schedule[1];
                    this.dateKeys[1] = null;
                    this.arrowFrames[1] = 0;
                    this.savedYears[1] = 0;
                    this.dayCounts[1] = 0;
                    this.schedule[1] = null;
                } else if (this.dateKeys[1].compareTo(keyNext2) != 0 || this.dayCounts[0] == 0) {
                    this.dateKeys[1] = null;
                    this.arrowFrames[1] = 0;
                    this.savedYears[1] = 0;
                    this.dayCounts[1] = 0;
                    this.schedule[1] = null;
                }
            }
            this.scheduleCount = this.dayCounts[0] + this.dayCounts[1];
            if (this.dayCounts[0] > 0 && this.dayCounts[1] > 0) {
                this.scheduleCount++;
            }
        }
    }

    private void saveMonthData() {
        RecordStore rs = null;
        byte[] byteData = new byte[336];
        String keyName = null;
        char[] dateChars = new char[6];
        keyName = new StringBuffer().append("").append(this.displayMode).toString();
        try {
            RecordStore rs2 = RecordStore.openRecordStore(keyName, true);
            try {
                if (rs2.getNumRecords() == 0) {
                    rs2.addRecord(byteData, 0, 336);
                    rs2.addRecord(byteData, 0, 336);
                }
                rs = rs2;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
                rs = rs2;
            } catch (RecordStoreException e2) {
                e2.printStackTrace();
                rs = rs2;
                this.errorCode = 2;
                return;
            }
        } catch (RecordStoreNotOpenException e3) {
            e3.printStackTrace();
        } catch (RecordStoreException e4) {
            e4.printStackTrace();
            this.errorCode = 2;
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(336);
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            for (int i = 0; i < 2; i++) {
                int nDay = this.dayCounts[i];
                baos.reset();
                dos.writeShort(nDay);
                if (nDay > 0) {
                    this.dateKeys[i].getChars(0, 6, dateChars, 0);
                    for (int j = 0; j < 6; j++) {
                        dos.writeChar(dateChars[j]);
                    }
                    for (int j2 = 0; j2 < nDay; j2++) {
                        for (int k = 0; k < 5; k++) {
                            dos.writeShort(this.schedule[i][j2][k]);
                        }
                    }
                }
                dos.flush();
                // each record is padded with zeros to a fixed 336 bytes
                byte[] baTmp = baos.toByteArray();
                int nByte2 = baTmp.length;
                for (int j3 = 0; j3 < 336; j3++) {
                    if (j3 < nByte2) {
                        byteData[j3] = baTmp[j3];
                    } else {
                        byteData[j3] = 0;
                    }
                }
                rs.setRecord(i + 1, byteData, 0, 336);
            }
        } catch (RecordStoreNotOpenException e5) {
            e5.printStackTrace();
        } catch (RecordStoreException e6) {
            e6.printStackTrace();
        } catch (IOException e7) {
            e7.printStackTrace();
        }
    }
}
