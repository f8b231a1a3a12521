package unnamed;

import gallara.FonMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Stores one audio clip in the "fonAudio" record store as four fixed records: 1 file name, 2 MIME
 * type, 3 audio bytes, 4 action int. It registers itself as listener on the player it builds from
 * them.
 */
public final class PrayerCanvas extends GameCanvas
	implements Runnable, CommandListener, PlayerListener {

	private FonMidlet midlet;

	private int screenWidth, screenHeight, logoHeight = 0;

	public int listStep = 1, listRows = 3;

	private Image img = null;
	private Image logoImg = null;
	public Player player = null;
	private VolumeControl volume = null;
	private boolean muteMode = false;
	private String file = "";
	private int action = 0;
	/**
	 * Stays -1 until a player is prefetched. After that it holds the player's duration, which the
	 * media API gives in microseconds.
	 */
	private long lastPlayTime = -1;
	/**
	 * Ten ticks per unit of action, so an action of 3 gives 30.
	 */
	private int maxTicks = 0;
	private int errorExitCode = 0;//0-ok, 1-record store read error, 2-record store open error, 10-player creation error

	/**
	 * Rebuilds file, MIME type, action and player from the four records written by saveFile. An
	 * empty store leaves the player null and errorExitCode at 0.
	 */
	public final void finishLoad() {
		DataInputStream dis = null;
		byte[] rdBuffer = new byte[128];
		RecordStore rms = null;
		String recordStoreName = "fonAudio";
			String b=""; //audio mime type
			try {
				rms = RecordStore.openRecordStore(recordStoreName, true );
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
				errorExitCode = 2;
				return;
			}
			try {
				if (rms.getNumRecords() > 0) {
					//[1][2]
					for(int i = 0; i < 2; i++) {
						// grow the buffer when the record does not fit
						if(rms.getRecordSize(i + 1) > rdBuffer.length) {
							// The new size is the old length plus the record size, so a 300-byte
							// record gives 128 + 300 = 428 bytes.
							rdBuffer = new byte[rdBuffer.length
							+ rms.getRecordSize(i + 1)];
						}
						// Only the first len bytes belong to this record. Anything past them is
						// left over from the previous read.
						int len = rms.getRecord(i + 1, rdBuffer, 0);
						ByteArrayInputStream bais =
							new ByteArrayInputStream(rdBuffer, 0, len);
						dis = new DataInputStream(bais);
						try {
							String stringItem = "";
							// Each readChar consumes two bytes, matching writeChars in saveFile.
							// An empty record yields an empty string.
							while(dis.available() > 0) {
								stringItem = stringItem +
									String.valueOf(dis.readChar());
							}
							if(i == 0) {
								file = stringItem;
							} else {
								b = stringItem;
							}
						} catch(IOException ioe) {
							ioe.printStackTrace();
						}
					}

					//[4]
					int len = rms.getRecord(4, rdBuffer, 0);
					ByteArrayInputStream bais =
						new ByteArrayInputStream(rdBuffer, 0, len);
					dis = new DataInputStream(bais);
					try {
						// Reads the four bytes written by writeInt in saveFile. If record 4 is
						// empty, the read fails and action keeps its previous value.
						action = dis.readInt();
					} catch(IOException ioe) {
						ioe.printStackTrace();
					}

					// Runs just before record 3 is copied into a new array of its full size, which
					// can be much larger than the other records.
					System.gc();

					// An empty audio record means nothing was saved, so no player is built.
					if(rms.getRecordSize(3) > 0) {
						ByteArrayInputStream adis2 =
							new ByteArrayInputStream( rms.getRecord(3) );
						try {
							// b is the MIME type from record 2, or an empty string if that record
							// was empty.
							player = Manager.createPlayer(adis2, b);
						} catch(MediaException ex) {
							errorExitCode = 10;
							ex.printStackTrace();
						} catch(IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
			} catch(RecordStoreException ex) {
				ex.printStackTrace();
				errorExitCode = 1;
			} finally {
				if(rms != null) {
					try {
						rms.closeRecordStore();
					} catch(RecordStoreNotOpenException rsnoe) {
						rsnoe.printStackTrace();
					} catch(RecordStoreException ex) {
						ex.printStackTrace();
					}
				}
			}

		if (player != null) {
			try {
				// prefetch requires a realized player. getControl below also needs the player
				// realized, so this must come before it.
				player.realize();
				player.prefetch();

				Controllable controllable = (Controllable) player;
			    lastPlayTime = (long)player.getDuration();
			    maxTicks = action * 10;

				player.addPlayerListener(this);
				volume = (VolumeControl) controllable.getControl("VolumeControl");
				muteMode = false;
			} catch (MediaException me) {
				// A clip that cannot be prepared is dropped along with all stored records. The
				// next finishLoad then finds empty audio and does not retry it.
				player.close();
				player = null;
				resetRecords();
				me.printStackTrace();
			}
		}
	}

	/**
	 * Writes the audio first, then name, type and action, each into its fixed record id. The four
	 * empty records are created only when the store has none.
	 */
	public final void saveFile(String file, String type, byte[] buffer, int totalWritten, int action) {
		RecordStore rms = null;
		String recordStoreName = "fonAudio";
		try {
			rms = RecordStore.openRecordStore(recordStoreName, true);
			if (rms.getNumRecords() == 0) {
				// In a fresh store these get ids 1 to 4, which every setRecord and getRecord here
				// relies on.
				rms.addRecord(null, 0, 0); //1-file
				rms.addRecord(null, 0, 0); //2-type
				rms.addRecord(null, 0, 0); //3-buffer
				rms.addRecord(null, 0, 0); //4-action
			}
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			errorExitCode = 2;
			return;
		}
		try {
			// [3]
			rms.setRecord(3, buffer, 0, (buffer == null ? 0 : (totalWritten < buffer.length ?
				totalWritten : buffer.length)));
			// One stream is reused for all three small records. reset empties it before each one,
			// and flush pushes the data through before toByteArray.
			ByteArrayOutputStream os = new ByteArrayOutputStream(32);
			DataOutputStream ddosecond =  new DataOutputStream(os);
			byte[] data;

			// [1]
			os.reset();
			// writeChars writes two bytes per char, so "abc" becomes 6 bytes.
			ddosecond.writeChars(file);
			ddosecond.flush();
			data = os.toByteArray();
			rms.setRecord(1, data, 0, data.length);

			// [2]
			os.reset();
			ddosecond.writeChars(type);
			ddosecond.flush();
			data = os.toByteArray();
			rms.setRecord(2, data, 0, data.length);

			// [4]
			os.reset();
			// Always four bytes, which is what finishLoad reads back with readInt.
			ddosecond.writeInt(action);
			ddosecond.flush();
			data = os.toByteArray();
			rms.setRecord(4, data, 0, data.length);
	    } catch (RecordStoreNotOpenException ex) {
	    	ex.printStackTrace();
	    } catch (RecordStoreException ex) {
	    	ex.printStackTrace();
		} catch (IOException ex) {
	    	ex.printStackTrace();
		}
	}

	/**
	 * Blanks the four records instead of deleting them, so ids 1 to 4 stay valid for saveFile. A
	 * store with no records gets the four empty ones added.
	 */
	private void resetRecords() {
		String recordStoreName = "fonAudio";
		try {
			RecordStore rms = RecordStore.openRecordStore(recordStoreName, true );
			if (rms.getNumRecords() == 0) {//not inited
				rms.addRecord(null, 0, 0); //1-file
				rms.addRecord(null, 0, 0); //2-type
				rms.addRecord(null, 0, 0); //3-buffer
				rms.addRecord(null, 0, 0); //4-action
			} else {//inited
				// [1]
				rms.setRecord(1, null, 0, 0);
				// [2]
				rms.setRecord(2, null, 0, 0);
				// [3]
				rms.setRecord(3, null, 0, 0);
				// [4]
				rms.setRecord(4, null, 0, 0);
			}
		} catch (RecordStoreNotOpenException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			errorExitCode = 2;
		}
	}

	private String[] getInfoLines() {
		// A null property, an empty value and any other value each select a different label for
		// the file access line.
		String nets = System.getProperty("microedition.io.file.FileConnection.version");
		if (nets == null) {
			nets = "\u041d\u0415\u0422";
		} else if (nets.length() == 0) {
			nets = "\u043D\u0435\u0442";
		} else {
			nets = "\u0435\u0441\u0442\u044C";
		}

		isDoubleBuffered();

		long totalSize = 0;
		RecordStore rms = null;
		String recordStoreName = "fonAudio";
		try {
			rms = RecordStore.openRecordStore(recordStoreName, true);
			// Holds the free bytes reported by the store. It stays 0 if the store cannot be
			// opened.
			totalSize = rms.getSizeAvailable();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			errorExitCode = 2;
		}

		// Text lines for the info screen. Besides fixed text, they show the screen size, file
		// access label, free store bytes, clip length with action, and tick count.
		return new String [] {
			"B \u0432\u0435\u0440\u0441\u0438\u044f 1.0.14",
			"\u0410\u0412\u0422\u041E\u0420\u0421_\u041A\u0418\u0415 \u041F\u0420\u0410_\u0412\u0410 @ 2006-2016 ExampleSoft.",
			"\u0411\u0415\u0421_\u041F\u041B\u0410\u0422_\u041D\u041E\u0415 \u0420\u0410\u0421_\u041F\u0420\u041E\u0421\u0422_\u0420\u0410_\u041D\u0415_\u041D\u0418_\u0415.",
			"\u041F\u043E\u0434_\u0440\u043E\u0431_\u043D\u0430\u044F \u0438\u043D_\u0444\u043E\u0440_\u043C\u0430_\u0446\u0438\u044F \u043D\u0430:",
			"http://www.examplesoft.example",
			"http://wap.examplesoft.example",
			"",
			"\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043D\u0438\u0435 \u044D\u043A\u0440\u0430\u043D\u0430: " + screenWidth + "\u0445" + screenHeight,
			"\u0414\u043E\u0441\u0442\u0443\u043F \u043A \u0444\u0430\u0439\u043B\u0430\u043C: " + nets,
			"\u0420\u0430\u0437\u043C\u0435\u0440 \u0445\u0440\u0430\u043D\u0438\u043B\u0438\u0449\u0430: " + totalSize,
			"\u0414\u043B\u0438\u0442. \u0437\u0432\u0443\u043A\u0430: " + (int)lastPlayTime/1000000 + "/" + action,
			"max tics: " + maxTicks
		};
	}

	private static String[] getHelpLines() {
		return new String [] {
			"\u041e\u0411\u0429\u0418\u0415 \u041f\u041e_\u041b\u041e_\u0416\u0415_\u041d\u0418\u042f",
			"JAVA (j2me) \u043f\u0440\u043e\u0433\u0440\u0430\u043c_\u043c\u0430 \u00abExampleSoft\u00bb, \u043f\u043e_\u0441\u0442\u0440\u043e_\u0435\u043d_\u043d\u0430\u044f \u043f\u043e \u043a\u043b\u0438\u0435\u043d\u0442-\u0441\u0435\u0440_\u0432\u0435_\u0440\u043d\u043e\u0439 \u0442\u0435\u0445_\u043d\u043e_\u043b\u043e_\u0433\u0438\u0438, \u043f\u043e\u0437_\u0432\u043e_\u043b\u044f_\u0435\u0442 \u0437\u0430_\u043a\u0430_\u0447\u0438_\u0432\u0430\u0442\u044c \u043d\u0430 \u0442\u0435_\u043b\u0435_\u0444\u043e\u043d \u0435\u0436\u0435_\u043c\u0435_\u0441\u044f\u0447_\u043d\u043e\u0435 \u0442\u043e\u0447_\u043d\u043e\u0435 \u0440\u0430\u0441_\u043f\u0438_\u0441\u0430_\u043d\u0438\u0435 5-\u0442\u0438 \u043e\u0431\u044f_\u0437\u0430_\u0442\u0435\u043b\u044c_\u043d\u044b\u0445 \u043c\u043e_\u043b\u0438\u0442\u0432 \u043f\u043e \u0432\u0440\u0435_\u043c\u0435_\u043d\u0438 \u0433\u043e_\u0440\u043e_\u0434\u043e\u0432 \u0420\u043e\u0441_\u0441\u0438\u0438 \u0438 \u043f\u0440\u0435_\u0434\u0443\u043f_\u0440\u0435\u0436_\u0434\u0430\u0442\u044c \u0432\u043b\u0430_\u0434\u0435\u043b\u044c_\u0446\u0430 \u0442\u0435_\u043b\u0435_\u0444\u043e_\u043d\u0430 \u043e \u043d\u0430_\u0441\u0442\u0443\u043f_\u043b\u0435_\u043d\u0438\u0438 \u0432\u0440\u0435_\u043c\u0435_\u043d\u0438 \u043e\u0447\u0435_\u0440\u0435\u0434_\u043d\u043e\u0439 \u043c\u043e_\u043b\u0438\u0442_\u0432\u044b, \u043f\u0440\u043e_\u0438\u0433\u0440\u044b_\u0432\u0430\u044f \u043f\u044f\u0442\u044c \u0440\u0430\u0437 \u0432 \u0434\u0435\u043d\u044c \u0430\u0432\u0442\u043e_\u0437\u0430_\u043f\u0443\u0441_\u043a\u043e\u043c \u0437\u0432\u0443_\u043a\u043e_\u0432\u043e_\u0433\u043e \u0410\u0437\u0430_\u043d\u0430 (\u0444\u0430\u0439\u043b mp3) \u0438/\u0438\u043b\u0438 \u043e\u0441\u0443_\u0449\u0435\u0441\u0442\u0432_\u043b\u044f\u044f \u0432\u0438_\u0431\u0440\u043e_\u0432\u044b_\u0437\u043e\u0432. ",
			"\u041f\u0440\u043e\u0433_\u0440\u0430\u043c_\u043c\u0430 \u00abExampleSoft\u00bb \u0440\u0430\u0441_\u043f\u0440\u043e_\u0441\u0442\u0440\u0430_\u043d\u044f_\u0435\u0442_\u0441\u044f \u0431\u0435\u0441_\u043f\u043b\u0430\u0442_\u043d\u043e. ",
			"\u041d\u0430\u0438_\u0431\u043e_\u043b\u0435_\u0435 \u0441\u0432\u0435_\u0436\u0430\u044f \u0432\u0435\u0440_\u0441\u0438\u044f \u043f\u0440\u043e\u0433_\u0440\u0430\u043c_\u043c\u044b \u0434\u043e_\u0441\u0442\u0443\u043f_\u043d\u0430 \u043d\u0430 \u043e\u0444\u0438_\u0446\u0438_\u0430\u043b\u044c_\u043d\u043e\u043c wap-\u0441\u0430\u0439\u0442\u0435 (http://wap.examplesoft.example) \u0438 \u0441\u0432\u0435_\u0436\u0430\u044f \u0438\u043d_\u0444\u043e\u0440_\u043c\u0430_\u0446\u0438\u044f \u0434\u043b\u044f \u0430\u0431\u043e_\u043d\u0435\u043d_\u0442\u043e\u0432 \u043d\u0430 \u043e\u0444\u0438_\u0446\u0438_\u0430\u043b\u044c_\u043d\u043e\u043c web-\u0441\u0430\u0439\u0442\u0435 (http://www.examplesoft.example). ",
			"\u041b\u044e_\u0431\u044b\u0435 \u043f\u043e_\u043f\u044b\u0442_\u043a\u0438 \u0438\u0437_\u043c\u0435_\u043d\u0438\u0442\u044c \u0441\u043e_\u0434\u0435\u0440_\u0436\u0430_\u043d\u0438\u0435 \u043f\u0440\u043e\u0433_\u0440\u0430\u043c_\u043c\u044b \u043d\u0430_\u0440\u0443_\u0448\u0430_\u044e\u0442 \u0430\u0432_\u0442\u043e\u0440_\u0441\u043a\u0438\u0435 \u043f\u0440\u0430_\u0432\u0430 \u0438 \u0437\u0430_\u043f\u0440\u0435_\u0449\u0435_\u043d\u044b.",
			"",
			"\u0423\u041f\u0420\u0410\u0412_\u041b\u0415_\u041d\u0418\u0415 \u041f\u0420\u041e\u0413_\u0420\u0410\u041c_\u041c\u041e\u0419",
			"\u041d\u0430 \u0431\u043e\u043b\u044c_\u0448\u0438\u043d\u0441\u0442_\u0432\u0435 \u044d\u043a_\u0440\u0430_\u043d\u043e\u0432 \u0438\u0441_\u043f\u043e\u043b\u044c_\u0437\u0443_\u044e\u0442_\u0441\u044f \u0441\u043b\u0435_\u0434\u0443_\u044e_\u0449\u0438\u0435 \u044d\u043b\u0435_\u043c\u0435\u043d_\u0442\u044b \u0443\u043f\u0440\u0430\u0432_\u043b\u0435_\u043d\u0438\u044f.",
			"\u0421\u0442\u0440\u0435\u043b\u043a\u0430 \u0432\u0432\u0435\u0440\u0445, \"2\" \u2013 \u043f\u0435_\u0440\u0435_\u043c\u0435_\u0449\u0435_\u043d\u0438\u0435 \u043f\u043e \u043c\u0435_\u043d\u044e \u0432\u0432\u0435\u0440\u0445 \u0438\u043b\u0438 \u0441\u0434\u0432\u0438\u0433 \u0442\u0435\u043a\u0441_\u0442\u0430.",
			"\u0421\u0442\u0440\u0435\u043b\u043a\u0430 \u0432\u043d\u0438\u0437, \"8\" \u2013 \u043f\u0435_\u0440\u0435_\u043c\u0435_\u0449\u0435_\u043d\u0438\u0435 \u043f\u043e \u043c\u0435_\u043d\u044e \u0432\u043d\u0438\u0437 \u0438\u043b\u0438 \u0441\u0434\u0432\u0438\u0433 \u0442\u0435\u043a\u0441_\u0442\u0430.",
			"\u0421\u0442\u0440\u0435\u043b\u043a\u0430 \u0432\u043b\u0435\u0432\u043e, \"4\" \u2013 \u0432\u043e\u0437\u0432_\u0440\u0430\u0442 \u0432 \u043f\u0440\u0435_\u0434\u044b_\u0434\u0443_\u0449\u0435\u0435 \u043c\u0435_\u043d\u044e.",
			"\u0426\u0435\u043d\u0442\u0440\u0430\u043b\u044c\u043d\u0430\u044f \u043a\u043d\u043e\u043f\u043a\u0430, \"5\" \u2013 \u0432\u044b_\u0431\u043e\u0440 \u043f\u0443\u043d\u043a_\u0442\u0430 \u043c\u0435_\u043d\u044e.",
			"",
			"\u041d\u0430 \u044d\u043a\u0440\u0430_\u043d\u0435 \u043f\u0440\u043e_\u0441\u043c\u043e\u0442_\u0440\u0430 \u0440\u0430\u0441_\u043f\u0438_\u0441\u0430_\u043d\u0438\u044f.",
			"\u0421\u0442\u0440\u0435\u043b_\u043a\u0430 \u0432\u0432\u0435\u0440\u0445, \"2\" \u2013 \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0430 \u0442\u0430\u0431_\u043b\u0438_\u0446\u044b \u0432\u0432\u0435\u0440\u0445.",
			"\u0421\u0442\u0440\u0435\u043b_\u043a\u0430 \u0432\u043d\u0438\u0437, \"8\" \u2013 \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0430 \u0442\u0430\u0431_\u043b\u0438_\u0446\u044b \u0432\u043d\u0438\u0437.",
			"\u0421\u0442\u0440\u0435\u043b_\u043a\u0430 \u0432\u043b\u0435_\u0432\u043e, \"4\" \u2013 \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0430 \u0442\u0430\u0431_\u043b\u0438_\u0446\u044b \u0432\u043b\u0435_\u0432\u043e.",
			"\u0421\u0442\u0440\u0435\u043b_\u043a\u0430 \u0432\u043f\u0440_\u0430\u0432\u043e, \"6\" \u2013 \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0430 \u0442\u0430\u0431_\u043b\u0438_\u0446\u044b \u0432\u043f\u0440\u0430_\u0432\u043e.",
			"\"3\" \u2013 \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0430 \u0442\u0430\u0431_\u043b\u0438_\u0446\u044b \u0432\u0432\u0435\u0440\u0445 \u043d\u0430 \u0446\u0435_\u043b\u044b\u0439 \u044d\u043a_\u0440\u0430\u043d.",
			"\"9\" \u2013 \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0430 \u0442\u0430\u0431_\u043b\u0438_\u0446\u044b \u0432\u043d\u0438\u0437 \u043d\u0430 \u0446\u0435_\u043b\u044b\u0439 \u044d\u043a_\u0440\u0430\u043d.",
			"",
			"\u041d\u0430 \u044d\u043a_\u0440\u0430\u043d\u0435 \u043f\u043e_\u043c\u043e_\u0449\u0438 \u0434\u0435\u0439\u0441\u0442_\u0432\u0438\u044f \u043a\u043b\u0430_\u0432\u0438\u0448 \u0442\u0430\u043a_\u0438\u0435 \u0436\u0435, \u0447\u0442\u043e \u0438 \u043d\u0430 \u044d\u043a_\u0440\u0430_\u043d\u0435 \u043f\u0440\u043e_\u0441\u043c\u043e\u0442_\u0440\u0430 \u0440\u0430\u0441_\u043f\u0438_\u0441\u0430_\u043d\u0438\u044f \u0437\u0430 \u0438\u0441\u043a\u043b\u044e_\u0447\u0435_\u043d\u0438_\u0435\u043c \u043f\u0440\u043e_\u043a\u0440\u0443\u0442_\u043a\u0438 \u0432\u043b\u0435_\u0432\u043e/\u0432\u043f\u0440\u0430_\u0432\u043e.",
			"",
			"\u041a\u0440\u043e_\u043c\u0435 \u0442\u043e_\u0433\u043e, \u043d\u0430 \u043a\u0430\u0436_\u0434\u043e\u043c \u044d\u043a\u0440\u0430_\u043d\u0435 \u043f\u0440\u0438_\u0441\u0443\u0442\u0441\u0442_\u0432\u0443_\u044e\u0442 \u043e\u0434_\u043d\u0430 \u0438\u043b\u0438 \u0434\u0432\u0435 \u043f\u0440\u043e\u0433_\u0440\u0430\u043c_\u043c\u043d\u044b\u0435 \u043a\u043b\u0430_\u0432\u0438_\u0448\u0438. \u0418\u0445 \u0434\u0435\u0439\u0441\u0442_\u0432\u0438\u044f \u043e\u0431\u043e_\u0437\u043d\u0430_\u0447\u0435_\u043d\u044b \u043d\u0430\u0434_\u043f\u0438_\u0441\u044f_\u043c\u0438 \u0432\u043e\u0437_\u043b\u0435 \u043a\u043b\u0430_\u0432\u0438\u0448."
		};
	}
}
