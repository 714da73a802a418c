/*
 * Retrofit endpoint that posts a raw file body to a URL given on each call, with caller-supplied
 * headers and a token query parameter, and decodes the reply as an UploadFileResult.
 */
package dk.evbefen.obrovex.android.forms.network

import dk.evbefen.obrovex.android.forms.network.model.UploadFileResult
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface FileServiceEndpoint {
    @POST
    suspend fun uploadFile(
        @Url url: String,
        @Query("token") app_Id: String,
        @HeaderMap token: Map<String, String>,
        @Body file: RequestBody
    ): UploadFileResult
}
