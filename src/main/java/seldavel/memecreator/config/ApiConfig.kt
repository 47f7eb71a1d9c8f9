/*
 * Holds the base URL that App gives Retrofit when building the API client.
 */
package seldavel.memecreator.config

class ApiConfig {

    companion object {
        var BASE_URL = "https://version1.api.memegenerator.net/"
    }
}
