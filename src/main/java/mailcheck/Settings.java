/*
 * Holds the account settings as static fields that the rest of the application reads and writes
 * directly, and persists them as a single record in the record store named "MMC". load reads the
 * fields in exactly the order save writes them, so both sequences must change together. The
 * refreshNeeded flag is shared with the forms: setting it makes the next inbox request build a new
 * inbox.
 */
package mailcheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import ui.Resources;

public final class Settings {
	public static String email = "yourname@host.com";
	public static String popHost = "pop.host.com";
	public static String username = "username";
	public static String password = "password";
	public static String smtpHost = "smtp.host.com";
	public static String localHost = "localhost";
	public static boolean deleteAfterRead = false;
	public static boolean useSsl = false;
	public static boolean keepCopy = false;
	public static int port = 110;

	public static Resources resources;

	public static boolean refreshNeeded = false;
	public static boolean loaded = false;

	public static void load() {
		try {
			// If the store does not exist yet, opening it without create throws, and the defaults
			// above stay in place.
			try {
				RecordStore recStore = RecordStore.openRecordStore("MMC", false);
				try {
					DataInputStream in = new DataInputStream(
							new ByteArrayInputStream(recStore.getRecord(1)));

					// Each read must match the type and position of the matching write in save;
					// the port is an int between the password and the SMTP host, and the three
					// booleans come last.
					Settings.email = in.readUTF();
					Settings.localHost = in.readUTF();
					Settings.popHost = in.readUTF();
					Settings.username = in.readUTF();
					Settings.password = in.readUTF();
					Settings.port = in.readInt();
					Settings.smtpHost = in.readUTF();
					Settings.deleteAfterRead = in.readBoolean();
					Settings.useSsl = in.readBoolean();
					Settings.keepCopy = in.readBoolean();
				}

				finally {
					// The store is closed even when a read fails partway, which can leave some
					// fields updated and the rest at their defaults.
					recStore.closeRecordStore();
				}
			}

			catch (Exception e) {
			}

			// This runs whether or not a stored record was read, so the shared Resources exist
			// even on a first start with defaults.
			resources = new Resources();

		}

		catch (Exception e) {
		}
	}

	/**
	 * The store is deleted and recreated so the single record always gets ID 1, which is the ID
	 * load reads. A failure goes to the caller, which reports it.
	 */
	public static void save() throws RecordStoreException, IOException {
		// Deletion throws when the store does not exist yet, as on the first save; that case is
		// ignored so a fresh store can be created.
		try {
			RecordStore.deleteRecordStore("MMC");
		} catch (RecordStoreException e) {
		}

		RecordStore recStore = RecordStore.openRecordStore("MMC", true);

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);

			out.writeUTF(Settings.email);
			out.writeUTF(Settings.localHost);
			out.writeUTF(Settings.popHost);
			out.writeUTF(Settings.username);
			out.writeUTF(Settings.password);
			out.writeInt(Settings.port);
			out.writeUTF(Settings.smtpHost);
			out.writeBoolean(Settings.deleteAfterRead);
			out.writeBoolean(Settings.useSsl);
			out.writeBoolean(Settings.keepCopy);

			// The whole settings block is written as one byte array, which becomes the store's
			// only record.
			recStore.addRecord(bytes.toByteArray(), 0, bytes.size());
		}

		finally {
			recStore.closeRecordStore();
		}
	}
}
