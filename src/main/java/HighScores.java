/*
 * Keeps a high-score table and persists it as one RMS record, together with a count, an enabled
 * flag and a score. load reads record 1 in the same field order save writes it, and keeps the
 * constructor's arrays when the store is empty. The table is kept in descending order.
 * findInsertIndex finds where a new score ranks, and insertEntry shifts lower entries down, places
 * the new one and saves at once.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class HighScores {

    private RecordStore recordStore;
    private String storeName;
    private String lastEntryName = "";
    // Highscore stuff
    public String[] names = new String[5];
    public int[] scores = new int[5];
    public String[] defaultNames = new String[5];
    public int[] defaultScores = new int[5];
    public int count;
    public boolean enabled;
    public int score = 0;

    /**
     * The table size is the length of the given arrays, replacing the 5-entry initial ones; names
     * and defaultNames refer to one array, as do scores and defaultScores.
     */
    public HighScores(String storeName, String[] names, int[] scores) {
        this.storeName = storeName;
        this.names = names;
        this.defaultNames = names;
        this.scores = scores;
        this.defaultScores = scores;
    }

    /**
     * Layout: int count, boolean enabled, int score, then for each slot a UTF name and an int
     * score. Every name must be non-null for writeUTF.
     */
    public final void save() {


        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try {
            recordStore = RecordStore.openRecordStore(storeName, true);

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // Write data to memory bytestream, using the DataOutputStream wrapper
            dos.writeInt(count);
            dos.writeBoolean(enabled);
            dos.writeInt(score);


            for (int i = 0, n = names.length; i < n; ++i) {
                dos.writeUTF(names[i]);
                dos.writeInt(scores[i]);
            }

            // Overwrites record 1 when it exists, so the store keeps a single record.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, baos.toByteArray(), 0, baos.size());
            } else {
                recordStore.addRecord(baos.toByteArray(), 0, baos.size());
            }
        } // end try
        catch (Exception e) {
            System.out.println("Error in writing data " + e);
        } // end catch
        finally {
            try {
                if (recordStore.getNumRecords() != 0) {
                    baos.close();
                    dos.close();
                } // end if
                recordStore.closeRecordStore();
            } catch (Exception e) {
                System.out.println(
                    "Exception while closing record after writing " + e);
            } // end catch
        } // end finally
    } // end save()

    public final void load() {

        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {
            recordStore = RecordStore.openRecordStore(storeName, true);

            // An empty store leaves count, enabled and score at their current values.
            if (recordStore.getNumRecords() == 0) {
                names = defaultNames;
                scores = defaultScores;
            } else {
                // data found
                byte[] record = recordStore.getRecord(1);
                bais = new ByteArrayInputStream(record);
                dis = new DataInputStream(bais);

                // Do reading
                count = dis.readInt();
                enabled = dis.readBoolean();
                score = dis.readInt();
                System.out.println("m_intScore  RMS  " + score);

                // Reads as many entries as the current table holds, so the table size must match
                // the size used when saving.
                for (int i = 0, n = names.length; i < n; ++i) {
                    names[i] = dis.readUTF();
                    scores[i] = dis.readInt();
                }
            }
        } catch (RecordStoreNotFoundException rserr) {
        } catch (Exception e) {
            System.out.println("Exception While reading   RMS " + e);
        } finally// when finished: close record store file and input stream
        {
            try {
                if (recordStore.getNumRecords() != 0) {
                    bais.close();
                    dis.close();
                    System.gc();
                }
                recordStore.closeRecordStore();
            } catch (Exception e) {
                System.out.println(
                    "Error in closing Rms while reading   " + e);
            }
            // end catch
        } // end finally
    }

    /**
     * Returns the first slot holding a strictly lower score, or -1. With scores {50, 40, 30, 20,
     * 10}, 35 and 40 both give 2, so ties rank below existing entries, and 10 gives -1.
     */
    public final int findInsertIndex(int score) {
        for (int i = 0, n = scores.length; i < n; ++i) {
            if (score > scores[i]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * index must be a valid slot, such as a non-negative result of findInsertIndex; the entry at
     * the last slot drops off before the new one is written.
     */
    public final void insertEntry(int index, int score, String name) {
        lastEntryName = name;

        for (int x = scores.length - 1; x > index; --x) {
            scores[x] = scores[x - 1];
            names[x] = names[x - 1];
        }
        scores[index] = score;
        names[index] = lastEntryName;

        save();
    }
}
