/*
 * Builds the HTTP client layer for the backend: an Api instance configures one Gson, hands it to
 * two Retrofit instances and turns each into a typed service proxy. Callers use defaultService for
 * the path, form and multipart endpoints and lbiWebData for product lookup through api.php. Both
 * resolve relative paths against BASE_SYSTEM_URL plus "api/". Each method returns an unexecuted
 * Call, so no request is sent until the caller runs execute or enqueue. Gson decodes replies into
 * wrapper classes, filling message, error, data and extras by matching JSON keys to property
 * names, since none carry a @SerializedName.
 */
package com.drarolin.lbi.base

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.drarolin.lbi.chat.models.ChatListItem
import com.drarolin.lbi.models.ContainerTracking
import com.drarolin.lbi.models.LbiUser
import com.drarolin.lbi.models.NewsItem
import com.drarolin.lbi.models.OrderItem
import com.drarolin.lbi.models.Product
import com.drarolin.lbi.models.SampleTracking
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Base address for backend requests; the trailing slash lets relative paths be appended. The
 * "lbi.baseUrl" setting points it elsewhere.
 */
val BASE_SYSTEM_URL: String = System.getProperty("lbi.baseUrl", "http://app-backend.example/")

/**
 * Every instance builds its own two OkHttpClients and two Retrofit objects, so creating many Api
 * objects repeats all of this setup.
 */
class Api {

    // Both Retrofit instances decode with this one Gson, so Date fields in either API are parsed
    // with this date-then-24-hour-time pattern.
    var gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
    var defaultService: DefaultApiService
    var lbiWebData: LbiWebData
    private val defaultServer: Retrofit
    private val lbiWebDataServer: Retrofit

    init {
        // Gson is registered before Scalars, and Retrofit asks converter factories in the order
        // they were added, using the first one that accepts a type.
        val builder = Retrofit.Builder()
            .baseUrl(BASE_SYSTEM_URL + "api/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(ScalarsConverterFactory.create())

        val logging = HttpLoggingInterceptor()
        // BODY level logs the headers and the full body of every request and response sent through
        // this client.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY)
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.addInterceptor(logging)
        val client = clientBuilder.build()
        defaultServer = builder.client(client).build()

        val lbiWebDataBuilder = Retrofit.Builder()
            .baseUrl(BASE_SYSTEM_URL + "api/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(ScalarsConverterFactory.create())

        // The second client gets its own interceptor, set to the same level as the first.
        val lbiWebDataLogging = HttpLoggingInterceptor()
        lbiWebDataLogging.setLevel(HttpLoggingInterceptor.Level.BODY)
        val lbiWebDataClientBuilder = OkHttpClient.Builder()
        lbiWebDataClientBuilder.addInterceptor(lbiWebDataLogging)
        val lbiWebDataClient = lbiWebDataClientBuilder.build()
        lbiWebDataServer = lbiWebDataBuilder.client(lbiWebDataClient).build()

        // The proxies can only be made after both servers are built, which is why these two lines
        // come last in init.
        defaultService = defaultServer.create(DefaultApiService::class.java)
        lbiWebData = lbiWebDataServer.create(LbiWebData::class.java)
    }

    interface DefaultApiService {
        /**
         * For userId 5 this resolves to BASE_SYSTEM_URL + "api/getNews/5"; the three GETs below
         * follow the same pattern with only the path name changed.
         */
        @GET("getNews/{userId}")
        fun getNews(@Path("userId") userId: Int): Call<NewsResponse>

        @GET("getOrders/{userId}")
        fun getOrders(@Path("userId") userId: Int): Call<OrdersResponse>

        @GET("getSampleTracking/{userId}")
        fun getSampleTracking(@Path("userId") userId: Int): Call<SampleTrackingResponse>

        @GET("getContainer/{userId}")
        fun getContainer(@Path("userId") userId: Int): Call<ContainerTrackingResponse>

        @GET("getContacts")
        fun getContacts(): Call<ContactsResponse>

        /**
         * Form-encoded, so every field is sent in the request body as name=value pairs.
         */
        @FormUrlEncoded
        @POST("createProductChatGroup")
        fun createProductChatGroup(
            @Field("userId") userId: Int,
            @Field("pid") pid: Int,
            @Field("ptitle") ptitle: String,
            @Field("pImg") pImg: String,
            @Field("link") link: String,
            @Field("type") type: Int
        ): Call<CreateProductChatResponse>

        @FormUrlEncoded
        @POST("getProfile")
        fun getProfile(
            @Field("phone") phone: String
        ): Call<Response>

        @FormUrlEncoded
        @POST("checkUserExists")
        fun checkUserExists(
            @Field("phone") phone: String
        ): Call<Response>

        /**
         * The caller must wrap each text value in a RequestBody. The unnamed image part must be a
         * prebuilt MultipartBody.Part carrying its own name, and when it is null Retrofit leaves
         * the part out.
         */
        @Multipart
        @POST("register")
        fun register(
            @Part("fname") fname: RequestBody,
            @Part("lname") lname: RequestBody,
            @Part("email") email: RequestBody,
            @Part("country") country: RequestBody,
            @Part("phone") phone: RequestBody,
            @Part("company") company: RequestBody,
            @Part("pushNotificationId") pushNotificationId: RequestBody,
            @Part image: MultipartBody.Part?,
            @Part("uid") uid: RequestBody
        ): Call<Response>

        /**
         * The parameter forPerson is sent under the key "for", which Kotlin cannot use as a
         * parameter name.
         */
        @FormUrlEncoded
        @POST("submitContact")
        fun submitContact(
            @Field("name") name: String,
            @Field("email") email: String,
            @Field("phone") phone: String,
            @Field("message") message: String,
            @Field("to") to: String,
            @Field("for") forPerson: String
        ): Call<ResponseString>

        /**
         * Unlike register, the record is picked by the id part, and country, phone and uid are not
         * sent.
         */
        @Multipart
        @POST("updateProfile")
        fun updateProfile(
            @Part("id") id: RequestBody,
            @Part("fname") fname: RequestBody,
            @Part("lname") lname: RequestBody,
            @Part("email") email: RequestBody,
            @Part("company") company: RequestBody,
            @Part("pushNotificationId") pushNotificationId: RequestBody,
            @Part image: MultipartBody.Part?
        ): Call<Response>

        @FormUrlEncoded
        @POST("postPartnerForm")
        fun postPartnerForm(
            @Field("name") name: String,
            @Field("email") email: String,
            @Field("contact") contact: String,
            @Field("type") type: String,
            @Field("message") message: String
        ): Call<Response>
    }

    // The data property stays an untyped JsonObject for the caller to read. ResponseArray and
    // ResponseString below differ only in the type of data.
    data class Response(
        val message: String,
        val error: Boolean,
        val data: JsonObject,
        val extras: Any
    )

    data class ResponseArray(
        val message: String,
        val error: Boolean,
        val data: JsonArray,
        val extras: Any
    )

    data class ResponseString(
        val message: String,
        val error: Boolean,
        val data: String,
        val extras: Any
    )

    data class ContactsResponse(
        val message: String,
        val error: Boolean,
        val data: List<LbiUser>,
        val extras: Any
    )

    data class NewsResponse(
        val message: String,
        val error: Boolean,
        val data: List<NewsItem>,
        val extras: Any
    )

    data class OrdersResponse(
        val message: String,
        val error: Boolean,
        val data: List<OrderItem>,
        val extras: Any
    )

    data class SampleTrackingResponse(
        val message: String,
        val error: Boolean,
        val data: List<SampleTracking>,
        val extras: Any
    )

    data class ContainerTrackingResponse(
        val message: String,
        val error: Boolean,
        val data: List<ContainerTracking>,
        val extras: Any
    )

    // Unlike the other wrappers, extras is declared as String here, so Gson expects a JSON string
    // in that key.
    data class CreateProductChatResponse(
        val message: String,
        val error: Boolean,
        val data: ChatListItem,
        val extras: String
    )

    interface LbiWebData {
        /**
         * The Kotlin default for data lets callers pass only id, so getProduct(id = 7) requests
         * api.php?data=PRODUCT&ID=7 under BASE_SYSTEM_URL + "api/".
         */
        @GET("api.php")
        fun getProduct(
            @Query("data") data: String = "PRODUCT",
            @Query("ID") id: Int
        ): Call<ProductResponse>
    }

    // This reply uses the key msg, not message, and it has no extras.
    data class ProductResponse(
        val msg: String,
        val error: Boolean,
        val data: Product
    )

    // All properties have defaults, so Kotlin also gives this class a no-argument constructor.
    data class CreateProductChatModel(
        val conversationId: String = ""
    )


}
