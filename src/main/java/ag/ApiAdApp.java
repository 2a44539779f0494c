package ag;

import java.io.Serializable;
import java.util.List;

/**
 * The app of a download ad: its name and the tracking urls of each step (download started and
 * done, install started and done, app opened).
 */
public class ApiAdApp implements Serializable {
    private static final long serialVersionUID = 1L;

    private String app_name;
    private List<String> down_start;
    private List<String> down_succ;
    private List<String> install_start;
    private List<String> install_succ;
    private List<String> active;

    public String getApp_name() {
        return app_name;
    }

    public List<String> getDown_start() {
        return down_start;
    }

    public List<String> getDown_succ() {
        return down_succ;
    }

    public List<String> getInstall_start() {
        return install_start;
    }

    public List<String> getInstall_succ() {
        return install_succ;
    }

    public List<String> getActive() {
        return active;
    }
}
