package common;

/** A Runnable that carries one value for its run(). */
public abstract class ParamRunnable<T> implements Runnable {

    protected final T param;

    public ParamRunnable(T param) {
        this.param = param;
    }
}
