/*
 * Hooks the Wi-Fi file server calls to list, locate, delete and announce uploaded files, keyed by
 * file name.
 */
package app.upload;

public interface FileCallback {

    /**
     * 直接返回list的json字符串
     */
    public String listFiles();

    /**
     * 获取文件列表中的某文件或其他，返回文件的路径
     */
    public String getFilePath(String name);

    /**
     * 当文件上传成功后，执行的操作如处理文件或者抛出事件
     */
    public void onFileUploaded(String name, String path);

    /**
     * 删除文件的操作
     */
    public void deleteFileByName(String name);

}
