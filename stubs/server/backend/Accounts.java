// Stand-in for the app's backend: the endpoints of sign-up, find password, sign-out, the home counters and the version check.
package backend;

class Accounts {
    static void register(BackendServer s) {
    }
}
