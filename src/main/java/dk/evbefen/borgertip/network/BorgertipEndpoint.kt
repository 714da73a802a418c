/*
 * Declares the app's backend calls as a Retrofit interface in which every call is a suspending
 * POST with a request body. All calls except registerApp take their address from the caller
 * through @Url, so the path is chosen at runtime. Their header map defaults to one of two app-wide
 * maps in BorgertipApp, headers or headersWithoutAuth, and a caller may pass its own map instead.
 * Non-2xx responses surface as exceptions from the suspend call rather than as return values.
 */
package dk.evbefen.borgertip.network

import dk.evbefen.borgertip.BorgertipApp
import dk.evbefen.borgertip.network.model.AddCommentRequest
import dk.evbefen.borgertip.network.model.BaseResponse
import dk.evbefen.borgertip.network.model.GetAppConfigRequest
import dk.evbefen.borgertip.network.model.GetAppConfigResponse
import dk.evbefen.borgertip.network.model.GetFormsResult
import dk.evbefen.borgertip.network.model.GetTipDetailsRequest
import dk.evbefen.borgertip.network.model.GetTipDetailsResult
import dk.evbefen.borgertip.network.model.GetTipsResult
import dk.evbefen.borgertip.network.model.InvokeControlFlowRequest
import dk.evbefen.borgertip.network.model.InvokeControlFlowResponse
import dk.evbefen.borgertip.network.model.RegisterAppRequest
import dk.evbefen.borgertip.network.model.RegisterAppResult
import dk.evbefen.borgertip.network.model.RegisterDeviceTokenRequest
import dk.evbefen.borgertip.network.model.ResetPasswordRequest
import dk.evbefen.borgertip.network.model.SubmitFormRequest
import dk.evbefen.borgertip.network.model.SubmitFormResult
import dk.evbefen.borgertip.network.model.TokenRequest
import dk.evbefen.borgertip.network.model.TypeAheadRequest
import dk.evbefen.borgertip.network.model.TypeAheadResult
import dk.evbefen.borgertip.network.model.UpdateProfileRequest
import dk.evbefen.borgertip.network.model.UpdateProfileResponse
import dk.evbefen.borgertip.network.model.UserProfileResponse
import dk.evbefen.borgertip.network.model.UserProfileResponseAnon
import dk.evbefen.borgertip.network.model.VerifyRequest
import dk.evbefen.borgertip.network.model.VerifyResult
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface BorgertipEndpoint {

    /**
     * Only this call has a fixed path, which Retrofit resolves against the client's base URL. It
     * also takes no header map parameter.
     */
    @POST("RegisterApp")
    suspend fun registerApp(@Body registerAppRequest: RegisterAppRequest): RegisterAppResult

    @POST
    suspend fun getTipDetails(
        @Url url: String,
        @Body getTipDetailsRequest: GetTipDetailsRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headers
    ): GetTipDetailsResult

    @POST
    suspend fun addComment(
        @Url url: String,
        @Body addCommentRequest: AddCommentRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headers
    ): BaseResponse

    /**
     * Defaults to headersWithoutAuth, as do getUserIdentityAnon and resetPassword. Every other
     * URL-based call defaults to headers.
     */
    @POST
    suspend fun getAppConfig(
        @Url url: String,
        @Body tokenRequest: GetAppConfigRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headersWithoutAuth
    ): GetAppConfigResponse

    @POST
    suspend fun getForms(
        @Url url: String,
        @Body tokenRequest: TokenRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headers
    ): GetFormsResult

    /**
     * Sends the same TokenRequest body as getUserProfile but uses headersWithoutAuth by default,
     * and it decodes into the separate UserProfileResponseAnon type.
     */
    @POST
    suspend fun getUserIdentityAnon(
        @Url url: String,
        @Body tokenRequest: TokenRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headersWithoutAuth
    ): UserProfileResponseAnon

    @POST
    suspend fun getUserProfile(
        @Url url: String,
        @Body tokenRequest: TokenRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headers
    ): UserProfileResponse

    @POST
    suspend fun getUserTips(
        @Url url: String,
        @Body tokenRequest: TokenRequest,
        @HeaderMap header: Map<String, String> = BorgertipApp.headers
    ): GetTipsResult

    @POST
    suspend fun invokeControlFlow(
        @Url url: String,
        @Body invokeControlFlowRequest: InvokeControlFlowRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headers
    ): InvokeControlFlowResponse

    @POST
    suspend fun registerDeviceToken(
        @Url url: String,
        @Body registerDeviceTokenRequest: RegisterDeviceTokenRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headers
    ): BaseResponse

    /**
     * Declares no return type, so the call returns Unit. Retrofit discards any response body, and
     * only a failed request is reported, as a thrown exception.
     */
    @POST
    suspend fun resetPassword(
        @Url url: String,
        @Body resetPasswordRequest: ResetPasswordRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headersWithoutAuth
    )

    @POST
    suspend fun submitTip(
        @Url url: String,
        @Body submitFormRequest: SubmitFormRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headers
    ): SubmitFormResult

    @POST
    suspend fun typeAheadRequest(
        @Url url: String,
        @Body typeAheadRequest: TypeAheadRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headers
    ): TypeAheadResult

    @POST
    suspend fun updateUserProfile(
        @Url url: String,
        @Body userProfileData: UpdateProfileRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headers
    ): UpdateProfileResponse

    @POST
    suspend fun verifyValue(
        @Url url: String,
        @Body verifyRequest: VerifyRequest,
        @HeaderMap token: Map<String, String> = BorgertipApp.headers
    ): VerifyResult

	companion object {
        const val GET_TIPS = "BorgerTipServiceV5/api/borgertip/GetTips"
        const val GET_TIP_DETAILS = "BorgerTipServiceV5/api/borgertip/GetTipDetails"
    }
}
