/*
 * Keeps a persistent score table in a MIDP record store. Each category row is one record holding a
 * UTF name and an int score, and one trailing record holds the player name and last score. The
 * constructor loads the table. A missing store, a wrong record count or an unreadable record
 * resets every row to the padded player name with score 0 and writes that back. addScore records a
 * score, inserts it in order in the current category and saves everything.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScoreTable {
    private String storeName;

    private int rowCount;

    private String[] categories;

    private String playerName;

    private String[][] names;

    private int[][] scores;

    private boolean descending;

    private int category;

    public int lastScore;

    private HighScoreTable(String storeName, int rowCount, String[] categories, String playerName) {
        this.storeName = storeName;
        this.rowCount = rowCount;
        this.categories = categories;
        // Names are cut to 8 characters here; resetTable and addScore pad shorter ones with spaces
        // to 8.
        this.playerName = (playerName.length() > 8) ? playerName.substring(0, 8) : playerName;
        this.descending = true;
        this.names = new String[categories.length][rowCount];
        this.scores = new int[categories.length][rowCount];
        this.category = 0;
        loadTable();
    }

    public HighScoreTable(String storeName, int rowCount) {
        // This table has a single category whose label is null; only categories.length is ever
        // used.
        this(storeName, rowCount, new String[1], "NoName");
    }

    private void resetTable() {
        while (this.playerName.length() < 8)
            this.playerName = new StringBuffer().append(this.playerName).append(" ").toString();
        for (int i = 0; i < this.categories.length; i++) {
            for (int j = 0; j < this.rowCount; j++) {
                this.names[i][j] = this.playerName;
                this.scores[i][j] = 0;
            }
        }
        this.lastScore = 0;
        saveTable();
    }

    private void loadTable() {
        try {
            RecordStore rs = RecordStore.openRecordStore(this.storeName, false);
            try {
                // Expects one record per row per category plus the trailing player record, e.g. 1
                // * 1 + 1 = 2 for the one-row table.
                if (rs.getNumRecords() != this.rowCount * this.categories.length + 1) {
                    rs.closeRecordStore();
                    RecordStore.deleteRecordStore(this.storeName);
                    resetTable();
                    return;
                }
            } catch (Exception e) {
                return;
            }
            try {
                // Record IDs start at 1, so rows take IDs 1 upward in category-major order and the
                // trailing record follows the last row.
                int pos = 1;
                for (int i = 0; i < this.categories.length; i++) {
                    for (int j = 0; j < this.rowCount; j++) {
                        byte[] buf = rs.getRecord(pos++);
                        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                        DataInputStream dis = new DataInputStream(bais);
                        this.names[i][j] = dis.readUTF();
                        this.scores[i][j] = dis.readInt();
                        dis.close();
                        bais.close();
                    }
                }
                byte[] data = rs.getRecord(pos);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                this.playerName = dis.readUTF();
                this.lastScore = dis.readInt();
                dis.close();
                bais.close();
                rs.closeRecordStore();
            } catch (Exception e) {
                try {
                    rs.closeRecordStore();
                    RecordStore.deleteRecordStore(this.storeName);
                    resetTable();
                } catch (Exception e2) {}
            }
        } catch (RecordStoreException rse) {
            resetTable();
        }
    }

    private void saveTable() {
        try {
            RecordStore rs = RecordStore.openRecordStore(this.storeName, true);
            try {
                // An empty store gets its records appended in order, relying on addRecord handing
                // out IDs 1, 2 and so on. Otherwise each ID is overwritten in place.
                boolean createNew = (rs.getNumRecords() == 0);
                int pos = 1;
                for (int i = 0; i < this.categories.length; i++) {
                    for (int j = 0; j < this.rowCount; j++) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);
                        dos.writeUTF(this.names[i][j]);
                        dos.writeInt(this.scores[i][j]);
                        byte[] buf = baos.toByteArray();
                        if (createNew) {
                            rs.addRecord(buf, 0, buf.length);
                        } else {
                            rs.setRecord(pos, buf, 0, buf.length);
                        }
                        pos++;
                        dos.close();
                        baos.close();
                    }
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeUTF(this.playerName);
                dos.writeInt(this.lastScore);
                byte[] data = baos.toByteArray();
                if (createNew) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(pos, data, 0, data.length);
                }
                dos.close();
                baos.close();
                rs.closeRecordStore();
            } catch (Exception e) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e2) {}
            }
        } catch (RecordStoreException rse) {
            return;
        }
    }

    public final void addScore(String playerName, int score) {
        // The name is padded to 8 characters but not cut, so a longer name is stored in full.
        this.playerName = playerName;
        while (this.playerName.length() < 8)
            this.playerName = new StringBuffer().append(this.playerName).append(" ").toString();
        this.lastScore = score;
        // First the score replaces the bottom row if it beats it, then the loop bubbles it up
        // while it beats the row above. E.g. rows 50, 30, 10 and score 40: 40 replaces 10, swaps
        // past 30 and stops below 50, giving 50, 40, 30.
        int lowest = this.scores[this.category][this.rowCount - 1];
        // An equal score does not displace a row; e.g. 30 into 50, 30, 10 gives 50, 30, 30 with
        // the new entry last.
        if (this.descending ? this.lastScore > lowest : (this.lastScore < lowest || lowest == 0)) {
            this.names[this.category][this.rowCount - 1] = this.playerName;
            this.scores[this.category][this.rowCount - 1] = this.lastScore;
        }
        for (int i = this.rowCount - 2; i >= 0; i--) {
            if (this.descending) {
                if (this.lastScore > this.scores[this.category][i]) {
                    this.names[this.category][i + 1] = this.names[this.category][i];
                    this.scores[this.category][i + 1] = this.scores[this.category][i];
                    this.names[this.category][i] = this.playerName;
                    this.scores[this.category][i] = this.lastScore;
                }
                continue;
            }
            // In ascending order a 0 counts as an empty slot that any score may take.
            if (this.lastScore < this.scores[this.category][i] || this.scores[this.category][i] == 0) {
                this.names[this.category][i + 1] = this.names[this.category][i];
                this.scores[this.category][i + 1] = this.scores[this.category][i];
                this.names[this.category][i] = this.playerName;
                this.scores[this.category][i] = this.lastScore;
            }
        }
        // The save also writes lastScore and the padded name into the trailing record.
        saveTable();
    }
}
