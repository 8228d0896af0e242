package br.com.alveren.vendas.data.remote

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitClient {
    // Mantém um valor padrão, mas pode ser atualizado em runtime via updateBaseUrl().
    private const val DEFAULT_BASE_URL = "http://192.168.15.8:8000/"

    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    // Registra apenas as linhas de requisição/resposta, sem corpos (senhas e tokens).
    private val logger = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor(logger)
        .build()

    @Volatile
    private var baseUrl: String = DEFAULT_BASE_URL

    @Volatile
    private var retrofit: Retrofit = buildRetrofit(baseUrl)

    private fun buildRetrofit(url: String): Retrofit {
        val normalized = if (url.endsWith("/")) url else "$url/"

        return Retrofit.Builder()
            .baseUrl(normalized)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(client)
            .build()
    }

    /**
     * Atualiza o baseUrl do Retrofit em runtime.
     */
    @Synchronized
    fun updateBaseUrl(newBaseUrl: String) {
        if (newBaseUrl.isBlank()) return
        val normalized = if (newBaseUrl.endsWith("/")) newBaseUrl else "$newBaseUrl/"

        // Evita recriar se for o mesmo.
        if (normalized == baseUrl) return

        baseUrl = normalized
        retrofit = buildRetrofit(baseUrl)
    }

    val api: SgcVendasApi get() = retrofit.create(SgcVendasApi::class.java)
}
