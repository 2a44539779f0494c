/*
 * Kinds of tracked user action, each with a fixed int code from 0 to 4; PageStat stores the name()
 * of view.
 */
package app.stat;

public enum StatAction {
    view(0),
    click(1),
    login(2),
    purchase(3),
    recharge(4);

    int value;

    StatAction(int value){
        this.value = value;
    }
}
