/*
 * Groups app-wide settings as mutable companion fields: the storage folder name, quality levels,
 * page size, template type codes, messaging topic names and remote config keys.
 */
package seldavel.memecreator.config

class AppConfig {
    companion object {
        var VERSION = 1
        var FOLDER_NAME = "EasyMeme"
        var LOW_QUALITY = 1
        var HIGH_QUALITY = 2
        var GENE_API_KEY = "YOUR_GENE_API_KEY"
        var GENE_PAGE_SIZE = 25

        //template type
        var TEMPLATE_TYPE_NORMAL = 1
        /**
         * These codes must stay distinct, because each integer from 1 to 6 names exactly one
         * template type.
         */
        var TEMPLATE_TYPE_GALLERY = 2
        var TEMPLATE_TYPE_CAMERA = 3
        var TEMPLATE_TYPE_PURE_WHITE = 4
        var TEMPLATE_TYPE_MEME_OF_WEEK = 5
        var TEMPLATE_TYPE_PURE_BLACK = 6

        /**
         * Topic names used for Firebase Cloud Messaging subscriptions.
         */
        var FCM_NEW_TEMPLATE_TOPIC = "new_meme_test"
        var FCM_MEME_OF_WEEK_TOPIC = "meme_of_week_test"

        var REMOTE_FORCE_UPDATE_TEMPLATE = "force_update_template"

        // where the template list file is downloaded from
        var TEMPLATE_URL = "https://templates.example/template_url.txt"
    }
}
