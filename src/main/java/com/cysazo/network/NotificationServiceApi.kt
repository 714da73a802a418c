/*
 * Declares Retrofit calls that register a device and delete that registration. Each call takes its
 * full endpoint address and Authorization header value from the caller.
 */
package com.cysazo.network

import com.cysazo.model.DeviceDeleteRegistrationRequest
import com.cysazo.model.DeviceRegistrationRequest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface NotificationServiceApi {

    @POST
    fun registerDevice(
        @Url url: String,
        @Header("Authorization") authorization: String,
        @Body deviceRegistrationRequest: DeviceRegistrationRequest,
    ): Call<String>

    /**
     * Retrofit's DELETE annotation allows no body, so the generic HTTP form with hasBody = true
     * sends the request body.
     */
    @HTTP(method = "DELETE", hasBody = true)
    fun deleteDeviceRegistration(
        @Url url: String,
        @Header("Authorization") authorization: String,
        @Body pushApiDeleteRequest: DeviceDeleteRegistrationRequest,
    ): Call<Void>


}
