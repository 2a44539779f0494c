package stubs.backend;

import java.util.List;
import java.util.Map;

/** For tests: a list of the stand-in's catalogue (channels, categories ...), to change before a screen asks for it. */
public final class Catalog {

    private Catalog() {
    }

    public static List<Map<String, Object>> list(Backend backend, String key) {
        return backend.store.list(key);
    }
}
