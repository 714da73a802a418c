/*
 * Holds the server, auth and notification URL fields; reading any field before it is assigned
 * throws UninitializedPropertyAccessException.
 */
package dk.evbefen.borgertip.dynamic_url.models

class DynamicUrlFilterdata {

    lateinit var idServer: String
    lateinit var urlServer: String
    lateinit var descriptionServer: String
    lateinit var idAuth: String
    lateinit var urlAuth: String
    lateinit var descriptionAuth: String
    lateinit var notificationUrl: String
    lateinit var group: String
}
