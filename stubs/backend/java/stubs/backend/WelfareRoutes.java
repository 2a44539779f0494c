// Stand-in for the app's own server.
package stubs.backend;

final class WelfareRoutes {
    private WelfareRoutes() {
    }

    static void register(Backend b) {
    }
}
