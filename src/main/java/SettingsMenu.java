/*
 * Lets the player toggle sound and, where the device can vibrate, vibration, and keeps both flags
 * in the "setup" record store. onAttach loads the stored flags into the shared static fields and
 * copies them into settingValues. Key presses flip entries in that copy. onDetach writes the copy
 * to the store and back into the statics, so changes take effect only when the screen is detached.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class SettingsMenu extends GameTask {
	private BattleScreen2 resources = BattleScreen2.getInstance();
	private String[] labels;
	private boolean[] settingValues;
	private int itemX;
	private int selectedIndex;
	private Image smallBarImage;
	private Image largeBarImage;
	
	public final void onAttach() {
		this.smallBarImage = Scene3D.loadImage("/images/50pixbar.png");
		this.largeBarImage = Scene3D.loadImage("/images/80pixbar.png");
		loadSettings();
		// The array always has two entries even when only one label is shown, so the vibration
		// flag is still saved and restored on devices without vibration.
		this.settingValues = new boolean[] { BattleScreen2.soundEnabled, GameCanvas.vibrationEnabled };
		boolean hasVibrate = Device.isVibrateSupported();
		// With one label, up and down keep the selection at 0, so vibration can never be toggled.
		this.labels = new String[hasVibrate ? 2 : 1];
		this.labels[0] = "Звук";
		if (hasVibrate) {
			this.labels[1] = "Вибра";
		}

		this.selectedIndex = 0;
		this.itemX = super.host.gameWidth / 3;
	}

	public final void onDetach() {
		saveSettings();
		// Saving comes first, and the statics are set whether or not the store write succeeded.
		BattleScreen2.soundEnabled = this.settingValues[0];
		GameCanvas.vibrationEnabled = this.settingValues[1];
		this.smallBarImage = null;
		this.largeBarImage = null;
	}

	public final void paint(Graphics graphics) {
		graphics.drawImage(this.resources.backgroundImage, 0, 0, 20);
		Font font = Font.getFont(64, 1, 8);
		graphics.setFont(font);

		for (int i = 0; i < this.labels.length; ++i) {
			// Rows start two 23-pixel steps below the small bar's height. With a 20-pixel bar,
			// rows sit at 66 and 89.
			int y = this.smallBarImage.getHeight() + 23 * (i + 2);
			graphics.setColor(16765568);
			graphics.drawImage(this.largeBarImage, this.itemX, y, 36);
			graphics.setColor(i == this.selectedIndex ? 16765568 : 10575360);
			int textX = this.itemX + 10;
			// Anchor 36 is BOTTOM|LEFT, so raising the baseline by half the height difference
			// centres the text inside the bar.
			int textY = y - (this.largeBarImage.getHeight() - font.getHeight()) / 2;
			graphics.drawString(this.labels[i], textX, textY, 36);
			graphics.drawString(": " + (this.settingValues[i] ? "Да" : "Нет"), textX + font.stringWidth(this.labels[i]), textY, 36);
		}

		graphics.drawImage(this.smallBarImage, super.host.gameWidth - 32, super.host.gameHeight, 33);
		graphics.setColor(16765568);
		graphics.drawString("Назад", super.host.gameWidth - 32, super.host.gameHeight - 4, 33);
	}

	public final void update(int keyCode) {
		int gameAction = super.host.getGameAction(keyCode);
		// The right soft key only changes state and leaves settingValues as edited.
		if (keyCode == super.host.keySoftRight) {
			this.state = 15;
		} else {
			if (keyCode == 50 || keyCode == super.host.keyUp) {
				// Up and down wrap around, so up on the first row selects the last.
				this.selectedIndex = this.selectedIndex > 0 ? this.selectedIndex - 1 : this.labels.length - 1;
			}

			if (keyCode == 56 || keyCode == super.host.keyDown) {
				this.selectedIndex = this.selectedIndex < this.labels.length - 1 ? this.selectedIndex + 1 : 0;
			}

			// Select (5, FIRE, left soft) and sideways keys (4, 6, LEFT, RIGHT) all just flip the
			// selected boolean.
			if (keyCode == super.host.keySoftLeft || keyCode == 53 || gameAction == 8 || keyCode == 52 || gameAction == 2 || keyCode == 54 || gameAction == 5) {
				this.settingValues[this.selectedIndex] = !this.settingValues[this.selectedIndex];
			}
		}

	}

	// Record 1 holds the sound flag, record 2 the vibration flag.
	private static void loadSettings() {
		// Opening with create set to false throws if the store was never written, which is caught
		// and leaves the statics at their current values.
		RecordStore recordStore = null;
		try {
			// Reading happens only when the store has records. A missing record 2 throws after
			// record 1 has been read, and neither static is updated.
			if ((recordStore = RecordStore.openRecordStore("setup", false)).getNumRecords() > 0) {
				byte[] data = recordStore.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dataInputStream = new DataInputStream(bais);
				boolean soundEnabled = dataInputStream.readBoolean();
				byte[] data2 = recordStore.getRecord(2);
				ByteArrayInputStream bais2 = new ByteArrayInputStream(data2);
				DataInputStream dataInputStream2 = new DataInputStream(bais2);
				boolean vibrateEnabled = dataInputStream2.readBoolean();
				BattleScreen2.soundEnabled = soundEnabled;
				GameCanvas.vibrationEnabled = vibrateEnabled;
				dataInputStream.close();
				dataInputStream2.close();
			}

			recordStore.closeRecordStore();
		} catch (Exception e) {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception e2) {
				}
			}
		}

	}

	private void saveSettings() {
		RecordStore recordStore = null;
		try {
			// The store is created on first save.
			recordStore = RecordStore.openRecordStore("setup", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(baos);
			// Each flag is stored as a single writeBoolean byte in its own record.
			dataOutputStream.writeBoolean(this.settingValues[0]);
			byte[] data = baos.toByteArray();
			dataOutputStream.close();
			baos.close();
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream2 = new DataOutputStream(baos2);
			dataOutputStream2.writeBoolean(this.settingValues[1]);
			byte[] data2 = baos2.toByteArray();
			dataOutputStream2.close();
			baos2.close();
			// Existing records 1 and 2 are overwritten. Otherwise two new records are appended,
			// which on an empty store receive IDs 1 and 2.
			if (recordStore.getNumRecords() > 1) {
				recordStore.setRecord(1, data, 0, data.length);
				recordStore.setRecord(2, data2, 0, data2.length);
			} else {
				recordStore.addRecord(data, 0, data.length);
				recordStore.addRecord(data2, 0, data2.length);
			}

			recordStore.closeRecordStore();
		} catch (Exception e) {
			// Any failure is swallowed after a best-effort close, so a failed save gives no
			// feedback.
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception e2) {
				}
			}
		}

	}

	public final void tick() {
	}
}
