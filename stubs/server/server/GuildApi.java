// Stand-in server (see StandInServer): circles, members, activities, the tea house, other users.
package server;

class GuildApi {

    static void register(StandInServer s) {
    }
}
