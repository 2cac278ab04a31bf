// Stand-in server (see StandInServer): downloads, download rewards, the app update.
package server;

class DownloadApi {

    static void register(StandInServer s) {
    }
}
