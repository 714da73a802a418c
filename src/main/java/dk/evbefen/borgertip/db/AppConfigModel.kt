/*
 * Turns a server config response into Room rows and reads the stored config back. storeAppConfig
 * does nothing when the response has no appConfig. Otherwise it writes one AppConfig row and its
 * help items, all keyed by the same fixed id, with null strings turned into empty ones and a null
 * identity turned into an empty JsonArray.
 */
package dk.evbefen.borgertip.db

import com.google.gson.JsonArray

import dk.evbefen.borgertip.db.dao.AppConfigDao
import dk.evbefen.borgertip.db.entitiy.AppConfig
import dk.evbefen.borgertip.db.entitiy.HelpItem
import dk.evbefen.borgertip.network.model.GetAppConfigResponse

import java.util.UUID

class AppConfigModel(
    private val appConfigDao: AppConfigDao
) {
    companion object {
        /**
         * Fixed id shared by the single config row and every help item stored with it.
         */
        private const val APP_CONFIG_ID = "1"
    }

    suspend fun storeAppConfig(appConfigResponse: GetAppConfigResponse) {
        appConfigResponse.appConfig?.let { serverConfig ->

            appConfigDao.insert(AppConfig(
                serverConfig.externalLinks.map { AppConfig.ExternalLink(checkforNull(it.name), checkforNull(it.url)) },
                checkforNull(serverConfig.name),
                serverConfig.version,
                checkforJsonNull(appConfigResponse.userIdentity),
                serverConfig.hasEmployeeCode,
                serverConfig.disclaimer?.let { AppConfig.Disclaimer(checkforNull(it.label), checkforNull(it.url), checkforNull(it.shortText)) },
                APP_CONFIG_ID))

            // A null or empty title is replaced by a random UUID string, so every help item gets a
            // non-empty title.
            appConfigDao.insertHelpItems(serverConfig.helpTexts.map{ helpText ->
                return@map HelpItem(
                    APP_CONFIG_ID,
                    helpText.title.let { if (it.isNullOrEmpty()) UUID.randomUUID().toString() else helpText.title } ?: UUID.randomUUID().toString(),
                    helpText.text
                )
            })
        }
    }

    private fun checkforJsonNull(userIdentity: JsonArray?): JsonArray = userIdentity ?: JsonArray()

    fun getAppConfig(): AppConfig? {
        return appConfigDao.getConfig()
    }

    private fun checkforNull(string: String?):String = string ?: ""
}
