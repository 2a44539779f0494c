package tips;

/** The login tips shown in a reading circle. */
public class CircleLoginTipsInfo {
}
