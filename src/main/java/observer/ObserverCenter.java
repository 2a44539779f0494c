package observer;

import com.pelverix.core.ThemeManager;

/** The skin registry under the name the reader uses when it leaves; see ThemeManager. */
public class ObserverCenter extends ThemeManager {
}
