// Stand-in for the app's backend: the endpoints of inventory and stock-takes.
package backend;

class Inventory {
    static void register(BackendServer s) {
    }
}
