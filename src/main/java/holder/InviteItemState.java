package holder;

/** Whether a user of the invite list was invited to the circle. */
public class InviteItemState {

    public static final int NOT_INVITED = 0;

    public static final int INVITED = 1;

    private int state;

    public InviteItemState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
