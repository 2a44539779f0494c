/*
 * A runnable that holds one splash ad action, its ad position and its landing model, all fixed at
 * construction, and reports them through MainActivity.reportAdEvent each time it runs.
 */
package app.splash;

import app.stat.StatAction;

import com.pelverix.activity.MainActivity;
import com.pelverix.model.LandInfo;

public class SplashAdOpenTask implements Runnable {
    private final LandInfo landModel;
    private final StatAction sat;
    private final String advPos;

    public SplashAdOpenTask(LandInfo landModel,StatAction sat,String advPos){
        this.landModel=landModel;
        this.sat=sat;
        this.advPos=advPos;
    }
    @Override
    public void run() {
        MainActivity.reportAdEvent(sat, advPos, landModel);
    }
}
