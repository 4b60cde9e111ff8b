// Stand-in for the app's backend: the endpoints of check-ins, the month's attendance and work times.
package backend;

class Attendance {
    static void register(BackendServer s) {
    }
}
