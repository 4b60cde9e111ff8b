// Stand-in for the app's backend: the endpoints of customers.
package backend;

class Customers {
    static void register(BackendServer s) {
    }
}
