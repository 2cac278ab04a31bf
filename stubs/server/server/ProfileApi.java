// Stand-in server (see StandInServer): the profile, messages, favourites, profile editing, settings.
package server;

class ProfileApi {

    static void register(StandInServer s) {
    }
}
