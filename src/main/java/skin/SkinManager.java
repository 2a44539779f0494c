package skin;

import com.pelverix.core.ThemeManager;

/** The skin registry under the name the reader uses; see ThemeManager. */
public class SkinManager extends ThemeManager {
}
