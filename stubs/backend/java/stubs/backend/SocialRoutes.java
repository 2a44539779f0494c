// Stand-in for the app's own server.
package stubs.backend;

final class SocialRoutes {
    private SocialRoutes() {
    }

    static void register(Backend b) {
    }
}
