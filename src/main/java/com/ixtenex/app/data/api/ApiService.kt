/*
 * Retrofit interface for the server, with one suspend method per endpoint; the path's action query
 * parameter picks what the server-side script does. The POST methods are form-encoded, so every
 * @Field goes in the request body, and Int values are sent as their decimal text. Each method
 * returns Response, so an HTTP error status comes back as a value for the caller to check with
 * isSuccessful. A network failure still throws from the suspended call.
 */
package com.ixtenex.app.data.api

import com.ixtenex.app.data.model.ApiResponse
import com.ixtenex.app.data.model.AppConfigPayload
import com.ixtenex.app.data.model.DepositCreateData
import com.ixtenex.app.data.model.DepositMeta
import com.ixtenex.app.data.model.DepositStatusData
import com.ixtenex.app.data.model.GameInfo
import com.ixtenex.app.data.model.RegisterData
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The server's API; every reply is an [ApiResponse]. */
interface ApiService {
    @FormUrlEncoded
    @POST("api/auth.php?action=send_otp")
    suspend fun sendOtp(
        @Field("mobile") mobile: String,
        @Field("purpose") purpose: String
    ): Response<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("api/auth.php?action=register")
    suspend fun register(
        @Field("name") name: String,
        @Field("mobile") mobile: String,
        @Field("mpin") mpin: String,
        @Field("email") email: String,
        @Field("referral_code") referral: String,
        @Field("otp") otp: String
    ): Response<ApiResponse<RegisterData>>

    /**
     * It takes no parameters and replies with an untyped map, so callers must check both the keys
     * and the value types themselves.
     */
    @GET("api/auth.php?action=resolve_ref")
    suspend fun resolveRef(): Response<ApiResponse<Map<String, Any>>>

    @GET("api/config.php")
    suspend fun appConfig(): Response<ApiResponse<AppConfigPayload>>

    @FormUrlEncoded
    @POST("api/fcm.php?action=register")
    suspend fun registerFcmToken(
        @Field("token") token: String,
        @Field("platform") platform: String
    ): Response<ApiResponse<Any>>

    @GET("api/games.php")
    suspend fun markets(): Response<ApiResponse<List<GameInfo>>>

    @GET("api/deposit.php?action=meta")
    suspend fun depositMeta(): Response<ApiResponse<DepositMeta>>

    @FormUrlEncoded
    @POST("api/deposit.php?action=create")
    suspend fun depositCreate(
        @Field("amount") amount: String,
        @Field("method") method: String
    ): Response<ApiResponse<DepositCreateData>>

    /**
     * Retrofit appends order_id, URL-encoded, after the query already in the path, giving
     * action=status&order_id=<id>.
     */
    @GET("api/deposit.php?action=status")
    suspend fun depositCheckStatus(@Query("order_id") orderId: String): Response<ApiResponse<DepositStatusData>>

    @FormUrlEncoded
    @POST("api/deposit.php?action=submit_utr")
    suspend fun depositSubmitUtr(
        @Field("order_id") orderId: String,
        @Field("utr") utr: String
    ): Response<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("api/bets.php?action=place")
    suspend fun placeBet(
        @Field("game_id") gameId: Int,
        @Field("sub_game_id") subGameId: Int,
        @Field("number") number: String,
        @Field("points") points: String,
        @Field("bet_on") betOn: String,
        @Field("digit2") digit2: String
    ): Response<ApiResponse<Map<String, Any>>>

    /**
     * All bets go in the one bets field as a single string, so the caller must encode the whole
     * list itself. The gameId and subGameId apply to every bet in the batch.
     */
    @FormUrlEncoded
    @POST("api/bets.php?action=place_multiple")
    suspend fun placeBetsMultiple(
        @Field("game_id") gameId: Int,
        @Field("sub_game_id") subGameId: Int,
        @Field("bets") bets: String
    ): Response<ApiResponse<Map<String, Any>>>
}
