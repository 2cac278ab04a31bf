// Stand-in server (see StandInServer): reviews, tucao, comment feeds, likes, replies, uploads.
package server;

class CommentApi {

    static void register(StandInServer s) {
    }
}
