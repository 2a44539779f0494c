/*
 * A runnable that fetches the splash ad configuration for the given landing model and passes a
 * non-null result to MainActivity.onLandAdEvent.
 */
package app.splash;

import analytics.AdPositionRequest;

import com.pelverix.activity.MainActivity;
import com.pelverix.model.LandInfo;
import com.pelverix.task.AdvConfTask;

public class SplashAdLoader implements Runnable {
    private final LandInfo landModel;

    public SplashAdLoader(LandInfo landInfo){
        this.landModel=landInfo;
    }
    @Override
    public void run() {
        handZhiKe(landModel);
    }

    /**
     * 获取启动页广告配置
     */
    private void handZhiKe(LandInfo landModel) {
        // The task uses position key "KaiPin". The override calls super.onSuccess first, then
        // forwards the request together with the task's getAdvPos() and getLandModel() values, and
        // a null request is ignored.
        new AdvConfTask("KaiPin") {
            @Override
            protected void onSuccess(AdPositionRequest request) {
                super.onSuccess(request);
                if (request != null) {
                    MainActivity.onLandAdEvent(request, getAdvPos(), getLandModel());
                }
            }
        }.setLandModel(landModel).execute();
    }
}
