// Stand-in server (see StandInServer): gift bags, sign-in, tasks, achievements, the malls, orders, balance.
package server;

class WelfareApi {

    static void register(StandInServer s) {
    }
}
