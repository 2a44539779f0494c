package analytics;

/**
 * Constants carry no explicit codes, so anything keyed on ordinal() shifts if they are reordered.
 */
public enum UploadMode
{
    upload_any, //任意模式，可以无条件上传
    upload_max, //达到一定数量后，进行上传
}
