// Stand-in for the app's backend: the endpoints of clues, follow-ups, closing clues and refusing work orders.
package backend;

class Clues {
    static void register(BackendServer s) {
    }
}
