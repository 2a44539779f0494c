/*
 * Serializable holder pairing one StatBase with a list of StatRecord entries; values go in only
 * through its two setters.
 */
package app.stat;

import java.io.Serializable;
import java.util.List;

// 打点的记录
public class RecordBatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private StatBase base;

    private List<StatRecord> records;

    public void setBase(StatBase base) {
        this.base = base;
    }

    public void setRecords(List<StatRecord> records) {
        this.records = records;
    }

}
