/*
 * Upload states of a record, each carrying a fixed int code from 0 to 3 in declaration order.
 */
package analytics;

public enum UploadStatus
{
    upload_wait(0),//未上传
    upload_ing(1),//上传中
    upload_suc(2),//上传成功
    upload_fail(3);//上传失败
    public final int value;

    private UploadStatus(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
