/*
 * Declares Retrofit POST endpoints that take their address per call through @Url and send a
 * Gson-encoded body. Each returns an unstarted Call that callers execute or enqueue.
 */
package dk.evbefen.obrovex.android.forms.network.normalApi

import dk.evbefen.obrovex.android.forms.mapbox.addressModel.AddressRequest
import dk.evbefen.obrovex.android.forms.mapbox.addressModel.AddressResponse
import dk.evbefen.obrovex.android.forms.model.DropDownSearchRequest
import dk.evbefen.obrovex.android.forms.model.SearchDropdownResponse
import dk.evbefen.obrovex.android.forms.network.model.GetAttributeResponse
import dk.evbefen.obrovex.android.forms.network.model.GetNextAttrRequest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface FormNormalApiService {
    /**
     * Each entry of the token map is sent as one request header.
     */
    @POST
    fun getAttribute(@Url url: String ,@HeaderMap token: Map<String, String>, @Body nextAttrRequest: GetNextAttrRequest): Call<GetAttributeResponse>

    @POST
    fun searchDropdown(@Url url: String ,@HeaderMap token: Map<String, String>, @Body searchRequest: DropDownSearchRequest): Call<SearchDropdownResponse>

    /**
     * Unlike the other two calls, the address lookup sends no header map.
     */
    @POST
    fun  getAddress(@Url url: String ,@Body addressRequest: AddressRequest): Call<AddressResponse>
}
