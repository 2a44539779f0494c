package holder;

/** The invite state of a row of InviteUserAdapter (an InviteItemState). */
public class InviteUserState extends InviteItemState {

    public InviteUserState(int state) {
        super(state);
    }
}
