// Stand-in server (see StandInServer): games, rankings, albums, news, search.
package server;

class GameApi {

    static void register(StandInServer s) {
    }
}
