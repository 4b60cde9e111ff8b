// Stand-in for the app's backend: the endpoints of notices and online questions.
package backend;

class Notices {
    static void register(BackendServer s) {
    }
}
