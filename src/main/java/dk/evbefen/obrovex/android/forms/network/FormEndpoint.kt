/*
 * Retrofit calls for the form service. Each one posts a Gson-serialized body to a URL passed at
 * call time, with caller-supplied headers, and suspends so it must run from a coroutine. The two
 * attribute calls send the same request type but decode different result types.
 */
package dk.evbefen.obrovex.android.forms.network

import dk.evbefen.obrovex.android.forms.network.model.GetAttributeResponse
import dk.evbefen.obrovex.android.forms.network.model.GetNextAttrRequest
import dk.evbefen.obrovex.android.forms.network.model.GetNextAttrResult
import dk.evbefen.obrovex.android.forms.network.model.UploadFormRequest
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface FormEndpoint {
    @POST
    suspend fun getAttributes(
        @Url url: String,
        @HeaderMap token: Map<String, String>,
        @Body nextAttrRequest: GetNextAttrRequest
    ): GetAttributeResponse

    @POST
    suspend fun getNextAttributes(
        @Url url: String,
        @HeaderMap token: Map<String, String>,
        @Body nextAttrRequest: GetNextAttrRequest
    ): GetNextAttrResult

    /**
     * Decodes only the shared status fields, since the upload reply carries nothing else that is
     * read.
     */
    @POST
    suspend fun uploadForm(
        @Url url: String,
        @HeaderMap token: Map<String, String>,
        @Body uploadFormRequest: UploadFormRequest
    ): BaseResponse
}
