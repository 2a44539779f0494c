package anim;

/** Told when an EditAnimationHelper switch has ended. */
public abstract class AnimationEndListener {
    public abstract void onAnimationEnd();
}
